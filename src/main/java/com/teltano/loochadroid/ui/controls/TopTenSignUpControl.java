/*
 * Runs a sign-up form for a campus top-ten event. The stored profile is loaded into a SignUpInfo
 * when the control is built, and inflation binds the views and prefills them from it. The user
 * picks a cropped photo, may change the avatar or faculty, and taps next, which checks the phone
 * number and then the form. Edits that differ from the profile are submitted through
 * UploadManager, and a successful submit reruns the same step, which then opens the next screen.
 * Picker and screen results return through onActivityResult3, keyed by request codes 1, 5, 53, 54,
 * 15 and 55.
 */
package com.teltano.loochadroid.ui.controls;

import com.teltano.loochadroid.utils.StringUtil;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.cachebean.SignUpInfo;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenSignUpNext;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relative-layout control that owns the whole form and is its own click listener, dispatching on
 * view id in onClick.
 */
public class TopTenSignUpControl extends RCRelativeLayout implements View.OnClickListener {
    private static final String TAG = TopTenSignUpControl.class.getSimpleName();
    private EditText nameEdit;
    private EditText schoolEdit;
    private EditText facultyEdit;
    private EditText telEdit;
    private CheckBox agreeCheck;
    private TextView checkAgreeText;
    protected TextView nextRemindText;
    private Button nextStepButton;
    private String activityId;
    private String title;
    /**
     * Profile snapshot loaded by prepareSignUpInfo; proceed compares edits against it, writes
     * changes into it and submits this same object.
     */
    private SignUpInfo signUpInfo = new SignUpInfo();
    protected View imageGroup;
    protected View imageGroupAdd;
    protected ImageView imageDelete;
    /**
     * The chosen event photo; null means none, which refreshImage shows as the add button and
     * validateInput rejects. It is the only state written to the saved bundle.
     */
    protected SyncFileCache cacheFile;
    protected CustomDialog fetchPhotoDialog;
    private CustomProgressDialog progressDialog;
    private AvatarEditableControl avatarControl;
    private Button changeAvatarButton;
    /**
     * Avatar URL picked in this session (request code 5); non-blank means a change still to be
     * submitted, and it is cleared after a successful submit.
     */
    private String avatarUrl;
    /**
     * Faculty picked in this session (request code 15), pending like avatarUrl and cleared after a
     * successful submit.
     */
    private String facultyName;
    private String facultyId;
    private View facultyLabel;
    /**
     * Used to build the rule page path and forwarded to the next screen.
     */
    protected String type;

    public void setType(String type) {
        this.type = type;
    }

    public TopTenSignUpControl(Context context) {
        super(context);
        this.prepareSignUpInfo();
    }

    public TopTenSignUpControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.prepareSignUpInfo();
    }

    /**
     * Fills signUpInfo from stored preferences so that fillViews and proceed have values to show
     * and compare; protected, so a subclass can fill it differently.
     */
    protected void prepareSignUpInfo() {
        StudentProcessor.loadProfileFromPrefs(signUpInfo);
    }

    @Override
    public void onSaveState(Bundle outState) {
        // Only the photo is kept here; typed text, avatarUrl and the faculty choice are not put in
        // the bundle.
        outState.putSerializable("CacheFile", cacheFile);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("CacheFile")) {
            cacheFile = (SyncFileCache) savedInstanceState.getSerializable("CacheFile");
        }
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_top_ten_sign_up;
    }

    @Override
    public void inflateContent(Context context) {
        // Views are looked up by id, so binding and filling run only after the parent has inflated
        // the content.
        super.inflateContent(context);
        // 绑定控件
        bindViews();
        // 填充数据
        fillViews();
    }

    private void bindViews() {
        imageGroup = findViewById(R.id.id_image_group);
        imageGroupAdd = findViewById(R.id.id_image_group_add);
        // The delete icon is found inside imageGroup by an id from the shared util library, and
        // onClick matches that same id.
        imageDelete = (ImageView) imageGroup.findViewById(com.teltano.loochashareutil.R.id.id_image_delete);
        avatarControl = (AvatarEditableControl) findViewById(R.id.id_space_message_item_avatar);
        // The host context is cast to Activity here and in several other places, so this control
        // must live in an Activity.
        avatarControl.setActivityRef((Activity) getContext());
        avatarControl.setDefaultImage(com.teltano.loochashareutil.R.drawable.ic_face_avatar);
        changeAvatarButton = (Button) findViewById(R.id.id_change_avatar);
        nameEdit = (EditText) findViewById(R.id.id_name);
        schoolEdit = (EditText) findViewById(R.id.id_school);
        facultyLabel = findViewById(R.id.id_faculty_label);
        facultyEdit = (EditText) findViewById(R.id.id_faculty);
        telEdit = (EditText) findViewById(R.id.id_tel);
        agreeCheck = (CheckBox) findViewById(R.id.id_agree);
        checkAgreeText = (TextView) findViewById(R.id.id_check_agree);
        nextRemindText = (TextView) findViewById(R.id.id_next_remind);
        nextStepButton = (Button) findViewById(R.id.id_next_step);

        // 添加监听器
        imageGroupAdd.setOnClickListener(this);
        imageDelete.setOnClickListener(this);
        changeAvatarButton.setOnClickListener(this);
        facultyEdit.setOnClickListener(this);
        checkAgreeText.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
    }

    private void fillViews() {
        fillAvatar();
        fillName();
        schoolEdit.setText(signUpInfo.college);
        fillFaculty();
        fillTel();
        // 下一步提示加入高校名称
        String dest = getContext().getString(R.string.sign_up_remind) +
                "<font color=\"#f86e6c\">" +
                signUpInfo.college +
                getContext().getString(R.string.activity_area) +
                "</font>";
        nextRemindText.setText(Html.fromHtml(dest));
    }

    private void fillAvatar() {
        // A newly picked avatar URL takes precedence over the stored profile avatar.
        avatarControl.loadImage(StringUtils.isBlank(avatarUrl) ? signUpInfo.avatar : avatarUrl);
    }

    private void fillName() {
        nameEdit.setText(signUpInfo.name);
        // Campus-verified users cannot edit their name; the faculty field follows the same rule.
        nameEdit.setEnabled(!LoochaSettings.isCampusVerified());
    }

    private void fillFaculty() {
        // Only schoolType 5 shows a faculty field; for other types the label and field are hidden,
        // and validateInput and proceed skip faculty.
        if (signUpInfo.schoolType == 5) {
            facultyEdit.setText(StringUtils.isBlank(facultyName) ? signUpInfo.facultyName : facultyName);
            facultyEdit.setEnabled(!LoochaSettings.isCampusVerified());
        } else {
            facultyLabel.setVisibility(View.GONE);
            facultyEdit.setVisibility(View.GONE);
        }
    }

    private void fillTel() {
        // Stored tel comes first; otherwise the account mobile is prefilled unless it contains "_"
        // or starts with "0", e.g. "13812345678" is filled in but "0571..." is not.
        if (!TextUtils.isEmpty(signUpInfo.tel)) {
            telEdit.setText(signUpInfo.tel);
        } else {
            String tel = LoochaSettings.getMobile();
            if (!tel.contains("_") && !tel.startsWith("0")) {
                telEdit.setText(tel);
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast: photo, name,
     * avatar (new or stored), faculty when schoolType is 5, tel not blank, agreement checked.
     */
    protected boolean validateInput() {
        boolean result = false;
        if (cacheFile == null) {
            ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_select_picture, Toast.LENGTH_SHORT);
        } else if (StringUtils.isBlank(nameEdit.getText().toString().trim())) {
            ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_input_name, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(avatarControl.getUrl()) && TextUtils.isEmpty(signUpInfo.avatar)) {
            ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_set_avatar, Toast.LENGTH_SHORT);
        } else if (signUpInfo.schoolType == 5 && StringUtils.isBlank(facultyEdit.getText().toString().trim())) {
            ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_select_faculty, Toast.LENGTH_SHORT);
        } else if (StringUtils.isBlank(telEdit.getText().toString().trim())) {
            ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_tel_not_match, Toast.LENGTH_SHORT);
        } else if (!agreeCheck.isChecked()) {
            ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_tel_sure_agree, Toast.LENGTH_SHORT);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * matches() must cover the whole trimmed text, so it needs exactly 11 digits with a leading 1:
     * "13812345678" passes, while "138123456789" and blank fail. This runs before validateInput,
     * and an exception counts as valid.
     */
    private boolean validateTel() {
        boolean result = false;
        try {
            Pattern p = Pattern.compile("^1\\d{10}");
            Matcher matcher = p.matcher(telEdit.getText().toString().trim());
            result = matcher.matches();
            if (!result) {
                ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_tel_not_match, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_image_group_add) {
            getFetchPhotoDialog().show();
        } else if (v.getId() == R.id.id_change_avatar) {
            // Avatar changes are handled by the avatar control; its results are passed back to it
            // when the request code is 1 or 5.
            avatarControl.onControlClick((View) null);
        } else if (v.getId() == R.id.id_next_step) {
            if (validateTel()) {
                // Disabled to block repeat taps. It is re-enabled when validation fails, when the
                // submit callback runs, or when request 55 returns.
                nextStepButton.setClickable(false);
                proceed();
            }
        } else if (v.getId() == com.teltano.loochashareutil.R.id.id_image_delete) {
            cacheFile = null;
            refreshImage();
        } else if (v.getId() == R.id.id_check_agree) {
            Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
            intent.putExtra("title", getContext().getString(R.string.top_ten_agreement));
            // Path built from type, e.g. type "x" gives "/telecom/x/rule/rule.html".
            intent.putExtra("intent_url", "/telecom/" + type + "/rule/rule.html");
            CampusActivityManager.startIfAllowed(getContext(), intent);
        } else if (v.getId() == R.id.id_faculty && !LoochaSettings.isCampusVerified()) {
            if (!StringUtils.isBlank(signUpInfo.schoolId)) {
                Intent intent = new Intent(getContext(), ActCampusFacultySelect.class);
                intent.putExtra("title", getContext().getString(R.string.search_faculty));
                intent.putExtra("school", signUpInfo.schoolId);
                startActivityForResult(intent, 15);
            } else {
                ToastHelper.showToast(getContext(), R.string.campus_select_school, Toast.LENGTH_SHORT);
            }
        }
    }

    protected CustomDialog getFetchPhotoDialog() {
        // Built on first use and reused for later taps.
        if (fetchPhotoDialog == null) {
            fetchPhotoDialog = new CustomDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.str_campus_waterfall_item_write_label))
                    .setListItems(new String[]{getContext().getString(com.teltano.loochashareutil.R.string.take_photo),
                                    getContext().getString(com.teltano.loochashareutil.R.string.photo_gallery)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Item 0 opens the camera and item 1 the gallery, both
                                    // cropping with the same arguments; their results return as 53
                                    // and 54.
                                    switch (which) {
                                        case 0:
                                            PhotoPicker.startCameraCrop(TopTenSignUpControl.this.getFragment(),
                                                    (Activity) getContext(),
                                                    6,
                                                    5,
                                                    53);
                                            break;
                                        case 1:
                                            PhotoPicker.pickCroppedImage(TopTenSignUpControl.this.getFragment(),
                                                    (Activity) getContext(),
                                                    6,
                                                    5,
                                                    54);
                                            break;
                                    }
                                }
                            }).create();
        }
        return fetchPhotoDialog;
    }

    private void showProgress(int resid) {
        // One dialog is reused, and only its message changes per call.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(BaseApplication.getInstance().getString(resid));
        progressDialog.show();
    }

    /**
     * Toggles between the add button and the preview, loading the preview from the photo's local
     * URI.
     */
    protected void refreshImage() {
        if (cacheFile != null) {
            imageGroupAdd.setVisibility(View.GONE);
            imageGroup.setVisibility(View.VISIBLE);
            LoadableBigImageView image = (LoadableBigImageView) imageGroup.findViewById(R.id.id_image_show);
            image.loadImage(cacheFile.localUri);
        } else {
            imageGroupAdd.setVisibility(View.VISIBLE);
            imageGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        // Picker results are handled only when the result is OK and data is present; request 55 is
        // handled below regardless of both.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                if (null != avatarControl) {
                    avatarControl.onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 5) {
                if (avatarControl != null) {
                    avatarControl.onActivityResult(requestCode, resultCode, data);
                    avatarUrl = avatarControl.getUrl();
                    signUpInfo.avatarChanged = true;
                }
            } else if (requestCode == 53) {
                // Takes the first returned path; a blank path leaves the current photo unchanged.
                ArrayList<String> list = data.getStringArrayListExtra("_result_file_list");
                String path = list.get(0);
                if (!StringUtils.isBlank(path)) {
                    this.cacheFile = SyncFileCache.fromFile(path, -1L, 3);
                    refreshImage();
                }
            } else if (requestCode == 54) {
                ArrayList<String> list = data.getStringArrayListExtra("_result_file_list");
                // The gallery result takes the first path directly, with no blank check.
                this.cacheFile = SyncFileCache.fromFile(list.get(0), -1L, 3);
                refreshImage();
            } else if (requestCode == 15 && data != null) {
                // Stored as pending and shown through fillFaculty, which prefers facultyName over
                // the profile value.
                CampusDepartment faculty = (CampusDepartment) data
                        .getSerializableExtra("faculty");
                facultyName = faculty.name;
                facultyId = faculty.getId();
                fillFaculty();

            }
        }
        // Request 55 is the next screen returning. If data is present and lacks
        // "top_ten_sign_up_need_finish", the host activity passes the result code on and finishes;
        // with null data it stays open.
        if (requestCode == 55) {
            if (nextStepButton != null) {
                nextStepButton.setClickable(true);
            }
            if (data != null && !data.hasExtra("top_ten_sign_up_need_finish")) {
                ((Activity) getContext()).setResult(resultCode);
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * Copies pending edits into signUpInfo. If anything changed, it submits first; if not, it
     * opens the next screen directly.
     */
    private void proceed() {
        if (validateInput()) {
            boolean bNeedSubmit = false;
            if (!StringUtils.isBlank(avatarUrl)) {
                signUpInfo.avatar = avatarUrl;
                signUpInfo.avatarSource = avatarUrl;
                bNeedSubmit = true;
            }
            if (signUpInfo.schoolType == 5) {
                if (!StringUtils.isBlank(facultyName)) {
                    signUpInfo.facultyName = facultyName;
                    bNeedSubmit = true;
                }
                if (!StringUtils.isBlank(facultyId)) {
                    signUpInfo.facultyId = facultyId;
                    bNeedSubmit = true;
                }
            }
            // Compared after trimming, so stored "Li" and field " Li " count as unchanged and
            // trigger no submit.
            String newName = nameEdit.getText().toString().trim();
            if (!newName.equals(signUpInfo.name)) {
                signUpInfo.name = newName;
                bNeedSubmit = true;
            }
            //可以填写手机号
            String newTel = telEdit.getText().toString().trim();
            if (!newTel.equals(signUpInfo.tel)) {
                signUpInfo.tel = newTel;
                bNeedSubmit = true;
            }
            // After a successful submit, the callback clears the pending fields and calls proceed
            // again. Since signUpInfo now holds the new name and tel, that second pass finds no
            // change and opens the next screen.
            if (bNeedSubmit) {
                submitSignUp();
            } else {
                openSignUpNext();
            }
        } else {
            nextStepButton.setClickable(true);
        }
    }

    protected void openSignUpNext() {
        // The single photo is wrapped in a list, and the activity id is sent under
        // "_activities_info".
        ArrayList<SyncFileCache> list = new ArrayList<SyncFileCache>();
        list.add(cacheFile);
        Intent intent = new Intent(getContext(), ActCampusTopTenSignUpNext.class);
        intent.putExtra("cacheFileList", list);
        intent.putExtra("_activities_info", activityId);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        ((Activity) getContext()).startActivityForResult(intent, 55);
    }

    private void submitSignUp() {
        showProgress(R.string.please_wait);
        // The result is posted to the view's handler so the dialog, button and toasts are updated
        // on the UI thread.
        UploadManager.getInstance().submitAlternate(this.signUpInfo, null, new EmptyProgressListener() {
            @Override
            public void onResult(final int errorcode) {
                TopTenSignUpControl.this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (nextStepButton != null) {
                            nextStepButton.setClickable(true);
                        }
                        // 0 means success, and 1002 shows the illegal-name toast. Any other code
                        // shows a network error and keeps the pending values, so the next tap
                        // submits again.
                        if (errorcode == 0) {
                            avatarUrl = null;
                            facultyName = null;
                            facultyId = null;
                            proceed();
                        } else if (errorcode == 1002) {
                            ToastHelper.showToast(BaseApplication.getInstance(), R.string.profile_illege_name, Toast.LENGTH_SHORT);
                        } else {
                            ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.R.string.network_error_failed, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds the activity id that openSignUpNext forwards to the next screen.
     */
    public String getActivity_id() {
        return activityId;
    }

    public void setActivity_id(String activity_id) {
        this.activityId = activity_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
