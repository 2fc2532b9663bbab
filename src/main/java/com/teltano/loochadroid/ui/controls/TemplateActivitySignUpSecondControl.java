/*
 * Runs the second step of a sign-up form: it collects a declaration of up to 90 characters,
 * optionally a music or voice file, and a set of share targets, then submits them with the cached
 * photo through UploadManager. setupViews reads musicRequired once, so setTemplate has to run
 * before inflateContent for the music picker's visibility to match the template. Dismissing the
 * music dialog and MusicService state changes both lead to refreshMusicPreview, which switches
 * between the voice group, the music group and the picker. After a successful submit, the selected
 * targets get a page URL loaded by StringTemplateLoader. The two WeiChat buttons instead fetch a
 * share link in an AsyncTask and share with it.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.callback.DefaultShareManager;
import com.teltano.callback.ShareCallback;
import com.teltano.login.AuthView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateHome;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.EnrollInfo;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.tasks.StringTemplateLoader;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.dialog.SelectMusicDialog;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class TemplateActivitySignUpSecondControl extends RCRelativeLayout implements DialogInterface.OnDismissListener,
        View.OnClickListener, ShareCallback, MusicService.MusicStateChangeListener {

    protected EditText signUpInput;
    protected ViewGroup musicContainer;
    private TextView inputLengthView;

    private TextView shareCheckView;
    private View renrenShareView;
    private View sinaShareView;
    private View weChatSessionView;
    private View weChatShareView;
    private View tencentShareView;

    private String activityId;

    /**
     * Template number. It decides musicRequired in setTemplate, and a value of 2 skips the
     * navigation and finish after a successful submit.
     */
    private int template;
    private String mobile;
    /**
     * When true, the picker is shown, validateInput demands a selected file, and submitEnroll
     * uploads that file.
     */
    private boolean musicRequired;
    private String type;
    /**
     * Photo that submitEnroll adds to every upload, after the music file when there is one.
     */
    protected SyncFileCache cachePhoto;
    /**
     * The last state and locale reported by MusicService. They are passed to bindMusicFile so the
     * preview shows the current playback.
     */
    protected MusicService.State musicState;
    protected MusicService.Locale musicLocale;


    /**
     * Page URL returned by StringTemplateLoader and reused by sharePhoto and shareWithLink. It is
     * overwritten on every load, even with an empty result.
     */
    private String cachedUrl;
    /**
     * Full share link built by FetchLinkTask. Once it is non-empty, WeiChat shares skip the fetch.
     */
    private String shareLink;
    private ViewGroup voiceGroup;
    private ViewGroup musicGroup;
    private SelectMusicDialog musicDialog;
    /**
     * Name of the confirmed music file, sent as music_name. It stays "" if nothing was ever
     * confirmed.
     */
    private String musicName = "";
    protected Button submitButton;
    /**
     * Dialog shown while a WeiChat share link is fetched. It is dismissed on fetch failure, after
     * sharing, on completion and in onShow.
     */
    CustomProgressDialog requestDialog;
    private Button confirmButton;
    private MessageItemHolder mediaHolder;
    /**
     * File confirmed in the music dialog. Null means nothing is selected, which validateInput
     * rejects when musicRequired is true.
     */
    private SyncFileCache selectedMusic;
    /**
     * Names of the targets that sharePhoto sends to. setShareSelected keeps it in step with the
     * selection markers, and the set makes repeated adds harmless.
     */
    protected HashSet<String> selectedShares = new HashSet<String>();

    public TemplateActivitySignUpSecondControl(Context context) {
        super(context);
    }

    public TemplateActivitySignUpSecondControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateActivitySignUpSecondControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    private String activityTitle;

    public void setType(String type) {
        this.type = type;
    }

    public void setTemplate(int template) {
        this.template = template;
        // Example: setTemplate(2) makes musicRequired true even when isTemplateFlag2 returns false
        // for 2.
        this.musicRequired = ActivityProcessor.isTemplateFlag2(template)||this.template==2;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCachePhoto(SyncFileCache cachePhoto) {
        this.cachePhoto = cachePhoto;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_top_ten_sign_up_next;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // Views must be bound first, because setupViews uses musicContainer, signUpInput and the
        // share views.
        beginLeftSwitch();
        setupViews();
        // Registers this control for playback changes, which reach onStateChanged and redraw the
        // preview.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(this);
        }
    }

    @Override
    public void onShow() {
        // Stops listening to MusicService and closes any pending request dialog whenever this
        // control is shown.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(this);
        }
        if (requestDialog != null && requestDialog.isShowing()) {
            requestDialog.dismiss();
        }
    }

    protected void beginLeftSwitch() {
        // Looks up every child view. The confirm and submit buttons take their ids from the share
        // utility module's R class, not the app's R.
        signUpInput = (EditText) findViewById(R.id.id_sign_up_input);
        inputLengthView = (TextView) findViewById(R.id.id_input_length);
        musicContainer = (ViewGroup) findViewById(R.id.id_music);
        shareCheckView = (TextView) findViewById(R.id.id_check_share);
        renrenShareView = findViewById(R.id.id_share_to_renren);
        sinaShareView = findViewById(R.id.id_share_to_sina);
        weChatSessionView = findViewById(R.id.id_share_to_weichat_session);
        weChatShareView = findViewById(R.id.id_share_to_weichat);
        tencentShareView = findViewById(R.id.id_share_to_tencent);
        musicContainer = (ViewGroup) findViewById(R.id.id_music);
        voiceGroup = (ViewGroup) findViewById(R.id.id_message_item_voice_group);
        musicGroup = (ViewGroup) findViewById(R.id.id_message_item_music_group);
        // The holder is built on the root view and draws the voice or music preview inside
        // voiceGroup and musicGroup.
        mediaHolder = new MessageItemHolder(-1, getRootView(), getContext());
        confirmButton = (Button) findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_positive_btn);
        submitButton = (Button) findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_negative_btn);

        // All clicks go to onClick, which dispatches on the view id.
        shareCheckView.setOnClickListener(this);
        renrenShareView.setOnClickListener(this);
        sinaShareView.setOnClickListener(this);
        weChatSessionView.setOnClickListener(this);
        weChatShareView.setOnClickListener(this);
        tencentShareView.setOnClickListener(this);

        voiceGroup.findViewById(R.id.id_delete_voice).setOnClickListener(this);
        musicGroup.findViewById(R.id.id_delete_music).setOnClickListener(this);
        musicContainer.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    private void setupViews() {
        // The picker is hidden entirely for templates that do not need music.
        musicContainer.setVisibility(musicRequired ? View.VISIBLE : View.GONE);

        showEmpty2();
        // The 90-character cap matches the "/90" counter below.
        signUpInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(90)});
        signUpInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: after typing 12 characters the counter reads "12/90".
                final int length = s.length();
                inputLengthView.setText(String.valueOf(length)
                        + "/90");
            }
        });
    }


    /**
     * Preselects every enabled target that has a view here and sets its marker and icon through
     * setShareSelected. Targets without a view are left out of selectedShares.
     */
    public void showEmpty2() {
        List<String> enabledTargets = DefaultShareManager.getInstance().getEnabledTargets();

        if (enabledTargets != null && !enabledTargets.isEmpty()) {
            for (String target : enabledTargets) {
                View v = getShareView(target);
                if (v != null) {
                    selectedShares.add(target);
                    setShareSelected(v, true, target);
                }
            }
        }
    }

    /**
     * Maps a target name to its view. It only recognises "Sina", "Tecent" and "RenRen" and returns
     * null for any other name, including the WeiChat ones.
     */
    public View getShareView(String platform){
        View v = null;
        if("Sina".equals(platform)){
            v = sinaShareView;
        }
        else if("Tecent".equals(platform)){
            v = tencentShareView;
        }
        else if("RenRen".equals(platform)){
            v = renrenShareView;
        }
        return v;
    }

    private void refreshMusicPreview(boolean hasMusic) {
        // With true and no selected file, only the holder is reset. With false, the selection is
        // cleared and the picker comes back.
        if (hasMusic) {
            mediaHolder.reset();
            if (selectedMusic != null) {
                SyncFile syncFile = selectedMusic.syncFile;
                // Fills in a missing file_id or messageId with the current thread's CPU time in
                // milliseconds, so the holder has ids to bind to.
                if (TextUtils.isEmpty(syncFile.file_id)) {
                    syncFile.file_id = String.valueOf(SystemClock.currentThreadTimeMillis());
                }
                if (TextUtils.isEmpty(syncFile.messageId)) {
                    syncFile.messageId = String.valueOf(SystemClock.currentThreadTimeMillis());
                }
                // Type "4" is drawn in the music group and type "6" in the voice group. Any other
                // type leaves both groups untouched but still hides the picker.
                if (syncFile != null && String.valueOf(4).equals(syncFile.type)) {
                    long duration = 0;
                    long filesize = 0;
                    try {
                        // If the metadata cannot be parsed, filesize stays 0 and the file is still
                        // bound.
                        AudioFileMetadata metadata = JsonSerializer.fromJsonSafe(syncFile.meta_data, AudioFileMetadata.class);
                        duration = metadata.duration;
                        filesize = metadata.fileSize;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaHolder.bindMusicFile(1, "", filesize, musicState, musicLocale, selectedMusic, syncFile, null);
                    voiceGroup.setVisibility(GONE);
                    musicGroup.setVisibility(VISIBLE);
                    String musicName = FileUtils.stripMediaExtension(selectedMusic.getName());
                    TextView tvVoiceName = (TextView) musicGroup.findViewById(R.id.id_message_item_music_name);
                    tvVoiceName.setText(musicName);
                } else if (syncFile != null && String.valueOf(6).equals(syncFile.type)) {
                    String duration = "";
                    try {
                        AudioFileMetadata metadata = JsonSerializer.fromJsonSafe(syncFile.meta_data, AudioFileMetadata.class);
                        // The duration text is left empty when the value is zero or negative, or
                        // when parsing fails.
                        duration = metadata.duration > 0 ? String.valueOf(metadata.duration) : "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaHolder.bindVoiceStyled(syncFile.local_uri, duration, null);
                    voiceGroup.setVisibility(VISIBLE);
                    musicGroup.setVisibility(GONE);
                    String musicName = FileUtils.stripMediaExtension(selectedMusic.getName());
                    TextView tvVoiceName = (TextView) voiceGroup.findViewById(R.id.id_message_item_voice_name);
                    tvVoiceName.setText(musicName);
                }
                // Once a file is shown, the picker is hidden so the user removes the file with a
                // delete button instead of picking over it.
                musicContainer.setVisibility(GONE);
            }
        } else {
            selectedMusic = null;
            voiceGroup.setVisibility(GONE);
            musicGroup.setVisibility(GONE);
            musicContainer.setVisibility(VISIBLE);
        }
    }


    public void toggleShare(final View v,final String name) {
        // An already enabled target just flips its selection. Otherwise authorization is started
        // and the target is marked selected only when the AuthView receives loadUrl; the progress
        // and toast callbacks do nothing.
        if (DefaultShareManager.getInstance().isEnabled(name)) {
            setShareSelected(v, !selectedShares.contains(name),name);
        } else {
            DefaultShareManager.getInstance().authorize(getContext(), name, new AuthView() {
                @Override
                public void showProgress() {

                }

                @Override
                public void loadUrl(String url) {
                    setShareSelected(v, true,name);
                }

                @Override
                public void showToast(String msg) {

                }
            });
        }
    }

    public void setShareSelected(View v, boolean selected,String name) {
        // The icon reflects whether the target is enabled in DefaultShareManager, not whether it
        // is selected.
        boolean isEnable = DefaultShareManager.getInstance().getEnabledTargets().contains(name);
        int id = -1;
        if(TextUtils.equals(name,"RenRen")){
            id = isEnable? R.drawable.ic_sign_up_renren_normal : R.drawable.ic_sign_up_renren_disable;
        }else if(TextUtils.equals(name,"Sina")){
            id = isEnable? R.drawable.ic_sign_up_sina_normal : R.drawable.ic_sign_up_sina_disable;
        }else if(TextUtils.equals(name,"Tecent")){
            id = isEnable? R.drawable.ic_sign_up_tencent_normal : R.drawable.ic_sign_up_tencent_disable;
        }else{
            // Names other than the three known targets return here without touching selectedShares
            // or the checkbox.
            return;
        }
        if(id!=-1){
            ((ImageView)v.findViewById(R.id.id_share_image)).setImageResource(id);
        }

        // The marker and the set are updated together, then the "share" checkbox is redrawn from
        // the set.
        if (selected) {
            selectedShares.add(name);
            v.findViewById(R.id.id_share_selected).setVisibility(View.VISIBLE);
        } else {
            selectedShares.remove(name);
            v.findViewById(R.id.id_share_selected).setVisibility(View.GONE);
        }
        updateShareIcon();
    }

    private void updateShareIcon(){
        // The checkbox shows as checked whenever at least one target is selected.
        shareCheckView.setCompoundDrawablesWithIntrinsicBounds(selectedShares.isEmpty() ? R.drawable.ic_checkbox_home_green_nomal : R.drawable.ic_checkbox_home_green_checked, 0, 0, 0);
    }

    protected boolean validateInput() {
        boolean result = false;
        // The music check comes first, so a missing file is reported before an empty declaration.
        // A declaration of only spaces counts as empty.
        if (musicRequired && selectedMusic == null) {
            AppHelper.showToastWithType(getContext().getString(R.string.top_ten_sign_up_select_music), Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.isEmpty(signUpInput.getText().toString().trim())) {
            AppHelper.showToastWithType(getContext().getString(R.string.top_ten_sign_up_slogan_hint), Toast.LENGTH_SHORT, 1);
        } else {
            result = true;
        }
        return result;
    }

    private void showMusicDialog() {
        // The dialog is created once and reused, with this control as its dismiss listener.
        if (musicDialog == null) {
            musicDialog = new SelectMusicDialog(getContext());
            musicDialog.setDismissListener(this);
        }
        musicDialog.show();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal with no confirmed music keeps the earlier selection. Otherwise the name and
        // file are taken and previewed.
        if (musicDialog.getConfirmedMusic() != null) {
            musicName = musicDialog.getConfirmedMusic().syncFile.name;
            selectedMusic = musicDialog.getConfirmedMusic();
            refreshMusicPreview(true);
        }
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, SyncFileCache syncFileCache) {
        // The new state is stored before the redraw so that bindMusicFile sees it.
        this.musicState = state;
        this.musicLocale = locale;
        refreshMusicPreview(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.id_music:
                showMusicDialog();
                break;
            case R.id.id_share_to_weichat:
                shareToPlatform("WeiChat");
                break;
            case R.id.id_share_to_weichat_session:
                shareToPlatform("WeiChatSession");
                break;
            case com.teltano.loochashareutil.R.id.id_dialog_custom_negative_btn:
                // The submit button is disabled before submitEnroll runs, and submitEnroll
                // re-enables it on every exit path or in its result callback.
                if (validateInput()) {
                    submitButton.setClickable(false);
                    submitEnroll();
                }
                break;
            case com.teltano.loochashareutil.R.id.id_dialog_custom_positive_btn:
                    // Closes the sign-up screen with RESULT_OK and the finish flag set to 1.
                    Intent intent = new Intent();
                    intent.putExtra("top_ten_sign_up_need_finish", 1);
                    // 结束报名页面
                    ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
                    ((Activity) getContext()).finish();
                break;
            case R.id.id_delete_voice:
            case R.id.id_delete_music:
                // Passing false already clears selectedMusic and shows the picker again; playback
                // of the removed file is then stopped.
                refreshMusicPreview(false);
                mediaHolder.stopMusic();
                selectedMusic = null;
                break;
            case R.id.id_check_share:
                // If any target is selected, all are cleared. Otherwise the enabled targets are
                // selected again, with a toast if none could be.
                if (!selectedShares.isEmpty()) {
                    setShareSelected(renrenShareView, false,"RenRen");
                    setShareSelected(sinaShareView, false,"Sina");
                    setShareSelected(tencentShareView, false,"Tecent");
                    setShareSelected(weChatSessionView, false,"WeiChat");
                } else {
                    showEmpty2();
                    if (selectedShares.isEmpty()) {
                        AppHelper.showToastWithType(getContext().getString(R.string.share_select), Toast.LENGTH_SHORT, 1);
                    }
                }
                break;
            case R.id.id_share_to_sina:
                toggleShare(sinaShareView,"Sina");
                break;
            case R.id.id_share_to_tencent:
                toggleShare(tencentShareView,"Tecent");
                break;
            case R.id.id_share_to_renren:
                toggleShare(renrenShareView,"RenRen");
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent intent) {
        // Results are forwarded only while the dialog is open, since it is the one waiting for a
        // picked file.
        if (musicDialog != null && musicDialog.isShowing()) {
            musicDialog.onMusicPicked(requestCode, resultCode, intent);
        }
    }

    private CustomProgressDialog progressDialog;

    protected void showProgress() {
        // Created once with a spinner and the "sending" message, then reused on each submit.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(BaseApplication.getInstance().getString(R.string.sending_sms_now));
        }
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void submitEnroll() {
        // Enrollment goes ahead only when AppHelper.isMobileBound() returns true.
        // Otherwise the user is sent to bind a mobile number and the button is enabled again.
        if (!AppHelper.isMobileBound()) {
            AppHelper.showToastWithType(getContext().getString(R.string.need_bind_mobile), Toast.LENGTH_SHORT, 1);
            AppHelper.startBindActivity();
            submitButton.setClickable(true);
            return;
        }
        // The progress dialog stays up until onResult posts its handler on the main thread.
        showProgress();
        EnrollInfo enrollInfo = new EnrollInfo();
        enrollInfo.activityId = activityId;
        enrollInfo.mobile = mobile;
        enrollInfo.declaration = signUpInput.getText().toString();
        enrollInfo.music_name = musicName;
        enrollInfo.template = template;
        List<Object> files = new ArrayList<Object>();
        // validateInput has already required a selected file in this case. Its type is forced to
        // "4" before it is added ahead of the photo.
        if (musicRequired) {
            selectedMusic.syncFile.type = String.valueOf(4);
            files.add(selectedMusic);
        }

        files.add(cachePhoto);
        UploadManager.getInstance().submit(enrollInfo, files, new EmptyProgressListener() {

            @Override
            public void onResult(final int code) {
                // onResult may arrive off the UI thread, so every view and toast update is posted
                // to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // The progress dialog is hidden and the button re-enabled for every result
                        // code, before the code is looked at.
                        hideProgress();
                        submitButton.setClickable(true);
                        switch (code) {
                            case 0:
                                Intent intent = new Intent();
                                // Template 2 gets no navigation, toast or finish on success; only
                                // the button is re-enabled.
                                if (template != 2) {
                                    intent.setClass(getContext(), ActCampusTemplateHome.class);
                                    intent.putExtra("title", activityTitle);
                                    intent.putExtra("type", type);
                                    intent.putExtra("_template", template);
                                    intent.putExtra("back",true);
                                    CampusActivityManager.startIfAllowed(getContext(), intent);
                                    AppHelper.showToastWithType(getContext().getString(R.string.top_ten_sign_up_success), Toast.LENGTH_SHORT, 1);
                                    ((Activity)getContext()).setResult(Activity.RESULT_CANCELED,new Intent());
                                    ((Activity)getContext()).finish();

                                    // finish() only asks for the activity to end, so sharing can
                                    // still start after it. Sharing happens only if a target is
                                    // selected.
                                    if(selectedShares.size()>0){
                                        sharePhoto();
                                    }
                                }
                                break;
                            case -1:
                                //网络不可用
                                AppHelper.showToast(getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later));
                                break;
                            case -2:
                                AppHelper.showToastWithType(getContext().getString(R.string.need_bind_mobile), Toast.LENGTH_SHORT, 1);
                                break;
                            case 651:
                                //手机号码格式有误，请重新填写
                                AppHelper.showToastWithType(getContext().getString(R.string.error_telecom_activity_mobile), Toast.LENGTH_SHORT, 1);
                                break;
                            case 650:
                                //加油宣言为空
                                AppHelper.showToastWithType(getContext().getString(R.string.error_telecom_activity_declaration_null), Toast.LENGTH_SHORT, 1);
                                break;
                            case 652:
                                //活动照片为空
                                AppHelper.showToastWithType(getContext().getString(R.string.error_telecom_activity_photo_null), Toast.LENGTH_SHORT, 1);
                                break;
                            case 653:
                                //背景音乐为空
                                AppHelper.showToastWithType(getContext().getString(R.string.error_telecom_activity_music_null), Toast.LENGTH_SHORT, 1);
                                break;
                            case 654:
                                AppHelper.showToastWithType(getContext().getString(R.string.error_telecom_activity_has_enrolled), Toast.LENGTH_SHORT, 1);
                                break;
                            case 665:
                                AppHelper.showToastWithType(getContext().getString(R.string.un_enroll_time), Toast.LENGTH_SHORT, 1);
                                break;
                            // Code 994 ends without any message.
                            case 994:
                                break;
                            default:
                                // Any code not listed above shows the generic sign-up failure
                                // toast.
                                AppHelper.showToastWithType(getContext().getString(R.string.error_telecom_sign_up_fail), Toast.LENGTH_SHORT, 1);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Once a URL is cached it is shared with all selected targets under a fresh random key.
     * Otherwise the template page (type, 5) is loaded first and this method runs again when that
     * load returns a URL; an empty one ends it.
     */
    protected void sharePhoto() {
        if (!TextUtils.isEmpty(cachedUrl)) {
            // Each share gets a fresh random UUID string as its key.
            String key = UUID.randomUUID().toString();

            DefaultShareManager.getInstance().share(cachedUrl, null, null, null, null, selectedShares, key, true, false, false, null, null);
        } else {
            new StringTemplateLoader(new StringTemplateLoader.Listener() {
                @Override
                public void onPageLoaded(int code, String url, Object cookie) {
                    // The result is stored even when empty, so the next call loads the page again
                    // instead of sharing nothing.
                    cachedUrl = url;
                    if (!TextUtils.isEmpty(url)) {
                        sharePhoto();
                    }
                }
            }).loadPage(type, 5);
        }
    }

    @Override
    public void pause() {
        // An active recording in the music dialog is stopped when this control pauses.
        super.pause();
        if (musicDialog != null) {
            musicDialog.stopRecordingIfActive();
        }
    }

    /**
     * 分享给平台用户
     *
     * @param platform 平台名
     */
    private void shareToPlatform(String platform) {
//      如果没有分享的key，先获取再分享
        if (TextUtils.isEmpty(shareLink)) {
            // The request dialog stays up while the link is fetched. shareWithLink or a fetch
            // failure dismisses it.
            showRequestDialog();
            FetchLinkTask task = new FetchLinkTask();
            task.execute(platform);
        } else {
            shareWithLink(platform);
        }
    }

    private void showRequestDialog() {
        if (requestDialog == null) {
            requestDialog = new CustomProgressDialog(getContext());
            requestDialog.setMessageRes(R.string.request_handling);
        }
        requestDialog.show();
    }

    private void shareWithLink(String platform) {
        // Shares to this single platform only, not to selectedShares.
        Set<String> platforms = new HashSet<String>(1);
        platforms.add(platform);
        String urlTemp = cachedUrl;
        int index = cachedUrl.indexOf("http://");
        if (index != -1) {
            urlTemp = cachedUrl.substring(0, index);
        }
        DefaultShareManager.getInstance().share(urlTemp, null, urlTemp, urlTemp, null,
                platforms, UUID.randomUUID().toString(), true, false, true, null, shareLink, 17, this);
        if (requestDialog != null && requestDialog.isShowing()) {
            requestDialog.dismiss();
        }
    }

    @Override
    public void onComplete(String platform, final Object extra) {
        // getHandler returns null when the view is not attached, and then the completion is
        // ignored.
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (requestDialog != null && requestDialog.isShowing()) {
                        requestDialog.dismiss();
                    }
                    View tmp = null;
                    // The view to mark is chosen from the extra string, not from the platform
                    // argument. Any other extra returns without marking. selectedShares is not
                    // changed here.
                    if (extra != null && extra instanceof String &&
                            TextUtils.equals((String) extra, "WeiChat"))
                        tmp = weChatShareView;
                    else if (extra != null && extra instanceof String &&
                            TextUtils.equals((String) extra, "WeiChatSession"))
                        tmp = weChatSessionView;
                    else
                        return;
                    if (tmp.findViewById(R.id.id_share_selected) != null)
                        tmp.findViewById(R.id.id_share_selected).setVisibility(VISIBLE);
                }
            });
        }
    }

    @Override
    public void onFailed(String platform, int errorCode) {

    }

    /**
     * Fetches the share link off the UI thread. platform is set in doInBackground and read later
     * in the page-load callback on the main thread.
     */
    private class FetchLinkTask extends AsyncTask<String, Void, String> {

        String platform;

        @Override
        protected String doInBackground(String... params) {
            return fetchShareLink(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleLink(result);
        }

        protected String fetchShareLink(String... params) {
            platform = params[0];
            // A blank URL from the processor gives null, which handleLink treats as a failure.
            String url = ActivityProcessor.getInstance().fetchMessageUrl(String.valueOf(0),
                    activityId, String.valueOf(1708));
            if(TextUtils.isEmpty(url)){
                return null;
            }
            // Turns the relative address into an absolute one through HttpManager.
            url = HttpManager.toFullUrl(url);
            return url;
        }

        protected void handleLink(String result) {
            shareLink = result;
            // On failure the toast depends on network availability. shareLink stays empty, so the
            // next tap fetches again.
            if (TextUtils.isEmpty(shareLink)) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastHelper.showToast(getContext(), com.seltevo.portalclient.R.string.network_error_try_later, 0, 0);
                } else
                    ToastHelper.showToast(getContext(), R.string.get_link_fail, 0, 0);
                requestDialog.dismiss();
            } else {
                // On success the template page is loaded, and its URL is cached and used by
                // shareWithLink for the platform that was tapped.
                new StringTemplateLoader(new StringTemplateLoader.Listener() {
                    @Override
                    public void onPageLoaded(int code, String url, Object cookie) {
                        cachedUrl = url;
                        shareWithLink(platform);
                    }
                }).loadPage(type, 5);
            }
        }
    }
}
