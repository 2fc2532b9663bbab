/*
 * Runs the second step of a campus top-ten sign-up form: the user writes a declaration of up to 90
 * characters, picks a music or voice clip, chooses share platforms, then submits. The music dialog
 * and the MusicService state listener both feed updateMusicDisplay, which swaps the picker for a
 * music or voice preview. Submitting checks the input, builds an EnrollInfo and starts EnrollTask.
 * That task prepares the audio file in the background, then uploads the music and the photo. It
 * maps the server's result code to a toast, or on success to a new screen plus an optional share.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.teltano.login.AuthView;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.cachebean.SignUpInfo;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenHome;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.EnrollInfo;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.tasks.StringTemplateLoader;
import com.teltano.loochadroid.ui.dialog.CompeteBetView;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.dialog.SelectMusicDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the click, dialog-dismiss and music-state listener for its own views, so every callback
 * goes through the shared fields below.
 */
public class TopTenSignUpSecondControl extends AbstractAsyncControl implements
        DialogInterface.OnDismissListener, View.OnClickListener, MusicService.MusicStateChangeListener {
    protected EditText signUpInput;
    private TextView lengthCounter;
    protected ViewGroup musicView;
    private TextView shareCheck;
    private ImageView shareToRenren;
    private ImageView shareToSina;
    private ImageView shareToWeichat;
    private ImageView shareToTencent;
    private Button positiveButton;
    protected Button negativeButton;
    /**
     * Photo from the first step; the upload sends it after the music, and it is never checked for
     * null here.
     */
    protected SyncFileCache cachePhoto;
    /**
     * The chosen audio; null means nothing is picked, which makes validateInput refuse to submit.
     */
    private SyncFileCache selectedMusic;
    /**
     * Set only when the music dialog is dismissed with a confirmed choice; sent to the server as
     * music_name.
     */
    private String musicName="";
    /**
     * Latest playback state and locale from MusicService, kept so the preview can be rebound with
     * them.
     */
    protected MusicService.State musicState;
    protected MusicService.Locale musicLocale;
    /**
     * Filled from saved preferences in bindUserInfo; only its mobile number is sent with the
     * enrollment.
     */
    protected SignUpInfo userInfo = new SignUpInfo();
    /**
     * Keys of the chosen share platforms ("Sina", "Tecent", "RenRen"); the same set instance is
     * handed to EnrollTask, so later changes show up there too.
     */
    protected HashSet<String> selectedShares = new HashSet<String>();
    protected String type;
    protected String title;
    private String activityId;
    private MessageItemHolder messageHolder;//播放语音的ViewHolder
    private ViewGroup voiceGroup;
    private ViewGroup musicGroup;
    private SelectMusicDialog musicDialog;
    private CustomProgressDialog progressDialog;
    /**
     * Held so submit can refuse to start a second upload while one is still running.
     */
    private EnrollTask enrollTask;

    public TopTenSignUpSecondControl(Context context) {
        super(context);
    }

    public TopTenSignUpSecondControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRestoreState(Bundle arguments) {
    }

    public void setType(String type){
        this.type = type;
    }

    /**
     * Builds the spinner dialog on first use and returns that same instance afterwards, so show
     * and dismiss act on one object.
     */
    protected CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(BaseApplication.getInstance().getString(R.string.sending_sms_now));
        }
        return progressDialog;
    }

    public void setCachePhoto(SyncFileCache photo) {
        this.cachePhoto = photo;
    }

    /**
     * Stores the audio without refreshing the preview; only onDismiss and onStateChanged call
     * updateMusicDisplay.
     */
    public void setmCacheMusic(SyncFileCache cacheFile){
        this.selectedMusic = cacheFile;
    }
    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_top_ten_sign_up_next;
    }

    /**
     * Views must be bound before anything can update them, so initViews runs first. The state
     * listener added here is removed in onDestroy.
     */
    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        initViews();
        bindUserInfo();
        // Registration is skipped when the service does not exist yet; the preview then updates
        // only when the dialog is dismissed.
        if(MusicService.getInstance()!=null){
        	MusicService.getInstance().addStateListener(this);
        }
    }


    public void onVisibilityChanged(boolean visible, int x, int y) {
    }

    @Override
    public void onDestroy() {
    	// Pairs with the registration in inflateContent, so the service drops its reference to
    	// this control.
    	if(MusicService.getInstance()!=null){
    		MusicService.getInstance().removeStateListener(this);
    	}
        super.onDestroy();
    }

    @Override
    public void onSaveState(Bundle bundle) {
    }

    private void bindUserInfo() {
        StudentProcessor.loadProfileFromPrefs(this.userInfo);
    }

    /**
     * Finds every view and routes each click to onClick. It also limits the declaration to 90
     * characters and pre-selects the platforms that are already enabled.
     */
    protected void initViews() {
        signUpInput = (EditText) findViewById(R.id.id_sign_up_input);
        lengthCounter = (TextView) findViewById(R.id.id_input_length);
        musicView = (ViewGroup) findViewById(R.id.id_music);
        shareCheck = (TextView) findViewById(R.id.id_check_share);
        shareToRenren = (ImageView) findViewById(R.id.id_share_to_renren);
        shareToSina = (ImageView) findViewById(R.id.id_share_to_sina);
        shareToWeichat = (ImageView) findViewById(R.id.id_share_to_weichat);
        shareToTencent = (ImageView) findViewById(R.id.id_share_to_tencent);
        shareCheck.setOnClickListener(this);
        shareToRenren.setOnClickListener(this);
        shareToSina.setOnClickListener(this);
        shareToWeichat.setOnClickListener(this);
        shareToTencent.setOnClickListener(this);
        signUpInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(90)});
        signUpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // For example, 12 typed characters show "12/90"; the length filter stops the count
                // at 90.
                lengthCounter.setText(String.valueOf(length)+"/90");
            }
        });
        musicView = (ViewGroup) findViewById(R.id.id_music);
        musicView.setOnClickListener(this);
        initVoiceAndMusicGroups();
        // Both dialog buttons come from the share utility library's resources, not from this app's
        // R.
        positiveButton = (Button)findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_positive_btn);
        negativeButton = (Button)findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_negative_btn);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        // Must run after the share image views are found, because it changes their backgrounds.
        restoreShareStates();
    }

    /**
     * Copies every platform the share manager reports as enabled into selectedShares and
     * highlights its icon. A null or empty list changes nothing. Adding to the HashSet ignores
     * duplicates.
     */
    public void restoreShareStates(){
        List<String> selectedShares = DefaultShareManager.getInstance().getEnabledTargets();
        if(selectedShares != null && !selectedShares.isEmpty()) {
            this.selectedShares.addAll(selectedShares);
            for(String type : this.selectedShares) {
                View shareView = getShareView(type);
                setShareSelected(shareView,true,type);
            }
        }
    }

    /**
     * Any key other than "Sina", "Tecent" or "RenRen", including null, maps to the WeChat icon.
     */
    public View getShareView(String type) {
        View shareView = null;
        if("Sina".equals(type)) {
            shareView = shareToSina;
        } else if("Tecent".equals(type)) {
            shareView = shareToTencent;
        } else if("RenRen".equals(type)) {
            shareView = shareToRenren;
        } else {
            shareView = shareToWeichat;
        }
        return shareView;
    }

    private void initVoiceAndMusicGroups(){
        voiceGroup = (ViewGroup) findViewById(R.id.id_message_item_voice_group);
        voiceGroup.findViewById(R.id.id_delete_voice).setOnClickListener(this);
        musicGroup = (ViewGroup) findViewById(R.id.id_message_item_music_group);
        musicGroup.findViewById(R.id.id_delete_music).setOnClickListener(this);
        // The holder plays and shows the selected clip inside the voice and music groups of this
        // control's root view.
        messageHolder = new MessageItemHolder(-1, getRootView(), getContext());
    }
    /**
     * Both delete icons share one branch: hide the preview, stop playback and forget the
     * selection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This button closes the screen with RESULT_OK and an extra flag, which the calling
            // activity can read to finish its own flow.
            case com.teltano.loochashareutil.R.id.id_dialog_custom_positive_btn: {
                Intent i = new Intent();
                i.putExtra("top_ten_sign_up_need_finish", 1);
                ((Activity) getContext()).setResult(Activity.RESULT_OK, i);
                ((Activity) getContext()).finish();
            }

            break;
            case com.teltano.loochashareutil.R.id.id_dialog_custom_negative_btn: {
                if (validateInput()) {
                    // Disabled until the upload callback turns it back on, so repeated taps cannot
                    // queue more submissions.
                    negativeButton.setClickable(false);
                    submit();
                }
            }
            break;
            case R.id.id_delete_voice:
            case R.id.id_delete_music:
                updateMusicDisplay(false);
                messageHolder.stopMusic();
                selectedMusic=null;
                break;
            case R.id.id_music:
                showMusicSelector();
                break;
            // The master check works as a toggle. If anything is selected, it unselects RenRen,
            // Sina and Tecent. Otherwise it reloads the enabled platforms and shows a hint if
            // there are still none.
            case R.id.id_check_share:
                if (!selectedShares.isEmpty()) {
                    setShareSelected(shareToRenren, false, "RenRen");
                    setShareSelected(shareToSina, false, "Sina");
                    setShareSelected(shareToTencent, false, "Tecent");
                } else {
                    restoreShareStates();
                    if (selectedShares.isEmpty())
                        ToastHelper.showToast(getContext(), R.string.share_select, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.id_share_to_sina:
                shareTo(shareToSina, "Sina");
                break;
            case R.id.id_share_to_tencent:
                shareTo(shareToTencent, "Tecent");
                break;
            case R.id.id_share_to_weichat:
                // WeChat cannot be selected from this screen; tapping it only shows a notice.
                ToastHelper.showToast(getContext(), R.string.str_not_available_now, Toast.LENGTH_SHORT);
                break;
            case R.id.id_share_to_renren:
                shareTo(shareToRenren, "RenRen");
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when no task exists or the last one has finished; otherwise the tap is ignored.
     * validateInput has already made sure selectedMusic is not null.
     */
    protected void submit() {
        if (enrollTask == null || enrollTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
            final EnrollInfo enrollInfo = new EnrollInfo();
            enrollInfo.activityId=activityId;
            enrollInfo.mobile=userInfo.mobile;
            enrollInfo.declaration=signUpInput.getText().toString();
            enrollInfo.music_name = musicName;
            // The enrollment is sent with template 2, the same value passed as "_template" to the
            // home screen on success.
            enrollInfo.template = 2;
            List<SyncFileCache> medias = new ArrayList<SyncFileCache>();
            // Marks the chosen audio as type "4" on its SyncFile before upload, whether it was
            // music or voice.
            selectedMusic.syncFile.type=String.valueOf(4);
            medias.add(cachePhoto);
            medias.add(selectedMusic);
            // Shown before the task starts; it is dismissed only in the upload result callback.
            getProgressDialog().show();
            enrollTask = new EnrollTask(getContext(), selectedShares, selectedMusic,
                    cachePhoto, enrollInfo);
            enrollTask.execute(1);
        }
    }

    /**
     * Builds the dialog once and reuses it, so the choice it last confirmed survives between
     * openings; onDismiss reads that choice.
     */
    private void showMusicSelector(){
        if (musicDialog == null) {
            musicDialog = new SelectMusicDialog(getContext());
            musicDialog.setDismissListener(this);
        }
        musicDialog.show();
    }

    /**
     * With true, it rebinds the preview for the current selection and hides the picker. With
     * false, it clears the selection and shows the picker again. A true call with nothing selected
     * only resets the holder.
     */
    private void updateMusicDisplay(boolean isDisplay){
        if (isDisplay){
            messageHolder.reset();
            if (selectedMusic!=null){
                SyncFile syncFile = selectedMusic.syncFile;
                // Fills an empty id with the current thread's CPU time in milliseconds, so the
                // holder always gets a non-empty file_id and messageId.
                if (TextUtils.isEmpty(syncFile.file_id))
                    syncFile.file_id = String.valueOf(SystemClock.currentThreadTimeMillis());
                if (TextUtils.isEmpty(syncFile.messageId))
                    syncFile.messageId = String.valueOf(SystemClock.currentThreadTimeMillis());
                if( syncFile != null){
                    // Type "4" is shown as a music item, type "6" as a voice item. Any other type
                    // leaves both groups hidden, but the picker is still hidden.
                    if(String.valueOf(4).equals(syncFile.type)) {
                        long duration = 0l;
                        long size = 0l;
                        try {
                            // Bad or missing metadata is only logged; size then stays 0 and the
                            // item is still shown.
                            AudioFileMetadata metadata = JsonSerializer.fromJsonString(syncFile.meta_data, AudioFileMetadata.class);
                            duration = metadata.duration;
                            size = metadata.fileSize;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        messageHolder.bindMusicFile(1, "", size, musicState, musicLocale, selectedMusic, syncFile, null);
                        voiceGroup.setVisibility(GONE);
                        musicGroup.setVisibility(VISIBLE);
                        // The visible name is the cache entry's name without its media extension.
                        String displayName = FileUtils.stripMediaExtension(selectedMusic.getName());
                        TextView nameView = (TextView) musicGroup.findViewById(R.id.id_message_item_music_name);
                        nameView.setText(displayName);
                    }else if (String.valueOf(6).equals(syncFile.type)){
                        String duration = "";
                        try {
                            AudioFileMetadata metadata = JsonSerializer.fromJsonString(syncFile.meta_data, AudioFileMetadata.class);
                            // A duration of 0 or less gives an empty string, so the voice item
                            // shows no length.
                            if (metadata.duration>0)
                                duration = String.valueOf(metadata.duration);
                            else{
                                duration = "";
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        messageHolder.bindVoiceStyled(syncFile.local_uri, duration, null);
                        voiceGroup.setVisibility(VISIBLE);
                        musicGroup.setVisibility(GONE);
                        String displayName = FileUtils.stripMediaExtension(selectedMusic.getName());
                        TextView nameView = (TextView) voiceGroup.findViewById(R.id.id_message_item_voice_name);
                        nameView.setText(displayName);
                    }
                }
                musicView.setVisibility(GONE);
            }
        }else{
            selectedMusic=null;
            voiceGroup.setVisibility(GONE);
            musicGroup.setVisibility(GONE);
            musicView.setVisibility(VISIBLE);
        }
    }

    /**
     * An already enabled platform is simply toggled. Otherwise the share manager asks the user to
     * authorize, and the platform is selected only if loadUrl is called. A failure or a cancel is
     * just logged and leaves the selection unchanged.
     */
    public void shareTo(final View view, final String type) {
        if (DefaultShareManager.getInstance().isEnabled(type)) {
            setShareSelected(view, !selectedShares.contains(type), type);
        } else {
            DefaultShareManager.getInstance().authorize(getContext(), type, new AuthView() {
                @Override
                public void loadUrl(String message) {
                    AppLogger.info("AsyncControl", "auth success");
                    setShareSelected(view, true, type);
                }

                @Override
                public void showToast(String message) {
                    AppLogger.error("AsyncControl", "auth fail, message : ", message);
                }

                public void onAuthCancel() {
                    AppLogger.info("AsyncControl", "auth cancel");
                }
            });
        }
    }

    /**
     * Keeps the set, the icon background and the master checkbox in step; every selection change
     * in this control goes through here.
     */
    public void setShareSelected(View view, boolean selected, String type) {
        if (selected) {
            selectedShares.add(type);
            view.setBackgroundResource(R.drawable.bg_button_share_selected);
        } else {
            selectedShares.remove(type);
            view.setBackgroundResource(R.drawable.bg_button_share_unselect);
        }
        refreshCheckShareIcon();
    }

    /**
     * The master checkbox shows as checked whenever at least one platform key is in the set.
     */
    private void refreshCheckShareIcon() {
        int left =
                selectedShares.isEmpty()? R.drawable.ic_checkbox_home_green_nomal
                        : R.drawable.ic_checkbox_home_green_checked;
        shareCheck.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0);
    }


    /**
     * A picked file reaches the music dialog only while it is showing; otherwise the result is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (musicDialog!=null&&musicDialog.isShowing())
            musicDialog.onMusicPicked(requestCode,resultCode,data);
    }

    /**
     * Checks the music first, then the declaration, and shows only the first problem. For example,
     * with music chosen and "   " typed, the trimmed text is empty and the slogan hint appears.
     */
    protected boolean validateInput() {
        boolean validated = false;
        if (selectedMusic == null)
            ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_select_music, Toast.LENGTH_SHORT);
        else if (TextUtils.isEmpty(signUpInput.getText().toString().trim()))
            ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_slogan_hint, Toast.LENGTH_SHORT);
        else{
            validated = true;
        }
        return validated;
    }

    /**
     * Called by MusicService on every playback change. It saves the new state and redraws the
     * preview, so the play controls follow playback.
     */
    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, SyncFileCache currentCache) {
        musicState=state;
        musicLocale=locale;
        updateMusicDisplay(true);
    }

    public String getActivity_id() {
        return activityId;
    }

    public void setActivity_id(String activityId) {
        this.activityId = activityId;
    }

    public void setTitle(String title){
        this.title = title;
    }

    /**
     * Dismissing the dialog without a confirmed choice keeps the current selection. With a choice,
     * the name, the selection and the preview are all updated.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (musicDialog.getConfirmedMusic()!=null){
            musicName=musicDialog.getConfirmedMusic().syncFile.name;
            selectedMusic = musicDialog.getConfirmedMusic();
            updateMusicDisplay(true);
        }
    }

    /**
     * Loads the share text for this control's type with code 5, then posts it with a fresh random
     * id to every platform still in selectedShares.
     */
    protected void sendToSharePlatforms(){
        new StringTemplateLoader(new StringTemplateLoader.Listener() {
            @Override
            public void onPageLoaded(int what, final String shareContent, Object obj) {
                DefaultShareManager.getInstance().share(shareContent, null, null ,null, null, selectedShares,
                        UUID.randomUUID().toString(), true, false, false, null, null);
            }
        }).loadPage(this.type, 5);
    }

    /**
     * Moves the slow file work off the UI thread. Its constructor receives music first, then
     * photo, and keeps references to the caller's objects, including the shared selectedShares
     * set.
     */
    private class EnrollTask extends BaseAsyncTask<Void, Void, Boolean> {

        private Context context;
        protected HashSet<String> shareTargets;
        private SyncFileCache photo;
        private SyncFileCache music;
        private EnrollInfo enrollInfo;

        private EnrollTask(Context context, HashSet<String> shareTargets,
                           SyncFileCache music, SyncFileCache photo, EnrollInfo enrollInfo) {
            this.context = context;
            this.shareTargets = shareTargets;
            this.photo = photo;
            this.music = music;
            this.enrollInfo = enrollInfo;
        }

        public Context getContext2() {
            return context;
        }

        /**
         * Returns TRUE when the audio is ready. It returns null when there is no music or a rename
         * fails, and then onPostExecute uploads nothing.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result = null;
                if (music != null) {
                    // Non-voice audio is renamed in place to its display name, for example
                    // "/music/abc123" with the name "song.mp3" becomes "/music/song.mp3".
                    if (music.getType() != 6) {
                        // rename the file to its display name before uploading
                        File file = new File(music.localUri);
                        File renamedFile = new File(file.getParent() + "/" + music.getName());
                        if (!file.getAbsolutePath().equals(renamedFile.getAbsolutePath())) {
                            try {
                                FileUtils.moveFile(file, renamedFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A failed move stops the task with null, so nothing is uploaded.
                                return result;
                            }
                            // The cache entry is rebuilt from the renamed path with type 4 and
                            // -1L. The upload then uses this new object, not the one held by the
                            // control.
                            music = SyncFileCache.fromFile(renamedFile.getAbsolutePath(), -1L, 4);
                        }
                    } else {
                        // Voice clips (type 6) keep their file and are only re-tagged as type "4".
                        music.syncFile.type=String.valueOf(4);
                    }
                    result = Boolean.TRUE;
                }
            return result;
        }

        /**
         * Runs on the UI thread; only an explicit TRUE goes on to the upload step.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (Boolean.TRUE.equals(result)) {
                uploadEnroll();
            }
        }

        /**
         * Requires a bound mobile number. Without one, it shows a notice and opens the binding
         * screen instead of uploading.
         */
        private void uploadEnroll(){
            if (!AppHelper.isMobileBound()) {
                ToastHelper.showToast(getContext2(), R.string.need_bind_mobile, Toast.LENGTH_SHORT);
                AppHelper.startBindActivity();
            } else {
                // The enrollment is sent with its media in this order: the music, then the photo.
                final List<Object> medias = new ArrayList<Object>();
                medias.add(music);
                medias.add(photo);
                UploadManager.getInstance().submit(enrollInfo,medias, new EmptyProgressListener(){
                    @Override
                    public void onResult(final int code) {
                        AppLogger.info("AsyncControl", "onUploadComplete ", code);
                        // The result may arrive on a worker thread, so all dialog, button and
                        // toast work is posted to the main looper.
                        Handler mUiHandler = new Handler(Looper.getMainLooper());
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getProgressDialog().dismiss();
                                // Turned back on for every result code, so the user can retry
                                // after an error.
                                negativeButton.setClickable(true);
                                switch (code){
                                    case -2:
                                        ToastHelper.showToast(getContext2(), R.string.need_bind_mobile, Toast.LENGTH_SHORT);
                                        break;
                                    case -1:
                                        ToastHelper.showToast(getContext2(), com.teltano.loochadroid.photoedit.R.string.network_error_try_later, Toast.LENGTH_SHORT);
                                        break;
                                    case 0:
                                        // On success it opens the top-ten home screen with this
                                        // control's title and type, then finishes the current
                                        // activity with RESULT_CANCELED.
                                        Intent intent=new Intent(getContext2(),ActCampusTopTenHome.class);
                                        intent.putExtra("title", title);
                                        intent.putExtra("type", type);
                                        intent.putExtra("_template", 2);
                                        intent.putExtra("back",true);
                                        CampusActivityManager.startIfAllowed(getContext2(), intent);
                                        ToastHelper.showToast(getContext2(), R.string.top_ten_sign_up_success, Toast.LENGTH_SHORT);
                                        ((Activity) getContext2()).setResult(Activity.RESULT_CANCELED, new Intent());
                                        ((Activity) getContext2()).finish();
                                        
                                        // Reads the shared selection set, so it reflects any
                                        // change made while the upload was running.
                                        if(shareTargets.size() > 0) {
                                            sendToSharePlatforms();
                                        }
                                        break;
                                    // Codes 650 to 654 are the server's specific refusals; each
                                    // one shows its own message, and any other code shows the
                                    // generic failure.
                                    case 650:
                                        ToastHelper.showToast(getContext2(),R.string.error_telecom_activity_declaration_null, Toast.LENGTH_SHORT);
                                        break;
                                    case 651:
                                        ToastHelper.showToast(getContext2(),R.string.error_telecom_activity_mobile, Toast.LENGTH_SHORT);
                                        break;
                                    case 652:
                                        ToastHelper.showToast(getContext2(),R.string.error_telecom_activity_photo_null, Toast.LENGTH_SHORT);
                                        break;
                                    case 653:
                                        ToastHelper.showToast(getContext2(),R.string.error_telecom_activity_music_null, Toast.LENGTH_SHORT);
                                        break;
                                    case 654:
                                        ToastHelper.showToast(getContext2(),R.string.error_telecom_activity_has_enrolled, Toast.LENGTH_SHORT);
                                        break;
                                    default:
                                        ToastHelper.showToast(getContext2(),R.string.error_telecom_sign_up_fail, Toast.LENGTH_SHORT);
                                        break;
                                }
                            }
                        });

                    }
                });

            }
        }

    }
}
