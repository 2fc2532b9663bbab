/*
 * Builds and runs an activity sign-up form: the constructors load the stored profile into
 * signUpInfo, and inflateContent binds the views and fills them from that profile. The picture or
 * video chooser and the avatar and faculty pickers return through onActivityResult3, which stores
 * an attachment in cacheFile or records pending selections. On "next", the phone format is
 * checked, the input is validated, and changed profile parts are uploaded one at a time by
 * processSubmitStep, which calls itself after each success. Once nothing is left to upload, the
 * next-step screen opens with request code 55, whose result can finish the host activity.
 * fillViews reads allowPicture, allowVideo and activityType, so the setters only shape the form if
 * they are called before inflateContent runs.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUpNext;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.controls.tasks.StringTemplateLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.StudentUploadTask;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.ByteLengthFilter;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.InputCharFilter;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One onClick handles every clickable child by switching on the view id, and onPageLoaded receives
 * the text loaded for the add-image label.
 */
public class TemplateActivitySignUpControl extends RCRelativeLayout implements View.OnClickListener,StringTemplateLoader.Listener{

    // 基本信息输入框
    protected TextView remindText;
    /**
     * The result handler passes request codes 1 and 5 to this control, and it also takes part in
     * avatar validation through getUrl.
     */
    private AvatarEditableControl avatarControl;
    private Button changeAvatarButton;
    private EditText nameInput;
    private EditText schoolInput;
    private View facultyLabel;
    private EditText facultyInput;
    private EditText telInput;
    private CheckBox agreeCheck;
    private TextView checkAgreeText;
    /**
     * Used to load the label text in fillViews, to build the rule page path, and passed on as the
     * "type" extra.
     */
    protected String activityType;
    private Button nextStepButton;
    private String activityId;
    private String activityTitle;
    /**
     * setTemplate derives allowPicture and allowVideo from this value, and the raw value is also
     * passed to the next step as "_template".
     */
    protected int template;

    // 拍照选择界面
    protected boolean allowVideo;
    protected boolean allowPicture;
    /**
     * Created on the first showFetchDialog call and then reused, so the options it shows are fixed
     * when it is first built.
     */
    private CustomDialog fetchDialog;
    private CustomProgressDialog progressDialog;
    private View.OnClickListener dialogClickListener;
    protected View imageArea;
    protected View imageGroup;
    protected View imageGroupAdd;
    protected TextView addImageText;
    protected ImageView imageDelete;
    protected ImageView videoPlay;
    /**
     * The attached picture or video; null means nothing is attached. It survives recreation
     * through onSaveState and onRestoreState under the key "CacheFile" and is sent to the next
     * step as "cacheContent".
     */
    protected SyncFileCache cacheFile;
    // 视频的最大限制
    private final long maxFileSize = 2048 * 1024 * 10;

    /**
     * Each constructor loads the stored profile after the superclass call; by then field
     * initializers have run, so signUpInfo is not null.
     */
    public TemplateActivitySignUpControl(Context context) {
        super(context);
        beginLeftSwitch();
    }

    public TemplateActivitySignUpControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        beginLeftSwitch();
    }

    public TemplateActivitySignUpControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        beginLeftSwitch();
    }

    public void setType(String ac_type){
       this.activityType = ac_type;
    }

    /**
     * Template 2 enables both media kinds whatever the flag checks return; any other value enables
     * each kind only if its flag check passes.
     */
    public void setTemplate(int template){
        this.template = template;
        this.allowPicture = ActivityProcessor.isTemplateFlag1(this.template)|| this.template == 2;
        this.allowVideo = ActivityProcessor.isTemplateFlag4(this.template)|| this.template == 2;
    }

    public void setActivityId(String id){
        this.activityId = id;
    }

    public void setActivityTitle(String title){
        this.activityTitle = title;
    }

    /**
     * Fills signUpInfo from preferences. Because it is protected and called from every
     * constructor, a subclass override changes where the starting profile comes from.
     */
    protected void beginLeftSwitch(){
        StudentProcessor.loadProfileFromPrefs(signUpInfo);
    }

    @Override
    public void onRestoreState(Bundle outState) {
        // A null bundle or a missing key leaves the current cacheFile untouched.
        if(outState != null && outState.containsKey("CacheFile")) {
            cacheFile = (SyncFileCache) outState.getSerializable("CacheFile");
        }
    }

    @Override
    public void onSaveState(Bundle inState) {
        // Stored even when null; onRestoreState then reads back null, which showEmpty2 treats as
        // no attachment.
        inState.putSerializable("CacheFile",cacheFile);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_learn_pa_sign_up;
    }

    @Override
    public void inflateContent(Context context) {
        // bindViews runs after the superclass call and before fillViews, because fillViews writes
        // into the views that bindViews looks up.
        super.inflateContent(context);
        bindViews();
        fillViews();
    }

    private void bindViews(){
        this.imageArea = findViewById(com.teltano.loochadroid.R.id.id_image_area);
        this.imageGroup = this.findViewById(R.id.id_image_group);
        this.imageGroupAdd = findViewById(R.id.id_image_group_add);
        this.addImageText =  (TextView)findViewById(R.id.id_textview_add_image);
        // The delete icon is looked up inside imageGroup instead of the whole layout, so it is
        // found only under that group.
        this.imageDelete = (ImageView)imageGroup.findViewById(com.teltano.loochashareutil.R.id.id_image_delete);
        this.videoPlay = (ImageView)findViewById(R.id.id_video_play);

        this.avatarControl = (AvatarEditableControl)findViewById(R.id.id_space_message_item_avatar);
        // The cast requires the hosting Context to be an Activity; several other methods here make
        // the same cast.
        avatarControl.setActivityRef((Activity) getContext());
        avatarControl.setDefaultImage(com.seltevo.portalclient.R.drawable.ic_face_avatar);
        this.changeAvatarButton = (Button)findViewById(R.id.id_change_avatar);
        this.nameInput = (EditText)findViewById(R.id.id_name);
        this.schoolInput = (EditText)findViewById(R.id.id_school);
        this.facultyLabel = findViewById(R.id.id_faculty_label);
        this.facultyInput = (EditText)findViewById(R.id.id_faculty);
        this.telInput = (EditText)findViewById(R.id.id_tel);
        this.agreeCheck = (CheckBox)findViewById(R.id.id_agree);
        this.checkAgreeText = (TextView)findViewById(R.id.id_check_agree);
        this.remindText = (TextView)findViewById(R.id.id_next_remind);
        this.nextStepButton = (Button)findViewById(R.id.id_next_step);

        this.imageGroupAdd.setOnClickListener(this);
        this.imageDelete.setOnClickListener(this);
        this.changeAvatarButton.setOnClickListener(this);
        this.facultyInput.setOnClickListener(this);
        this.checkAgreeText.setOnClickListener(this);
        this.nextStepButton.setOnClickListener(this);
        this.videoPlay.setOnClickListener(this);
        // The checkbox only recolors the next button and leaves it clickable. The agreement itself
        // is enforced in validateInput.
        this.agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    nextStepButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_green);
                } else{
                    nextStepButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_gray);
                }
            }
        });
        // The name field is limited by a ByteLengthFilter with limit 12 and by an InputCharFilter,
        // applied in that order.
        nameInput.setFilters(new InputFilter[]{new ByteLengthFilter(12), new InputCharFilter()});
    }

    private void fillViews(){
        // The whole media area is hidden when the template allows neither pictures nor videos;
        // validateInput then skips the attachment check.
        imageArea.setVisibility(allowPicture || allowVideo ? View.VISIBLE : View.GONE);
        setAvatar();
        setName();
        schoolInput.setText(signUpInfo.college);
        setFaculty();
        setTelephone();
        setRemindText();
        // The label text arrives later in onPageLoaded, which writes it into addImageText.
        StringTemplateLoader stringTemplateLoader = new StringTemplateLoader(this);
        stringTemplateLoader.loadPage(activityType,6);
    }

    private void setAvatar(){
        // An avatar picked in this session takes priority over the stored profile avatar.
        avatarControl.loadImage(StringUtils.isBlank(selectedAvatarUrl) ? signUpInfo.avatar : selectedAvatarUrl);
    }

    private void setName(){
        nameInput.setText(signUpInfo.name);
        // The name cannot be edited once the campus account is verified; the stored name is still
        // shown.
        nameInput.setEnabled(!LoochaSettings.isCampusVerified());
    }

    private void setFaculty(){
        // Only userType 5 shows the faculty row. validateInput and submitInfo check the same
        // value, so the faculty is neither required nor uploaded for other types.
        if(signUpInfo.userType == 5){
            facultyInput.setText(StringUtils.isBlank(selectedFacultyName) ? signUpInfo.facultyName : selectedFacultyName);
        } else{
            facultyLabel.setVisibility(View.GONE);
            facultyInput.setVisibility(View.GONE);
        }
    }

    private void setTelephone(){
        // The stored mobile is used only if it is exactly 11 digits. Otherwise the login name is
        // used, unless it contains "_" or starts with "0"; in that case the first bound account
        // that is non-empty and has no "_" is used. If nothing qualifies, the field stays empty.
        if(!TextUtils.isEmpty(signUpInfo.mobile) && Pattern.compile("^\\d{11}$").matcher(signUpInfo.mobile).matches()){
            telInput.setText(signUpInfo.mobile);
        } else{
            String loginName = LoochaSettings.getMobile();
            if(loginName.contains("_") || loginName.startsWith("0")){
                String[] accounts = LoochaSettings.getBindAccounts();
                if(accounts == null){
                    return ;
                }
                for(String account : accounts){
                    if(account.indexOf("_") == -1 && !TextUtils.isEmpty(account)){
                        telInput.setText(account);
                        return;
                    }
                }
            } else{
                telInput.setText(loginName);
            }
        }
    }

    private void setRemindText(){
        String remindTextFormat = getContext().getString(R.string.sign_up_remind);
        // Appends the college name followed by the activity-area string, wrapped in a colored font
        // tag, which Html.fromHtml renders in that color.
        remindTextFormat += "<font color=\"#f86e6c\">" + signUpInfo.college + getContext().getString(R.string.activity_area) + "</font>";
        remindText.setText(Html.fromHtml(remindTextFormat));
    }

    /**
     * Renders cacheFile. Null shows the add button. Type "3", created from photo results, shows
     * localUri with no play icon. Type "5", created by createCacheFile for videos, shows the
     * thumbnail from getSubUri with a play icon. Any other type falls back to the empty state.
     */
    protected void showEmpty2(){
        if(cacheFile == null){
            imageGroupAdd.setVisibility(View.VISIBLE);
            imageGroup.setVisibility(View.GONE);
            videoPlay.setVisibility(View.GONE);
        } else{
            String uri;
            if(TextUtils.equals(cacheFile.syncFile.type,String.valueOf(3))){
                videoPlay.setVisibility(View.GONE);
                uri = cacheFile.localUri;
            } else if(TextUtils.equals(cacheFile.syncFile.type,String.valueOf(5))){
                videoPlay.setVisibility(View.VISIBLE);
                uri = cacheFile.getSubUri();
            } else{
                videoPlay.setVisibility(View.GONE);
                imageGroupAdd.setVisibility(View.VISIBLE);
                imageGroup.setVisibility(View.GONE);
                return;
            }
            imageGroupAdd.setVisibility(View.GONE);
            imageGroup.setVisibility(View.VISIBLE);
            LoadableBigImageView bigImageView = (LoadableBigImageView)imageGroup.findViewById(R.id.id_image_show);
            bigImageView.loadImage(uri);
        }
    }

    /**
     * Both the file and its thumbnail must be non-blank; if either is missing, cacheFile keeps its
     * previous value and nothing new is attached.
     */
    private void createCacheFile(String uri,String frameUri){
        if(!StringUtils.isBlank(uri) && !StringUtils.isBlank(frameUri)){
            SyncFileCache fileCache = SyncFileCache.fromFile(uri, -1L, 5);
            fileCache.syncFile.sub_uri = frameUri;
            this.cacheFile = fileCache;
        }
    }

    /**
     * Checks run in a fixed order: attachment, name, avatar, faculty, phone, agreement. The first
     * failure shows one toast and returns false, so later problems surface only on later taps.
     */
    protected boolean validateInput(){
        if(cacheFile == null && (allowPicture || allowVideo)){
            int id = R.string.template_activity_sign_select_picture_video;
            if(allowPicture && allowVideo){
                id = R.string.template_activity_sign_select_picture_video;
            } else if(allowPicture){
                id = R.string.template_activity_sign_select_picture;
            } else if(allowVideo){
                id = R.string.template_activity_sign_select_video;
            }
            ToastHelper.showToast(getContext(),getContext().getString(id), 0, 1);
            return false;
        } else if(StringUtils.isBlank(nameInput.getText().toString().trim())){
            ToastHelper.showToast(getContext(),getContext().getString(R.string.top_ten_sign_up_input_name), 0, 1);
            return false;
        } else if(TextUtils.isEmpty(avatarControl.getUrl()) && StringUtils.isBlank(signUpInfo.avatar)) {
            ToastHelper.showToast(getContext(),getContext().getString(R.string.top_ten_sign_up_set_avatar), 0, 1);
            return false;
        } else if(signUpInfo.userType == 5 && StringUtils.isBlank(facultyInput.getText().toString().trim())){
            ToastHelper.showToast(getContext(),getContext().getString(R.string.top_ten_sign_up_select_faculty), 0, 1);
            return false;
        } else if(StringUtils.isBlank(telInput.getText().toString().trim())){
            ToastHelper.showToast(getContext(),getContext().getString(R.string.top_ten_sign_up_tel_not_match), 0, 1);
            return false;
        } else if (!agreeCheck.isChecked()) {
            ToastHelper.showToast(getContext(), getContext().getString(R.string.top_ten_sign_up_tel_sure_agree), 0, 1);
            return false;
        }
        return true;
    }

    /**
     * Requires "1" followed by exactly ten digits, eleven characters in all: "12345678901" passes,
     * while "02345678901" and "1234" fail. onClick calls this before validateInput, so a bad
     * number is reported ahead of any other missing field.
     */
    protected boolean checkTelephone(){
        try {
            String tel = telInput.getText().toString().trim();
            Pattern mPattern = Pattern.compile("^1\\d{10}");
            Matcher mMatcher = mPattern.matcher(tel);
            if (!mMatcher.matches()) {
                ToastHelper.showToast(getContext(),getContext().getString(R.string.top_ten_sign_up_tel_not_match), 0, 1);
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * The options are only made visible here; their hidden default comes from the layout. Each tap
     * launches its picker with its own request code (53 camera crop, 54 gallery crop, 3 recording,
     * 6 gallery video) and then dismisses the dialog.
     */
    protected void showFetchDialog(){
        if(fetchDialog == null){
            LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
            dialogClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.learn_pa_take_photo) {
                        PhotoPicker.startCameraCrop(getFragment(), (Activity) getContext(), 6, 5, 53);
                    } else if (v.getId() == R.id.learn_pa_photo_gallery) {
                        PhotoPicker.pickCroppedImage(getFragment(), (Activity)getContext(), 6, 5, 54);
                    } else if (v.getId() == R.id.learn_pa_record) {
                        PhotoPicker.startCameraWithLimit((Activity)getContext(), maxFileSize, 3);
                    } else if (v.getId() == R.id.learn_pa_upload_from_file) {
                        PhotoPicker.pickFromGallery((Activity)getContext(), 6);
                    }
                    fetchDialog.dismiss();
                }
            };
            View view = inflater.inflate(R.layout.layout_campus_learn_pa_fetcg_dialog, null);
            View takePhoto = view.findViewById(R.id.learn_pa_take_photo);
            View photoDivide = view.findViewById(R.id.learn_pa_photo_divide);
            View photoAlbum = view.findViewById(R.id.learn_pa_photo_gallery);
            View divide = view.findViewById(R.id.learn_pa_divide);
            View record = view.findViewById(R.id.learn_pa_record);
            View recordDivide = view.findViewById(R.id.learn_pa_video_divide);
            View takeVideo = view.findViewById(R.id.learn_pa_upload_from_file);

            takePhoto.setOnClickListener(dialogClickListener);
            photoAlbum.setOnClickListener(dialogClickListener);
            record.setOnClickListener(dialogClickListener);
            takeVideo.setOnClickListener(dialogClickListener);
            if(allowPicture){
                takePhoto.setVisibility(View.VISIBLE);
                photoDivide.setVisibility(View.VISIBLE);
                photoAlbum.setVisibility(View.VISIBLE);
            }
            if(allowVideo){
                record.setVisibility(View.VISIBLE);
                recordDivide.setVisibility(View.VISIBLE);
                takeVideo.setVisibility(View.VISIBLE);
            }
            if(allowPicture && allowVideo){
                divide.setVisibility(View.VISIBLE);
            }
            // Built once, so later changes to allowPicture or allowVideo do not reach an existing
            // dialog.
            fetchDialog = new CustomDialog.Builder(getContext()).setTitle(getContext().getString(R.string.learn_pa_sign_up_fetch_dialog_title)).setContentView2(view).create();
        }
        fetchDialog.show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_video_play){
            // Plays the local file of the current attachment; if that file no longer exists, the
            // tap does nothing.
            File temp = new File(cacheFile.localUri);
            if(temp.exists()){
                Intent intent = new Intent(getContext(), ActVideoPlayer.class);
                intent.setDataAndType(Uri.fromFile(temp), "video/*");
                getContext().startActivity(intent);
            }
        } else if(v.getId() == R.id.id_image_group_add){
            showFetchDialog();
        } else if(v.getId() == R.id.id_change_avatar){
            avatarControl.onControlClick((View)null);
        } else if(v.getId() == R.id.id_next_step){
            // The button is made unclickable before submitting to block repeated taps. Every
            // failure path in the submit chain, and the return from request code 55, makes it
            // clickable again.
            if(checkTelephone()){
                nextStepButton.setClickable(false);
                submitInfo();
            }
        } else if(v.getId() == com.teltano.loochashareutil.R.id.id_image_delete){
            // Clearing the attachment and redrawing returns the area to the add button.
            cacheFile = null;
            showEmpty2();
        } else if(v.getId() == R.id.id_check_agree){
            Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
            intent.putExtra("title", getContext().getString(R.string.top_ten_agreement));
            // The rule page path is built from the activity type: for a type "abc" it becomes
            // "/telecom/abc/rule/rule.html".
            intent.putExtra("intent_url","/telecom/"+activityType+"/rule/rule.html");
            CampusActivityManager.startIfAllowed(getContext(), intent);
        } else if (v.getId() == R.id.id_faculty){
            // The faculty picker opens only for unverified users with a known school; its choice
            // returns with request code 15.
            if(LoochaSettings.isCampusVerified()){
                ToastHelper.showToast(getContext(), getContext().getString(R.string.toast_already_real_name_user), 0, 1);
            } else if(StringUtils.isBlank(signUpInfo.schoolId)){
                ToastHelper.showToast(getContext(), getContext().getString(R.string.campus_select_school), 0, 1);
            } else{
                Intent intent = new Intent(getContext(), ActCampusFacultySelect.class);
                intent.putExtra("title", getContext().getString(R.string.search_faculty));
                intent.putExtra("school", signUpInfo.schoolId);
                startActivityCompat(intent, 15);
            }
        }
    }

    /**
     * A single progress dialog is created lazily and reused; each call only replaces its message.
     */
    protected void showProgress(int id){
        if(progressDialog == null){
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(0);
        }
        progressDialog.setMessage(BaseApplication.getInstance().getString(id));
        progressDialog.show();
    }

    protected void hideProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled in this block. Request code 55 is
        // handled separately below, whatever its result.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                if (avatarControl != null) {
                    avatarControl.onPhotoResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 5) {
                // Besides updating the control, this records the new URL as a pending selection
                // and marks the avatar modified, so submitInfo will upload it.
                if (avatarControl != null) {
                    avatarControl.onPhotoResult(requestCode, resultCode, data);
                    selectedAvatarUrl = avatarControl.getUrl();
                    signUpInfo.avatarModified = true;
                }
            } else if(requestCode == 53){
                // Only the first entry of the returned file list is used, and a blank path is
                // ignored.
                ArrayList<String> files = data.getStringArrayListExtra("_result_file_list");
                String file = files.get(0);
                if(!StringUtils.isBlank(file)){
                    cacheFile = SyncFileCache.fromFile(file,-1L,3);
                    showEmpty2();
                }
            } else if(requestCode == 54){
                ArrayList<String> files = data.getStringArrayListExtra("_result_file_list");
                cacheFile = SyncFileCache.fromFile(files.get(0),-1L,3);
                showEmpty2();
            } else if(requestCode == 15){
                if(data != null){
                    CampusDepartment faculty = (CampusDepartment)data.getSerializableExtra("faculty");
                    selectedFacultyName = faculty.name;
                    selectedFacultyId = faculty.getId();
                    setFaculty();
                }
            } else if(requestCode == 3 || requestCode == 6){
                showProgress(R.string.sending_sms_now);
                ArrayList<String> files = data.getStringArrayListExtra("_result_file_list");
                ArrayList<String> frames = data.getStringArrayListExtra("_result_thumb_list");
                String uri = null;
                String frameUri = null;
                if(files.size() > 0){
                    uri = files.get(0);
                }
                if(frames.size() > 0){
                    frameUri = frames.get(0);
                }
                // For example, a 25,000,000-byte file exceeds 20,971,520, so a toast is shown,
                // progress is hidden, and the previous attachment stays.
                if(FileUtils.getFileLength(uri) > maxFileSize) {
                    ToastHelper.showToast(getContext(),getContext().getString(R.string.learn_pa_video_too_lardge), 0, 1);
                    hideProgress();
                    return;
                }
                if (null == frameUri)
                    try {
                        frameUri = BitmapUtils.getVideoThumbnailPath(getContext(), uri);
                    } catch (Exception e) {
                    }
                if(!TextUtils.isEmpty(uri)){
                    createCacheFile(uri,frameUri);
                    showEmpty2();
                }
                hideProgress();
            }
        }
        // Returning from the next step always makes the button clickable again. If the result
        // carries data without the "top_ten_sign_up_need_finish" extra, the result code is passed
        // up and the host activity finishes; with null data, the host stays open.
        if(requestCode == 55){
            if(nextStepButton != null){
                nextStepButton.setClickable(true);
            }
            if(data != null && !data.hasExtra("top_ten_sign_up_need_finish")) {
                ((Activity)getContext()).setResult(resultCode);
                ((Activity)getContext()).finish();
            }
        }
    }

    /**
     * dirty marks that anything differs from the stored profile. The three changed flags pick the
     * next upload in getSubmitState, and each upload step clears its own flag on success.
     */
    boolean dirty = false;
    boolean avatarChanged = false;
    boolean nameChanged = false;
    boolean facultyChanged = false;
    private String newNickname;
    /**
     * The selected values are picks made in this session that are not yet copied into signUpInfo;
     * submitInfo commits them and the -1 branch of processSubmitStep clears them.
     */
    private String selectedAvatarUrl;
    private String selectedFacultyName;
    private String selectedFacultyId;
    /**
     * The working profile copy. It is read by the form, edited by submitInfo, and sent by the
     * upload steps.
     */
    private ProfileCache signUpInfo = new ProfileCache();

    /**
     * Copies pending picks into signUpInfo and compares name and phone with it. A phone change
     * sets only dirty, with no upload step of its own. For example, if only the phone changes,
     * getSubmitState returns -1, which resets the state and calls this again; the phone now
     * matches signUpInfo.mobile, so startNextStep runs.
     */
    private void submitInfo(){
        if (!validateInput()) {
            nextStepButton.setClickable(true);
            return ;
        } else{
            if(!StringUtils.isBlank(selectedAvatarUrl)){
                signUpInfo.avatar = selectedAvatarUrl;
                signUpInfo.avatarOriginal = selectedAvatarUrl;
                dirty = true;
                avatarChanged = true;
            }
            if(signUpInfo.userType == 5){
                if(!StringUtils.isBlank(selectedFacultyName)){
                    signUpInfo.facultyName = selectedFacultyName;
                    dirty = true;
                    facultyChanged = true;
                }
                if(!StringUtils.isBlank(selectedFacultyId)){
                    signUpInfo.facultyId = selectedFacultyId;
                    dirty = true;
                    facultyChanged = true;
                }
            }
            String name = nameInput.getText().toString().trim();
            if(!name.equals(signUpInfo.name)){
                newNickname = name;
                dirty = true;
                nameChanged = true;
            }
            String tel = telInput.getText().toString().trim();
            if(!tel.equals(signUpInfo.mobile)){
                signUpInfo.mobile = tel;
                dirty = true;
            }
            if(dirty){
                showProgress(R.string.please_wait);
                processSubmitStep();
            } else{
                startNextStep();
            }
        }
    }

    /**
     * The updated mobile travels to the next step as the "mobile" extra; the result comes back
     * under request code 55.
     */
    protected void startNextStep(){
        Intent intent = new Intent(getContext(), ActCampusTemplateActivitySignUpNext.class);
        intent.putExtra("cacheContent", cacheFile);
        intent.putExtra("_activities_info",activityId);
        intent.putExtra("activity_title", activityTitle);
        intent.putExtra("type", activityType);
        intent.putExtra("_template", template);
        intent.putExtra("mobile", signUpInfo.mobile);
        ((Activity) getContext()).startActivityForResult(intent, 55);
    }

    /**
     * Runs one upload step per call. Each success callback clears its flag and calls this method
     * again, giving the order avatar, then name, then faculty. Any failure hides progress, makes
     * the button clickable again, and stops the chain.
     */
    private void processSubmitStep(){
        switch(getSubmitState()){
            // 没有要提交的东西，则继续下一步
            case -1:
                hideProgress();
                if(nextStepButton != null){
                    nextStepButton.setClickable(true);
                }
                selectedAvatarUrl = null;
                selectedFacultyName = null;
                selectedFacultyId = null;
                dirty = false;
                // 恢复到干净的原始状态，再操作一次，才是真正的下一步
                submitInfo();
                break;
            // 提交要修改的头像
            case 0:
                // The avatar upload sends a new profile object holding only the identity and
                // avatar fields, not the whole signUpInfo.
                ProfileCache profileCache = new ProfileCache();
                profileCache.avatarModified = true;
                profileCache.userId = signUpInfo.userId;
                profileCache.id = signUpInfo.id;
                profileCache.avatar = signUpInfo.avatar;
                profileCache.avatarOriginal = signUpInfo.avatarOriginal;
                UploadManager.getInstance().submitAlternate(profileCache, null,new EmptyProgressListener() {
                    @Override
                    public void onResult(final int result) {
                        // The upload result is posted to the view's handler before it touches any
                        // dialog, button or toast.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if(result == 0){
                                    signUpInfo.avatarModified = false;
                                    avatarChanged = false;
                                    processSubmitStep();
                                } else{
                                    hideProgress();
                                    if(nextStepButton != null){
                                        nextStepButton.setClickable(true);
                                    }
                                    ToastHelper.showToast(getContext(), getContext().getString(com.teltano.loochadroid.R.string.network_error_failed), 0);
                                }
                            }
                        });
                    }
                });
                break;
            case 1:
                // The nickname step runs in the background with the current stored name and the
                // new nickname; its result continues the chain from onPostExecute.
                new NicknameCheckTask(signUpInfo.name,newNickname).execute();
                break;
            case 2:
                // Unlike the avatar step, the faculty step uploads the whole signUpInfo, which
                // already holds the committed faculty name and id.
                UploadManager.getInstance().submitAlternate(signUpInfo, null,new EmptyProgressListener() {
                    @Override
                    public void onResult(final int result) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if(result == 0){
                                    facultyChanged = false;
                                    processSubmitStep();
                                } else{
                                    hideProgress();
                                    if(nextStepButton != null){
                                        nextStepButton.setClickable(true);
                                    }
                                    ToastHelper.showToast(getContext(), getContext().getString(com.teltano.loochadroid.R.string.network_error_failed), 0);
                                }
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * @return -1：代表所有信息没有更改；
     *          0：头像信息修改标志；
     *          1：姓名信息修改标志；
     *          2：院系信息修改标志；
     *
     */
    public int getSubmitState(){
        // Avatar takes priority over name, and name over faculty, so at most one step is chosen
        // per call. When none remain, dirty is also cleared here.
        int state = -1;
        if(avatarChanged){
            state = 0;
        } else if(nameChanged){
            state = 1;
        } else if(facultyChanged){
            state = 2;
        }
        if(state == -1){
            dirty = false;
        }
        return state;
    }

    /**
     * The nickname update is sent off the UI thread, and the outcome reaches handleNicknameResult
     * as a string code.
     */
    private class NicknameCheckTask extends AsyncTask<Void, Void, String> {

        String nickname;
        String name;

        public NicknameCheckTask(String name, String nickname) {
            this.name = name;
            this.nickname = nickname;
        }

        @Override
        protected String doInBackground(Void... params) {
            return queryNickname(params);
        }

        /**
         * Returns updateName's string unchanged on success. A server error becomes its numeric
         * code as text, and any other exception becomes "-1"; only "0" is later treated as
         * success.
         */
        protected String queryNickname(Void... params) {
            String resultJson = "";
            try {
                StudentProcessor processor = StudentProcessor.getInstance();
                resultJson = processor.updateName(nickname);
            } catch (ServerResponseException e) {
                e.printStackTrace();
                resultJson = String.valueOf(e.getCode());
            } catch (Exception e) {
                e.printStackTrace();
                resultJson = "-1";
            }
            return resultJson;
        }

        @Override
        protected void onPostExecute(String result) {
            handleNicknameResult(result);
        }

        /**
         * On "0", the new name is committed, the name flags are cleared, the profile is saved
         * locally for the logged-in user, and the chain continues. Every other result ends the
         * chain with a toast and makes the button clickable again.
         */
        protected void handleNicknameResult(String result){
            if (TextUtils.equals(result, String.valueOf(0))) {
                signUpInfo.name = newNickname;
                signUpInfo.nameModified = false;
                nameChanged = false;
                Student student = StudentUploadTask.toStudent(signUpInfo);
                StudentProcessor.getInstance().saveProfile(student, LoochaSettings.getLoginUserId());
                processSubmitStep();
            } else if (TextUtils.equals(result, String.valueOf(-1))) {
                ToastHelper.showToast(getContext(), com.seltevo.portalclient.R.string.network_error_try_later, 0);
                hideProgress();
                if(nextStepButton != null){
                    nextStepButton.setClickable(true);
                }
            } else if (TextUtils.equals(result, String.valueOf(1002))) {// 包含敏感词
                ToastHelper.showToast(getContext(), R.string.nick_has_sensitive_word, 0, 1);
                hideProgress();
                if(nextStepButton != null){
                    nextStepButton.setClickable(true);
                }
            } else {//其它错误
                ToastHelper.showToast(getContext(), R.string.nick_modify_fail, 0, 1);
                hideProgress();
                if(nextStepButton != null){
                    nextStepButton.setClickable(true);
                }
            }
        }
    }

    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void onPageLoaded(int pageId, String templateContent, Object message) {
        addImageText.setText(templateContent);
    }
}
