/*
 * Drives a VideoView for a player screen. onFirstStart reads the title and source from the
 * launching intent, either a serialized sync_file or the intent data, and setupVideo resolves it
 * to a playable URI. setupVideo also registers this presenter as the video's prepared, completion
 * and error listener and as listener for both seek bars. Once prepared, playback starts at
 * savedPosition and a one-thread scheduler posts progressRunnable to the handler every second to
 * update buffering, progress and elapsed time. pause, play and the progress-bar touches stop and
 * restart that refresh, onError tries other sources before giving up, and the volume code keeps
 * the music stream and volume bar in step on a 0–100 scale.
 */
package com.teltano.loochadroid.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.teltano.presenter.LoaderPresenter;
import com.teltano.loochadroid.LoochaNewGallery.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.mvp.presenter.VideoControlView;
import com.teltano.loochadroid.mvp.view.VideoPlayerView;
import com.teltano.loochadroid.http.download.DownloadManager;
import com.teltano.loochadroid.http.download.FileDownloader;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VideoPlayerPresenter extends LoaderPresenter<VideoPlayerView> implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener
        , VideoControlView<VideoPlayerView> {
    private static final String TAG = VideoPlayerPresenter.class.getSimpleName();
    /**
     * Scale shared by the progress and volume bars, so bar values run from 0 to 100.
     */
    private static int MAX_PROGRESS = 100;
    /**
     * Resolved playback URI, written only by resolveUri and reused by play() and the error
     * fallbacks.
     */
    private Uri videoUri;
    private FileDownloader downloader = null;
    private String title;
    private SyncFile syncFile;
    private FileMetaData fileMetaData;
    private AudioManager audioManager;
    /**
     * Bound to the thread that constructs the presenter. The scheduler thread posts
     * progressRunnable through it, so view calls run on that thread rather than the pool thread.
     */
    private Handler handler = new Handler();
    /**
     * Stays false until onPrepared and is reset by the error retries. While false, play() reloads
     * the URI instead of starting.
     */
    private boolean prepared = false;

    /**
     * Length in milliseconds, from the VideoView or overridden by metadata. While 0, no progress
     * percentage is computed.
     */
    private int duration;
    /**
     * Position in milliseconds used on the next start. Pause and seeks set it; completion and a
     * final error reset it to 0.
     */
    private int savedPosition = 0;
    /**
     * Position seen on the previous refresh tick, used to detect a stall.
     */
    private int lastPosition;

    private StringBuilder formatBuilder = new StringBuilder();
    private Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            this.title = intent.getStringExtra("title");
            // This local shadows the field. The field is set later, through setupVideo and
            // resolveUri.
            Uri videoUri = null;
            if (intent.hasExtra("sync_file")) {
                syncFile = (SyncFile) intent.getSerializableExtra("sync_file");
                if (this.syncFile != null) {
                    try {
                        // If parsing fails, fileMetaData stays null and the duration comes from
                        // the VideoView alone.
                        fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An empty title falls back to the file name. A local copy is preferred when
                    // it exists, otherwise the remote uri is used.
                    if (TextUtils.isEmpty(title)) {
                        title = syncFile.name;
                    }
                    if (!FileUtils.existsInStorage(syncFile.local_uri)) {
                        videoUri = Uri.parse(syncFile.uri);
                    } else {
                        videoUri = Uri.parse(syncFile.local_uri);
                    }
                }
            } else {
                // Without a sync_file, the intent data is the source.
                videoUri = intent.getData();
            }

            getView().setVideoPath(title);
            setupVideo(videoUri);
        }
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        // Writes title, sync file and the resolved video URI into the bundle. Null title and sync
        // file are left out.
        if (title != null)
            bundle.putString("title", title);
        if (syncFile != null) {
            bundle.putSerializable("sync_file", syncFile);
        }
        bundle.putParcelable("video_uri", videoUri);
    }

    /**
     * http and https paths, checked case-insensitively, pass through unchanged. Any other path
     * gets the file server address prepended, with a '/' added when the path lacks one, so
     * "v/a.mp4" becomes server + "/v/a.mp4".
     */
    private Uri toUri(String path) {
        if (!path.toLowerCase().startsWith("http://") && !path.toLowerCase().startsWith("https://")) {
            StringBuilder builder = new StringBuilder();
            builder.append(LoochaSettings.getFileServerAddress());
            if (path.charAt(0) != '/')
                builder.append('/');
            builder.append(path);
            path = builder.toString();
        }
        return Uri.parse(path);
    }

    private void setupVideo(Uri uri) {
        // The scheme check below reads the field, so the URI must be resolved first.
        resolveUri(uri);
        String scheme = this.videoUri.getScheme();
        // http and rtsp URIs start with the controls shown; every other scheme starts with them
        // hidden.
        if ("http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme)) {
            getView().setControlsVisible(true);
        } else {
            getView().setControlsVisible(false);
        }

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        VideoView videoView = getView().getVideoView();

        videoView.requestFocus();
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        // The URI is set after the listeners, so prepare and error callbacks reach this presenter.
        videoView.setVideoURI(this.videoUri);

        getView().getProgressBar().setOnSeekBarChangeListener(this);
        getView().getProgressBar().setMax(MAX_PROGRESS);
        getView().getVolumeBar().setOnSeekBarChangeListener(this);
        getView().getVolumeBar().setMax(MAX_PROGRESS);//same with progress bar
        // Both bars now use the 0–100 scale, so the volume bar can be set from the current stream
        // volume.
        syncVolumeBar();
    }

    private void resolveUri(Uri uri) {
        if (uri.toString().startsWith("content://") || uri.toString().startsWith("http://")) {
            this.videoUri = uri;
        } else {
            if (uri.toString().startsWith("file://")
                    || uri.toString().startsWith(Environment.getExternalStorageDirectory().toString())) {

                String path = uri.toString();
                if (uri.toString().startsWith(
                        Environment.getExternalStorageDirectory().toString())) {
                    path = "file://".toString() + path;
                }
                path = Uri.decode(path);
                this.videoUri = Uri.parse(path);
            } else {
                String url = uri.toString();
                File localFile = DownloadManager.getInstance().getFile(url);
                if (localFile != null) {
                    this.videoUri = Uri.fromFile(localFile);
                } else {
                    // The downloader is created lazily and kept. onError checks it to tell whether
                    // this path was taken.
                    if (downloader == null) {
                        downloader = new FileDownloader();
                    }
                    this.videoUri = downloader.toLocalUri(url);
                }
            }
        }
    }

    @Override
    public void onBack() {
        getContext().onBackPressed();
    }

    public void play() {
        AppLogger.debug(TAG, new Object[]{"play video"});
        VideoView videoView = getView().getVideoView();
        // Before preparation, setting the URI again triggers a fresh prepare, and onPrepared then
        // starts at savedPosition. Once prepared, this seeks and starts directly and resumes the
        // refresh.
        if (!prepared) {
            videoView.setVideoURI(this.videoUri);
        } else {
            videoView.seekTo(savedPosition);
            videoView.start();
            startProgressCheck();
        }
    }

    private ScheduledExecutorService executor;
    private ScheduledFuture progressTask;

    private void startProgressCheck() {
        AppLogger.debug(TAG, new Object[]{"startProgressCheckTask"});
        // One pool is created lazily and reused. Each call schedules a new task with no delay and
        // a 1000 ms period.
        if (executor == null)
            executor = Executors.newScheduledThreadPool(1);
        progressTask = executor.scheduleAtFixedRate(timerTask, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void stopProgressCheck() {
        AppLogger.debug(TAG, new Object[]{"stopProgressCheckTask"});
        if (progressTask != null) {
            // cancel(true) may interrupt a running tick. Clearing the field makes repeated stops
            // harmless.
            progressTask.cancel(true);
            progressTask = null;
        }
    }

    public void pause() {
        VideoView videoView = getView().getVideoView();
        // The position is captured before pausing so the next play() resumes from it.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        stopProgressCheck();
    }

    @Override
    public void togglePlayPause() {
        // The choice depends on isPlaying. Both the view state and the player are switched.
        if (getView().getVideoView().isPlaying()) {
            getView().pause();
            pause();
        } else {
            getView().play();
            play();
        }
    }

    /**
     * Stores the position as well as seeking, so a later play() also resumes there.
     */
    public void onResult(int position) {
        savedPosition = position;
        getView().getVideoView().seekTo(position);
    }

    public boolean onError(MediaPlayer player, int what, int extra) {
        AppLogger.debug(TAG, new Object[]{"video onError. what: " + what + " extra: " + extra});
        // First fallback: an extra of -1004 while a downloader was used for a sync file. The
        // downloader is dropped and playback retries from the remote sync-file uri, made absolute
        // by toUri.
        if (extra == -1004 && downloader != null && syncFile != null) {
            downloader = null;
            resolveUri(toUri(syncFile.uri));
            prepared = false;
            getView().setControlsVisible(true);
            play();
        } else if (this.videoUri.toString().endsWith(".high")) {
            resolveUri(toUri(this.videoUri.toString().replace(".high", "")));
            prepared = false;
            getView().setControlsVisible(true);
            play();
        } else {
            AppHelper.showToast(getContext().getString(R.string.video_err));
            getView().setControlsVisible(false);
            getView().pause();
            savedPosition = 0;
            stopProgressCheck();
        }
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls onCompletion.
        return true;
    }

    public void onCompletion(MediaPlayer player) {
        AppLogger.debug(TAG, new Object[]{"video onCompletion."});
        getView().setControlsVisible(false);
        getView().pause();
        stopProgressCheck();
        // Resetting to 0 makes the next play start from the beginning. setVolume receives the
        // progress bar maximum, 100.
        savedPosition = 0;
        getView().setVolume(getView().getProgressBar().getMax());
    }

    public void onPrepared(MediaPlayer player) {
        AppLogger.debug(TAG, new Object[]{"video prepared."});
        prepared = true;
        VideoPlayerView videoPlayerView = getView();
        videoPlayerView.setControlsVisible(false);
        //show play button
        videoPlayerView.play();
        // Starts from savedPosition: 0 on the first load, or the stored position when an error
        // retry reloads the URI.
        videoPlayerView.getVideoView().seekTo(savedPosition);
        videoPlayerView.getVideoView().start();
        duration = videoPlayerView.getVideoView().getDuration();

        // A positive metadata duration takes precedence over the value the player reports.
        if (fileMetaData != null && fileMetaData.duration > 0)
            duration = fileMetaData.duration;
        videoPlayerView.setTitle(DateUtils2.formatElapsedClock(duration));

        startProgressCheck();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the task is cancelled. The executor is kept for reuse and shut down in onDestroy.
        stopProgressCheck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            executor.shutdown();
        }
        executor = null;

    }

    /**
     * Runs on the handler thread once per tick.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            final VideoPlayerView videoPlayer = getView();
            final VideoView videoView = videoPlayer.getVideoView();
            videoPlayer.setSeekPosition(videoView.getBufferPercentage());
            if (videoView.isPlaying()) {
                int position = videoView.getCurrentPosition();
                // If the position has not moved since the previous tick while isPlaying still
                // holds, the controls are shown, which marks buffering. Any change hides them and
                // records the new position.
                if (lastPosition == position && position != 0) {
                    AppLogger.debug(TAG, new Object[]{"video buffering.."});
                    videoPlayer.setControlsVisible(true);
                } else {
                    videoPlayer.setControlsVisible(false);
                    lastPosition = position;
                }
                if (duration != 0) {
                    // Percentage of playback, for example 30000 ms of 120000 ms gives 25.
                    int percent = MAX_PROGRESS * position / duration;
                    AppLogger.debug(TAG, new Object[]{"position: " + position + " duration: " + duration + " progress: %" + percent});
                    videoPlayer.setVolume(percent);
                }
                videoPlayer.setCoverUrl(DateUtils2.formatElapsedClock(position));
            }
        }
    };

    private Runnable timerTask = new Runnable() {
        // Counts ticks for the log only.
        int runCount = 0;

        @Override
        public void run() {
            AppLogger.debug(TAG, new Object[]{"run timer task: " + (runCount++)});
            // The pool thread only posts, so no view access happens off the handler thread.
            handler.post(progressRunnable);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        AppLogger.debug(TAG, new Object[]{"onProgressChanged " + progress + " fromuser: " + fromUser + " seekbar : " + seekBar});
        // The progress bar reacts only to user drags. The target is duration × progress / max, so
        // 25 of 100 on a 120000 ms video seeks to 30000 ms.
        if (seekBar == getView().getProgressBar() && fromUser) {
            // At the maximum, the elapsed label is set to the full duration.
            if(progress == MAX_PROGRESS){//avoid exception datas
                getView().setCoverUrl(DateUtils2.formatElapsedClock(duration));
            }
            onResult(duration * progress / seekBar.getMax());
        } else if (seekBar == getView().getVolumeBar()) {
            if (fromUser) {
                // A user drag becomes a stream step by integer division. For example, 50 of 100
                // with a stream maximum of 15 gives step 7.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress() * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / seekBar.getMax(), 0);
            }
            // The size level updates on every volume-bar change, including ones made in code: 0
            // mute, 1–30 small, 31–70 medium, above 70 large.
            if (progress <= 0) {
                getView().setPlayerSize(VideoPlayerView.PlayerSize.MUTE);
            } else if (progress > 0 && progress <= 30) {
                getView().setPlayerSize(VideoPlayerView.PlayerSize.SMALL);
            } else if (progress > 30 && progress <= 70) {
                getView().setPlayerSize(VideoPlayerView.PlayerSize.MEDIUM);
            } else {
                getView().setPlayerSize(VideoPlayerView.PlayerSize.LARGE);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        AppLogger.debug(TAG, new Object[]{"onStartTrackingTouch - " + seekBar});
        getView().hideControls();
        // Dragging the progress bar pauses playback, which also stops the refresh during the drag.
        if (seekBar == getView().getProgressBar()) {
            pause();//暂停播放
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        AppLogger.debug(TAG, new Object[]{"onStopTrackingTouch - " + seekBar});
        getView().showControls();
        // On release, playback resumes from the position onResult stored during the drag.
        if (seekBar == getView().getProgressBar()) {
            play();
            getView().play();
        }
    }

    private void syncVolumeBar() {
        SeekBar seekBar = getView().getVolumeBar();
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Maps the stream volume onto the bar, for example step 7 of 15 gives 7 × 100 / 15 = 46.
        // Setting progress calls onProgressChanged with fromUser false, so only the size level is
        // updated.
        seekBar.setProgress(current * seekBar.getMax() / max);
    }

    @Override
    public void adjustVolume(VolumeLevel volumeLevel) {
        SeekBar seekBar = getView().getVolumeBar();
        int percent = 0;
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int smax = seekBar.getMax();
        // Moves one stream step, clamped to the range 0 to max. At 15 of 15, UP stays at 15, which
        // is 100 on the bar.
        if (VolumeLevel.UP == volumeLevel) {
            current++;
            if (current > max) {
                current = max;
            }
        } else if (VolumeLevel.DOWN == volumeLevel) {
            current--;
            if (current < 0) {
                current = 0;
            }
        }
        percent = smax * current / max;
        AppLogger.debug(TAG, new Object[]{"volumn percent: " + percent});
        seekBar.setProgress(percent);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
        // Re-reads the stream so the bar matches the volume the system actually applied.
        syncVolumeBar();
    }
}
