/*
 * A dialog that lets the user either record a voice clip or pick an existing music file, give it a
 * name, and confirm it. Once the dialog is dismissed, the caller reads the result through
 * getConfirmedMusic. In record mode, VoiceRecorder callbacks and finishRecording turn a finished
 * recording into recordedMusic. In upload mode, openMusicPicker and onMusicPicked fill
 * pickedMusic. A third path downloads and launches a plugin APK, which produces a fixed temp file
 * that onRecordFileReady loads. The recordMode, stopRequested, fileSuffix and candidate fields are
 * shared by click handling, playback toggles and the per-second progressHandler. Receivers are
 * registered on every show and removed in dismissHandler.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMusicPick;
import com.teltano.loochadroid.http.download.DownloadCallback;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.ui.adapter.holder.AppDownloadManager;
import com.teltano.loochadroid.ui.controls.SpeakerView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ResourceDownloader;
import com.teltano.loochadroid.utils.audio.MusicPlayer2;
import com.teltano.loochadroid.utils.audio.VoiceRecorder;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.utils.DLUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the four listener interfaces so one object receives clicks on its own views, playback
 * completion, recorder state and error callbacks, and plugin download callbacks.
 */
public class SelectMusicDialog extends Dialog implements MediaPlayer.OnCompletionListener, View.OnClickListener, DownloadCallback<File>, VoiceRecorder.RecorderListener {
    /**
     * Filled by loadPluginMusic from the APK's PackageInfo; activityName and serviceName take the
     * first declared activity and service, and stay null when the APK declares none.
     */
    public static class PluginPackage{
        public PackageInfo packageInfo;
        public String filePath;
        public String activityName;
        public String serviceName;
    };

    private static final String TAG  = SelectMusicDialog.class.getSimpleName();
    private Context appContext;
    DialogInterface.OnDismissListener dismissListener;
    // record part
    private TextView recordTimeText;
    private ImageView playStopIcon;
    private SpeakerView speakerView;
    /**
     * Plays back the recorded clip in the record pane; progress tick 1 and togglePlayback look
     * only at this player.
     */
    private MusicPlayer2 recordPlayer = new MusicPlayer2();
    /**
     * Plays the picked file in the upload pane; progress tick 2 and toggleUploadPlayback look only
     * at this player, so the two panes never share playback state.
     */
    private MusicPlayer2 musicPlayer = new MusicPlayer2();

    /**
     * When true, togglePlayback and toggleUploadPlayback stop playback instead of toggling it;
     * callers set it just before such a call and clear it where needed.
     */
    private boolean stopRequested = false;
    /**
     * Chooses which pane resetDialogView shows and which name input getMusicName and
     * refreshNameInput use.
     */
    private boolean recordMode = true;
    /**
     * True from a successful startRecording until finishRecording; progress tick 0 keeps counting
     * only while it is set.
     */
    private boolean recording = false;
    private int recordSeconds = 0;
    /**
     * Set only when the negative (confirm) button accepts a candidate, and cleared by
     * resetDialogView, so getConfirmedMusic returns null for any other way of closing.
     */
    private boolean confirmed = false;
    private int levelThreshold = 50;

    // loaded part
    private TextView musicTimeText;
    private EditText signUpNameInput;
    private EditText uploadNameInput;
    private Button selectFromAppButton;
    private Button positiveButton;
    private Button negativeButton;
    private LoadableImageView avatarView;

    /**
     * selectedMusic is what getConfirmedMusic hands out; recordedMusic and pickedMusic are the
     * candidates of the record and upload panes, cleared on reset and on dismiss.
     */
    private SyncFileCache selectedMusic;
    private SyncFileCache recordedMusic;
    private SyncFileCache pickedMusic;

    private View recordContent;
    private View uploadContent;

    /**
     * startRecording clears this flag and checks it right after calling the recorder, so only an
     * error reported before that call returns stops the recording state from being set.
     */
    private boolean recordError;
    private VoiceRecorder recorder;
    /**
     * Held while the recorder reports state 1 or 2 and released on any other state in
     * onStateChanged.
     */
    private PowerManager.WakeLock wakeLock;

    private String musicName;
    /**
     * Extension including the dot, taken from the candidate's file name; on confirm it is appended
     * to the typed name, e.g. "My Song" plus ".amr" gives "My Song.amr".
     */
    private String fileSuffix;
    private boolean hasMusicApp;
    /**
     * Non-null while a plugin download is in flight; both download callbacks and loadPluginMusic
     * set it back to null.
     */
    private ResourceDownloader sdkDownloader;
    private PhoneCallStateListener phoneCallStateListener;

    /**
     * The dialog's own OnDismissListener is dismissHandler, which calls this stored listener after
     * its cleanup; calling setOnDismissListener directly would replace that cleanup.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * 更新时间的方法
     */
    private void updateTimeLabel(TextView timeText, int visibility, int secondsRecord, int secondsPlay) {
        timeText.setVisibility(visibility);
        if(secondsRecord != -1) {
            timeText.setText(String.valueOf(secondsRecord) + "S");
            timeText.setTag(R.id.recordid, secondsRecord);
        }
        if(secondsPlay != -1){
            timeText.setText(String.valueOf(secondsPlay) + "S");
            timeText.setTag(com.teltano.loochadroid.R.id.playing, secondsPlay);
        }
    }
    private void updateRecordLabel(int visibility, int secondsRecord, int secondsPlay){
        updateTimeLabel(recordTimeText, visibility, secondsRecord, secondsPlay);
    }

    private void updateMusicLabel(int visibility, int secondsRecord, int secondsPlay){
        updateTimeLabel(musicTimeText, visibility, secondsRecord, secondsPlay);
    }

    /**
     * Builds the views at once and deletes any leftover temp record file, so hasTempRecord and
     * onRecordFileReady never see a file from an earlier session.
     */
    public SelectMusicDialog(Context context) {
        super(context, com.teltano.loochashareutil.R.style.CustomDialog);
        appContext = context;
        initViews();
        clearTempRecord();
    }

    /**
     * Wires every clickable view to onClick, makes all SpeakerView level icons the same drawable
     * so volume changes never swap the icon, and installs dismissHandler.
     */
    public void initViews() {
        recorder = new VoiceRecorder();
        recorder.setListener(this);
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // A dim-screen wake lock keeps the screen on while recording; onStateChanged acquires and
        // releases it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SoundRecorder");
        setCanceledOnTouchOutside(false);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_sign_up_dialog, null);
        setContentView(contentView);

        recordTimeText = (TextView) contentView.findViewById(R.id.id_record_time);
        musicTimeText = (TextView) contentView.findViewById(R.id.id_music_time);
        signUpNameInput = (EditText) contentView.findViewById(R.id.id_sign_up_music_name_input);
        uploadNameInput = (EditText) contentView.findViewById(R.id.id_sign_up_upload_music_name_input);
        recordContent = contentView.findViewById(R.id.id_content1);
        uploadContent = contentView.findViewById(R.id.id_content2);

        // load from other app
        avatarView = (LoadableImageView) uploadContent.findViewById(R.id.id_space_message_item_avatar);
        avatarView.setOnClickListener(this);

        positiveButton = (Button) contentView.findViewById(R.id.id_positive_btn);
        positiveButton.setOnClickListener(this);
        negativeButton = (Button) contentView.findViewById(R.id.id_negative_btn);
        negativeButton.setOnClickListener(this);
        selectFromAppButton = (Button) contentView.findViewById(R.id.select_music_from_other_app);
        selectFromAppButton.setOnClickListener(this);

        contentView.findViewById(R.id.id_record_layout).setOnClickListener(this);

        speakerView = (SpeakerView) contentView.findViewById(com.teltano.loochashareutil.R.id.id_loocha_audio_record_volume);
        speakerView.setOnClickListener(this);
        speakerView.iconLevel0 = R.drawable.ic_top_ten_recorder;
        speakerView.iconLevel1 = R.drawable.ic_top_ten_recorder;
        speakerView.iconLevel2 = R.drawable.ic_top_ten_recorder;
        speakerView.iconLevel3 = R.drawable.ic_top_ten_recorder;
        speakerView.iconLevel4 = R.drawable.ic_top_ten_recorder;

        playStopIcon = (ImageView) contentView.findViewById(R.id.id_play_stop_icon);
        playStopIcon.setOnClickListener(this);
        setOnDismissListener(dismissHandler);
        this.stopRequested = false;
        // registerReceivers calls this again on each show, since unregisterReceivers turns the
        // listener off on dismiss.
        listenPhoneState();
    }

    /**
     * Reuses one listener instance so unregisterReceivers can pass the same object with
     * LISTEN_NONE to stop it.
     */
    public void listenPhoneState() {
        TelephonyManager telephonymanager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneCallStateListener == null) {
            phoneCallStateListener = new PhoneCallStateListener();
        }
        telephonymanager.listen(phoneCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * On a ringing or answered call it calls stopRecording, which saves the clip and applies the
     * length check; other call states do nothing.
     */
    public class PhoneCallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String s) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // 来电状态
                case TelephonyManager.CALL_STATE_OFFHOOK: //接电话
                    stopRecording();
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, s);
        }
    }

    /**
     * Writes musicName into the input of the current pane only; the other pane's input keeps its
     * text.
     */
    private void refreshNameInput() {
        if(recordMode) {
            if(signUpNameInput != null) {
                signUpNameInput.setText(this.musicName);
            }
        } else {
            if(uploadNameInput != null) {
                uploadNameInput.setText(this.musicName);
            }
        }
    }

    /**
     * Returns the trimmed text of the current pane's input; onClick rejects an empty result before
     * confirming.
     */
    public String getMusicName() {
        return recordMode ? signUpNameInput.getText().toString().trim() : uploadNameInput.getText().toString().trim();
    }

    @Override
    public void show() {
        showUploadWayPicker();
        refreshMusicAppState();
        registerReceivers();
    }

    /**
     * Skips the chooser and opens straight into the record pane.
     */
    public void showRecordTab() {
        refreshMusicAppState();
        registerReceivers();
        recordMode = true;
        resetDialogView();
    }

    /**
     * Skips the chooser and opens straight into the upload pane.
     */
    public void showUploadTab() {
        refreshMusicAppState();
        registerReceivers();
        recordMode = false;
        resetDialogView();
    }

    /**
     * Scans the installed packages for one fixed package name and sets hasMusicApp and the plugin
     * button text from it. The package added/removed receiver reruns it.
     */
    private void refreshMusicAppState() {
        PackageManager pm = appContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN,null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        hasMusicApp = false;
        for(PackageInfo packageInfo : packages){
            if("mobile.kalaok.lutongnet".equals(packageInfo.packageName)){
                hasMusicApp = true;
                break;
            }
        }
        if(hasMusicApp) {
            selectFromAppButton.setText(R.string.select_music_from_other_app);
        } else {
            selectFromAppButton.setText(R.string.download_music_select_app);
        }
    }

    /**
     * Returns the dialog to an empty state for the current recordMode: it drops all candidates,
     * clears the name and suffix, resets icons and hints, and clears confirmed. Runs when a way is
     * picked, when re-recording, and when a recording comes out shorter than 10.
     */
    private void resetDialogView() {
        this.selectedMusic = null;
        this.recordedMusic = null;
        this.pickedMusic = null;

        // isShown is only true for views in a showing window, so the dialog is shown before the
        // pane visibility is set and before updateActionButton checks isShown at the end.
        super.show();
        musicName = "";
        fileSuffix = null;
        refreshNameInput();
        if(recordContent != null && uploadContent != null) {
            if(recordMode) {
                recordContent.setVisibility(View.VISIBLE);
                uploadContent.setVisibility(View.GONE);
                setUploadTitle(R.string.top_ten_sign_up_upload_music_record_start);
                Drawable leftDrawable = appContext.getResources().getDrawable(R.drawable.ic_top_ten_record);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                ((TextView) findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_title_text)).setText(R.string.top_ten_sign_up_record_music_tab);
                ((TextView) findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_title_text)).setCompoundDrawables(leftDrawable, null, null, null);
            } else {
                uploadContent.setVisibility(View.VISIBLE);
                recordContent.setVisibility(View.GONE);
                ((TextView) findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_title_text)).setText(R.string.top_ten_sign_up_upload_music_tab);
                Drawable leftDrawable = appContext.getResources().getDrawable(R.drawable.ic_top_ten_record);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                ((TextView) findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_title_text)).setCompoundDrawables(leftDrawable, null, null, null);
            }
        }

        if(this.speakerView != null) {
            speakerView.setImageResource(R.drawable.ic_top_ten_recorder);
            speakerView.setVisibility(View.VISIBLE);
            speakerView.setRecorder(recorder);
        }

        if(this.playStopIcon != null) {
            this.playStopIcon.setVisibility(View.GONE);
        }


        // The hint text is set first; updateRecordLabel with -1, -1 then only makes it visible
        // without overwriting it with a count.
        if(this.recordTimeText !=null) {
            this.recordTimeText.setText(R.string.top_ten_sign_up_start_record);
            updateRecordLabel(View.VISIBLE, -1, -1);
        }

        if(this.musicTimeText !=null) {
            this.musicTimeText.setText(R.string.top_ten_sign_up_click_to_upload);
            updateMusicLabel(View.VISIBLE, -1, -1);
        }
        if(avatarView != null) {
            this.avatarView.setImageResource(R.drawable.ic_top_ten_select_music);
        }
        if(positiveButton != null) {
            updateActionButton();
        }
        confirmed = false;
    }

    /**
     * Lists the upload ways from a string array; item 0 selects the upload pane and any other item
     * selects the record pane, then resetDialogView shows the dialog.
     */
    private void showUploadWayPicker() {
        String[] ways = appContext.getResources().getStringArray(R.array.top_ten_sign_up_select_upload_way);
        CustomDialog customDialog = new CustomDialog.Builder(appContext).
                setTitle(R.string.top_ten_sign_up_pick_music_type).
                setListItems(ways, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == 0) {
                        recordMode = false;
                    } else {
                        recordMode = true;
                    }
                    resetDialogView();
                }
            }).create();
        customDialog.show();
    }

    /**
     * Null unless the user confirmed; dismissHandler clears the candidates but not selectedMusic,
     * so this still works after dismissal.
     */
    public SyncFileCache getConfirmedMusic() {
        return confirmed ? selectedMusic : null;
    }

    /**
     * Fires on the broadcast action registered in registerReceivers and loads the fixed temp
     * record file through onRecordFileReady.
     */
    private BroadcastReceiver appBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onRecordFileReady();
        }
    };

    /**
     * Registered for both package-added and package-removed broadcasts so the plugin button text
     * follows installs and removals.
     */
    private BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMusicAppState();
        }
    };

    @Override
    public void onClick(View v) {
        // Only visible when the shown pane has a candidate (see updateActionButton). In the record
        // pane it stops the recorder without saving, stops playback through stopRequested, deletes
        // the recorded file and resets; in the upload pane it reopens the picker.
        if(v.getId() == R.id.id_positive_btn){
            if(recordContent.isShown()) {
                stopAndSaveAll(false, false);
                this.stopRequested = true;
                togglePlayback(false);
                deleteRecordedFile();
                resetDialogView();
            } else {
                openMusicPicker();
            }
        } else if(v.getId() == R.id.id_negative_btn){
            String musicName = getMusicName();
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastHelper.showToast(getContext(), com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT, 1);
            } else if (TextUtils.isEmpty(musicName)){
                ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_input_music_name, Toast.LENGTH_SHORT, 1);
            } else if(recordMode){
                if(recordedMusic == null) {
                    if(recording) {
                        ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_pls_voice_recording, Toast.LENGTH_SHORT, 1);
                    }else {
                        ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_pls_upload_voice, Toast.LENGTH_SHORT, 1);
                    }
                } else {
                    // Stops the recorder without saving, so recordedMusic is not replaced before
                    // being taken as the selection.
                    stopAndSaveAll(false, false);
                    selectedMusic = recordedMusic;
                    selectedMusic.syncFile.name = musicName + fileSuffix;
                    confirmed = true;
                    dismiss();
                }
            } else {
                if(pickedMusic == null) {
                    ToastHelper.showToast(getContext(), R.string.top_ten_sign_up_pls_upload_music, Toast.LENGTH_SHORT, 1);
                } else {
                    selectedMusic = pickedMusic;
                    selectedMusic.syncFile.name = musicName + fileSuffix;
                    confirmed = true;
                    dismiss();
                }
            }
        } else if (v.getId() == R.id.id_record_layout) {
            // clicks on the record layout itself are ignored
        } else if(v.getId() == com.teltano.loochashareutil.R.id.id_loocha_audio_record_volume){
            if(recorder != null) {
                if(recorder.getState() == 0) {
                    AppHelper.setStringPrefInFile(getContext(), "select_music_name", "", "music_ack");
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        } else if(v.getId() == R.id.id_play_stop_icon){
            if(recordedMusic != null) {
                this.stopRequested = false;
                playRecording();
            }
        } else if(v.getId() == R.id.id_space_message_item_avatar){
            if(!musicPlayer.isPlaying() && pickedMusic == null) {
                openMusicPicker();
            } else {
                toggleUploadPlayback();
            }
        } else if(v.getId() == R.id.select_music_from_other_app) {
            // Stops the recorder with saving but without the too-short toast (isCheckLevel false)
            // before the plugin takes over.
            stopAndSave(false);
            // both cases load the music plugin
            if(hasMusicApp) {
                pickMusicFromOtherApp();
            } else {
                pickMusicFromOtherApp();
            }
        }
    }

    /**
     * Stops recorded playback, requires writable storage, then either launches the plugin from the
     * existing APK or downloads it first. "music_download_flag" defaults to true, is set false
     * before a download and true on success, so an APK whose download did not complete is fetched
     * again next time.
     */
    private void pickMusicFromOtherApp() {
        stopPlayback();
        if(!FileUtils.isStorageAvailable(true)) {
            ToastHelper.showToast(getContext(), R.string.has_no_sdcard, Toast.LENGTH_SHORT, 1);
            return;
        }
        final boolean downloadFlag = AppHelper.getBooleanPrefInFile(getContext(), "music_download_flag", "music_ack", true);
        try {
            File dir =  new File( LoochaSettings.pluginDir );
            if (!dir.exists()){
                dir.mkdirs();
            }
            final File ackFile = new File(ResourceDownloader.ResourceType.ACK_SDK.getLocalPath());
            if(!ackFile.exists() || !downloadFlag){
                AppHelper.setBooleanPrefInFile(getContext(), "music_download_flag", false, "music_ack");
                if(sdkDownloader == null) {
                    sdkDownloader = new ResourceDownloader(getContext(), ResourceDownloader.ResourceType.ACK_SDK,
                            new Runnable() {
                                @Override
                                public void run() {
                                    AppHelper.setBooleanPrefInFile(getContext(), "music_download_flag", true, "music_ack");
                            // The success callback launches the plugin only if the downloader is
                            // still marked running; tapping again during a download calls
                            // setRunning(true) so the finished download still opens it.
                            if(sdkDownloader.isRunning()) {
                                loadPluginMusic(ackFile, true);
                            }
                            sdkDownloader = null;
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            sdkDownloader = null;
                        }
                    });
                    sdkDownloader.startDownload();
                } else {
                    sdkDownloader.setRunning(true);
                }
            }else{
                loadPluginMusic(ackFile, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads package info from the APK file, records its first activity and service, loads the APK
     * and starts that first activity with request code 71, which onMusicPicked handles. If
     * anything throws, the APK is deleted and the download flag cleared so the next attempt
     * downloads it again.
     */
    public void loadPluginMusic(File ackFile, boolean fromDownload) {
        if(fromDownload) {
            sdkDownloader = null;
            AppHelper.setBooleanPrefInFile(getContext(), "music_download_flag", true, "music_ack");
        }
        try {
            PluginPackage pluginPackage = new PluginPackage();
            pluginPackage.filePath =ackFile.getAbsolutePath();
            pluginPackage.packageInfo = DLUtils.getPackageInfo(appContext, pluginPackage.filePath );
            if (pluginPackage.packageInfo.activities != null && pluginPackage.packageInfo.activities.length > 0) {
                pluginPackage.activityName = pluginPackage.packageInfo.activities[0].name;
            }

            if (pluginPackage.packageInfo.services != null && pluginPackage.packageInfo.services.length > 0) {
                pluginPackage.serviceName = pluginPackage.packageInfo.services[0].name;
            }

            DLPluginManager.getInstance(appContext).loadApk(pluginPackage.filePath, fromDownload);
            DLPluginManager.getInstance(appContext).startPluginActivityForResult(appContext, new DLIntent(
                    pluginPackage.packageInfo.packageName, pluginPackage.activityName), 71);
        } catch (Exception e) {
            ackFile.delete();
            sdkDownloader = null;
            AppHelper.setBooleanPrefInFile(getContext(), "music_download_flag", false, "music_ack");
        }
    }

    /**
     * Package add/remove broadcasts carry a package: data URI, so each of those filters needs the
     * "package" data scheme or it would never match.
     */
    private void registerReceivers() {
        listenPhoneState();
        IntentFilter filter2 = new IntentFilter("com.kalaok.teltano.broadcast");
        appContext.registerReceiver(appBroadcastReceiver, filter2);

        //外部包安装时需要监听
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addDataScheme("package");
        appContext.registerReceiver(packageChangeReceiver, filter);
        IntentFilter filter1 = new IntentFilter("android.intent.action.PACKAGE_REMOVED");
        filter1.addDataScheme("package");
        appContext.registerReceiver(packageChangeReceiver, filter1);
    }

    /**
     * Each unregister is wrapped on its own, so an exception for one receiver does not stop the
     * other from being removed.
     */
    private void unregisterReceivers() {
        if (phoneCallStateListener != null) {
            TelephonyManager telephonymanager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            telephonymanager.listen(phoneCallStateListener, PhoneStateListener.LISTEN_NONE);
        }
        try {
            if(appBroadcastReceiver != null) {
                appContext.unregisterReceiver(appBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(packageChangeReceiver != null) {
                appContext.unregisterReceiver(packageChangeReceiver);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Loads the fixed temp file into recordedMusic with its size and duration, switches the record
     * pane to the play icon, and fills the name input from the stored "select_music_name"
     * preference. If the file is missing, it only shows a toast. The cache name must contain a dot
     * for the suffix to be cut.
     */
    public void onRecordFileReady() {
        AudioFileMetadata meta = new AudioFileMetadata();
        String localPath = LoochaSettings.tmpDir +"my_record.mp3";
        File file = new File(localPath);
        if(!file.exists()){
            ToastHelper.showToast(appContext, R.string.load_music_from_local_fail, Toast.LENGTH_SHORT, 1);
        }else {
            meta.fileSize = file.length();
            meta.duration = getDurationSeconds(file.getAbsolutePath());

            recordedMusic = SyncFileCache.withMeta(localPath, -1L, 4, meta, String.valueOf(file.lastModified()));

            String name = recordedMusic.syncFile.name;
            fileSuffix = name.substring(name.lastIndexOf('.'));
            switchToPlayIcon(true);
            setUploadTitle(R.string.top_ten_sign_up_upload_music_record_end);
            updateActionButton();
            this.recordTimeText.setText(R.string.top_ten_sign_up_click_to_play);
            signUpNameInput.setText(AppHelper.getStringPrefInFile(getContext(), "select_music_name", "music_ack", ""));
        }
    }

    /**
     * MediaPlayer.create returns null for a file it cannot open, so the file must be playable.
     * Integer division truncates, e.g. 12900 ms gives 12.
     */
    private int getDurationSeconds(String localUri) {
        MediaPlayer mp = MediaPlayer.create(getContext(), Uri.fromFile(new File(localUri)));
        return (mp.getDuration()/1000);
    }

    @Override
    public void onStateChanged(int sate) {
        if (sate == 2 || sate == 1) {
            wakeLock.acquire();
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        speakerView.setImageResource(R.drawable.ic_top_ten_recorder);
    }

    @Override
    public void onError2(int error) {
        recordError = true;
        recorder.stopAll();
        if (error == 1 && !AppHelper.isExternalStorageMounted()) {
            AppHelper.showToastWithType(getContext().getString(com.seltevo.portalclient.R.string.no_sdcard), Toast.LENGTH_SHORT, 1);
        } else if (error == 4) {
            AppHelper.showToastWithType(getContext().getString(com.seltevo.portalclient.R.string.no_voice_right), Toast.LENGTH_SHORT, 1);
        } else {
            AppHelper.showToastWithType(getContext().getString(com.teltano.loochashareutil.R.string.push_to_audio_error), Toast.LENGTH_SHORT, 1);
        }
    }

    /**
     * Records into the temp directory with an ".amr" extension. On success it drops any previous
     * recording, shows "0S" (which also sets the recordid tag tick 0 reads), and starts the
     * one-second tick chain.
     */
    private void startRecording() {
        if (recorder != null) {
            recordError = false;
            recorder.startRecording(LoochaSettings.tmpDir, 3, ".amr", getContext());
            if (!recordError) {
                recordedMusic = null;
                speakerView.setImageResource(R.drawable.ic_top_ten_recorder);
                recording = true;
                updateRecordLabel(View.VISIBLE, 0, -1);
                progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0), 1000);
                setUploadTitle(R.string.top_ten_sign_up_upload_music_recording);
            }
        }
    }

    /**
     * Stops with saving and the too-short toast; used by the speaker button, phone calls and
     * stopRecordingIfActive.
     */
    private void stopRecording(){
        stopAndSave(true);
    }

    private void stopAndSave(boolean isCheckLevel) {
        finishRecording(true, true, isCheckLevel);
    }

    /**
     * The second argument is passed on as isCheckLevel, so (false, false) stops without saving and
     * without a toast.
     */
    private void stopAndSaveAll(boolean isSave, boolean isPushToAudio) {
        finishRecording(true, isSave, isPushToAudio);
    }

    /**
     * Stops the recorder and reads the clip duration; if reading it throws, it returns with no UI
     * change. A zero duration is only logged. Below 10, as returned by getDuration, the whole
     * dialog is reset, with a toast only if isCheckLevel. Otherwise the play icon is shown, and a
     * posted task builds recordedMusic when isSave is set and refreshes the action button in
     * either case.
     */
    private void finishRecording(boolean isHideRecordView, final boolean isSave, boolean isCheckLevel) {
        recording = false;
        recorder.stopAll();

        final int duration;
        try {
            duration = recorder.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (duration == 0){
            AppLogger.warn(TAG, "duration zero");
        } else {
            AppLogger.debug(TAG, "duration :", duration);
            if (duration < 10) {
                resetDialogView();
                // too short
                if (isCheckLevel) {
                    ToastHelper.showToast(getContext(), getContext().getString(com.teltano.loochashareutil.R.string.record_time_low), Toast.LENGTH_SHORT, 1);
                }
            } else {
                if (duration >= 10) {
                    switchToPlayIcon(true);
                }


                // The output path, size and modification time are read inside the posted task,
                // after stopAll has run.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AudioFileMetadata meta = new AudioFileMetadata();
                        String localPath =recorder.getOutputPath();
                        File file = new File(localPath);
                        meta.fileSize = file.length();
                        meta.duration = duration;
                        AppLogger.debug(TAG, "localPath :", localPath);
                        String lastModified = String.valueOf(file.lastModified());
                        if (isSave){
                            recordedMusic = SyncFileCache.withMeta(localPath, -1L, 4, meta, lastModified);
                            String name = recordedMusic.syncFile.name;
                            fileSuffix = name.substring(name.lastIndexOf('.'));
                            setUploadTitle(R.string.top_ten_sign_up_upload_music_record_end);
                        }
                        updateActionButton();
                    }
                });

            }
        }
    }

    /**
     * The positive button is shown only when the visible pane has a candidate, labelled re-record
     * or re-select; with neither pane shown it is left untouched.
     */
    private void updateActionButton() {
        // show correct button and tips
        if(recordContent != null && recordContent.isShown()) {
            if(recordedMusic == null) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(R.string.top_ten_sign_up_music_resend);
            }
        } else if(uploadContent != null && uploadContent.isShown()) {
            if(pickedMusic == null) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(R.string.top_ten_sign_up_music_reselect);
            }
        }
    }

    /**
     * Makes sure the temp directory exists and removes the fixed temp record file.
     */
    private void clearTempRecord() {
        File dir = new File(LoochaSettings.tmpDir);
        if (!dir.exists()){
            dir.mkdirs();
        }
        File file = new File(LoochaSettings.tmpDir+"my_record.mp3");
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Also creates the temp directory if missing, then reports whether the fixed temp record file
     * exists.
     */
    private boolean hasTempRecord() {
        File dir = new File(LoochaSettings.tmpDir);
        if (!dir.exists()){
            dir.mkdirs();
        }
        File file = new File(LoochaSettings.tmpDir+"my_record.mp3");
        return  file.exists();
    }

    /**
     * Deletes the local file of the current recording, if there is one and its path is non-empty.
     */
    private void deleteRecordedFile() {
        if(recordedMusic != null && !TextUtils.isEmpty(recordedMusic.localUri)) {
            File localFile = new File(recordedMusic.localUri);
            if(localFile.exists()) {
                localFile.delete();
            }
        }
    }

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that initialises
     * the class.
     */
    private static Handler mainHandler = new Handler();

    /**
     * Drives once-a-second label updates. Code 0 counts recording seconds, 1 counts recorded
     * playback, and 2 counts picked-music playback. Each tick reads the number stored in the
     * label's tag, adds one (tag 4 shows "5S"), removes pending messages of the same code and
     * reschedules, so only one chain per code runs. A chain ends once its condition fails.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:{
                    if (recordTimeText != null && recordTimeText.isShown() && recording) {
                        // The tag must have been set by updateRecordLabel with a real count
                        // (startRecording sets 0); a missing tag would fail when unboxed.
                        int recored = (int) recordTimeText.getTag(R.id.recordid);
                        recored++;
                        recordSeconds = recored;
                        updateRecordLabel(View.VISIBLE, recordSeconds, -1);
                        this.removeMessages(0);
                        progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0), 1000);

                    } else if (!recording) {
                        if (speakerView.getVisibility() == View.VISIBLE) {
                            recordTimeText.setText(R.string.top_ten_sign_up_start_record);
                        } else if (playStopIcon.getVisibility() == View.VISIBLE) {
                            recordTimeText.setText(R.string.top_ten_sign_up_click_to_play);
                        }
                        updateRecordLabel(View.VISIBLE, -1, -1);
                    }
                    break;
                }
                case 1:{
                    if (recordTimeText != null && recordTimeText.isShown() && (recordPlayer != null) && recordPlayer.isPlaying()) {
                        int playing = (int) recordTimeText.getTag(com.teltano.loochadroid.R.id.playing);
                        playing++;
                        updateRecordLabel(View.VISIBLE, -1, playing);
                        this.removeMessages(1);
                        progressHandler.sendMessageDelayed(progressHandler.obtainMessage(1), 1000);

                    } else if (!recordPlayer.isPlaying()) {
                        recordTimeText.setText(R.string.top_ten_sign_up_click_to_play);
                        updateRecordLabel(View.VISIBLE, -1, -1);
                    }
                    break;
                }
                // Unlike codes 0 and 1 there is no reset branch here; toggleUploadPlayback
                // restores the hint when it pauses or stops.
                case 2:{
                    if (musicTimeText != null && musicTimeText.isShown() && (musicPlayer != null) && musicPlayer.isPlaying()) {
                        int playing = (int) musicTimeText.getTag(com.teltano.loochadroid.R.id.playing);
                        playing++;
                        updateMusicLabel(View.VISIBLE, -1, playing);
                        this.removeMessages(2);
                        progressHandler.sendMessageDelayed(progressHandler.obtainMessage(2), 1000);

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void playRecording(){
        togglePlayback(true);
    }

    /**
     * When stopRequested is set it stops and shows the play icon. Otherwise it starts from the
     * recorded file, showing the starting second and starting tick 1, or pauses if already
     * playing. isResetRecordImage first swaps the speaker for the play icon.
     */
    private void togglePlayback(boolean isResetRecordImage) {
        if(isResetRecordImage) {
            switchToPlayIcon(true);
        }
        if(stopRequested){
            playStopIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_top_ten_play));
            if(recordPlayer.isPlaying()){
                recordPlayer.stop();
            }
        } else {
            if(!recordPlayer.isPlaying()) {
                playStopIcon.setImageDrawable( getContext().getResources().getDrawable(R.drawable.ic_top_ten_pause) );
                recordPlayer.play(recordedMusic.localUri, this);
                updateRecordLabel(View.VISIBLE, -1, (recordPlayer.getPosition()/1000));
                progressHandler.sendMessageDelayed(progressHandler.obtainMessage(1), 1000);
            } else if(recordPlayer.isPlaying()) {
                playStopIcon.setImageDrawable( getContext().getResources().getDrawable( R.drawable.ic_top_ten_play ) );
                recordPlayer.pauseIfPlaying();
                recordTimeText.setText(R.string.top_ten_sign_up_click_to_play);
                updateRecordLabel(View.VISIBLE, -1, -1);
            }
        }
    }

    /**
     * Same toggle for the picked file on the avatar view; with stopRequested set it stops, shows
     * the play icon only if something was picked, and restores the hint text.
     */
    private void toggleUploadPlayback(){
        if(stopRequested){
            if(pickedMusic != null) {
                avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_top_ten_play));
            }
            if(musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }
            if(musicTimeText != null) {
                musicTimeText.setText(R.string.top_ten_sign_up_click_to_play);
                updateMusicLabel(View.VISIBLE, -1, -1);
            }
        } else {
            if(!musicPlayer.isPlaying()) {
                avatarView.setImageDrawable( getContext().getResources().getDrawable(R.drawable.ic_top_ten_pause) );
                musicPlayer.play(pickedMusic.localUri, this);
                updateMusicLabel(View.VISIBLE, -1,  (musicPlayer.getPosition()/1000));
                progressHandler.sendMessageDelayed( progressHandler.obtainMessage(2), 1000 );

            } else if(musicPlayer.isPlaying()) {
                avatarView.setImageDrawable( getContext().getResources().getDrawable( R.drawable.ic_top_ten_play));
                musicPlayer.pauseIfPlaying();
                if(musicTimeText != null) {
                    musicTimeText.setText(R.string.top_ten_sign_up_click_to_play);
                    updateMusicLabel(View.VISIBLE, -1, -1);
                }
            }
        }
    }

    /**
     * The play icon and speaker share one spot; INVISIBLE keeps the hidden one's layout space so
     * the other does not shift.
     */
    private void switchToPlayIcon(boolean isPlay){
        if(isPlay){
            playStopIcon.setVisibility(View.VISIBLE);
            speakerView.setVisibility(View.INVISIBLE);
        } else {
            speakerView.setVisibility(View.VISIBLE);
            playStopIcon.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(playStopIcon != null) {
            playStopIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_top_ten_play));
        }

    }


    /**
     * Pauses or stops both players. If the recorder is still active, it stops playback and
     * recording without saving. It then clears the candidates, forwards to the external listener
     * and unregisters receivers. selectedMusic is kept, so a confirmed selection survives
     * dismissal.
     */
    DialogInterface.OnDismissListener dismissHandler = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (recordPlayer.isPlaying()) {
                playStopIcon.setImageDrawable( getContext().getResources().getDrawable(R.drawable.ic_top_ten_play) );
                recordPlayer.pauseIfPlaying();
                recordTimeText.setText(R.string.top_ten_sign_up_click_to_play);
            }
            if (musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }
            if (recorder!=null && recorder.getState() != 0){
                stopRequested = true;

                // With stopRequested set, both toggles only stop and reset, so a null pickedMusic
                // does not reach play().
                togglePlayback(false);
                toggleUploadPlayback();

                stopAndSaveAll(false, false);
                try {
                    recordPlayer.stop();
                }catch ( Throwable t){
                    t.printStackTrace();
                }

            }


            pickedMusic = null;
            recordedMusic = null;
            if (dismissListener != null){
                dismissListener.onDismiss(dialog);
            }
            unregisterReceivers();
        }
    };
    /**
     * appContext is cast to Activity, so the dialog must be built with an Activity. The result for
     * request 45 comes back to that Activity, which must pass it to onMusicPicked.
     */
    private void openMusicPicker() {
        if (ActCampusMusicPick.class != null) {
            Intent intent = new Intent(appContext, ActCampusMusicPick.class);
            intent.putExtra("space_owner_id", LoochaSettings.getLoginUserId());
            intent.putExtra("space_type", String.valueOf(0));
            intent.putExtra("message_type", String.valueOf(0));
            intent.putExtra("enterprise_id", "1");
            ((Activity)appContext).startActivityForResult(intent, 45);
        }
    }

    /**
     * For request 45 with RESULT_OK it takes the first entry of "cacheFileList": the name without
     * its extension goes into the input and the extension into fileSuffix, e.g. "song.mp3" gives
     * ".mp3". stopRequested is raised around toggleUploadPlayback to stop any old playback, then
     * lowered so the next avatar tap plays. For request 71 the temp file is loaded whatever the
     * result code.
     */
    public void onMusicPicked(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 45) {
            if (data.hasExtra("cacheFileList")) {
                List<SyncFileCache> picked = (ArrayList<SyncFileCache>) data.getSerializableExtra("cacheFileList");
                if (picked != null && picked.size() > 0) {
                    this.pickedMusic = picked.get(0);
                    this.avatarView.setImageResource(R.drawable.ic_top_ten_play);
                    String name = this.pickedMusic.syncFile.name;
                    this.musicName = FileUtils.removeExtension(name);
                    fileSuffix = name.substring(name.lastIndexOf('.'));
                    refreshNameInput();
                    this.stopRequested = true;
                    toggleUploadPlayback();
                    this.stopRequested = false;
                    if(this.musicTimeText != null) {
                        this.musicTimeText.setText(R.string.top_ten_sign_up_click_to_play);
                        updateMusicLabel(View.VISIBLE, -1,  -1);
                    }

                    updateActionButton();

                }
            }
        } else if(requestCode == 71) {
            if(hasTempRecord()) {
                onRecordFileReady();
            }
        }
    }

    /**
     * Appends four spaces to the text; only the record pane has this title, so upload mode leaves
     * it unchanged.
     */
    private void setUploadTitle(int id) {
        if(recordContent != null) {
            ((TextView) recordContent.findViewById(R.id.id_sign_up_upload_music_title)).setText(appContext.getString(id) + "    ");
        }
    }

    @Override
    public boolean onDownloadComplete(final String url, final File file) {

        Log.d("AppDownloadManager","download complete in adapter , url is " +url);
        AppDownloadManager.getInstance().onDownloadComplete(appContext, url, file, true);

        return true;
    }

    @Override
    public void onDownloadFailed(String url, Exception e) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastHelper.showToast(getContext(), String.format(getContext().getString(com.teltano.loochashareutil.R.string.download_error_message),""), Toast.LENGTH_SHORT, 1);
        }else {
            ToastHelper.showToast(getContext(), R.string.insert_sd_card, Toast.LENGTH_SHORT, 1);
        }
        Log.d("AppDownloadManager","download fail in adapter , url is " +url);
    }

    @Override
    public void onProgress(String url, int progress) {
        Log.d("AppDownloadManager","onProgress , url is "+url);
    }

    @Override
    public void onCancelled(String url) {
        // Sets the download status for the URL to 0 in AppDownloadManager.
        AppDownloadManager.getInstance().updateStatus(url, 0);
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10/music/plugin.apk";
    }

    /**
     * Stops only when the recorder state is not 0, with the same saving and length check as a
     * phone call.
     */
    public void stopRecordingIfActive() {
        if(recorder != null && recorder.getState() != 0) {
            stopRecording();
        }
    }

    /**
     * Resets the record pane icon to play and stops recorded playback; the picked-music player is
     * not touched.
     */
    private void stopPlayback() {
        playStopIcon.setImageDrawable( getContext().getResources().getDrawable(R.drawable.ic_top_ten_play) );
        if(recordPlayer.isPlaying()) {
            recordPlayer.stop();
        }
    }
}
