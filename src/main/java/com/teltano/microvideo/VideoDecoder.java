/*
 * Runs one DecodeTask thread per video path, kept in the tasks map so that a later decode or stop
 * can find it. Each thread samples its video every 100 ms with MediaMetadataRetriever and pushes
 * frames to its getter. Pause state lives on the VideoDecoder monitor: threads wait there between
 * frames, and resume and stop both notify it.
 */
package com.teltano.microvideo;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes local micro videos into frames, one thread a video: each frame, scaled to the asked
 * size, goes to the getter about every FRAME_INTERVAL_MS, then onFinish; a failure gives onError.
 * Pausing holds every decode until resumed; stopping ends it early, still with onFinish.
 */
public class VideoDecoder {
    private static final long FRAME_INTERVAL_MS = 100;
    private static VideoDecoder instance;

    /**
     * Guarded by its own lock; holds at most one live task per path.
     */
    private final Map<String, DecodeTask> tasks = new HashMap<String, DecodeTask>();
    private boolean paused = false;

    public static synchronized VideoDecoder getInstance() {
        if (instance == null) {
            instance = new VideoDecoder();
        }
        return instance;
    }

    public void decode(String path, int width, int height, IMicroVideoGetter getter) {
        DecodeTask task = new DecodeTask(path, width, height, getter);
        synchronized (tasks) {
            // A new decode of the same path stops the old task, but the old thread still ends with
            // onFinish to its own getter.
            DecodeTask old = tasks.put(path, task);
            if (old != null) {
                old.stopped = true;
            }
        }
        task.start();
    }

    public void stopDecode(String path) {
        synchronized (tasks) {
            DecodeTask task = tasks.remove(path);
            if (task != null) {
                task.stopped = true;
            }
        }
        // Wakes paused threads so that a stopped task leaves its wait and exits.
        resumeWaiting();
    }

    public void stopAllTasks() {
        synchronized (tasks) {
            for (DecodeTask task : tasks.values()) {
                task.stopped = true;
            }
            tasks.clear();
        }
        resumeWaiting();
    }

    public void pauseAllTasks() {
        synchronized (this) {
            paused = true;
        }
    }

    public void resumeAllTasks() {
        synchronized (this) {
            paused = false;
        }
        resumeWaiting();
    }

    private synchronized void resumeWaiting() {
        notifyAll();
    }

    private synchronized void waitWhilePaused(DecodeTask task) throws InterruptedException {
        // Stop sets the volatile flag before notifying under this same monitor, so a waiting task
        // cannot miss the wake.
        while (paused && !task.stopped) {
            wait();
        }
    }

    private void finished(DecodeTask task) {
        synchronized (tasks) {
            // Removes only its own entry, so a task replaced by a newer decode leaves the newer
            // one in place.
            if (tasks.get(task.path) == task) {
                tasks.remove(task.path);
            }
        }
    }

    private class DecodeTask extends Thread {
        private final String path;
        private final int width;
        private final int height;
        private final IMicroVideoGetter getter;
        private volatile boolean stopped = false;

        DecodeTask(String path, int width, int height, IMicroVideoGetter getter) {
            super("VideoDecoder");
            this.path = path;
            this.width = width;
            this.height = height;
            this.getter = getter;
        }

        @Override
        public void run() {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long durationMs = duration == null ? 0 : Long.parseLong(duration);
                // Frames are taken at 0, 100, 200 ms and so on, up to and including the duration:
                // 250 ms gives 3 frames, 300 ms gives 4, and a missing duration gives one frame at
                // 0.
                for (long t = 0; t <= durationMs && !stopped; t += FRAME_INTERVAL_MS) {
                    waitWhilePaused(this);
                    if (stopped) {
                        break;
                    }
                    // getFrameAtTime takes microseconds, hence t * 1000; a zero or negative size
                    // below keeps the video's own size.
                    Bitmap frame = retriever.getFrameAtTime(t * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                    if (frame != null && width > 0 && height > 0) {
                        frame = Bitmap.createScaledBitmap(frame, width, height, true);
                    }
                    if (frame != null) {
                        getter.onGetFrame(frame, path);
                    }
                    Thread.sleep(FRAME_INTERVAL_MS);
                }
                finished(this);
                getter.onFinish(path);
            } catch (Exception e) {
                finished(this);
                getter.onError(path, -1);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
