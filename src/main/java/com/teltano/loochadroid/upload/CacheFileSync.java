/*
 * Keeps file entries in the local cache database in step with the server, in both directions.
 * upload2 takes an entry whose fileId is "-1", looks up its existing record under cacheLock, then
 * under uploadLock picks one of four HTTP calls (link, update, copy-create or create) and stores
 * the server's reply through finishSync. dispatch builds a SyncJob: a MergeTask registers pending
 * server entries and uploads them, a CopyTask creates local entries and then downloads or copies
 * the files, and a target owned by another user gets a merge first and then a copy of its results.
 * FileRemover deletes entries from the database, MediaStore, disk and server. cacheLock guards
 * lookups and entry creation, and uploadLock serializes the network uploads.
 */
package com.teltano.loochadroid.upload;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.error.ServerStatusException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.download.BlockingFileListener;
import com.teltano.loochadroid.http.download.DownloadManager;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.FileFormField;
import com.teltano.loochadroid.http.param.impl.JsonFormField;
import com.teltano.loochadroid.http.param.impl.ProgressFileBody;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.SyncFiles;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.FileProcessor;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads cached files to the server and copies server files into local storage.
 */
public class CacheFileSync extends ContentHandler<SyncFileCache> {
    private static final String TAG = CacheFileSync.class.getSimpleName();
    /**
     * Held by upload2 and MergeTask.applyTarget around their HTTP calls, so uploads through one
     * instance run one at a time.
     */
    private Object uploadLock = new Object();
    /**
     * Held by convert, by the lookup step of upload2 and by the target-resolving phase of
     * SyncJob.execute, so lookups and new entry saves do not interleave.
     */
    private Object cacheLock = new Object();

    @Override
    public Class getItemClass() {
        return SyncFileCache.class;
    }

    @Override
    public MContent convert(SyncFileCache cacheFile) {
        synchronized (cacheLock) {
            // A fileId of "-1" marks an entry with no server record yet; it is swapped for the
            // server entry found by local path, parent and type, whose syncFile carries the server
            // id.
            if (cacheFile.fileId.equals("-1")) {
                cacheFile = FileProcessor.getInstance().findServerEntryByParent(cacheFile.localUri,
                        cacheFile.parentId, cacheFile.getType());
            }
            String id = cacheFile.syncFile.file_id;
            if (id == null || id.equals(""))
                throw new IllegalArgumentException();
            MContent content = new MContent();
            // Same type value "7" that toContent writes as a literal; here the object data is the
            // SyncFile itself, while toContent stores its JSON string.
            content.setType(String.valueOf(7));
            content.setItem(id);
            content.setObject_data(cacheFile.syncFile);
            return content;
        }
    }

    @Override
    public MContent toContent(SyncFileCache cacheFile) {
        SyncFile syncFile = cacheFile.syncFile.copy();
        String id = syncFile.file_id;
        // A blank server uri means the file is known only locally, so the local path is used as
        // uri and a thumbnail path and size are added.
        if (StringUtils.isBlank(syncFile.uri)) {
            final int WIDTH = 0;
            final int HEIGHT = 1;
            syncFile.uri = cacheFile.localUri;
            // Passed as an out-array; if resolveCacheFile leaves the width at -1, meta_data is not
            // touched.
            int[] thumbSizes = new int[]{-1, -1};
            File thumbFile = FileUtils.resolveCacheFile(cacheFile, thumbSizes);
            if (thumbFile != null) {
                syncFile.sub_uri = thumbFile.getAbsolutePath();
                if (thumbSizes[WIDTH] != -1) {
                    AppLogger.debug(TAG, "thumb size, width:", thumbSizes[WIDTH], " , height:", thumbSizes[HEIGHT]);
                    try {
                        String meta_data = syncFile.meta_data;
                        FileMetaData fileMetaData;
                        // Blank meta_data starts a fresh FileMetaData; otherwise the parsed one
                        // keeps its other fields and only thumbnail size and gif flag are
                        // overwritten.
                        if (StringUtils.isBlank(meta_data)) {
                            fileMetaData = new FileMetaData();
                        } else {
                            fileMetaData = JsonSerializer.fromJsonSafe(meta_data, FileMetaData.class);
                        }
                        fileMetaData.thumbnailWidth = thumbSizes[WIDTH];
                        fileMetaData.thumbnailHeight = thumbSizes[HEIGHT];
                        fileMetaData.gifFlag = FileUtils.isGifFile(cacheFile.localUri);
                        syncFile.meta_data = JsonSerializer.toJsonSafe(fileMetaData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (StringUtils.isBlank(syncFile.local_date)) {
            // File.lastModified returns 0 for a missing file, so a missing local file yields "0"
            // here.
            syncFile.local_date = Long.toString(new File(cacheFile.localUri).lastModified());
        }
        MContent content = new MContent();
        content.setType("7");
        content.setItem(id);
        // Stays null if serialization throws; the content is still returned with null object data.
        String objectData = null;
        try {
            objectData = JsonSerializer.toJsonSafe(syncFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        content.setObject_data(objectData);
        return content;
    }

    /**
     * Shared by all instances and bound to the main looper, so posted runnables such as toasts run
     * on the UI thread.
     */
    private static Handler handler;

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    public void upload2(SyncFileCache cacheFile, boolean visitor) throws Exception {
        AppLogger.debug(TAG, "start: upload(CacheFile cacheFile)");
        // Only entries without a server id ("-1") are handled; any other entry returns without
        // doing anything.
        if (TextUtils.equals(cacheFile.fileId, "-1")) {
            // A parent of "-1" is replaced by 2, which is then used as the default parent id for
            // the lookup and upload.
            if (cacheFile.parentId.equals("-1"))
                cacheFile.parentId = String.valueOf(2);
            SyncFileCache findedExisting;
            SyncFileCache copy;
            synchronized (cacheLock) {
                boolean isFolder = cacheFile.isDirectory();
                final String fileName = cacheFile.getName();
                String localUri = cacheFile.localUri;
                findedExisting = findExisting(cacheFile);
                // findExisting returns null when nothing has to be sent: the server copy is
                // unchanged or the entry is a folder already known to the server.
                if (findedExisting == null) {
                    // Only named folders get a toast; it is posted to the main thread because this
                    // method runs off it.
                    if (isFolder && !StringUtils.isBlank(fileName)) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.file_exist, fileName), Toast.LENGTH_SHORT, 1);
                            }
                        });
                    }
                    AppLogger.debug(TAG, "end: upload(exist in server)");
                    // Ends the progress for this path with the same onUploadError(…, 0) call used
                    // after a finished upload.
                    ProgressFileBody.onUploadError(localUri, 0);
                    return;
                } else {
                    // Another server entry with the same local path, type and modification time;
                    // folders (type 1) never get one.
                    copy = findServerCopy(findedExisting);
                }
            }
            // Decision table: known server id with a copy links to the copy, known id without one
            // re-sends the file, unknown id with a copy creates from the copy, and unknown id
            // without one uploads a new file. Transfers run outside cacheLock, so lookups from
            // other threads are not blocked meanwhile.
            synchronized (uploadLock) {
                if (!findedExisting.fileId.equals("-1")) {
                    if (copy != null) {
                        linkFile(findedExisting, copy, visitor);
                    } else {
                        updateFile(findedExisting, visitor);
                    }
                } else {
                    if (copy != null) {
                        uploadCopy(findedExisting, copy, visitor);
                    } else {
                        uploadNewFile(findedExisting, visitor);
                    }
                }
                // Reached only if the chosen call returned without throwing; errors propagate to
                // the caller of upload2.
                ProgressFileBody.onUploadError(findedExisting.localUri, 0);
            }
        }
    }

    private void uploadNewFile(SyncFileCache cacheFile, boolean visitor) throws Exception {
        String localId;
        File sourceFile = new File(cacheFile.localUri);
        // local_date is the file's modification time, or the current time if the file is gone.
        if (sourceFile.exists())
            cacheFile.syncFile.local_date = sourceFile.lastModified() + "";
        else
            cacheFile.syncFile.local_date = System.currentTimeMillis() + "";
        // Keeps the pre-upload id, which is the placeholder UUID for pending entries, so
        // finishSync can remove that row afterwards.
        localId = cacheFile.fileId;
        // An empty file_id asks the server to create a new record.
        cacheFile.syncFile.file_id = "";
        SyncFiles syncFiles = new SyncFiles();
        syncFiles.addSyncFile(cacheFile.syncFile);

        Map<String, String> params = new HashMap<String, String>();
        // Visitors are sent under the anonymous visitor id, everyone else under the login user id;
        // every request in this class builds user_id this way.
        params.put("user_id", visitor ? LoochaSettings.getVisitorAnonymousId() : LoochaSettings.getLoginUserId());
        params.put("is_visitor_anony_user", String.valueOf(visitor));
        List<FormField> formFields = new ArrayList<FormField>();
        // Folders send only the "json" part; files add a "file" part carrying the local path
        // before it.
        if (!cacheFile.isDirectory()) {
            FileFormField fileFormField = new FileFormField();
            fileFormField.setName("file");
            fileFormField.setBody(cacheFile.localUri);
            formFields.add(fileFormField);
        }
        String jsonString = JsonSerializer.toJsonSafe(syncFiles);
        FormField formField = new JsonFormField();
        formField.setName("json");
        formField.setBody(jsonString);

        AppLogger.debug(TAG, "upload file: ", jsonString);
        formFields.add(formField);

        StatusEntityPair statusEntityPair = HttpManager.executeAuthorized(ApiEndpoint.FileCreate, params, formFields);
        // Code -1 means no response and becomes ConnectException; any other non-200 code becomes
        // ResponseCodeException, and a status other than "0" becomes ServerStatusException.
        if (statusEntityPair.getCode() == -1) {
            throw new ConnectException();
        }
        if (statusEntityPair.getCode() != 200) {
            throw new ResponseCodeException(statusEntityPair.getCode());
        }
        String strResponse = HttpUtils.entityToString(statusEntityPair.getEntity());
        ServerResponse response = JsonSerializer.fromJsonSafe(strResponse, ServerResponse.class);
        String status = response.getStatus();
        if (!status.equals("0")) {
            throw new ServerStatusException(status);
        }
        // The first entry of the returned list is taken as the created file, and its ids replace
        // those on the cache entry.
        SyncFile result = response.syncfiles.syncFiles.get(0);
        cacheFile.fileId = result.file_id;
        cacheFile.parentId = result.parent_id;
        cacheFile.syncFile = result;
        cacheFile.removeFlag(CacheFileSync.FLAG_UPLOAD);

        // The entry is saved under its new ids first. A server-mode copy is then passed with
        // localId, which deletes the placeholder row and moves its children: with placeholder
        // "abc" and new id "42", children whose server parent was "abc" now point to "42".
        finishSync(cacheFile, null);
        SyncFileCache metaFile = cacheFile.copy();
        metaFile.mode = FLAG_SERVER;
        finishSync(metaFile, localId);
        AppLogger.debug(TAG, "end: uploadFiles(CacheFile cacheFile)");
    }

    private boolean updateFile(SyncFileCache cacheFile, boolean visitor) throws Exception {
        File sourceFile = new File(cacheFile.localUri);
        // Missing files give "0" here, since no fallback time is used in this path.
        long lastModified = sourceFile.lastModified();
        cacheFile.syncFile.local_date = lastModified + "";
        SyncFiles syncFiles = new SyncFiles();
        syncFiles.addSyncFile(cacheFile.syncFile);
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", visitor ? LoochaSettings.getVisitorAnonymousId() : LoochaSettings.getLoginUserId());
        params.put("is_visitor_anony_user", String.valueOf(visitor));

        String jsonString = JsonSerializer.toJsonSafe(syncFiles);
        AppLogger.debug(TAG, "updateFiles:jsonString:", jsonString);
        List<FormField> formFields = new ArrayList<FormField>();
        if (!cacheFile.isDirectory()) {
            FileFormField fileFormField = new FileFormField();
            fileFormField.setName("file");
            fileFormField.setBody(cacheFile.localUri);
            formFields.add(fileFormField);
        }
        FormField formField = new JsonFormField();
        formField.setName("json");
        formField.setBody(jsonString);

        formFields.add(formField);
        // Same request shape as uploadNewFile but against FileUpdate; no placeholder is removed
        // afterwards because the id was already the server's.
        StatusEntityPair statusEntityPair = HttpManager.executeAuthorized(ApiEndpoint.FileUpdate, params, formFields);
        if (statusEntityPair.getCode() == -1) {
            throw new ConnectException();
        }
        if (statusEntityPair.getCode() != 200) {
            throw new ResponseCodeException(statusEntityPair.getCode());
        }
        String strResponse = HttpUtils.entityToString(statusEntityPair.getEntity());
        ServerResponse response = JsonSerializer.fromJsonSafe(strResponse, ServerResponse.class);
        String status = response.getStatus();
        if (!status.equals("0")) {
            throw new ServerStatusException(status);
        }
        SyncFile result = response.syncfiles.syncFiles.get(0);
        cacheFile.fileId = result.file_id;
        cacheFile.parentId = result.parent_id;
        cacheFile.syncFile = result;
        finishSync(cacheFile, null);
        return true;
    }

    private boolean uploadCopy(SyncFileCache cacheFile, SyncFileCache copy, boolean visitor) throws Exception {
        AppLogger.debug(TAG, "uploadCopyFiles");
        StatusEntityPair statusEntityPair;
        // A copy owned by another user is created in the caller's space through FileMyspaceCreate,
        // with the message id taken from copy.remark; without a remark nothing is sent and false
        // is returned.
        if (!StringUtils.isBlank(copy.syncFile.user_id) && !copy.syncFile.user_id.equals(LoochaSettings.getLoginUserId())) {
            if (!StringUtils.isBlank(copy.remark)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", visitor ? LoochaSettings.getVisitorAnonymousId() : LoochaSettings.getLoginUserId());
                String messageId = copy.remark;
                params.put("message_id", messageId);
                params.put("is_visitor_anony_user", String.valueOf(visitor));
                String jsonString = JsonSerializer.toJsonSafe(copy.syncFile);
                statusEntityPair = HttpManager.executePostBody(ApiEndpoint.FileMyspaceCreate, params, jsonString);
            } else {
                AppLogger.warn(TAG, "MessageId null");
                return false;
            }
        } else {
            // A copy owned by the caller, or with no owner, is duplicated under cacheFile.parentId
            // through FileCopyCreate; in both branches the body is the copy's SyncFile JSON.
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", visitor ? LoochaSettings.getVisitorAnonymousId() : LoochaSettings.getLoginUserId());
            String parentId = cacheFile.parentId;
            params.put("parent_id", parentId);
            params.put("is_visitor_anony_user", String.valueOf(visitor));
            String jsonString = JsonSerializer.toJsonSafe(copy.syncFile);
            AppLogger.debug(TAG, "uploadCopyFiles:jsonString:", jsonString);
            statusEntityPair = HttpManager.executePostBody(ApiEndpoint.FileCopyCreate, params, jsonString);
        }
        if (statusEntityPair != null) {
            AppLogger.debug(TAG, "code : ", statusEntityPair.getCode());
            if (statusEntityPair.getCode() == -1) {
                throw new ConnectException();
            }
            if (statusEntityPair.getCode() != 200) {
                throw new ResponseCodeException(statusEntityPair.getCode());
            }
            String strResponse = HttpUtils.entityToString(statusEntityPair.getEntity());
            ServerResponse response = JsonSerializer.fromJsonSafe(strResponse, ServerResponse.class);
            String status = response.getStatus();
            if (!status.equals("0")) {
                throw new ServerStatusException(status);
            }
            // Captured before fileId is overwritten, so finishSync deletes the placeholder row and
            // re-parents its children.
            String localId = cacheFile.fileId;
            // These endpoints answer with a single syncfile, while create and update answer with a
            // syncfiles list.
            SyncFile result = response.syncfile;
            cacheFile.fileId = result.file_id;
            cacheFile.parentId = result.parent_id;
            cacheFile.syncFile = result;
            cacheFile.clearFlags();
            finishSync(cacheFile, localId);
            return true;
        } else {
            AppLogger.warn(TAG, "pageEntity null");
            return false;
        }
    }

    private boolean linkFile(SyncFileCache cacheFile, SyncFileCache copy, boolean visitor) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", visitor ? LoochaSettings.getVisitorAnonymousId() : LoochaSettings.getLoginUserId());
        // origin_id names the server copy and file_id the entry being linked; the request goes to
        // FileOverwriteUpdate as plain parameters with no body.
        params.put("origin_id", String.valueOf(copy.fileId));
        params.put("file_id", String.valueOf(cacheFile.fileId));
        params.put("is_visitor_anony_user", String.valueOf(visitor));
        StatusEntityPair statusEntityPair = HttpManager.executeSimple(ApiEndpoint.FileOverwriteUpdate, params);
        if (statusEntityPair.getCode() == -1) {
            throw new ConnectException();
        }
        // 409 is accepted as an HTTP code here, and its body is still parsed and checked for
        // status "0".
        if (statusEntityPair.getCode() != 200 && statusEntityPair.getCode() != 409) {
            throw new ResponseCodeException(statusEntityPair.getCode());
        }
        String strResponse = HttpUtils.entityToString(statusEntityPair.getEntity());
        ServerResponse response = JsonSerializer.fromJsonSafe(strResponse, ServerResponse.class);
        if (!TextUtils.equals(response.getStatus(), "0")) {
            // Non-zero statuses are first passed to EntityProcessor2.handleErrorStatus together
            // with the HTTP code, then thrown.
            EntityProcessor2.handleErrorStatus(response, statusEntityPair.getCode());
            throw new ServerStatusException(response.getStatus());
        }
        SyncFile result = response.syncfile;
        cacheFile.fileId = result.file_id;
        cacheFile.parentId = result.parent_id;
        cacheFile.syncFile = result;
        finishSync(cacheFile, null);
        return true;
    }

    /**
     * Returns the entry that still has to be uploaded, or null when the server
     * already holds it unchanged (or it is a folder known to the server).
     */
    private SyncFileCache findExisting(SyncFileCache cacheFile) throws Exception {
        SyncFileCache existedFile;
        // Entries that already carry a server id return null straight away.
        if (cacheFile.fileId.equals("-1")) {
            File sourceFile = new File(cacheFile.localUri);
            String localDate = sourceFile.lastModified() + "";
            String localSize = sourceFile.length() + "";
            existedFile = FileProcessor.getInstance().findServerEntry(
                    cacheFile.localUri, cacheFile.parentId, cacheFile.getType());
            // A matching server entry replaces the argument for the remaining checks, so the
            // returned object may be that entry and not the one passed in.
            if (existedFile != null) {
                cacheFile = existedFile;
            }
            // For example, a known server file whose stored local_date equals the current
            // modification-time string needs no upload; a known folder (type 1) needs none
            // whatever its date.
            if (!cacheFile.fileId.equals("-1")
                    && (cacheFile.getType() == 1 || localDate.equals(cacheFile.syncFile.local_date))) {
                existedFile = null;
            } else {
                // Otherwise the entry's local_date and parent are refreshed and it is returned to
                // be uploaded.
                updateLocalInfo(cacheFile, localDate, localSize);
                existedFile = cacheFile;
            }
        }
        else {
            existedFile = null;
        }
        return existedFile;
    }

    private void updateLocalInfo(SyncFileCache cacheFile, String localDate, String localSize) throws Exception {
        SyncFile syncFile = cacheFile.syncFile;
        syncFile.local_date = localDate;
        syncFile.parent_id = cacheFile.parentId;
        // An entry still without a server id gets a null file_id in its SyncFile.
        if (cacheFile.fileId.equals("-1"))
            syncFile.file_id = null;
    }

    private SyncFileCache findServerCopy(SyncFileCache cacheFile) {
        int type = cacheFile.getType();
        // Type 1 (folders) never has a server copy to reuse.
        if (type == 1) {
            return null;
        }
        String key = cacheFile.localUri;
        long lastModified = new File(key).lastModified();
        return FileProcessor.getInstance().findOtherServerEntry(key, cacheFile.fileId, type, lastModified);
    }

    public void dispatch(int type, List<Object> items, int parentType, String parent, boolean visitor) throws Exception {
        SyncJob applier;
        ConnectException wrongServer = null;
        // parentType 0 means the items go to a server parent and are merged; any other value
        // copies them into a local parent.
        if (parentType == 0) {
            applier = new MergeTask(type, parentType, parent, items, visitor);
        } else {
            //检测是否跨用户操作
            SyncFileCache head = (SyncFileCache) items.get(0);
            // The check reads only the first item's owner, so items must be non-empty here.
            String srcUser = head.syncFile.user_id;
            if (!StringUtils.isBlank(srcUser) && !srcUser.equals(LoochaSettings.getLoginUserId())) {
                // parent is a local row id here; Long.valueOf throws NumberFormatException for a
                // non-numeric value.
                long parentLocId = Long.valueOf(parent);
                fillLocalPaths(items, parentLocId);
                // Items owned by another user are first merged into the server root "-1" so the
                // caller gets its own copies.
                applier = new MergeTask(type,0,"-1",items,visitor);
                try {
                    applier.execute();
                } catch (ConnectException e) {
                   wrongServer = e;
                }
                List<Object> cacheFiles = new ArrayList<Object>();
                cacheFiles.addAll(applier.getResults());
                // Type 0 makes this CopyTask download each merged result into the local parent.
                applier = new CopyTask(0, parentType, parent, cacheFiles);
            } else {
                applier = new CopyTask(type, parentType, parent, items);
            }
        }
        applier.execute();
        if (wrongServer != null)
            throw wrongServer;
    }

    private void fillLocalPaths(List<Object> items, long parentLocId) {
        SyncFileCache parentCache = FileProcessor.getInstance().findById(parentLocId);
        // Each item's localUri becomes a child of the parent folder's path, named after its server
        // name.
        for (SyncFileCache cacheFile : (List<SyncFileCache>) ((List) items)) {
            cacheFile.localUri = childPath(parentCache.localUri, cacheFile.syncFile.name);
        }
    }

    /**
     * Rejects names that resolve outside base: under "/sdcard/a" the name "../x" resolves to
     * "/sdcard/x", which lacks the prefix "/sdcard/a/", so IllegalArgumentException is thrown. An
     * IOException from canonicalization is thrown the same way, and the returned path joins base
     * and name without canonicalizing.
     */
    private static String childPath(String base, String name) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String path = new File(base, name).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!path.startsWith(prefix)) {
                throw new IllegalArgumentException(name);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(name);
        }
        return base + "/" + name;
    }

    /**
     * FLAG_LOCAL and FLAG_SERVER are used as mode values, while FLAG_DOWNLOAD (2) and FLAG_UPLOAD
     * (4) are bits added and removed through addFlag and removeFlag.
     */
    private static final int FLAG_LOCAL = 0;
    private static final int FLAG_SERVER = 1;
    private static final int FLAG_UPLOAD = 1 << 2;
    private static final int FLAG_DOWNLOAD = 1 << 1;

    /**
     * Runs in two phases: first every item is mapped to a target entry, which is created and saved
     * as needed under cacheLock; then each source and target pair is applied outside that lock.
     */
    private abstract class SyncJob {
        /**
         * The type given to the constructor; 1 versus other values picks the timestamp source and
         * the branch in each applyTarget.
         */
        protected int mode;
        private String destination;
        /**
         * Folders among the items, by key, so a child can find its parent when that parent is also
         * being synced.
         */
        private Map<String, SyncFileCache> idMap = new HashMap<String, SyncFileCache>();
        /**
         * Source folder key to the target folder already created for it, so each folder is created
         * once.
         */
        private Map<String, SyncFileCache> mappedCopies = new HashMap<String, SyncFileCache>();
        /**
         * sourceList and resultList are parallel: index i pairs a source with its target for the
         * apply phase.
         */
        private List<SyncFileCache> sourceList = new ArrayList<SyncFileCache>();
        private List<SyncFileCache> resultList = new ArrayList<SyncFileCache>();
        private List<Object> items;
        /**
         * Holds the visitor flag and is passed as visitor to the upload calls.
         */
        boolean overwrite;

        public SyncJob(int type, int parentType, String parent, List<Object> items, boolean visitor) {
            this.mode = type;
            this.items = items;
            this.destination = parent;
            overwrite = visitor;
            for (SyncFileCache cacheFile : (List<SyncFileCache>) ((List) items)) {
                if (cacheFile.isDirectory()) {
                    idMap.put(getKey(cacheFile), cacheFile);
                }
            }
        }

        protected abstract SyncFileCache createTarget(SyncFileCache cache, String parentId, SQLiteDatabase db);

        /**
         * The target parent id comes from the parent's mapped target if there is one, else from
         * resolving the parent item first, else from destination. For items [file B under key 10,
         * folder A with key 10], resolving B recurses into A, creates A', and places B under
         * getKey(A'); when A is reached it is already mapped.
         */
        private SyncFileCache resolveCopy(SyncFileCache cache, SQLiteDatabase db) {
            SyncFileCache mappedCopy = mappedCopies.get(getKey(cache));
            if (mappedCopy == null) {
                SyncFileCache nearestCache = mappedCopies.get(getParentKey(cache));
                String pid;
                if (nearestCache == null) {
                    nearestCache = idMap.get(getParentKey(cache));
                    if (nearestCache == null) {
                        pid = destination;
                    } else {
                        mappedCopy = resolveCopy(nearestCache, db);
                        pid = getKey(mappedCopy);
                    }
                } else {
                    pid = getKey(nearestCache);
                }
                mappedCopy = createTarget(cache, pid, db);
                // Only folders are remembered; files are not, so each call for a file runs
                // createTarget again.
                if (mappedCopy.isDirectory()) {
                    mappedCopies.put(getKey(cache), mappedCopy);
                }
                this.sourceList.add(cache);
                this.resultList.add(mappedCopy);
            }
            return mappedCopy;
        }

        protected abstract void applyTarget(SyncFileCache cache, SyncFileCache cache1, SQLiteDatabase db) throws Exception;

        public void execute() throws Exception {
            synchronized (CacheFileSync.this.cacheLock) {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                for (SyncFileCache cache : (List<SyncFileCache>) ((List) items)) {
                    resolveCopy(cache, db);
                }
            }

            // Notifies providers once after all targets are saved, before any transfer starts.
            flushDb();
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // Tracks whether pairs were applied since the last commit, so the final commitBatch
            // runs only if something is pending.
            boolean dirty = false;
            int i = 0;
            long timestamp = System.currentTimeMillis();
            while (i < sourceList.size()) {
                applyTarget(sourceList.get(i), resultList.get(i), db);
                dirty = true;
                // commit at most every 15 seconds while applying
                long elapsed = System.currentTimeMillis() - timestamp;
                if (elapsed > 15000) {
                    commitBatch();
                    timestamp = System.currentTimeMillis();
                    dirty = false;
                }
                i++;
            }

            if (dirty)
                commitBatch();

        }

        public List<SyncFileCache> getResults() {
            return resultList;
        }

        /**
         * Mode 1 uses the local file's modification time; other modes parse the stored local_date,
         * which throws on a non-numeric value, and fall back to now when it is null.
         */
        protected long getTimestamp(SyncFileCache cache) {
            long timestamp;
            if (mode == 1) {
                File f = new File(cache.localUri);
                timestamp = f.lastModified();
            } else {
                String date = cache.syncFile.local_date;
                if (date != null)
                    timestamp = Long.parseLong(date);
                else
                    timestamp = System.currentTimeMillis();
            }
            return timestamp;
        }

        protected String getKey(SyncFileCache cache) {
            // Server-mode entries (mode 1) are keyed by server fileId, others by local row id.
            return cache.mode == 1 ? cache.fileId : String.valueOf(cache.id);
        }

        protected String getParentKey(SyncFileCache cache) {
            // Local entries store their parent's local row id in size, as createLocalEntry sets
            // it.
            return cache.mode == 1 ? cache.parentId : String.valueOf(cache.size);
        }

        protected void flushDb() {
            FileProcessor.getInstance().notifyProviders(null);
        }

        protected void commitBatch() {
            flushDb();
        }
    }


    private class MergeTask extends SyncJob {

        public MergeTask(int type, int parentType, String parent, List<Object> items, boolean visitor) {
            super(type, parentType, parent, items, visitor);
        }

        @Override
        protected void applyTarget(SyncFileCache cache, SyncFileCache cache1, SQLiteDatabase db) throws Exception {
            synchronized (uploadLock) {
                SyncFileCache latest = FileProcessor.getInstance().findById(cache1.id);
                if (mode == 0) {
                    if (!TextUtils.equals(cache.syncFile.local_date, latest.syncFile.local_date))
                        uploadCopy(latest, cache, overwrite);
                } else {
                    SyncFileCache copy = findServerCopy(latest);
                    if (copy != null)
                        uploadCopy(latest, copy, overwrite);
                    else
                        uploadNewFile(latest, overwrite);
                }
            }
        }

        @Override
        protected SyncFileCache createTarget(SyncFileCache cache, String parentId, SQLiteDatabase db) {
            // Reuses a server entry with the same path, parent, type and timestamp; otherwise
            // saves a pending entry with a placeholder id, marked for upload when it is a file.
            long timestamp = getTimestamp(cache);
            SyncFileCache top = FileProcessor.getInstance().findServerEntryByDate(cache.localUri, parentId, cache.getType(), timestamp);
            if (top == null) {
                top = createPendingFile(cache, parentId);
                String localDate = timestamp + "";
                top.syncFile.local_date = localDate;
                if (!cache.isDirectory())
                    top.addFlag(FLAG_UPLOAD);
                FileProcessor.getInstance().saveEntry(top, db);
            }

            // Types 3, 5, and 4 or 6 call the photo, video and audio updaters on the parent with
            // true; other types call none.
            switch (cache.getType()) {
                case 3:
                    FileProcessor.getInstance().updatePhotoFolder(parentId, true, db);
                    break;
                case 5:
                    FileProcessor.getInstance().updateVideoFolder(parentId, true, db);
                    break;
                case 4:
                case 6:
                    FileProcessor.getInstance().updateAudioFolder(parentId, true, db);
                    break;
            }
            return top;
        }
    }

    private class CopyTask extends SyncJob {
        /**
         * Targets applied since the last commit, which are passed to the media scanner and then
         * cleared.
         */
        private List<SyncFileCache> copiedFiles;

        public CopyTask(int type, int parentType, String parent, List<Object> items) {
            super(type, parentType, parent, items, false);
            copiedFiles = new ArrayList<SyncFileCache>();
        }

        @Override
        protected SyncFileCache createTarget(SyncFileCache cache, String parentId, SQLiteDatabase db) {
            // parentId is a local row id; with no such row the file is placed under the external
            // storage root.
            long pid = Long.parseLong(parentId);
            SyncFileCache cachedParent = FileProcessor.getInstance().findById(pid);
            String path;
            if (cachedParent == null)
                path = childPath(Environment.getExternalStorageDirectory().toString(), cache.syncFile.name);
            else
                path = childPath(cachedParent.localUri, cache.syncFile.name);
            // Reuses a local entry at that path under that parent; a new file entry has its flags
            // reset to FLAG_DOWNLOAD alone until it is applied.
            SyncFileCache cachedFile = FileProcessor.getInstance().findLocalByParent(path, pid, cache.getType());
            if (cachedFile == null) {
                cachedFile = createLocalEntry(cache, path, pid);
                if (!cache.isDirectory()) {
                    cachedFile.clearFlags();
                    cachedFile.addFlag(FLAG_DOWNLOAD);
                }
                cachedFile.syncFile.local_date = String.valueOf(getTimestamp(cache));
                FileProcessor.getInstance().saveEntry(cachedFile, db);
            }
            return cachedFile;
        }

        @Override
        protected void applyTarget(SyncFileCache cache, SyncFileCache target, SQLiteDatabase db) throws Exception {
            // Mode 0 downloads from the server and other modes copy from the local source; the
            // download flag is cleared and saved only if it was set.
            copiedFiles.add(target);
            if (mode == 0)
                downloadTo(cache, target);
            else
                copyIfMoved(cache, target);
            if (target.removeFlag(FLAG_DOWNLOAD)) {
                FileProcessor.getInstance().saveEntry(target, db);
            }
        }

        private void copyIfMoved(SyncFileCache cache, SyncFileCache target) throws IOException {
            // size holds the parent row id for local entries, so a different value means the
            // target sits under another folder and the file is copied.
            if (cache.size != target.size) {
                File source = new File(cache.localUri);
                copyFile(source, target.localUri, source.lastModified());
            }
        }

        private void copyFile(File source, String destination, long lastModified) throws IOException {
            // Copying onto the same path is skipped; folders are only created, and files are
            // copied only when the target is missing or differs in length or modification time.
            if (!destination.equals(source.getAbsolutePath())) {
                File target = new File(destination);
                if (source.isDirectory()) {
                    target.mkdirs();
                } else if (!target.exists() || target.length() != source.length() || target.lastModified() != lastModified) {
                    FileUtils.copyFile(source, target);
                    // Stamps the source time so a later run sees matching length and time and
                    // skips the copy.
                    target.setLastModified(lastModified);
                }
            }
        }

        private void downloadTo(SyncFileCache cache, SyncFileCache target) throws Exception {
            if (cache.isDirectory()) {
                File dir = new File(target.localUri);
                dir.mkdirs();
                dir.setLastModified(getTimestamp(cache));
            } else {
                long timestamp = getTimestamp(cache);
                // Prefers the local_uri the SyncFile reports as present locally, else the server
                // uri; awaitFile blocks this thread until the download listener yields a file.
                String path = cache.syncFile.existInLocal() ? cache.syncFile.local_uri : cache.syncFile.uri;
                BlockingFileListener listener = new BlockingFileListener();
                DownloadManager.getInstance().enqueue(path, listener);
                File file = listener.awaitFile();

                copyFile(file, target.localUri, timestamp);
            }
        }

        @Override
        protected void commitBatch() {
            // Scans types 3, 4 and 5 into the media store before notifying providers.
            cleanupCopies();
            flushDb();
        }

        private void cleanupCopies() {
            if (copiedFiles.size() > 0) {
                for (SyncFileCache cache : copiedFiles) {
                    switch (cache.getType()) {
                        case 3:
                        case 4:
                        case 5:
                            FileUtils.notifyMediaScanner(BaseApplication.getInstance(), cache.localUri);
                            break;
                    }
                }
                copiedFiles.clear();
            }
        }

    }

    /**
     * The random UUID stands in as both fileId and syncFile.file_id until the upload returns a
     * real id; id and size -1 mean no local row and no local parent.
     */
    private SyncFileCache createPendingFile(SyncFileCache origin, String parent) {
        SyncFileCache pendingFile = origin.copy();
        String placeholderFileId = UUID.randomUUID().toString();
        pendingFile.fileId = placeholderFileId;
        pendingFile.parentId = parent;
        pendingFile.id = -1;
        pendingFile.size = -1;
        pendingFile.syncFile.file_id = placeholderFileId;
        pendingFile.mode = FLAG_SERVER;
        return pendingFile;
    }

    /**
     * Server ids are cleared to "-1" and the parent's local row id is stored in size, which
     * getParentKey and copyIfMoved read back.
     */
    private SyncFileCache createLocalEntry(SyncFileCache pendingFile, String destination, long parent) {
        SyncFileCache meta = pendingFile.copy();
        meta.fileId = "-1";
        meta.parentId = "-1";
        meta.size = parent;
        meta.localUri = destination;
        meta.syncFile.parent_id = null;
        meta.mode = FLAG_LOCAL;
        return meta;
    }

    /**
     * Lazily created once per instance and reused.
     */
    public BatchHandler<SyncFileCache> getRemover() {
        if (remover == null)
            remover = new FileRemover();
        return remover;
    }

    private FileRemover remover = null;

    public class FileRemover extends BatchHandler {

        @Override
        public void syncRemote(Object o) throws Exception {
            deleteRemote((SyncFileCache) o);
        }

        @Override
        public void saveLocal(Object o) throws Exception {
            deleteLocal((SyncFileCache) o);
        }

        @Override
        public Class getEntityClass() {
            return SyncFileCache.class;
        }

        /**
         * Removes database rows by path, the MediaStore row for types 3, 5 and 4 by absolute path,
         * then the file, then notifies providers.
         */
        public synchronized void deleteLocal(SyncFileCache cacheObject) throws Exception {
                FileProcessor.getInstance().deleteByLocalPath(cacheObject.localUri, DatabaseHelper.getInstance().getWritableDatabase());
                File file = new File(cacheObject.localUri);
                ContentResolver cr = BaseApplication.getInstance().getContentResolver();
                switch (cacheObject.getType()) {
                    case 3:
                        cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
                        break;
                    case 5:
                        cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
                        break;
                    case 4:
                        cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
                        break;
                }
                if (file.exists()) {
                    file.delete();
                    AppLogger.debug(TAG, "delete local file:", cacheObject.localUri);
                }
                FileProcessor.getInstance().notifyProviders(null);
        }

        /**
         * The local row is removed first through onComplete; the server is called only when the
         * entry has a non-blank server id, with that id sent as the single RecordPair in the list.
         */
        public synchronized void deleteRemote(SyncFileCache cacheObject) throws Exception {
            String id = cacheObject.syncFile.file_id;
            onComplete(cacheObject);
            if (!StringUtils.isBlank(id)) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", LoochaSettings.getLoginUserId());
                RecordPair pair = new RecordPair();
                pair.server = id;
                List<RecordPair> records = new ArrayList<RecordPair>();
                records.add(pair);
                RecordIDList list = new RecordIDList();
                list.idList = records;
                String json = JsonSerializer.toJsonSafe(list);
                StatusEntityPair statusEntityPair = HttpManager.executePostBody(ApiEndpoint.FileDeleteUpdate, params, json);
                // A negative code becomes ConnectException, any other non-200 code
                // ResponseCodeException, and a status other than "0" ServerResponseException.
                int code = statusEntityPair.getCode();
                if (statusEntityPair == null || code < 0) {
                    throw new ConnectException();
                }
                if (code != 200) {
                    throw new ResponseCodeException(statusEntityPair.getCode());
                }
                String strResponse = HttpUtils.entityToString(statusEntityPair.getEntity());
                ServerResponse response = JsonSerializer.fromJsonSafe(strResponse, ServerResponse.class);
                String status = response.getStatus();
                if (!status.equals("0")) {
                    throw new ServerResponseException(status);
                }
            }
        }

        @Override
        public synchronized void onComplete(Object o) throws Exception {
            DatabaseHelper helper = DatabaseHelper.getInstance();
            SQLiteDatabase db = helper.getWritableDatabase();
            // Deletes the row matching the entry's SyncFile and tells providers the data changed.
            FileProcessor.getInstance().deleteFile(((SyncFileCache) o).syncFile, db);
            FileProcessor.getInstance().notifyProviders(null);
        }

        public void deleteFolder(SyncFileCache cacheObject) throws Exception {
                deleteRecursive(new File(cacheObject.localUri));
        }

        private void deleteRecursive(File fileOrDirectory) {

            // Children are removed first so each folder is empty when it is deleted; every removed
            // path also loses its database row.
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isDirectory())
                    deleteRecursive(child);
                else {
                    child.delete();
                    FileProcessor.getInstance().deleteByLocalPath(child.getAbsolutePath(),
                            DatabaseHelper.getInstance().getWritableDatabase());
                }
            }
            fileOrDirectory.delete();
            FileProcessor.getInstance().deleteByLocalPath(fileOrDirectory.getAbsolutePath(),
                    DatabaseHelper.getInstance().getWritableDatabase());
        }
    }

    private void finishSync(SyncFileCache cacheFile, String localId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // A non-blank localId names a placeholder server row: it is deleted and its children are
        // re-pointed to cacheFile.fileId.
        if (!StringUtils.isBlank(localId)) {
            AppLogger.debug(TAG, "delete fake Server File : ", localId);
            FileProcessor.getInstance().deleteByServerId(localId, db);
            AppLogger.debug(TAG, "update fake Server File's childre:");
            FileProcessor.getInstance().updateServerParentId(localId, cacheFile.fileId, db);
        }
        // a local folder entry whose directory no longer exists is not saved
        boolean localFile = !(cacheFile.mode != 0 || !cacheFile.isDirectory()) && (new File(cacheFile.localUri) == null || !(new File(cacheFile.localUri)).exists());
        if (!localFile) {
            FileProcessor.getInstance().saveEntry(cacheFile, db);
        }
        // Providers are notified on every call, whether or not the entry was saved.
        FileProcessor.getInstance().notifyProviders(null);
    }
}
