/*
 * Records a portrait clip of at least two and at most ten seconds while the user holds a touch
 * area, using the legacy Camera API for preview and a MediaRecorder for capture. A touch-down
 * opens and configures the camera, starts the recorder and starts RecordTimer, which drives the
 * count, ring and bar. A release after the two-second minimum, the timer running out, or a phone
 * call stops the recorder and passes the recorded file to the presenter's sendVideo. recordState
 * and the recording flag are shared by the touch handler, the delayed minimum-duration check, the
 * back key and the call listener, and together decide what each event may do.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.ContentSubmitView;
import com.teltano.loochadroid.campuscloud.presenter2.SendVideoPresenter;
import com.teltano.loochadroid.campuscloud.view.BadgeView;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.RoundProgressBar;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.OrientationListener;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.IOException;
import java.util.List;

public class ActRecordVideo extends SlidingContentActivity<ContentSubmitView<BadgeView>> implements MediaRecorder.OnInfoListener, SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener,BadgeView {

    /**
     * States for recordState: WAIT_RELEASE means the finger lifted before the two-second minimum,
     * HOLD means it went down again during that wait, and BACK_PRESSED means back was pressed
     * during that wait.
     */
    private static int STATE_IDLE = 0;
    private static int STATE_RECORDING = 1;
    private static int STATE_WAIT_RELEASE = 2;
    private static int STATE_HOLD = 3;
    private static int STATE_BACK_PRESSED = 4;
    /**
     * Width to height ratio that configurePreview accepts when no exact 480x320 size is offered.
     */
    private static final int[] ASPECT_RATIO = {3, 2};
    /**
     * Runs the two-second minimum-duration check on the thread that created the activity.
     */
    private Handler handler6;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaRecorder mediaRecorder;
    /**
     * Overwritten by configurePreview; 480x320 is also its fallback when no size matches.
     */
    private int previewWidth = 480;
    private int previewHeight = 320;
    /**
     * Size passed to the recorder profile; -1 means configurePreview found no matching size and
     * the profile's own frame size is kept.
     */
    private int recordWidth;
    private int recordHeight;
    private View touchView;
    private View recordLayout;
    private View coverView;
    private View continueView, giveUpView;
    private RoundProgressBar progressBar;
    private View progressRing;
    private View customProgressTag;
    private TextView countText;
    /**
     * 1 for the back camera and 3 for the front camera; it goes both to SyncFile.getRotationDegree
     * for the recorder and to sendVideo.
     */
    private int orientationHint = 1;
    private int cameraId = 0;
    private Camera camera;
    /**
     * True from the start of a recording until the two-second check runs, and set true again after
     * a hand-off so that a new press cannot start another recording.
     */
    private Boolean recording = false;
    private String outputPath;
    private int recordState = STATE_IDLE;
    /**
     * Ten-second countdown with a 100 ms tick, matching the recorder's maximum duration.
     */
    private RecordTimer timer = new RecordTimer(10000L, 100L);
    private OrientationListener mOrientationListener;

    private int cameraCount;
    /**
     * Compared against Camera.CameraInfo.facing: 0 is the back camera and 1 is the front camera.
     */
    private int cameraFacing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginNoticeProcessor.getInstance().registerActivity(ActRecordVideo.class.getName());
        setBodyLayout(R.layout.layout_record_video);
        initViews4();
        listenCallState();
        setPresenter(new SendVideoPresenter());

        // The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
        if (!FileUtils.isStorageAvailable(true)) {
            // 没有SD卡
            CustomDialog dialog = new CustomDialog.Builder(this)
                    .setTitleRes(R.string.alert_title)
                    .setMessageRes(R.string.no_sdcard_cannot_take_micro_video)
                    .setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void initViews4() {
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        progressRing = findViewById(R.id.id_round_progress_bar_tag);
        customProgressTag = findViewById(R.id.id_custom_progress_bar_tag);
        touchView = findViewById(R.id.id_touch);
        countText = (TextView) findViewById(R.id.id_count);
        surfaceView = (SurfaceView) findViewById(R.id.id_surface_video);
        recordLayout = findViewById(R.id.id_record_layout);
        coverView = findViewById(R.id.id_cover);
        giveUpView = coverView.findViewById(R.id.id_give_up);
        continueView = coverView.findViewById(R.id.id_continue);
        coverView.setOnClickListener(this);
        giveUpView.setOnClickListener(this);
        continueView.setOnClickListener(this);
        // The preview is 1.5 times the screen width tall, which matches the 3:2 size turned
        // upright. The controls start three quarters of a screen width down. For example, a 1080
        // px wide screen gives a 1620 px preview with the controls starting at 810 px.
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Math.round(BaseApplication.getInstance().getScreenWidth() * 1.5f));
        surfaceView.setLayoutParams(lps);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, Math.round(BaseApplication.getInstance().getScreenWidth() * 0.75f), 0, 0);
        recordLayout.setLayoutParams(layoutParams);
        touchView.setOnTouchListener(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        cameraCount = Camera.getNumberOfCameras();
        // The switch item is added only when the count is not exactly one, so a device with a
        // single camera gets no switch.
        if(cameraCount == 1){
            hideTitleMenu();
        }else{
            addPopupItem(R.id.id_switch_camera, "", R.drawable.ic_switch_camera, 0);
        }

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        cameraFacing = 0;
        orientationHint = 1;
        handler6 = new Handler();
    }

    public void listenCallState() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * An incoming or active call while the recorder runs stops it, frees the camera, and submits
     * whatever has been recorded so far; while the screen waits for a press it does nothing.
     */
    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Both ringing and off-hook end a recording. The progress is frozen at the
                    // time elapsed and the camera is released before the file is handed on.
                    if (STATE_IDLE != recordState) {
                        stopRecord(true);
                        timer.finishRecording(false);
                        recordState = STATE_IDLE;
                        getPresenter().sendVideo(outputPath, buildOutputPath(false), orientationHint);
                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only these transitions are acted on. Down when idle starts recording, and up while
        // recording ends it. Down and up during the minimum wait toggle between WAIT_RELEASE and
        // HOLD. Other combinations are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN && STATE_IDLE == recordState) {
            beginRecording();
        } else if (event.getAction() == MotionEvent.ACTION_UP && STATE_RECORDING == recordState) {
            endRecording();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && STATE_WAIT_RELEASE == recordState) {
            recordState = STATE_HOLD;
        } else if (event.getAction() == MotionEvent.ACTION_UP && STATE_HOLD == recordState) {
            recordState = STATE_WAIT_RELEASE;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            endRecording();
        }
        return true;
    }

    public void beginRecording() {
        // The recording flag stops a second start while a recording, its minimum wait, or a
        // hand-off is under way.
        synchronized (recording) {
            if (!recording) {
                openCameraForRecord();
                // The camera is still null when it could not be opened. In that case no timer runs
                // and the state stays idle.
                if (camera != null) {
                    timer.start();
                    recording = true;
                    // the shortest allowed recording is two seconds
                    handler6.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the flag first allows the HOLD branch to call
                            // beginRecording again. A recording still held at two seconds falls
                            // through every branch and simply keeps running.
                            recording = false;
                            if (STATE_WAIT_RELEASE == recordState) {
                                stopRecord(false);
                                recordState = STATE_IDLE;
                            } else if (STATE_HOLD == recordState) {
                                // The finger is down again, so the too-short clip is discarded:
                                // startMediaRecorder stops the old recorder and writes to a new
                                // orig_ path with the camera kept open.
                                beginRecording();
                            } else if (STATE_BACK_PRESSED == recordState) {
                                // The recorder is stopped off the main thread while the back
                                // action runs at once. The camera stays open here until onStop
                                // releases it.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                    stopRecord(false);
                                    }
                                }).start();
                                backIfCoverHidden();
                            }
                        }
                    }, 2000);
                    recordState = STATE_RECORDING;
                }
            }
        }

    }

    public void endRecording() {
        if (camera != null) {
            // Still inside the first two seconds. The recorder keeps running, but the progress is
            // reset to zero, and the delayed check later decides whether to discard the clip or
            // restart.
            if (recording) {
                timer.finishRecording(true);
                recordState = STATE_WAIT_RELEASE;
                com.teltano.loochadroid.util.ToastHelper.showToast(getPresenter().getContext(), (getPresenter().getContext().getString(R.string.micro_video_record_too_short)), 0, 1);
            } else {
                stopRecord(true);
                timer.finishRecording(false);
                recordState = STATE_IDLE;
                getPresenter().sendVideo(outputPath, buildOutputPath(false), orientationHint);
                // Blocks beginRecording while the video is handed on; the presenter finishes this
                // screen once its thumbnail is made.
                recording = true;
            }
        }
    }

    /**
     * Opens and configures the camera only if none is open, because the preview from
     * surfaceCreated/surfaceChanged is reused. A camera that still fails to open gets a toast and
     * no recorder.
     */
    private void openCameraForRecord() {
        Log.d("ActRecordVideo", "startRecord");
        if (camera == null) {
            openCamera(cameraId);
            if (camera == null) {
                com.teltano.loochadroid.util.ToastHelper.showToast(getPresenter().getContext(), (getPresenter().getContext().getString(R.string.no_camera_permission)), 0, 1);
                return;
            }
        }
        startMediaRecorder();
    }

    /**
     * Any open camera is released first. If Camera.open or configurePreview throws, the camera is
     * released again, so the field is null after any failure.
     */
    private void openCamera(int cameraId) {
        if (camera != null) {
            releaseCamera();
        }
        try {
            camera = Camera.open(cameraId);
            configurePreview();
        } catch (Exception e) {
            releaseCamera();
            e.printStackTrace();
        }
    }

    /**
     * The orientation listener is built around this camera in configurePreview, so it is dropped
     * together with the camera.
     */
    private void releaseCamera() {
        if (camera != null) {
            if (mOrientationListener != null) {
                mOrientationListener.release();
                mOrientationListener = null;
            }
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @SuppressLint("NewApi")
    private void configurePreview() throws IOException {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (Build.VERSION.SDK_INT >= 14) {
                parameters.setRecordingHint(true);
            }
            previewWidth = -1;
            previewHeight = -1;
            recordWidth = -1;
            recordHeight = -1;
            List<Camera.Size> supportedPreviewSizes = null;
            if (Build.VERSION.SDK_INT >= 11) {
                supportedPreviewSizes = parameters.getSupportedVideoSizes();
            }
            if (supportedPreviewSizes == null) {
                supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            }
            if (supportedPreviewSizes != null) {
                float aspectRatio = ASPECT_RATIO[0] * 1.0f / ASPECT_RATIO[1];
                for (Camera.Size s : supportedPreviewSizes) {
                    Log.d("ActRecordVideo", "width: " + s.width + " height: " + s.height);
                    if (s.width == 480 && s.height == 320) {
                        previewWidth = s.width;
                        previewHeight = s.height;
                        break;
                    }
                    if (aspectRatio == s.width * 1.0f / s.height) {
                        if (previewWidth < s.width && previewHeight < s.height) {
                            previewWidth = s.width;
                            previewHeight = s.height;
                        }
                    }
                }
            }
            // The record size keeps -1 when nothing matched, even though the preview falls back to
            // 480x320 below.
            recordWidth = previewWidth;
            recordHeight = previewHeight;
            if (previewWidth == -1 || previewHeight == -1) {
                previewWidth = 480;
                previewHeight = 320;
            }
            Log.d("ActRecordVideo", "final preivew width: " + previewWidth + " height: " + previewHeight);
            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setPreviewFrameRate(15);
            camera.setParameters(parameters);
            // Rotates the landscape sensor image by 90 degrees for the portrait-locked screen.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            mOrientationListener = new OrientationListener(this, camera);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                releaseCamera();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            try {
                configurePreview();
            } catch (Exception e) {
                releaseCamera();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMenuItemSelected2(int itemId) {
        switch (itemId) {
            case R.id.id_switch_camera:
                // Switching is allowed only when idle, so a running recorder never loses its
                // camera.
                if (STATE_IDLE == recordState) {
                    switchCamera();
                }
                break;
        }
    }

    private void switchCamera(){
        if (camera != null) {
            releaseCamera();
        }
        // After toggling, the first camera with that facing is used. If none has it, cameraId is
        // kept and the same camera is reopened.
        if(cameraFacing ==1){
            cameraFacing = 0;
            orientationHint = 1;
        }else if(cameraFacing==0){
            cameraFacing = 1;
            orientationHint = 3;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i=0; i<cameraCount; i++){
            Camera.getCameraInfo(i,cameraInfo);
            if(cameraInfo.facing ==cameraFacing){
                cameraId = i;
                break;
            }

        }
        openCamera(cameraId);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Any previous recorder is stopped first. The camera must be unlocked before
     * MediaRecorder.setCamera can use it, and stopMediaRecorder reconnects it afterwards.
     */
    private void startMediaRecorder() {
        if (mediaRecorder != null) {
            stopMediaRecorder();
        }
        if (camera != null) {
            Log.d("ActRecordVideo", "configAndStartMediaRecorder - unlock camera");
            camera.unlock();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        int videoQuality;
        // 480P is used when the profile exists for this camera, otherwise LOW. Only the container,
        // codecs, rates and frame size below are overridden.
        if (Build.VERSION.SDK_INT >= 11 && CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)
                ) {
            videoQuality = CamcorderProfile.QUALITY_480P;
        } else {
            videoQuality = CamcorderProfile.QUALITY_LOW;
        }
        AppLogger.debug("ActRecordVideo", "selected quality: ", videoQuality);
        final CamcorderProfile camcorderProfile = CamcorderProfile.get(cameraId, videoQuality);
        camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
        if (Build.VERSION.SDK_INT < 10) {
            camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AMR_NB;
        } else {
            camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        }
        if (Build.VERSION.SDK_INT >= 14) {
            // 128 << 7 is 16384 bits per second, recorded at 16 kHz.
            camcorderProfile.audioBitRate = 128 << 7;
            camcorderProfile.audioSampleRate = 16000;
        }
        AppLogger.debug("ActRecordVideo", "set media recorder width: ", recordWidth, " height: ", recordHeight);
        // The size chosen in configurePreview overrides the profile's frame size, except when no
        // size was chosen or on one device model, which keeps the profile size.
        if (recordWidth != -1 && recordHeight != -1 && !"H60-L02".equals(android.os.Build.MODEL)) {
            camcorderProfile.videoFrameWidth = recordWidth;
            camcorderProfile.videoFrameHeight = recordHeight;
        }
        // A fixed video bit rate is used whatever the quality level.
        camcorderProfile.videoBitRate = 614400;
        mediaRecorder.setProfile(camcorderProfile);
        mediaRecorder.setOrientationHint(SyncFile.getRotationDegree(orientationHint));
        // This matches RecordTimer's ten seconds. When the limit is reached, onInfo is called.
        mediaRecorder.setMaxDuration(Math.round(10000.0f));
        mediaRecorder.setOnInfoListener(this);
        outputPath = buildOutputPath(true);
        mediaRecorder.setOutputFile(outputPath);
        try {
            // A failure in prepare or start is only printed. The state machine still treats the
            // recording as running.
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * When stop throws, the same recorder gets one more stop and reset 50 ms later on the UI
     * thread and is released whatever happens. The field is cleared at once either way.
     */
    private void stopMediaRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
                final MediaRecorder recorder = mediaRecorder;
                recordLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recorder.stop();
                            recorder.reset();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            recorder.release();
                        }
                    }
                }, 50);
            } finally {
                mediaRecorder = null;
                try {
                    if (camera != null) {
                        Log.d("ActRecordVideo", "lock camera");
                        // This takes back the camera lock given up by unlock in
                        // startMediaRecorder, so the app can release or reuse the camera.
                        camera.reconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecord(true);
        }
    }

    // Synchronized: back during the minimum wait stops on its own thread while onStop releases.
    private synchronized void stopRecord(boolean realease) {
        Log.d("ActRecordVideo", "stopRecord");
        stopMediaRecorder();
        if (realease) {
            releaseCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the ring, bar and count back to zero each time the screen comes back.
        timer.reset();
    }

    @Override
    protected void onStop() {
        stopRecord(true);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stopRecord(true);
        super.onDestroy();
    }

    /**
     * Builds tmpDir + "orig_" (the raw recording) or "trans_" (the second path given to sendVideo)
     * + "mini_video_" + the current milliseconds + ".mp4". Two calls within the same millisecond
     * would give the same name.
     */
    private String buildOutputPath(boolean origin) {
        StringBuilder builder = new StringBuilder();
        builder.append(LoochaSettings.tmpDir + (origin ? "orig_" : "trans_")).
                append("mini_video_").append(System.currentTimeMillis()).append(".mp4");
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_give_up) {
            finish();
        } else if (v.getId() == R.id.id_continue) {
            setBadgeCount(View.GONE);
        }
    }

    @Override
    public void setBadgeCount(int count) {
        coverView.setVisibility(count);
    }

    @Override
    public void onBackPressed() {
        if (recordState == STATE_WAIT_RELEASE) {
            recordState = STATE_BACK_PRESSED;
        } else if (recordState == STATE_IDLE) {
            backIfCoverHidden();
        }
    }

    public void backIfCoverHidden() {
        // While the cover is on screen, back does nothing, so the cover's own buttons must be
        // used.
        if (coverView.isShown()) {
            //什么都不做
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Counts down the ten seconds and keeps the ring rotation, the bar width, the seconds count
     * and the RoundProgressBar in step with the time elapsed.
     */
    private class RecordTimer extends CountDownTimer {
        /**
         * True until the first tick of a recording starts the ten-second animations.
         * finishRecording and onFinish set it again so the next recording restarts them.
         */
        boolean ready;
        long elapsed;
        RotateAnimation ringAnimation;
        ScaleAnimation scaleAnimation;

        public RecordTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            ready = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long elapsed = 10000L - millisUntilFinished;
            this.elapsed = elapsed;
            if (ready) {
                startAnimations();
            }
            countText.setText(String.valueOf(Math.round(elapsed / 1000)));
            /*
            * 圆环进度
            * */
            progressBar.setProgress(elapsed * 1000.0f / 10000.0f);
        }

        /**
         * The ring turns 360 degrees in ten seconds about its horizontal centre and a point 74.5
         * dp below its top. The bar grows in width from 0 to full, anchored at its left edge.
         */
        public void startAnimations() {
            ringAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.ABSOLUTE, StringUtils.dipToPixelsFloat(ActRecordVideo.this, 74.5f));
            ringAnimation.setDuration(10000L);
            ringAnimation.setInterpolator(new LinearInterpolator());
            ringAnimation.setFillAfter(true);
            progressRing.clearAnimation();
            progressRing.startAnimation(ringAnimation);

            scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(10000L);
            scaleAnimation.setInterpolator(new LinearInterpolator());
            scaleAnimation.setFillAfter(true);
            customProgressTag.clearAnimation();
            customProgressTag.setVisibility(View.VISIBLE);
            customProgressTag.startAnimation(scaleAnimation);
            ready = false;
        }

        /**
         * A too-short clip resets the display to zero; otherwise the display stays at the last
         * elapsed value. Cancelling prevents onFinish from firing for this run.
         */
        public void finishRecording(boolean tooShort) {
            if (tooShort) {
                updateProgress(0);
            } else {
                updateProgress(elapsed);
            }
            ready = true;
            cancel();
        }

        @Override
        public void onFinish() {
            countText.setText(String.valueOf(10L));
            progressBar.setProgress(1000f);
            updateProgress(10000L);
            ready = true;
            if (STATE_RECORDING == recordState) {
                stopRecord(true);
                recordState = STATE_IDLE;
                getPresenter().sendVideo(outputPath, buildOutputPath(false), orientationHint);
            }
        }

        /**
         * Zero-length animations with fill-after hold the ring and bar at a fixed point. For
         * example, 5000 ms gives 180 degrees, a bar scale of 0.5, a count of "5" and a progress of
         * 500.
         */
        private void updateProgress(long elapsed) {
            /*圆环进度*/
            float degree = 360f * elapsed / 10000.0f;
            ringAnimation = new RotateAnimation(degree, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.ABSOLUTE, StringUtils.dipToPixelsFloat(ActRecordVideo.this, 74.5f));
            ringAnimation.setDuration(0);
            ringAnimation.setInterpolator(new LinearInterpolator());
            ringAnimation.setFillAfter(true);
            progressRing.clearAnimation();
            progressRing.startAnimation(ringAnimation);

            /*
            * 进度条进度
            * */
            float scale = 1.0f * elapsed / 10000.0f;
            scaleAnimation = new ScaleAnimation(scale, scale, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(0);
            scaleAnimation.setInterpolator(new LinearInterpolator());
            scaleAnimation.setFillAfter(true);
            customProgressTag.clearAnimation();
            customProgressTag.bringToFront();
            customProgressTag.startAnimation(scaleAnimation);
            countText.setText(String.valueOf(Math.round(elapsed / 1000)));
            progressBar.setProgress(1000.0f * elapsed / 10000.0f);
        }

        public void reset() {
            updateProgress(0);
        }
    }
}
