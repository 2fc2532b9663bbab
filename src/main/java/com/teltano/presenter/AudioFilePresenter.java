/*
 * Presents one audio file in a player view and keeps the view in step with the shared
 * MusicService. setAudioFile stores a copy of the file whose file_id is this presenter's uuid,
 * then shows play or pause, the name and the duration from the service's current state.
 * togglePlayback and seekTo drive the service, and onStateChanged reflects its later changes for
 * the matching file. While the file plays, a one-thread scheduler runs PlayTimeTask every second,
 * which posts updateProgressTask to the handler. The listener is added in onStart and removed in
 * onStop, which also stops the timer; onDestroy shuts the scheduler down.
 */
package com.teltano.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.mvp.presenter.AudioPresenter;
import com.teltano.mvp.view.AudioPlayerView2;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AudioFilePresenter extends BasePresenter<Context, AudioPlayerView2> implements AudioPresenter<Context, AudioPlayerView2>
        , MusicService.MusicStateChangeListener {
    private static final String TAG = AudioFilePresenter.class.getSimpleName();
    private SyncFile audioFile;
    private String uuid;
    /**
     * Cleared by togglePlayback and set back by a task posted 100 ms later, so taps inside that
     * window are dropped.
     */
    private boolean canTogglePlay = true;
    private ScheduledExecutorService scheduler;
    /**
     * Non-null only while a progress tick is scheduled; start and stop both test it, so repeated
     * calls never stack timers.
     */
    private ScheduledFuture timerFuture;

    /**
     * Runs on the handler's thread and pushes the service's progress percent and its position text
     * (passed to setAudioPath) to the view.
     */
    private Runnable updateProgressTask = new Runnable() {

        @Override
        public void run() {

            getView().setCurrentAudioPlayProgress(musicService.getProgressPercent());
            getView().setAudioPath(musicService.getPositionText());

        }
    };
    private Handler handler;
    private MusicService musicService;

    public AudioFilePresenter() {
        // Handler() binds to the looper of the constructing thread, so the progress updates and
        // the delayed toggle tasks run there.
        handler = new Handler();
        musicService = MusicService.getInstance();
        playTimeTask = new PlayTimeTask();
        // Default identity until setUuid replaces it; it must be set before setAudioFile, which
        // copies it into the file.
        uuid = UUID.randomUUID().toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        musicService.addStateListener(this);
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void setAudioFile(SyncFile audio) {
        // A null file only blanks the name and sets duration 0; the play state and the timer are
        // left as they were.
        if (audio == null) {
            this.audioFile = null;
            getView().setAudioName("");
            getView().setDuration(0);
        } else {
            AppLogger.debug(TAG, "setAudioFile uuid: ", uuid, " name: ", audio.name);
            // The uuid is written into the object returned by copy(), not into the caller's file.
            this.audioFile = audio.copy();
            this.audioFile.file_id = uuid;
            // PLAY and PREPARE both count as playing here; any other state, or another file being
            // current, shows pause and stops the timer.
            if(musicService.isCurrentFile(audioFile) && (musicService.getState() == MusicService.State.PLAY || musicService.getState() == MusicService.State.PREPARE)){
                getView().play();
                startProgressTimer();
            }else{
                getView().pause();
                stopProgressTimer();
            }

            getView().setAudioName(audioFile.name);
            // The duration comes from the file's meta_data JSON; when parsing yields null, the
            // view keeps its previous duration.
            AudioFileMetadata metaData = JsonSerializer.fromJsonSafe(this.audioFile.meta_data, AudioFileMetadata.class);
            if (metaData != null) {
                int duration = metaData.duration;
                getView().setDuration(duration);
            }
        }
    }

    @Override
    public void togglePlayback() {
        //限制快速点击，控制节奏
        if (canTogglePlay) {
            canTogglePlay = false;
            // When the service is not stopped and this file is still loaded, it only toggles;
            // otherwise it stops the service and starts this file 50 ms later.
            if (musicService.getState() != MusicService.State.STOP && musicService.isCurrentFile(audioFile)) {
                musicService.togglePlayPause();
            } else {
                musicService.stop();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Looping is on unless the file type equals "4"; a null file counts as
                        // loopable.
                        boolean canLoop = audioFile == null || !TextUtils.equals(audioFile.type, String.valueOf(4));
                        musicService.playFileWithLoop(audioFile, canLoop);
                    }
                }, 50);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canTogglePlay = true;
                }
            }, 100);
        }
    }

    @Override
    public void seekTo(int progress) {
        musicService.seekToPercent(progress);
    }

    @Override
    public void onStop() {
        AppLogger.debug(TAG, "onStop");
        // Only a file of type "6" that is currently loaded is stopped when the view stops; other
        // files keep playing.
        if (audioFile != null && String.valueOf(6).equals(audioFile.type)
                && musicService.isCurrentFile(audioFile)) {
            AppLogger.debug(TAG, "stop music");
            musicService.stop();
        }
        stopProgressTimer();
        musicService.removeStateListener(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
        // Nulling the field means a later startProgressTimer builds a fresh scheduler.
        scheduler = null;
        super.onDestroy();
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, SyncFileCache syncFileCache) {
        // Events for other files are ignored; PREPARE shows the view's stop state but still runs
        // the timer.
        if (syncFileCache != null && syncFileCache.syncFile.equals(audioFile)) {
            if (state == MusicService.State.PLAY) {
                getView().play();
                startProgressTimer();
            } else if (state == MusicService.State.PREPARE) {
                getView().stop();
                startProgressTimer();
            } else if (state == MusicService.State.PAUSE || state == MusicService.State.STOP) {
                getView().pause();
                stopProgressTimer();
            }
        }
    }

    private class PlayTimeTask implements Runnable {

        @Override
        public void run() {
            AppLogger.debug(TAG, "PlayTimeTimerTask - update UI");
            // The tick runs on the scheduler thread and only posts, so every view call happens on
            // the handler thread.
            handler.post(updateProgressTask);
        }
    }

    private PlayTimeTask playTimeTask;

    /**
     * Synchronized with stopProgressTimer because both read and write timerFuture; the first tick
     * runs at once (delay 0), then every 1000 ms.
     */
    private synchronized void startProgressTimer() {
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        if (timerFuture == null) {
            timerFuture = scheduler.scheduleAtFixedRate(playTimeTask, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void stopProgressTimer() {
        if (timerFuture != null) {
            // cancel(true) may interrupt a running tick; clearing the field lets the next start
            // schedule again.
            timerFuture.cancel(true);
            timerFuture = null;
        }
    }
}
