/*
 * Schedules download and looping playback of short videos for views that implement VideoCachable.
 * loadVideo puts requests on an intake queue, and a single PendWorkThread routes each one by the
 * network setting. A request goes to the local queue when its cached .mp4 already exists, and to
 * the network queue otherwise. Four LoadThreads download into the cache directory and requeue
 * finished files locally, and two PlayThreads hand local files to VideoDecoder and forward frames
 * to the views. Two LRU caches group concurrent requests for the same URL or file so each is
 * fetched or decoded once; workers exist only after resume and are torn down by stop.
 */
package com.teltano.microvideo;

import hash.util.HashUtils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.model.FlowControlEntity;
import com.teltano.loochadroid.receiver.CacheClearReceiver;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FlowControlCollector;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.QueryParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements Handler.Callback so that the load and play workers are created on the looper thread
 * that owns mMainThreadHandler, not on whichever thread calls resume.
 */
public class MicroVideoManager implements Handler.Callback {

    private static MicroVideoManager mManager;
    private static final String LOG_TAG = MicroVideoManager.class.getSimpleName();

    private static final int MESSAGE_REQUEST_LOADING = 1;

    /**
     * Cache directory for downloaded videos; isLocalFile names each file there after a hash of its
     * URL.
     */
    public static final String MICRO_VIDEO_PATH = LoochaSettings.videoDir + "/micro";

    /**
     * Values passed to VideoCachable.statusChanged: NEW at creation, WAIT or LOCAL after
     * isLocalFile, LOADING while a download runs, FAILED when a download or playback gives up.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_WAIT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_LOCAL = 3;
    public static final int STATUS_FAILED = -1;

    /**
     * Sizes of the worker pool per start, and download attempts per URL: with 2, a URL is fetched
     * at most twice before its cache entry is dropped.
     */
    private static final int MAX_LOAD_NUMBER = 4;
    private static final int MAX_PLAY_NUMBER = 2;
    private static final int MAX_ATTEMP_LOAD_TIMES = 2;

    private static final boolean DEBUG_FLAG = true;

    /**
     * Used only to give each new worker a distinct name; the counters keep rising across stop and
     * resume.
     */
    private static int LOAD_THREAD_FLAG = 0;
    private static int PLAY_THREAD_FLAG = 0;

    /**
     * Set once a thread-creation message is posted and cleared only by stop, so repeated resume
     * calls post at most one message per stop cycle.
     */
    private boolean mLoadingRequested;//是否线程池创建
    private boolean mPaused;//是否暂停
    /**
     * Created with the looper of the thread that first calls getInstance, so handleMessage runs on
     * that thread.
     */
    private final Handler mMainThreadHandler = new Handler(this);
    private PendWorkThread mPendWorkThread;
    /**
     * Holds the running LoadThreads and PlayThreads; an empty list is what allows handleMessage to
     * create a new set.
     */
    private List<WorkThread> mThreads = Collections.synchronizedList(new ArrayList<WorkThread>());
    /**
     * Network queue read by LoadThreads; the local queue below holds requests whose file exists
     * and is read by PlayThreads.
     */
    private VideoPriorityBlockingQueue mPriorityBlockingQueue = new VideoPriorityBlockingQueue();
    private VideoPriorityBlockingQueue mLocalPriorityBlockingQueue = new VideoPriorityBlockingQueue();
    /**
     * Unbounded intake queue filled by loadVideo and drained only by PendWorkThread.
     */
    private LinkedBlockingQueue<PendingVideo> mBlockingQueue = new LinkedBlockingQueue<PendingVideo>();

    /**
     * mLoadCache groups requests by remote URL during a download, mPlayCache groups them by local
     * file path during playback; each keeps at most 10 keys.
     */
    private Cache mLoadCache = new Cache(10);
    private Cache mPlayCache = new Cache(10);

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each build one
     * and start two routing threads.
     */
    public static synchronized MicroVideoManager getInstance() {
        if (mManager == null) {
            mManager = new MicroVideoManager();
        }
        return mManager;
    }

    private void log(Object... msg) {
        AppLogger.debug(LOG_TAG, msg);
    }

    /**
     * Building the instance ensures the cache directory exists and starts the routing thread,
     * whose loop never ends; load and play workers come later from resume.
     */
    private MicroVideoManager() {
        createDir(MICRO_VIDEO_PATH);
        mPendWorkThread = new PendWorkThread("PendWorkThread");
        mPendWorkThread.start();
    }

    /**
     * If a non-directory occupies the path, it is deleted and replaced by a directory.
     */
    private void createDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        } else if (!file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
    }

    /**
     * Pauses routing, then asks each worker to end: setStop ends its loop and interrupt wakes it
     * from a blocking take. Clearing mLoadingRequested lets the next resume build a fresh set of
     * workers. Evicting both caches makes an in-flight LoadThread find no entry and leave its
     * retry loop.
     */
    public void stop() {
        pause();
        mLoadingRequested = false;
        for (int index = 0; index < mThreads.size(); index++) {
            WorkThread wt = mThreads.get(index);
            if (!wt.isInterrupted()) {
                wt.setStop(true);
                wt.interrupt();
            }
        }
        mThreads.clear();
        mPriorityBlockingQueue.clear();
        mLocalPriorityBlockingQueue.clear();
        // An IllegalStateException from one eviction is only logged, so the other cache, the
        // decoder tasks and the cached files are still released.
        try {
            mPlayCache.evictAll();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            mLoadCache.evictAll();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        VideoDecoder.getInstance().stopAllTasks();
        log("stop micro video manager");
        CacheClearReceiver.releaseVideoFiles();
        System.gc();
    }

    /**
     * Drops only queued downloads; requests in the intake or local queue, or already downloading
     * or playing, are untouched.
     */
    public void clear() {
        mPriorityBlockingQueue.clear();
    }

    /**
     * Pausing holds the routing thread before its next take and makes rePlay ignore finished
     * videos; running downloads and playback continue.
     */
    public void pause() {
        log("pause micro video manager");
        mPaused = true;
        mPendWorkThread.onPause();
    }

    /**
     * requestLoading posts its message before mPaused is cleared; when resume runs on the
     * handler's own thread, the message is handled afterwards and sees mPaused as false.
     */
    public void resume() {
        log("resume micro video manager - mLoadingRequested: " + mLoadingRequested);
        requestLoading();
        mPaused = false;
        mPendWorkThread.onResume();
    }

    private void requestLoading() {
        if (!mLoadingRequested) {
            mLoadingRequested = true;
            mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        }
    }

    /**
     * Creates 4 LoadThreads then 2 PlayThreads, but only when not paused and no workers exist, so
     * a duplicate message cannot double the pool.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case MESSAGE_REQUEST_LOADING:
                if (!mPaused && mThreads.size() <= 0) {
                    for (int index = 0; index < MAX_LOAD_NUMBER; index++) {
                        WorkThread wt = new LoadThread("load_thread " + (++LOAD_THREAD_FLAG));
                        mThreads.add(wt);
                        wt.start();
                    }
                    for (int index = 0; index < MAX_PLAY_NUMBER; index++) {
                        WorkThread wt = new PlayThread("play_thread " + (++PLAY_THREAD_FLAG));
                        mThreads.add(wt);
                        wt.start();
                    }
                }
                result = true;
                break;
        }
        return result;
    }

    //加入等待队列
    public void loadVideo(VideoCachable videoCachable, String url, int priority) {
        // Because PendingVideo.equals compares views, these removals cancel any earlier queued
        // request from the same view, so a recycled view keeps only its latest URL; an empty URL
        // therefore just cancels.
        PendingVideo pv = new PendingVideo(videoCachable, url, priority);
        mPriorityBlockingQueue.clean(pv);
        mLocalPriorityBlockingQueue.clean(pv);
        mBlockingQueue.remove(pv);
        if (!TextUtils.isEmpty(pv.url)) {
            log("add queue : ", pv.url);
            mBlockingQueue.add(pv);
        }
    }

    /**
     * Download-only entry: an existing file is reported at once through downloadComplete;
     * otherwise the request bypasses the network-mode check in PendWorkThread and goes straight to
     * the network queue, replacing any earlier entry for the same object.
     */
    public void download(VideoDownload download) {
        String url = download.getUrl();
        PendingVideo pv = new PendingVideo(download, url, 1);
        if (pv.isLocalFile()) {
            download.downloadComplete(pv.localUrl);
        } else {
            mPriorityBlockingQueue.clean(pv);
            mPriorityBlockingQueue.add(pv);
        }
    }

    private void reLoad(PendingVideo pv) {
        mPriorityBlockingQueue.clean(pv);
        mLocalPriorityBlockingQueue.clean(pv);
        mBlockingQueue.remove(pv);
        if (!TextUtils.isEmpty(pv.url)) {
            mBlockingQueue.add(pv);
        }
    }

    /**
     * Requeues a video for playback only if the view still shows this URL and is visible; because
     * onFinish calls it, a visible video loops.
     */
    private void rePlay(PendingVideo pv) {
        if (pv == null || mPaused) {
            return;
        }
        VideoCachable videoCachable = pv.videoCachable.get();
        if (checkIsSameView(pv) && videoCachable.isVisible()) {
            log("add local queue : ", pv.url);
            mLocalPriorityBlockingQueue.clean(pv);
            mLocalPriorityBlockingQueue.add(pv);
        }
    }

    /**
     * LRU cache from a key to every request waiting on it. Its methods synchronize on the cache,
     * and the stored list is shared, so requests added while a download or playback runs are
     * served when it completes.
     */
    private static class Cache extends LruCache<String, List<PendingVideo>> {

        public Cache(int max) {
            super(max);
        }

        /**
         * Returns true only for the first request on a key, which the caller treats as the one
         * that does the work; later requests are appended and the caller returns. The finally
         * still adds pv if storing the new list throws.
         */
        public synchronized boolean put(String key, PendingVideo pv) {
            boolean isFirstRequest = false;
            List<PendingVideo> pendingVideos = get(key);
            if (pendingVideos == null) {
                isFirstRequest = true;
                try {
                    pendingVideos = new ArrayList<PendingVideo>();
                    put(key, pendingVideos);
                } finally {
                    pendingVideos.add(pv);
                }
            } else {
                pendingVideos.add(pv);
            }
            return isFirstRequest;
        }

        /**
         * Returns a copy so callers can call back into views without holding the cache lock while
         * other threads append; null when the key is absent or evicted.
         */
        public synchronized List<PendingVideo> getClone(String key) {
            List<PendingVideo> result = get(key);
            if (result != null) {
                result = new ArrayList<PendingVideo>(result);
            }
            return result;
        }

        /**
         * Reports progress to each request on the key whose view still shows that URL; runs under
         * the cache lock.
         */
        public synchronized void noticeProgress(String key, int progress) {
            List<PendingVideo> pendingVideos = get(key);
            for (PendingVideo pv : pendingVideos) {
                if (checkIsSameView(pv)) {
                    pv.videoCachable.get().onProgress(key, progress);
                }
            }
        }

    }

    /**
     * One request from a view for a URL. The view is held weakly, so once it is collected
     * checkIsSameView is false and the request is skipped.
     */
    private static class PendingVideo implements Comparable<PendingVideo> {
        public String url;
        public String localUrl;
        public WeakReference<VideoCachable> videoCachable;
        public int priority = 0;

        private int status = STATUS_NEW;

        public PendingVideo(VideoCachable videoCachable, String url, int priority) {
            this.videoCachable = new WeakReference<VideoCachable>(videoCachable);
            this.url = url;
            this.priority = priority;
            this.status = STATUS_NEW;
        }

        /**
         * Notifies the view only on a real change, so repeated LOADING calls during retries do not
         * repeat callbacks.
         */
        public void changeStatus(int newStatus) {
            if (this.status != newStatus) {
                status = newStatus;
                if (videoCachable.get() != null) {
                    videoCachable.get().statusChanged(status);
                }
            }
        }

        /**
         * Resolves the local path and reports whether the file exists, setting status to LOCAL or
         * WAIT as a side effect. A URL containing the local prefix is its own path; otherwise the
         * path is MICRO_VIDEO_PATH, a hex hash of the URL and .mp4, computed once and kept in
         * localUrl, which is also where LoadThread writes the download.
         */
        public boolean isLocalFile() {
            boolean result = false;
            try {
                if (url.contains(DownloadManager4.LOCAL_URL_PREFIX)) {
                    localUrl = url;
                } else if (TextUtils.isEmpty(localUrl)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(MICRO_VIDEO_PATH).append("/")
                            .append(HashUtils.encodeHex(url.getBytes(), 16)).append(".mp4");
                    localUrl = builder.toString();
                }
                result = (!TextUtils.isEmpty(localUrl)) && new File(localUrl).exists();
            } catch (IOException e) {
                e.printStackTrace();
            }
            changeStatus(result ? MicroVideoManager.STATUS_LOCAL : MicroVideoManager.STATUS_WAIT);
            return result;
        }

        /**
         * Negative when this request's priority is lower, e.g. 1 against 3 gives -2.
         */
        @Override
        public int compareTo(PendingVideo another) {
            return priority - another.priority;
        }

        /**
         * Two requests are equal when they refer to the same view object, whatever their URLs; the
         * queue removals rely on this to cancel a view's older request. Requests whose views were
         * both collected also compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof PendingVideo) {
                return ((PendingVideo) o).videoCachable.get() == this.videoCachable.get();
            }
            return false;
        }
    }

    /**
     * Base worker: lowers its thread priority, then calls runOnce until stopped. Any exception,
     * including InterruptedException from a blocking take, is logged and the loop re-checks stop,
     * which is how stop ends an interrupted worker.
     */
    private static abstract class WorkThread extends Thread {
        protected boolean stop = false;

        public WorkThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (!stop) {
                try {
                    runOnce();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void setStop(boolean stop) {
            this.stop = stop;
        }

        public abstract void runOnce() throws Exception;
    }

    private class LoadThread extends WorkThread {

        LoadThread(String name) {
            super(name);
        }

        @Override
        public void runOnce() throws Exception {
            PendingVideo pv = mPriorityBlockingQueue.take();
            String url = pv.url;
            // localUrl was filled by the isLocalFile call made before the request was queued.
            String localUrl = pv.localUrl;
            boolean isFirstRequest = mLoadCache.put(url, pv);
            if (!isFirstRequest) {
                return;
            }
            MicroVideoManager.this.log(this, " ", this.hashCode(), " start download : ", url);
            boolean isDownloadOk = false;
            int times = 0;
            while (!isDownloadOk && !stop) {
                List<PendingVideo> pendingVideos = mLoadCache.getClone(url);
                // A null list means the entry was evicted, by stop or by more than 10 URLs in
                // flight, so no request waits any more.
                if (pendingVideos == null) {
                    break;
                }
                boolean has_change_status = false;
                for (PendingVideo item : pendingVideos) {
                    if (checkIsSameView(item)) {
                        has_change_status = true;
                        item.changeStatus(STATUS_LOADING);
                    }
                }
                // Stops early when no waiting request still shows this URL, e.g. every view has
                // scrolled to another video.
                if (times >= MAX_ATTEMP_LOAD_TIMES || !has_change_status) {
                    break;
                }
                isDownloadOk = getHttpVideo(url, localUrl);
                if (isDownloadOk) {
                    // Removing the entry before the callbacks lets a new request for this URL
                    // start afresh and find the file local.
                    pendingVideos = mLoadCache.remove(url);
                    for (PendingVideo item : pendingVideos) {
                        // isLocalFile re-checks that the renamed file exists and sets LOCAL; only
                        // requests still showing this URL get downloadComplete and are queued for
                        // playback.
                        if (checkIsSameView(item) && item.isLocalFile()) {
                            item.videoCachable.get().downloadComplete(item.localUrl);
                            rePlay(item);
                        } else {
                            item.changeStatus(STATUS_FAILED);
                        }
                    }
                }
                times++;
            }
            // Dropping the entry after failure lets a later request for the URL start a new
            // download instead of joining a finished list.
            if (!isDownloadOk) {
                mLoadCache.remove(url);
            }
            MicroVideoManager.this.log(this, " ", this.hashCode(), " download finish : ", url);
        }
    }

    /**
     * Plays one file at a time: it hands the file to VideoDecoder with itself as callback and
     * blocks until onFinish or onError arrives for that same path.
     */
    private class PlayThread extends WorkThread implements IMicroVideoGetter {
        private String play_url = null;//播放的视频源

        PlayThread(String name) {
            super(name);
        }

        @Override
        public void runOnce() throws Exception {
            synchronized (this) {
                while (play_url != null) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (play_url == null) {
                //队列里边取出数据
                PendingVideo pv = mLocalPriorityBlockingQueue.take();
                //可见可播放状态
                if (checkIsSameView(pv) && pv.videoCachable.get().isVisible()) {
                    // A false result means the file is already playing for another request; this
                    // one only joins the list and receives frames through onGetFrame.
                    if (mPlayCache.put(pv.localUrl, pv)) {//put到cache,是否为该视频的首次请求
                        MicroVideoManager.this.log(this, " ", this.hashCode(), " start play : ", pv.url);
                        int width = pv.videoCachable.get().getDisplayWidth();
                        int height = pv.videoCachable.get().getDisplayHeight();
                        VideoDecoder.getInstance().decode(pv.localUrl, width, height, this);
                        // Set after decode starts, so the next runOnce blocks until this file
                        // ends.
                        play_url = pv.localUrl;
                        MicroVideoManager.this.log(this, " ", this.hashCode(), " waiting play finish : ", pv.url);
                    }
                }
            }
        }

        @Override
        public void onGetFrame(Bitmap bitmap, String key) {
            List<PendingVideo> videos = mPlayCache.getClone(key);
            boolean isStopVideo = true;
            if (videos != null) {
                for (PendingVideo item : videos) {
                    VideoCachable vc = item.videoCachable.get();
                    if (checkIsSameView(item)) {
                        if (vc.isVisible()) {
                            isStopVideo = false;
                            vc.setBitmap(bitmap, item.url);
                        }
                    }
                }
            }
            //没有可见的视图时停止该视频
            if (isStopVideo) {
                VideoDecoder.getInstance().stopDecode(key);
            }
        }

        @Override
        public void onFinish(String key) {
            List<PendingVideo> videos = mPlayCache.remove(key);
            if (videos != null) {
                for (PendingVideo item : videos) {
                    if (checkIsSameView(item)) {
                        item.videoCachable.get().onStop(item.url);
                        rePlay(item);
                    }
                }
            }
            MicroVideoManager.this.log(this, " ", this.hashCode(), " play finish : ", key);
            if ((play_url != null) && play_url.equals(key)) {
                play_url = null;
                synchronized (this) {
                    this.notify();
                }
            }
        }

        @Override
        public void onError(String key, int id) {
            List<PendingVideo> videos = mPlayCache.remove(key);
            if (videos != null) {
                for (PendingVideo item : videos) {
                    if (checkIsSameView(item)) {
                        item.videoCachable.get().onFail(item.url);
                        item.changeStatus(STATUS_FAILED);
                    }
                }
            }
            MicroVideoManager.this.log(this, " ", this.hashCode(), " play error : ", key);
            if ((play_url != null) && play_url.equals(key)) {
                play_url = null;
                synchronized (this) {
                    this.notify();
                }
            }
        }
    }

    /**
     * 下载视频
     * @param url 视频源
     * @param path 本地保存路径
     */
    private boolean getHttpVideo(String url, String path) {
        // Paths without "http:" or "https:" are made absolute against the file server and get the user query
        // parameters added. The URL is never empty here, since loadVideo only queues non-empty
        // URLs.
        String downUrl = url;
        //重新封装地址
        if (!url.toLowerCase().startsWith("http:") && !url.toLowerCase().startsWith("https:")) {
            StringBuilder builder = new StringBuilder();
            builder.append(LoochaSettings.getFileServerAddress());
            // For example "a.mp4" gets a slash inserted and "/a.mp4" does not; both are then
            // followed by the user query parameters.
            if (url.charAt(0) != '/') {
                builder.append("/");
            }
            builder.append(url);
            builder.append(QueryParams.getUserQueryParams());
            downUrl = builder.toString();
        }
        File file = new File(path);
        // The original url is passed as key because mLoadCache is keyed by it, not by downUrl, so
        // progress reaches the right entry.
        boolean success = downLoadCacheFile(downUrl, file, url);
        return success;
    }

    /**
     * 下载文件
     * @param url 下载地址
     * @param file 文件
     * @param key 视频源
     */
    private boolean downLoadCacheFile(String url, File file, String key) {
        // A malformed URL leaves urlPath null; the openConnection call then throws and the generic
        // catch returns false.
        URL urlPath = null;
        try {
            urlPath = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection httpUrlConnection = null;
        InputStream inputStream = null;
        try {
            httpUrlConnection = (HttpURLConnection) urlPath.openConnection();
            // Only the connect step has a 3-second limit; any status other than 200 returns false
            // without reading.
            httpUrlConnection.setConnectTimeout(3 * 1000);
            httpUrlConnection.setDoInput(true);
            if (httpUrlConnection != null
                    && httpUrlConnection.getResponseCode() == 200) {
                inputStream = httpUrlConnection.getInputStream();
                if (inputStream != null) {
                    // The announced size drives the percent progress and the completeness check in
                    // saveBitmapToLocalCache.
                    int length = httpUrlConnection.getContentLength();
                    return saveBitmapToLocalCache(inputStream, file, url, length, key);
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally closes the stream and disconnects on every path, including the early
            // returns.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (httpUrlConnection != null) {
                try {
                    httpUrlConnection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 保存视频到本地缓存并记录流量
     * @param inputStream 视频流
     * @param cacheFile 文件
     * @param downUrl 下载地址
     * @param length 文件大小
     * @param key 视频源
     */
    private boolean saveBitmapToLocalCache(InputStream inputStream, File cacheFile, String downUrl, int length, String key) throws IOException {
        if (inputStream == null) {
            return false;
        }
        // Data goes to a .tmp sibling and is renamed only when complete, so isLocalFile does not
        // find a partial file under the final name.
        File srcFile = new File(cacheFile.getPath() + ".tmp");
        BufferedOutputStream stream = null;
        int flowNum = 0;
        try {
            File parentFile = srcFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            srcFile.createNewFile();
            stream = new BufferedOutputStream(new FileOutputStream(srcFile), 8192);
            byte[] b = new byte[4 * 1024];
            int temp = 0;
            int read;
            int progress = 0;
            while ((read = inputStream.read(b)) != -1) {
                stream.write(b, 0, read);
                flowNum += read;
                //汇报进度
                progress = flowNum * 100 / length;
                // Progress is an integer percent sent only when it rises: with length 1,000,000
                // and full 4096-byte reads, the first read gives 409,600 / 1,000,000 = 0 and
                // nothing is sent, while the third gives 1,228,800 / 1,000,000 = 1.
                if (progress > temp) {
                    temp = progress;
                    //监听进度
                    mLoadCache.noticeProgress(key, temp);
                }
            }
            stream.flush();
            // Closing here and nulling stream keeps the finally from closing it a second time.
            stream.close();
            stream = null;
            // The file counts as complete when it holds at least the announced length and is not
            // empty.
            if (srcFile.exists() && srcFile.length() >= length && srcFile.length() > 0) {
                srcFile.renameTo(cacheFile);
            } else {
                return false;
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException while writing triggers CacheClearReceiver.releaseCacheFiles and the
            // method returns false.
            CacheClearReceiver.releaseCacheFiles();
        } finally {
            if (stream != null) {
                stream.close();
                stream = null;
            }
            // The bytes received are recorded for traffic accounting on every path, including
            // failures.
            FlowControlEntity entity = new FlowControlEntity(4, downUrl, 0L, flowNum, LoochaSettings.simAvailable);
            FlowControlCollector.getInstance().addEntity(entity);
        }
        return false;
    }


    /**
     * Routing thread that moves requests from the intake queue to the local or network queue.
     * Pause holds it only before its next take, so a take already blocked when pause is called
     * still routes one request.
     */
    class PendWorkThread extends Thread {
        private boolean pasuse = false;//是否暂停线程池

        public PendWorkThread(String name) {
            super(name);
        }

        /**
         * notify under the lock wakes the run loop if it waits in the pause check.
         */
        public void onResume() {
            pasuse = false;
            synchronized (this) {
                this.notify();
            }
        }

        public void onPause() {
            pasuse = true;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                //暂停
                synchronized (this) {
                    while (pasuse) {
                        try {
                            //暂停时加入等待
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    //从堵塞队列中取出视频
                    PendingVideo pv = mBlockingQueue.take();
                    // Requests are routed only when the mode is 2, or 1 while on Wi-Fi; in any
                    // other case the request is dropped, not kept for later.
                    int networkMode = LoochaSettings.getLocalApplicationMode();
                    if (networkMode == 2 ||
                            (networkMode == 1
                                    && NetworkUtils.isWifi(BaseApplication.getInstance().getApplicationContext()))) {
                        // isLocalFile also fills localUrl, which the LoadThread later downloads
                        // to.
                        if (pv.isLocalFile()) {//是否为本地文件
                            MicroVideoManager.this.log("add local queue : ", pv.url);
                            mLocalPriorityBlockingQueue.offer(pv);
                        } else {
                            //加入到优先的堵塞队列中
                            MicroVideoManager.this.log("add net queue : ", pv.url);
                            mPriorityBlockingQueue.offer(pv);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // On interrupt every pending request is discarded and the loop continues.
                    mBlockingQueue.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * FIFO queue that trims from the head: with 101 entries, offer removes the oldest and then
     * adds, leaving 101. add also reaches this offer through the queue's inherited add.
     */
    private static class VideoPriorityBlockingQueue extends LinkedBlockingQueue<PendingVideo> {

        private static final long serialVersionUID = 1L;

        /**
         * Removes the first element equal to pv, which is an earlier request from the same view.
         */
        public boolean clean(PendingVideo pv) {
            return remove(pv);
        }

        @Override
        public boolean offer(PendingVideo pv) {
            if (size() > 100) {
                poll();
            }
            return super.offer(pv);
        }
    }

    /**
     * True when the view is still alive and still shows this request's URL; the callbacks in this
     * class check it so a view now showing a different URL is skipped.
     */
    public static boolean checkIsSameView(PendingVideo pv) {
        return pv.videoCachable.get() != null
                && pv.url.equals(pv.videoCachable.get().getUrl());
    }

}
