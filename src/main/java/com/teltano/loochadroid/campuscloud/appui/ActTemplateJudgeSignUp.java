/*
 * Shows a judge sign-up form and hands every tap on its rows and buttons, by view id, to a
 * JudgeSignUpPresenter. The presenter fills the form back through the ActivityJudgeDetailView
 * callbacks. Those callbacks put trimmed text into a row, or flag an empty row with a toast and a
 * required-item icon, and keep the avatar and ID card photo paths in fields. isLoggedIn checks the
 * whole form in a fixed order. onScrollEnd and isToastShowing then hand the entered values to the
 * presenter. onCreate binds the views in showToast after the body layout is set, and runs the bind
 * check in onRetry last.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.PositionPickerView;
import com.teltano.loochadroid.campuscloud.presenter2.JudgeSignUpPresenter;
import com.teltano.loochadroid.campuscloud.view.ActivityJudgeDetailView;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * Acts both as the presenter's view and as the click listener for every form row, so the presenter
 * alone decides what each click does.
 */
public class ActTemplateJudgeSignUp extends SlidingContentActivity<PositionPickerView<ActivityJudgeDetailView>> implements
        View.OnClickListener, ActivityJudgeDetailView {
    private Button commitButton;
    private Button cancelButton;
    private TextView nameText;
    private TextView workText;
    private TextView companyText;
    private TextView idCardText;
    private View realNameView;
    private View workView;
    private View companyView;
    private View idCardView;
    private View coverUploadView;
    private View contentUploadView;
    /**
     * Set by setTeacher even for a blank path; isLoggedIn requires it non-empty and onScrollEnd
     * sends it as the avatar.
     */
    private String avatarPath;
    /**
     * Set by setRemark; checked by isLoggedIn and returned on its own by isToastShowing, outside
     * ActivityJudgeInfo.
     */
    private String idCardPhotoPath;
    private LoadableBigImageView avatarImage;
    private LoadableBigImageView idCardPhotoImage;
    private View personalDetailView;
    private EditText personalDetailEdit;
    /**
     * Replaced by a newly built dialog on every setEditable call.
     */
    private CustomDialog photoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showToast looks its views up in this body layout, so it has to run after setBodyLayout.
        setBodyLayout(R.layout.layout_template_judge_sign_up);
        setPresenter(new JudgeSignUpPresenter());
        setTitle(getString(R.string.singer_competition_judge_sign_up));
        showToast();
        // The bind check runs after the form is built; an account without a bound mobile is sent
        // to the bind screen and this one closes.
        onRetry();
    }

    /**
     * Finishes the screen and opens the bind flow when AppHelper.isMobileBound() returns
     * false. The sign-up form is then never usable in that state.
     */
    public void onRetry() {
        if (!AppHelper.isMobileBound()) {
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
            AppHelper.startBindActivity();
            finish();
        }
    }

    /**
     * Caches the form views in fields and registers this activity as listener on nine of them, so
     * those taps reach onClick; contentUploadView gets no listener and is kept so setRemark can
     * hide it.
     */
    private void showToast() {
        realNameView = findViewById(R.id.id_campus_real_name);
        workView = findViewById(R.id.id_campus_real_work);
        companyView = findViewById(R.id.id_campus_real_company_or_school);
        idCardView = findViewById(R.id.id_campus_real_id_card);
        coverUploadView = findViewById(R.id.id_upload_cover);
        contentUploadView = findViewById(R.id.id_upload_content);
        personalDetailView = findViewById(R.id.id_campus_real_personal_detail);

        commitButton = (Button) findViewById(R.id.id_real_name_upload_commit);
        cancelButton = (Button) findViewById(R.id.id_real_name_upload_cancel);

        nameText = (TextView) findViewById(R.id.id_campus_real_name_text);
        workText = (TextView) findViewById(R.id.id_campus_real_work_text);
        companyText = (TextView) findViewById(R.id.id_campus_real_company_or_school_text);
        idCardText = (TextView) findViewById(R.id.id_campus_real_id_card_text);
        personalDetailEdit = (EditText) findViewById(R.id.id_campus_real_personal_detail_text);

        avatarImage = (LoadableBigImageView) findViewById(R.id.id_image_show1);
        idCardPhotoImage = (LoadableBigImageView) findViewById(R.id.id_image_show2);

        realNameView.setOnClickListener(this);
        workView.setOnClickListener(this);
        companyView.setOnClickListener(this);
        idCardView.setOnClickListener(this);
        coverUploadView.setOnClickListener(this);
        personalDetailView.setOnClickListener(this);
        idCardPhotoImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the view id is passed on, so adding a clickable row needs a matching id case in the
        // presenter.
        getPresenter().onResult(v.getId());
    }

    /**
     * setName, setScore, setComment and setDate share one pattern on nameText, workText,
     * companyText and idCardText. Non-blank input is trimmed into the row and the trailing icon
     * removed. Null, empty or blank input, e.g. "  ", toasts that row's required message, empties
     * the row and shows ic_must_item on the right. The null check on the row covers calls made
     * before views are bound.
     */
    @Override
    public void setName(String resource) {
        if (nameText != null) {
            // isEmpty catches null first, so trim() is never reached with a null value.
            if (!TextUtils.isEmpty(resource) && resource.trim().length() > 0) {
                nameText.setText(resource.trim());
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                ToastHelper.showToast(this, R.string.name_not_null, Toast.LENGTH_SHORT, 1);
                nameText.setText("");
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_must_item), null);
            }
        }
    }

    @Override
    public void setScore(String resource) {
        if (workText != null) {
            if (!TextUtils.isEmpty(resource) && resource.trim().length() > 0) {
                workText.setText(resource.trim());
                workText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                ToastHelper.showToast(this, R.string.work_not_null, Toast.LENGTH_SHORT, 1);
                workText.setText("");
                workText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_must_item), null);
            }
        }
    }

    @Override
    public void setComment(String resource) {
        if (companyText != null) {
            if (!TextUtils.isEmpty(resource) && resource.trim().length() > 0) {
                companyText.setText(resource.trim());
                companyText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                ToastHelper.showToast(this, R.string.company_or_scholl_not_null, Toast.LENGTH_SHORT, 1);
                companyText.setText("");
                companyText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_must_item), null);
            }
        }
    }

    @Override
    public void setDate(String resource) {
        if (idCardText != null) {
            if (!TextUtils.isEmpty(resource) && resource.trim().length() > 0) {
                idCardText.setText(resource.trim());
                idCardText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                ToastHelper.showToast(this, R.string.id_card_not_null, Toast.LENGTH_SHORT, 1);
                idCardText.setText("");
                idCardText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_must_item), null);
            }
        }
    }

    /**
     * The path is stored even when blank, which is what isLoggedIn checks later; the image is only
     * loaded and made visible for a non-blank path, so a blank call leaves whatever was shown
     * before.
     */
    @Override
    public void setTeacher(String path) {
        this.avatarPath = path;
        if (avatarImage != null && !StringUtils.isBlank(path)) {
            avatarImage.loadImage(path);
            avatarImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as setTeacher for the ID card photo, except that a non-blank path hides the upload
     * prompt view instead of changing the image's visibility.
     */
    @Override
    public void setRemark(String path) {
        this.idCardPhotoPath = path;
        if (idCardPhotoImage != null && !StringUtils.isBlank(path)) {
            idCardPhotoImage.loadImage(path);
            contentUploadView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops at the first missing item and toasts only that one, in this order: avatar path, name,
     * work, company, ID card, ID card photo, personal detail. The detail must have at least 3
     * characters after trimming; for example " ab " trims to "ab", length 2, and fails. Returns
     * true only when every check passes.
     */
    @Override
    public boolean isLoggedIn() {
        boolean result = false;
        if (TextUtils.isEmpty(avatarPath)) {
            ToastHelper.showToast(this, R.string.personal_photo_not_null, Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.isEmpty(nameText.getText())) {
            ToastHelper.showToast(this, R.string.name_not_null, Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.isEmpty(workText.getText())) {
            ToastHelper.showToast(this, R.string.work_not_null, Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.isEmpty(companyText.getText())) {
            ToastHelper.showToast(this, R.string.company_or_scholl_not_null, Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.isEmpty(idCardText.getText())) {
            ToastHelper.showToast(this, R.string.id_card_not_null, Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.isEmpty(idCardPhotoPath)) {
            ToastHelper.showToast(this, R.string.id_card_photo_not_null, Toast.LENGTH_SHORT, 1);
        } else if (personalDetailEdit.getText() != null) {
            if (personalDetailEdit.getText().toString().trim().length() < 3) {
                ToastHelper.showToast(this, R.string.personal_detail_explain_error, Toast.LENGTH_SHORT, 1);
            } else {
                result = true;
            }
        } else {
            ToastHelper.showToast(this, R.string.personal_detail_explain_error, Toast.LENGTH_SHORT, 1);
        }
        return result;
    }

    /**
     * Builds and shows a new two-item chooser on each call; item 0 starts
     * PhotoPicker.startCameraCrop and item 1 PhotoPicker.pickCroppedImage. isChange true selects
     * the arguments 1, 1, 67 for both, false selects 3, 2, 68.
     */
    @Override
    public void setEditable(final boolean isChange) {
        photoDialog = new CustomDialog.Builder(this).setTitle4(this.getString(R.string.str_settings_traffic_photo)).setListItems
                (new String[] { getString(R.string.take_photo), getString(R.string.photo_gallery) }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        if (isChange) {
                            PhotoPicker.startCameraCrop(ActTemplateJudgeSignUp.this, 1, 1, 67);
                        } else {
                            PhotoPicker.startCameraCrop(ActTemplateJudgeSignUp.this, 3, 2, 68);
                        }
                        break;
                    case 1:
                        if (isChange) {
                            PhotoPicker.pickCroppedImage(ActTemplateJudgeSignUp.this, 1, 1, null, 67);
                        } else {
                            PhotoPicker.pickCroppedImage(ActTemplateJudgeSignUp.this, 3, 2, null, 68);
                        }
                        break;
                    // Any other index only dismisses the dialog.
                    default:
                        break;
                }
            }
        }).create();
        photoDialog.show();
    }

    /**
     * Builds the submission from the current view text. The ID card photo is not included and is
     * read separately through isToastShowing.
     */
    @Override
    public ActivityJudgeInfo onScrollEnd() {
        ActivityJudgeInfo info = new ActivityJudgeInfo();
        info.avatar = avatarPath;
        // Row texts are read as displayed, already trimmed by the setters; desc is taken raw,
        // without the trim that isLoggedIn applies when it checks length.
        info.name = nameText.getText().toString();
        info.job = workText.getText().toString();
        info.school = companyText.getText().toString();
        info.number = idCardText.getText().toString();
        info.desc = personalDetailEdit.getText().toString();
        return info;
    }

    /**
     * Returns null if setRemark was never called, or the stored value as given, blank included.
     */
    @Override
    public String isToastShowing() {
        return idCardPhotoPath;
    }
}
