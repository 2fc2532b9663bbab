/*
 * Keeps downloadable resources fetched and unzipped into the resource directory, with a
 * per-resource history stored in preferences and tied to the app version. startDownload fetches
 * the FILES list and queues a task. That task's completion listener deletes every local file the
 * list does not name, then resets the history to just FILES. Each request becomes a DownloadTask
 * registered under its file name in a shared map. The first task for a name to run does the
 * download and fans the result out, through a ListenerList, to every listener queued under that
 * name. Tasks run on LoochaExecutor, and a class-wide lock lets only one of them work at a time.
 */
package com.teltano.loochadroid.http.download.resource;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.http.download.DownloadListenerAdapter;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ResourceDownloader;
import com.teltano.loochadroid.utils.ResourceDownloader.ResourceType;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Fetch resources from the server
 */
public class DownloadManager {

    private static DownloadManager instance = null;
    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Completion listener for the FILES task queued by startDownload; it ignores its item and file
     * arguments and only prunes the resource directory.
     */
    private DownloadListener2 downloadListener = new DownloadListenerAdapter() {
        // Names from the list file, as paths relative to the resource directory. The collection
        // lives as long as the listener and is never cleared, so names read on earlier runs stay
        // protected too.
        Collection<String> fileList = new ArrayList<>();
        @Override
        public void onComplete(String item, File file) {
            cleanJob();
        }

        // Order matters: the list must be read before pruning, or every file would count as
        // unlisted. Clearing the history drops every other resource's entry, so their next
        // isDownloaded returns false and they are fetched again; FILES is then re-marked for the
        // current version.
        private void cleanJob() {
            AppLogger.debug(TAG, "cleanJob clean downloaded files");
            loadFileList();
            cleanDirectory("", new File(ResourceDirectory.getDirectory()));
            history.clearHistory();
            history.markDownloaded(ResourceDownloader.ResourceType.FILES.getFileName());
        }

        private void loadFileList() {
            // 获取解压后的文件列表文件
            try {
                String fileListName = ResourceDirectory.resolve(ResourceDownloader.ResourceType.FILES.getFileName());
                File file = new File(fileListName);
                // The list is read in one call into a buffer sized to the file, decoded with the
                // platform charset and split on newlines, one relative path per line.
                byte[] buf = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                in.read(buf);
                in.close();
                String content = new String(buf);
                String[] list = content.split("\n");
                for (String item : list) {
                    fileList.add(item);
                }
            } catch (Exception e) {
                // On failure fileList keeps only earlier names; on a first run that means
                // cleanDirectory deletes every file except those whose path ends in the list's own
                // name.
                AppLogger.debug(TAG, "getFileList ", e);
                e.printStackTrace();
            }
        }

        // Walks the tree recursively, building each path relative to the resource directory with
        // '/' so it can match list lines: file b.png inside folder a becomes "a/b.png". Only files
        // are deleted, never directories.
        private void cleanDirectory(String root, File dir) {
            for (File child : dir.listFiles()) {
                String subPath;
                if (root == null || root.trim().equals("")) {
                    subPath = child.getName();
                } else {
                    subPath = root + "/" + child.getName();
                }
                if (child.isDirectory()) {
                    cleanDirectory(subPath, child);
                } else if (subPath.endsWith(ResourceDownloader.ResourceType.FILES.getFileName())
                        || fileList.contains(subPath)) {
                    // keep the file list itself and the files it names
                } else {
                    AppLogger.debug(TAG, "delete ", subPath);
                    child.delete();

                }
            }
        }
    };

    /**
     * Loaded once when the singleton is built, and shared by isDownloaded, DownloadTask.doWork and
     * cleanJob.
     */
    private DownloadHistory history = DownloadHistory.load();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {

    }

    public void startDownload() {
        final ResourceDownloader.ResourceType type = ResourceDownloader.ResourceType.FILES;
        final String fileName = type.getFileName();

        // Short-circuit: when FILES is not recorded for this version the task is queued at once;
        // otherwise the list is first refreshed from getPath(fileName) into the resource
        // directory, and the task is queued only if that call returns true. Exceptions are printed
        // and nothing is queued.
        try {
            // download filelist first
            if (!isDownloaded(type) || HttpManager.getInstance().downloadToFile(getPath(fileName),
                    ResourceDirectory.resolve(fileName), false, null)) {

                // Priority -1 here, against 0 from download(); the task itself downloads FILES
                // again whatever the history says.
                submitDownload(type, downloadListener, -1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if certain type of resource exists locally
     */
    public boolean isDownloaded(ResourceType type) {
        // Persistent types always report false, so they are fetched on every request. Others count
        // as present only if the stored value equals the current version name: an entry saved
        // under "1.2" reads as missing after an update to "1.3".
        boolean downloaded = type.isPersistent() ? false
                : history.wasDownloaded(type.getFileName());
        return downloaded;
    }

    /**
     * Download and unzip the specified resource
     */
    public void download(ResourceType type, DownloadListener2 listener) {
        // Each call queues a new task; a task for a name that is already pending joins that name's
        // listener list and does not download a second time.
        submitDownload(type, listener, 0);
    }

    private void submitDownload(ResourceType type, DownloadListener2 listener, int priority) {
        DownloadTask task = new DownloadTask(type, listener, priority);
        LoochaExecutor.getInstance().submit(task);
    }

    private String rootDir;

    private String getRootDir() {
        // Resolved from AppConfig on first use and then cached; getPath appends the file name
        // directly, so any separator has to come from this value.
        if (rootDir == null) {
            rootDir = AppConfig.getNativeLibPath();
        }
        return rootDir;
    }

    public String getPath(String fileName) {
        return getRootDir() + fileName;
    }

    /**
     * Maps resource file names to the app version under which they were downloaded. After every
     * change it saves the whole map as JSON in a preference keyed by this class's canonical name.
     * Methods are synchronized because executor threads and the cleanup listener share one
     * instance.
     */
    public static final class DownloadHistory {
        private static final String historyTag = DownloadHistory.class.getCanonicalName();

        private Map<String, String> downloaded = new HashMap<>();
        /**
         * Holds the current app version name; load overwrites the deserialized value with the
         * current one so entries from an older version stop matching.
         */
        private String sessionDate = AppHelper.getAppVersionName();

        public synchronized boolean wasDownloaded(String key) {
            return sessionDate.equals(downloaded.get(key));
        }

        public synchronized void markDownloaded(String key) {
            downloaded.put(key, sessionDate);
            save();
        }

        public synchronized void clearHistory() {
            downloaded.clear();
            save();
        }

        public static DownloadHistory load() {
            String json = AppHelper.getStringPref(AppHelper.getAppContext(), historyTag);
            DownloadHistory history = null;
            if (json != null) {
                // A missing preference or a JSON error both end in a fresh, empty history.
                try {
                    history = JsonSerializer.fromJsonString(json, DownloadHistory.class);
                    String current = AppHelper.getAppVersionName();
                    AppLogger.debug(DownloadManager.TAG,
                            "Current ", current,
                            " Download history ", history.sessionDate);
                    history.sessionDate = current;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                history = null;
            }

            return (history == null) ? new DownloadHistory() : history;
        }

        private synchronized void save() {
            String json = JsonSerializer.toJsonSafe(this);
            AppHelper.setStringPref(AppHelper.getAppContext(), historyTag, json);
        }
    }

    /**
     * Download resource task
     */
    private static class DownloadTask extends LoochaExecutor.RoundRobinTask {

        private ResourceType type;
        private DownloadListener2 listener;
        /**
         * One ListenerList per resource file name while a download for it is pending or running,
         * guarded by its own monitor. The entry is removed before listeners are notified, so a
         * task created from inside a callback starts a fresh list.
         */
        private static final Map<String, ListenerList> runningTasks = new HashMap<>();

        public DownloadTask(ResourceType type, DownloadListener2 listener, int priority) {
            this.type = type;
            this.listener = listener;

            setPriority2(priority);
            // Registration happens at construction, before submission, so a second request for the
            // same name made before the first runs lands in the same list and is notified by it.
            synchronized (runningTasks) {
                ListenerList runningTask = runningTasks.get(type.getFileName());
                if (runningTask == null) {
                    runningTask = new ListenerList(type.getFileName());
                    runningTasks.put(type.getFileName(), runningTask);
                }
                runningTask.addTask(this);
            }
        }

        @Override
        public boolean doWork() {
            ListenerList listeners = null;
            try {
                // This lock is shared by every DownloadTask, so downloads of different resource
                // types also run one after another.
                synchronized (DownloadTask.class) {
                    synchronized (runningTasks) {
                        listeners = runningTasks.get(type.getFileName());
                    }
                    // Only a task still in the current list for its name does any work. A
                    // duplicate whose list was already served and removed sees null, or a newer
                    // list without itself, and finishes silently; the earlier run already notified
                    // its listener.
                    if (listeners != null && listeners.contains(DownloadTask.this)) {
                        // FILES skips the history check and is always downloaded again.
                        if (DownloadManager.getInstance().isDownloaded(type) && (ResourceType.FILES != type)) {
                            AppLogger.debug(TAG, type.getFileName(), " already downloaded");
                        } else {
                            AppLogger.debug(TAG, type.getFileName(), " download start");
                            // History is marked only when downloadToFile returns true; listeners
                            // get onComplete either way, with a null file.
                            if (downloadFile(listeners)) {
                                DownloadManager.getInstance().history.markDownloaded(type.getFileName());
                            }
                            AppLogger.debug(TAG, type.getFileName(), " download complete");
                        }
                        synchronized (runningTasks) {
                            runningTasks.remove(type.getFileName());
                        }
                        listeners.onComplete(type.getFileName(), null);
                    }
                }
            } catch (Exception e) {
                // Any exception also ends the task: the entry is removed so the next request
                // starts afresh, and every queued listener gets onError.
                AppLogger.error(TAG, type.getFileName(), " download failed ", e);
                e.printStackTrace();
                synchronized (runningTasks) {
                    runningTasks.remove(type.getFileName());
                }
                if (listeners != null) {
                    listeners.onError(type.getFileName(), e);
                }
            }

            // don't execute again
            return false;
        }

        /**
         * Downloads from the type's remote URL to its local path, with the list as progress
         * listener. It then unzips when the name's extension is zip in any case, even if the
         * download returned false. An unzip exception propagates to doWork's error path.
         */
        private boolean downloadFile(ListenerList listeners) throws Exception {
            // download file
            ResourceType resource = this.type;
            String localPath = resource.getLocalPath();
            String downloadUrl = resource.getRemoteUrl();
            boolean downloaded = HttpManager.getInstance()
                    .downloadToFile(downloadUrl, localPath, false, listeners);

            // unzip file when needed
            if (FileUtils.getExtension(resource.getFileName()).equalsIgnoreCase("zip")) {
                FileUtils.unzip(localPath);
            }
            return downloaded;
        }
    }

    /**
     * Fans every callback out to the listeners of all tasks joined under one file name, always
     * passing its own key rather than the incoming item. It is a raw LinkedList whose add,
     * contains and callbacks synchronize on the list itself. add accepts only DownloadTask and
     * throws ClassCastException for anything else.
     */
    private static class ListenerList extends LinkedList implements DownloadListener2 {

        private String key;

        public ListenerList(String key) {
            this.key = key;
        }

        @Override
        public boolean add(Object object) {
            return addTask((DownloadTask) object);
        }

        @Override
        public void onComplete(String item, File file) {
            synchronized (this) {
                for (Object obj : this) {
                    DownloadTask task = (DownloadTask) obj;
                    if (task.listener != null) {
                        task.listener.onComplete(key, file);
                    }
                }
            }
        }

        @Override
        public void onError(String item, Exception e) {
            synchronized (this) {
                for (Object obj : this) {
                    DownloadTask task = (DownloadTask) obj;
                    if (task.listener != null) {
                        task.listener.onError(key, e);
                    }
                }
            }
        }

        @Override
        public void onProgress(String item, int progress) {
            synchronized (this) {
                for (Object obj : this) {
                    DownloadTask task = (DownloadTask) obj;
                    if (task.listener != null) {
                        task.listener.onProgress(key, progress);
                    }
                }
            }
        }

        public boolean addTask(DownloadTask task) {
            synchronized (this) {
                return super.add(task);
            }
        }

        @Override
        public boolean contains(Object o) {
            synchronized (this) {
                return super.contains(o);
            }
        }
    }
}
