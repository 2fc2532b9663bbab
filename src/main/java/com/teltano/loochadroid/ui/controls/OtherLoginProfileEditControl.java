/*
 * Fills in a school for a user who signed in another way, and submits registration once two
 * independent events have happened. The avatar download must finish, whether it succeeds or fails,
 * and the user must pick a school; each sets one bit of stepFlags. setCacheProfileStudent must be
 * called first, because it sets cacheProfile and starts the download. The school choice runs
 * through startActivityForResult on the context, which must therefore be an Activity, whose
 * results must be passed to onActivityResultHandled. If the school is chosen before the avatar
 * arrives, a progress dialog shows and the inputs are disabled until the download ends.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolLocalSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.http.download.FileDownloadTask2;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;

/**
 * 其它方式登录的用户提交资料的填写界面
 */
public class OtherLoginProfileEditControl extends RelativeLayout {

    /**
     * Null until setCacheProfileStudent runs. The result handler and the download callback both
     * write into it, and trySubmit reads it.
     */
    protected ProfileCache cacheProfile;
    private TextView  schoolView;
    private RadioGroup schoolTypeGroup;
    private CustomProgressDialog progressDialog;

    /**
     * Bit 1 means the avatar step is done and bit 2 means the school step is done. Submission
     * needs both, so the value must equal 3.
     */
    private int stepFlags = 0;
    private final int avatarFlag = 1;
    private final int schoolFlag = 2;

    /**
     * 5 means university and is the default; 3 means middle school. It selects the picker flow and
     * is passed as the "type" extra to the school search.
     */
    private int schoolType = 5;

    /**
     * Kept between activity results, because the city step (request 27) still needs the province
     * id from the earlier step.
     */
    private Province province;
    private City city;

    private RegisterNewControl.RegisterListener registerListener;

    public void setRegisterListener(RegisterNewControl.RegisterListener listener) {
        this.registerListener = listener;
    }

    public OtherLoginProfileEditControl(Context context) {
        super(context);
        initView();
    }

    public OtherLoginProfileEditControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OtherLoginProfileEditControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates the form into this layout, then wires the school field and the school-type radios.
     */
    public void initView() {
        setBackgroundResource(R.drawable.custom_dialog_bottom);
        int margin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin);
        setPadding(margin, margin, margin, margin);

        LayoutInflater.from(getContext()).inflate(com.teltano.loochadroid.campuscloud.R.layout.layout_campus_other_login_profile, this, true);
        schoolTypeGroup = (RadioGroup) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_rg_school_type);
        schoolView = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_register_school);

        schoolView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Middle school goes through province (13), then city (27) unless skipped, then
                // school (14). Any other type opens the local school picker directly with request
                // 51.
                if(schoolType==3){
                    openProvinceSelect();
                }else{
                    Intent intent = new Intent(getContext(), ActCampusSchoolLocalSelect.class);
                    intent.putExtra("title" , getContext().getString(com.teltano.loochadroid.campuscloud.R.string.profile_edit_college));
                    ((Activity)getContext()).startActivityForResult(intent , 51);
                }
            }
        });

        schoolTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two school types leave schoolType unchanged.
                switch (checkedId) {
                    case com.teltano.loochadroid.campuscloud.R.id.id_rb_school_university: {
                        schoolType = 5;
                        break;
                    }
                    case com.teltano.loochadroid.campuscloud.R.id.id_rb_school_middle: {
                        schoolType = 3;
                        break;
                    }
                }
            }
        });
    }

    /**
     * cacheProfile must already be set, because only schoolView is null-checked.
     */
    private void updateSchoolText() {
        if (schoolView != null) {
            schoolView.setText(cacheProfile.school);
        }
    }

    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

        // Cancelled results or results without data are ignored, so stepFlags stays as it was and
        // the user can pick again.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (51 == requestCode) {
                String schoolName = data.getStringExtra("school");
                String schoolId = data.getStringExtra("school_server_id");
                cacheProfile.school = schoolName;
                cacheProfile.schoolServerId = schoolId;
                updateSchoolText();
                stepFlags |= schoolFlag;
                trySubmit();
            } else if (13 == requestCode) {
                // A province whose provinCity flag is true skips city selection and opens the
                // school search (14) directly. A province with a null id ends the flow without any
                // follow-up request.
                province = (Province) data.getSerializableExtra("province");
                if (province != null && province.getId() != null) {
                    if (province.provinCity) {
                        Intent i = new Intent(getContext(), ActCampusSchoolSelect.class);
                        i.putExtra("title", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.search_school));
                        i.putExtra("province", province.getId());
                        i.putExtra("type" , schoolType);
                        ((Activity) getContext()).startActivityForResult(i, 14);
                    } else {
                        Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
                        intent.putExtra("province", province.getId());
                        intent.putExtra("title", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.search_school));
                        ((Activity) getContext()).startActivityForResult(intent, 27);
                    }
                }
            } else if (27 == requestCode) {
                // A blank city id ends the flow here. Otherwise the school search gets both the
                // saved province id and the city id.
                city = (City) data.getSerializableExtra("city");
                if (city != null && !StringUtils.isBlank(city.getId())) {
                    Intent i = new Intent(getContext(), ActCampusSchoolSelect.class);
                    i.putExtra("title", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.search_school));
                    i.putExtra("province", province.getId());
                    i.putExtra("city", city.getId());
                    i.putExtra("type" , schoolType);
                    ((Activity) getContext()).startActivityForResult(i, 14);
                }
            } else if (14 == requestCode) {
                School school = (School) data.getSerializableExtra("school");
                cacheProfile.school = school.name;
                cacheProfile.schoolServerId = school.getId();
                updateSchoolText();
                stepFlags |= schoolFlag;
                trySubmit();
            }
        }
    }

    /**
     * Example: the avatar finishes first, so stepFlags is 1 and neither branch runs. A later
     * school pick makes it 3, and the form submits. If the school is picked first, stepFlags is 2,
     * so the dialog shows and inputs are disabled until the avatar makes it 3. Once stepFlags is
     * 3, each further school result submits again.
     */
    public void trySubmit() {

        if (registerListener != null && stepFlags == (avatarFlag | schoolFlag)) {
            dismissProgress();
            String phoneNumber = LoochaSettings.getMobile();
            String password = LoochaSettings.getPassword();
            // Mobile and password come from LoochaSettings rather than the form. The four middle
            // fields are sent as empty strings.
            registerListener.onRegisterSubmit(phoneNumber, password, cacheProfile.name,
                    cacheProfile.gender, cacheProfile.school, cacheProfile.schoolServerId,
                    "", "", "", "", cacheProfile.avatar, true);
        } else if (stepFlags == schoolFlag) {
            getCustomProgressDialog().show();
            schoolTypeGroup.setEnabled(false);
            schoolView.setEnabled(false);
        }
    }

    /**
     * A null profile is ignored, so the form stays hidden and no download starts. The avatar URL
     * is read from the profile before the download replaces it with a local path.
     */
    public void setCacheProfileStudent(ProfileCache cacheProfile) {
        if (cacheProfile != null) {
            this.cacheProfile = cacheProfile;
            this.setVisibility(View.VISIBLE);
            String url = cacheProfile.avatar;
            DownloadManager3.getInstance().download(url, new AvatarDownloadCallback(url));
        }
    }

    /**
     * Success and failure both set the avatar bit, so a failed download does not block submission.
     * On failure, cacheProfile.avatar keeps the original URL.
     */
    private class AvatarDownloadCallback extends FileDownloadTask2<File> {
        private String avatarUrl;

        public AvatarDownloadCallback(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        @Override
        public String getUrl() {
            return avatarUrl;
        }

        @Override
        public boolean onDownloadComplete(String url, File data) {
            String filePath = data.getAbsolutePath();
            // Both avatar fields are pointed at the downloaded file, so the submission sends the
            // local path.
            cacheProfile.localAvatar = filePath;
            cacheProfile.avatar = filePath;
            stepFlags |= avatarFlag;
            trySubmit();
            return true;
        }

        @Override
        public void onDownloadFailed(String url, Exception e) {
            stepFlags |= avatarFlag;
            trySubmit();
        }
    }

    /**
     * Created lazily on first use with a fixed indeterminate message. dismissProgress relies on
     * the field staying null until then.
     */
    private CustomProgressDialog getCustomProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.get_other_avatar));
            progressDialog.setIndeterminate(true);
        }
        return progressDialog;
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Starts the middle-school chain. The result comes back under request 13 in
     * onActivityResultHandled.
     */
    protected void openProvinceSelect() {
        Intent i = new Intent(getContext(), ActCampusProvinceSelect.class);
        i.putExtra("title", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.search_school));
        ((Activity) getContext()).startActivityForResult(i, 13);
    }
}
