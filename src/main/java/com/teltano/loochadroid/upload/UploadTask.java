/*
 * Runs one stored Upload job as a state machine: execute dispatches on cmd to a step that uploads,
 * syncs, caches or deletes, then reads state to finish the job, advance it or loop again. Content
 * objects go to handlers that UploadManager looks up by class, and the optional listener hears
 * progress and result codes. Commands that expand a folder rewrite the job and save it for a later
 * run. A connection failure rolls state back and raises retryCount, while any other failure stores
 * the error text on the job before being rethrown.
 */
package com.teltano.loochadroid.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.IoException;
import com.teltano.loochadroid.error.NetworkException;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.error.ServerStatusException;
import com.teltano.loochadroid.model.Upload;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.FileProcessor;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs one queued Upload job through its command, moving state until the job is finished and
 * removed from the queue or an exception leaves it stored for retry.
 */
public class UploadTask {

    private static final String TAG = UploadTask.class.getSimpleName();

    /**
     * The job being run; execute changes its cmd, state, content and retryCount in place.
     */
    private Upload upload;
    /**
     * May be null, in which case notifyProgress and notifyResult do nothing.
     */
    private UploadListener listener;

    public UploadTask(Upload upload) {
        this(upload, null);
    }

    public UploadTask(Upload upload, UploadListener listener) {
        this.upload = upload;
        this.listener = listener;
    }

    /**
     * Reads 3 once execute has finished the job.
     */
    public int getState() {
        return upload.state;
    }

    /**
     * Loops until the job reaches a finished state; commands 4, 5 and 6 return at once because
     * they rewrite or save the job themselves instead of finishing it here.
     */
    public void execute() throws Exception {
        try {
            // The label lets the inner switches leave the loop from a finished state.
            bubble:
            while (true) {
                // A cmd outside 0 to 7 runs no step; the state switches below still apply.
                switch (upload.cmd) {
                    // A cmd 0 job at state 2 takes two passes: the first prepares the message,
                    // after which state 2 becomes 1 and is saved, and the second sends it, after
                    // which state 1 finishes the job.
                    case 0:
                        processUpload(upload);
                        break;
                    case 1:
                        uploadGrouped(upload);
                        break;
                    case 2:
                        uploadFile(upload);
                        break;
                    case 3:
                        cacheFiles(upload);
                        break;
                    case 4:
                        queueDelete(upload);
                        return;
                    case 5:
                        queueCopy(upload);
                        return;
                    case 6:
                        deleteLocal(upload);
                        return;
                    case 7:
                        deleteFileAndSync(upload);
                        break;
                }

                // Grouped jobs move from state 1 to 2 and finish at 2 or 3
                if (upload.cmd == 1) {
                    // A grouped job entering at state 1 first syncs, moves to state 2 and loops,
                    // then saves or completes on the second pass and finishes; one entering at
                    // state 2 or 3 finishes after a single pass.
                    switch (upload.state) {
                        case 1:
                            upload.state = 2;
                            break;
                        case 2:
                        case 3:
                            // Setting cmd to -1 and state to 3 marks the in-memory job finished,
                            // and getState then reports 3.
                            upload.cmd = -1;
                            upload.state = 3;
                            UploadManager.deleteJob(upload.id);
                            break bubble;
                    }

                    // Skips the generic state handling below, which would otherwise turn state 2
                    // back into 1 and loop forever.
                    continue bubble;
                }

                // Other jobs finish at state 1 or 3; state 2 goes back to 1
                switch (upload.state) {
                    // Steps that leave state 1, such as cmds 2, 3 and 7, finish the job after one
                    // pass.
                    case 1:
                    case 3:
                        upload.cmd = -1;
                        upload.state = 3;

                        // Remove the finished job from the work queue
                        UploadManager.deleteJob(upload.id);
                        break bubble;
                    case 2:
                        upload.state = 1;
                        // The rolled-back state is saved before the next pass, so a job
                        // interrupted there resumes at state 1.
                        UploadManager.updateJob(upload);
                        break;
                }
            }
        } catch (ConnectException e) {
            // Reset the state when the connection fails
            if (upload.state == 2) {
                // A failure during a state 2 pass rolls back to 1 and saves the job, so the next
                // run starts from the state 1 step.
                upload.state = 1;
                UploadManager.updateJob(upload);
            }

            // The count is raised only in memory after the last update, so it reaches storage only
            // on a later save.
            ++upload.retryCount;

            // The ConnectException is rethrown without reaching the catch below, so no error text
            // is stored for it.
            throw e;
        } catch (Exception e) {
            // Store a string version of the error
            upload.setError(e.toString());
            // The error is saved with the job's current state, so a retry resumes at the step that
            // failed.
            UploadManager.updateJob(upload);

            AppLogger.warn(TAG, "Exception: ", e);

            e.printStackTrace();

            throw e;
        }
    }

    /**
     * @return False if the upload failed and no retry is needed
     */
    private boolean processUpload(Upload upload) throws Exception {
        // State 2 only prepares the message from the upload form of the contents and reports its
        // id as progress; a non Integer id is reported as 0.
        if (upload.state == 2) {
            if (upload.msg != null) {
                // With isUpload true, each content goes through its handler's toContent rather
                // than convert, and null is passed when nothing converts.
                List<MContent> contents = toContents(upload.content, true);
                // The handler is chosen by the message's runtime class; the id its create returns
                // is kept on the job and handed to send on the later pass.
                Object msgId = UploadManager.getMsgHandler(upload.msg.getClass()).create(upload.msg, contents);

                upload.msgId = msgId;
                notifyProgress((msgId != null && msgId instanceof Integer ? (Integer) msgId : 0));
            }

        } else {
            try {
                try {
                    // A failed content preparation reports result 0 but still goes on to process
                    // the message.
                    prepareContents(upload.content, upload.isVisitorAnonymousUser);
                } catch (IoException e) {
                    notifyResult(0);
                }

                if (upload.msg != null) {
                    List<MContent> contents = toContents(upload.content, false);
                    // The result code from send goes to the listener unchanged.
                    int result = UploadManager.getMsgHandler(upload.msg.getClass()).send(upload.msg, contents, upload.msgId);

                    AppLogger.debug(TAG, "result is: ", result);

                    notifyResult(result);
                } else {
                    // A job without a message reports -1.
                    notifyResult(-1);
                }
            } catch (NetworkException e) {
                // A NetworkException reports -2 and is not rethrown, so execute continues with its
                // state handling just as after a success.
                notifyResult(-2);
            } catch (Exception e) {
                e.printStackTrace();

                // Server status codes are passed to the listener as the result; retryable server
                // responses go to the handler's error code handling instead of a result.
                if (e instanceof ServerStatusException) {
                    notifyResult(((ServerStatusException) e).getCode());
                } else if (upload == null || upload.msg == null) {
                    notifyResult(-1);
                } else {
                    BaseUploadTask<Object> task = UploadManager.getMsgHandler(upload.msg.getClass());

                    if (e instanceof ServerResponseException && task.isPersistent()) {
                        // parseInt throws if the error code is not a decimal integer, which
                        // replaces the original exception.
                        task.handleStatusCode(Integer.parseInt(((ServerResponseException) e).getStatusMessage()));
                    } else {
                        notifyResult(-1);
                    }
                }

                // The job is removed before the retry decision, so a rethrow below can still leave
                // no stored job.
                if (upload.deleteOnFail) {
                    UploadManager.deleteJob(upload.id);
                }

                // Rethrowing lets execute store the error for retry; the handler's finishUpload
                // returning true ends the job without retry.
                if (upload.msg == null) {
                    AppLogger.debug(TAG, "retry");
                    throw e;
                } else if (!UploadManager.getMsgHandler(upload.msg.getClass()).onFailure(upload.msg, upload.msgId, upload.retryCount, upload.id, upload.deleteOnFail)) {
                    AppLogger.debug(TAG, "retry");
                    throw e;
                } else {
                    AppLogger.debug(TAG, "has aleady done, retry count is : ", upload.retryCount);
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * String entries are plain text and have no handler, so they are skipped.
     */
    public static void prepareContents(List<Object> content, boolean isVisitorAnonymousUser) throws Exception {
        // A null list throws NullPointerException; each non-string entry needs a ContentHandler
        // registered for its class, and the first upload2 failure ends the loop, leaving earlier
        // entries already uploaded.
        for (Object action : content) {
            if (action instanceof String) {
                continue;
            }

            ContentHandler handler = (ContentHandler) UploadManager.getHandler(action.getClass());
            handler.upload2(action, isVisitorAnonymousUser);
        }
    }

    /**
     * Prepares with isVisitorAnonymousUser set to false; unlike prepareContents, strings are not
     * skipped here, so each content object needs a registered handler.
     */
    public static ArrayList<MContent> convertContents(List<Object> contents) throws Exception {
        // Uploading comes before converting, so convert sees contents that upload2 has already
        // handled.
        prepareContents(contents, false);

        ArrayList<MContent> outputList = new ArrayList<MContent>();

        for (Object action : contents) {
            ContentHandler handler = (ContentHandler) UploadManager.getHandler(action.getClass());
            MContent result = handler.convert(action);

            // Entries that convert to null are dropped, so the list may be shorter than the input,
            // or empty.
            if (result != null) {
                outputList.add(result);
            }
        }

        return outputList;
    }

    /**
     * Returns null for both a null list and a list whose conversions were all null, never an empty
     * list.
     */
    private List<MContent> toContents(List<Object> content, boolean isUpload) {
        if (content == null) {
            return null;
        }

        List<MContent> outputList = new ArrayList<MContent>();

        for (Object action : content) {
            // Every entry, strings included, is looked up here, so each class in the list needs a
            // registered handler.
            ContentHandler handler = UploadManager.getHandler(action.getClass());
            MContent result;

            if (isUpload) {
                result = handler.toContent(action);
            } else {
                result = handler.convert(action);
            }

            if (result != null) {
                outputList.add(result);
            }
        }

        return outputList.size() > 0 ? outputList : null;
    }

    /**
     * Handles contents per class in one batch; state 2 saves or completes locally by location, the
     * other pass syncs only for locations 0 and 2.
     */
    private void uploadGrouped(Upload upload) throws Exception {
        List<Object> source = upload.content;
        GroupedContentMap groupedContent = new GroupedContentMap();

        // For example, contents [a1, s, a2, b1] group into {A: [a1, a2], String: [s], B: [b1]},
        // and each non-string class is handled once with its whole list.
        groupedContent.groupAll(source);

        for (Class<?> actionClass : groupedContent.keySet()) {
            if (actionClass == String.class) {
                continue;
            }

            // Grouped contents use the delete handler registry rather than the content one, and
            // must find a BatchHandler there.
            BatchHandler handler = UploadManager.getDeleteHandler(actionClass);
            List<Object> actions = groupedContent.get(actionClass);

            try {
                if (upload.state == 2) {
                    switch (upload.location) {
                        case 0:
                            handler.saveAll(actions);
                            break;
                        case 1:
                            handler.completeAll(actions);
                            break;
                        case 2:
                            handler.completeAll(actions);
                            handler.saveAll(actions);
                            break;
                    }
                    // Progress 0 is reported once per class handled, so a job with two classes
                    // calls onSuccess twice.
                    notifyProgress(0);
                } else {
                    switch (upload.location) {
                        // Location 1 has nothing to sync, yet still reports result 0.
                        case 0:
                        case 2:
                            handler.syncAll(actions);
                    }
                    notifyResult(0);
                }
            } catch (Exception e) {
                // Response code and connection failures also make the handler show a network error
                // for the batch.
                if (e instanceof ResponseCodeException || e instanceof ConnectException) {
                    handler.showNetworkError(actions);
                }

                // The exception is always rethrown; shouldRetry only decides whether the listener
                // hears result -1 first.
                if (handler.shouldRetry(actions, upload.retryCount, upload.id)) {
                    e.printStackTrace();
                    notifyResult(-1);
                }
                // Classes after the failing one are not handled in this pass.
                throw e;
            }
        }
    }

    private void uploadFile(Upload upload) throws Exception {
        // The whole content list and the destination go to the file service in one call; an
        // exception here leaves state unchanged.
        getFileService().dispatch(upload.location, upload.content, upload.dstLocation, upload.dstDirId, upload.isVisitorAnonymousUser);
        // State 1 lets execute finish the job right after this step.
        upload.state = 1;
    }

    private void cacheFiles(Upload upload) throws Exception {
        // Cleanup runs only after the upload has returned, so a failed upload removes nothing.
        uploadFile(upload);

        // Every content entry must be a SyncFileCache; other locations remove nothing after the
        // upload.
        for (int i = 0; i < upload.content.size(); ++i) {
            switch (upload.location) {
                case 0:
                    getCacheRepository().deleteLocal((SyncFileCache) upload.content.get(i));
                    break;
                case 1:
                    getCacheRepository().deleteRemote((SyncFileCache) upload.content.get(i));
                    break;
            }
        }

        upload.state = 1;
    }

    private void queueDelete(Upload upload) throws Exception {
        queueCommand(upload, 2);
    }

    private void queueCopy(Upload upload) throws Exception {
        queueCommand(upload, 3);
    }

    /**
     * Expands the folder in content[0] into its files, then rewrites the job with the new command
     * and list and saves it, so the saved job runs later instead of in this call.
     */
    private void queueCommand(Upload upload, int command) throws Exception {
        List<Object> content;

        // Location 1 walks folders through FileQueryLoader and other locations through
        // ContentQueryLoader; both start from content[0] with the job's type and list children
        // before their folder.
        if (upload.location == 1) {
            content = new FileQueryLoader((SyncFileCache) upload.content.get(0), upload.type).getResults();
        } else {
            content = new ContentQueryLoader((SyncFileCache) upload.content.get(0), upload.type).getResults();
        }

        // With cmd rewritten, the saved job next runs the command given here instead of expanding
        // the folder again; for example queueCopy turns a cmd 5 job into a cmd 3 job.
        upload.cmd = command;
        upload.content = content;
        // execute returns right after this step, so nothing is uploaded in this call.
        UploadManager.saveJob(upload);
    }

    private void deleteLocal(Upload upload) throws Exception {
        // A local folder of type 2 is removed directly and finishes with state 3; everything else
        // is queued as command 1.
        if (upload.location == 1 && upload.type == 2) {
            getCacheRepository().deleteFolder((SyncFileCache) upload.content.get(0));
            upload.state = 3;
            // The job is deleted here because execute returns immediately after cmd 6 and never
            // reaches its own deleteJob.
            UploadManager.deleteJob(upload.id);
            FileProcessor.getInstance().notifyProviders((SyncFile) null);
        } else {
            queueCommand(upload, 1);
        }
    }

    private void deleteFileAndSync(Upload upload) throws Exception {
        String path = ((SyncFileCache) upload.content.get(0)).localUri;
        // Only the local path of the first content entry is used, and the job then finishes with
        // state 1.
        FileProcessor.getInstance().getOrCreateEntry(new File(path));
        FileProcessor.getInstance().notifyProviders((SyncFile) null);

        upload.state = 1;
    }

    /**
     * Builds a flat list of a folder's files and subfolders through repeated cursor queries;
     * subclasses choose the query and may replace the root with a stored entry first.
     */
    private abstract class ContentLoader {
        private List<Object> results;
        /**
         * The cursor currently open, kept in a field so that load can close it when a query throws
         * partway through the walk.
         */
        private Cursor cursor;
        private SyncFileCache rootFile;
        private int queryType;

        /**
         * The query runs in the constructor, so a subclass's query must not rely on fields set in
         * its own constructor.
         */
        public ContentLoader(SyncFileCache file, int type) throws Exception {
            results = new ArrayList<Object>();
            cursor = null;
            // The type argument overwrites this default at once.
            queryType = 2;
            rootFile = file;
            queryType = type;

            load();
        }

        /**
         * A cursor left open by a failed query is closed before the error is passed on.
         */
        private void load() throws Exception {
            try {
                loadEntry(rootFile);
            } catch (Exception exception) {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                throw exception;
            }
        }

        /**
         * Walks folders depth first: files of a folder are added, unchecked subfolders are loaded
         * after the cursor closes, and the folder itself is added last, so children come before
         * their parent.
         */
        private void loadEntry(SyncFileCache file) {
            ArrayList<SyncFileCache> subFolders = new ArrayList<SyncFileCache>();
            // Every folder, the root included, is resolved before its query, so FileQueryLoader
            // can replace an unsaved entry with its stored row.
            file = resolveEntry(file);
            cursor = queryCursor(file, queryType);
            if (cursor != null) {
                SyncFileCache entry;

                // Subfolders are collected rather than loaded inside this loop, so only one cursor
                // is open at a time even though the recursion reuses the same field.
                for (int i = 0; i < cursor.getCount(); ++i) {
                    cursor.moveToPosition(i);
                    entry = FileProcessor.getInstance().readEntry(cursor);
                    if (entry.isDirectory()) {
                        // A checked subfolder is left out entirely, together with everything
                        // inside it.
                        if (!entry.checked) {
                            subFolders.add(entry);
                        }
                    } else {
                        results.add(entry);
                    }
                }

                cursor.close();
                cursor = null;

                for (int i = 0; i < subFolders.size(); ++i) {
                    loadEntry(subFolders.get(i));
                }
            }
            // For a root holding f1 and a folder D containing f2, the result is [f1, f2, D, root];
            // a null cursor still adds the folder itself.
            results.add(file);
        }

        protected abstract Cursor queryCursor(SyncFileCache file, int type);

        protected SyncFileCache resolveEntry(SyncFileCache file) {
            return file;
        }

        public List<Object> getResults() {
            return results;
        }
    }

    private class ContentQueryLoader extends ContentLoader {

        public ContentQueryLoader(SyncFileCache file, int type) throws Exception {
            super(file, type);
        }

        @Override
        protected Cursor queryCursor(SyncFileCache file, int type) {
            return FileProcessor.getInstance().queryFolderContents(BaseApplication.getInstance(), file.fileId, type);
        }
    }

    private class FileQueryLoader extends ContentLoader {

        public FileQueryLoader(SyncFileCache file, int type) throws Exception {
            super(file, type);
        }

        @Override
        protected Cursor queryCursor(SyncFileCache file, int type) {
            // The local query takes the entry's row id as a string together with its local path.
            return FileProcessor.getInstance().buildLocalCursor(BaseApplication.getInstance(), String.valueOf(file.id), file.localUri, type);
        }

        @Override
        protected SyncFileCache resolveEntry(SyncFileCache file) {
            // A size of -1 or an id of 0 marks an entry with no stored row; it is looked up by
            // path or inserted.
            if (file.size == -1L || file.id == 0L) {
                // A stored row for the same path is used in preference to inserting a new one,
                // which avoids duplicate rows.
                SyncFileCache resolved = FileProcessor.getInstance().findByLocalPath(file.localUri);
                if (resolved != null) {
                    file = resolved;
                } else {
                    file = insertEntry(file);
                }
            }
            return file;
        }

        /**
         * Inserts missing parent folders first, recursing up until the storage root, whose parent
         * id is 0.
         */
        private SyncFileCache insertEntry(SyncFileCache file) {
            File parentFile = new File(file.localUri).getParentFile();
            long parentId;

            if (FileUtils.getStorageRoot().getPath().equals(parentFile.getAbsolutePath()))
                parentId = 0L;
            else {
                SyncFileCache parentEntry = FileProcessor.getInstance().findByLocalPath(parentFile.getAbsolutePath());

                if (parentEntry == null) {
                    // For root/a/b/f.txt with neither folder stored, a is inserted first, then b,
                    // then the file.
                    parentEntry = SyncFileCache.fromPath(parentFile.getAbsolutePath(), -1L, true);
                    insertEntry(parentEntry);
                }

                parentId = parentEntry.id;
            }
            // The parent id is stored in the size field.
            file.size = parentId;

            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

            // Each inserted entry notifies the providers separately, so a deep path notifies once
            // per inserted level.
            FileProcessor.getInstance().saveEntry(file, db);
            FileProcessor.getInstance().notifyProviders((SyncFile) null);

            return file;
        }
    }

    /**
     * Groups content objects by their exact runtime class, keeping their order within each group.
     */
    private class GroupedContentMap extends HashMap<Class<?>, List<Object>> {
        public void groupAll(List<Object> list) {
            for (Object action : list) {
                groupItem(action);
            }
        }

        public void groupItem(Object action) {
            // A null entry in the list throws NullPointerException here.
            Class<?> key = action.getClass();
            List<Object> values = get(key);
            if (values == null) {
                put(key, (values = new ArrayList<Object>()));
            }
            values.add(action);
        }
    }

    private void notifyProgress(int progress) {
        if (listener != null)
            listener.onSuccess(progress);
    }

    private void notifyResult(int status) {
        if (listener != null)
            listener.onResult(status);
    }

    private CacheFileSync getFileService() {
        // The handler registered for SyncFileCache must also be a CacheFileSync, otherwise this
        // cast throws.
        return (CacheFileSync) UploadManager.getHandler(SyncFileCache.class);
    }

    private CacheFileSync.FileRemover getCacheRepository() {
        // The delete handler for SyncFileCache also serves as the file remover that cacheFiles and
        // deleteLocal use.
        return (CacheFileSync.FileRemover) UploadManager.getDeleteHandler(SyncFileCache.class);
    }
}
