/*
 * Holds the single process-wide AppUtil. It is set up once through init, which registers upload
 * handlers with the UploadManager, restores pending uploads for a logged-in user, and rebuilds the
 * local databases when the stored version differs from the manifest value. Subclasses change
 * behaviour by overriding the protected hooks that registerComponents calls, and the processor,
 * database helper, notification and content factory creators. Other code reaches the instance
 * through getInstance, or through dispatchEvent, which forwards numbered events to onEvent.
 * Content parsing is delegated to a ContentFactory that is created lazily.
 */
package com.teltano.loochadroid.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.BaseContainer;
import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.upload.BaseUploadTask;
import com.teltano.loochadroid.upload.BatchHandler;
import com.teltano.loochadroid.upload.BumpFriendTask;
import com.teltano.loochadroid.upload.CacheBeanHandler;
import com.teltano.loochadroid.upload.CacheFileSync;
import com.teltano.loochadroid.upload.CommentSync;
import com.teltano.loochadroid.upload.ContactHandler;
import com.teltano.loochadroid.upload.FriendHandler;
import com.teltano.loochadroid.upload.FriendResponseHandler;
import com.teltano.loochadroid.upload.MessageSentSync;
import com.teltano.loochadroid.upload.NetworkHandler;
import com.teltano.loochadroid.upload.PersonalMessageSync;
import com.teltano.loochadroid.upload.PushHandler;
import com.teltano.loochadroid.upload.SpaceMessageCreateTask;
import com.teltano.loochadroid.upload.SpaceMessageDeleteTask;
import com.teltano.loochadroid.upload.SpaceMessageSync;
import com.teltano.loochadroid.upload.StringContentSync;
import com.teltano.loochadroid.upload.SupportUploader;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.upload.SpaceMessageUploader;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.MetaDataUtil;
import com.teltano.loochadroid.utils.NotificationUtils;

public abstract class AppUtil {

    /**
     * Set only by init. Until then getInstance returns null and dispatchEvent logs an error
     * instead of forwarding.
     */
    private static AppUtil instance;

    /**
     * Stores the application context, which broadcastIllegalVersion later uses to prefix its
     * action with the package name.
     */
    protected AppUtil(Application app) {
        appContext = app.getApplicationContext();
    }

    private Context appContext;

    /**
     * Assigns the instance first, so getInstance is non-null while initComponents runs. The
     * version check runs before the last two calls open the readable databases.
     */
    public static void init(final AppUtil appUtil) {
        instance = appUtil;
        instance.initComponents();
        upgradeDatabaseIfNeeded();
        DatabaseHelper.getInstance().getReadableDatabase();
        DatabaseHelper2.getInstance().getReadableDatabase();
    }

    /**
     * 数据库版本变化时删除旧数据库并记录新版本，保留登录账号和密码
     */
    public static void upgradeDatabaseIfNeeded() {
        Context app = BaseApplication.getInstance();
        String versionInFile = AppHelper.getStringPrefInFile(app, "version", "app_ref.xml", null);
        String versionInMeta = MetaDataUtil.getApplicationMetaData(app, "DATABASE_UPGRADE_VERSION");
        // A missing stored version counts as a change. For example, a stored "3" with a manifest
        // "4" triggers the rebuild, while two equal strings skip it.
        if (versionInFile == null || !versionInFile.equals(versionInMeta)) {
            // Read before anything is closed or deleted, and written back as the last steps of
            // this block.
            String mobile = LoochaSettings.getMobile();
            String password = LoochaSettings.getPassword();
            UserManager.getInstance().loadLoginUser();
            // A failure to close is only printed, so the rename, migration and deletion steps
            // still run.
            try {
                DatabaseHelper.getInstance().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DatabaseHelper.renameOldDatabase();
            DatabaseHelper2.migrateLegacyDatabase();
            // Deletes both database files by name. The version written next makes this block run
            // again only when the manifest value changes.
            app.deleteDatabase("db_loocha_new.db");
            app.deleteDatabase("db_loocha.db");
            AppHelper.setStringPrefInFile(
                    app,
                    "version",
                    versionInMeta,
                    "app_ref.xml");

            DatabaseHelper.releaseInstance();
            DatabaseHelper2.closeAll();
            LoochaSettings.updateLoginAccount(mobile);
            LoochaSettings.setPassword(password);
        }
    }

    public static AppUtil getInstance() {
        return instance;
    }

    /**
     * Events are plain ints whose meaning is set by a subclass's onEvent. The base onEvent ignores
     * every event.
     */
    public static void dispatchEvent(int event, Object... params) {
        if (getInstance() != null)
            getInstance().onEvent(event, params);
        else {
            AppLogger.error("AppUtil", "Empty App Util instance. Do you init It?");
        }
    }

    /**
     * Registration comes first, so every handler is registered before pending uploads are
     * restored.
     */
    private void initComponents() {
        registerComponents();
        runBackgroundTasks();
    }

    /**
     * Uses three registration kinds: registerHandler, registerMsgHandler for the two task hooks,
     * and registerDeleteHandler for the three batch hooks and the cache file remover. A subclass
     * that overrides this must call super to keep these registrations.
     */
    protected void registerComponents() {
        UploadManager.getInstance().registerHandler(
                new MessageSentSync());
        UploadManager.getInstance().registerMsgHandler(createAccountHandler());
        UploadManager.getInstance().registerMsgHandler(createContactHandler());
        UploadManager.getInstance().registerHandler(
                new FriendResponseHandler());
        UploadManager.getInstance().registerHandler(new BumpFriendTask());

        UploadManager.getInstance().registerHandler(
                new StringContentSync());
        UploadManager.getInstance().registerHandler(new NetworkHandler());
        UploadManager.getInstance().registerHandler(new CacheBeanHandler());
        UploadManager.getInstance().registerHandler(new PersonalMessageSync());
        UploadManager.getInstance().registerHandler(new FriendHandler());
        UploadManager.getInstance().registerDeleteHandler(
                createLoginHandler());
        UploadManager.getInstance().registerDeleteHandler(createSyncHandler());

        UploadManager.getInstance().registerHandler(new ContactHandler());
        UploadManager.getInstance().registerDeleteHandler(createGroupHandler());
        UploadManager.getInstance().registerHandler(new PushHandler());

        // One CacheFileSync object serves twice: its remover is registered as a delete handler,
        // and the object itself as a regular handler.
        CacheFileSync cacheFileSync = new CacheFileSync();
        UploadManager.getInstance().registerDeleteHandler(cacheFileSync.getRemover());
        UploadManager.getInstance().registerHandler(cacheFileSync);
        UploadManager.getInstance().registerHandler(new SupportUploader());
    }

    /**
     * Each create* hook below is called once from registerComponents. Overriding one changes only
     * the handler placed in that slot.
     */
    protected BaseUploadTask<?> createAccountHandler() {
        return new SpaceMessageUploader();
    }

    protected BaseUploadTask<?> createContactHandler() {
        return new SpaceMessageCreateTask();
    }

    protected BatchHandler<?> createSyncHandler() {
        return new CommentSync();
    }

    protected BatchHandler<?> createLoginHandler() {
        return new SpaceMessageSync();
    }

    protected BatchHandler<?> createGroupHandler() {
        return new SpaceMessageDeleteTask();
    }

    /**
     * Pending uploads are restored only for a logged-in user. The work runs on the
     * DatabaseHelper's async runner, and any exception is printed rather than reaching init.
     */
    protected void runBackgroundTasks() {
        if (LoochaSettings.isLoggedIn()) {
            DatabaseHelper.getInstance().runAsync(new Runnable() {
                public void run() {
                    try {
                        UploadManager.getInstance().restorePending();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Matches the entity class by exact equality, so a subclass of SpaceMessage gets null. The
     * cast to E is unchecked, so the caller's processorClass must fit the returned object.
     */
    public <E, T extends ServerEntity<?>> E createProcessor(Class<T> entityClass,
                                                            Class<E> processorClass) {

        if (SpaceMessage.class.equals(entityClass))
            return (E) new SpaceMessageProcessor3();
        else if (Notice.class.equals(entityClass))
            return (E) new NoticesProcessor();
        else
            return null;
    }

    /**
     * Subclasses override this to return their own DatabaseHelper subtype for a given database
     * name.
     */
    public DatabaseHelper createDatabaseManager(Context context, String name) {
        AppLogger.debug("releaseInstance",
                "instanceDatabaseManager in appUtil");
        return new DatabaseHelper(context, name);
    }

    public DatabaseHelper2 createDatabaseHelper(Context context, String name) {
        return new DatabaseHelper2(context, name);
    }

    protected void onEvent(int event, Object... params) {
    }

    public void broadcastIllegalVersion() {
        Intent intent = new Intent();
        // The action is the package name plus a fixed suffix. For example, a package
        // com.teltano.loochadroid gives com.teltano.loochadroid.intent.action.ILLEGAL_VERSION.
        intent.setAction(appContext.getPackageName() + ".intent.action.ILLEGAL_VERSION");
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    public NotificationUtils createNotificationUtils() {
        return new NotificationUtils();
    }

    protected ContentFactory createContentFactory() {
        return new ContentFactory();
    }

    /**
     * Left null until the first parse call. Creating it through the overridable hook then picks up
     * a subclass's factory.
     */
    private ContentFactory contentFactory;

    private ContentFactory getContentFactory() {
        if (contentFactory == null) {
            contentFactory = createContentFactory();
        }
        return contentFactory;
    }

    /**
     * Passes the container's type code and raw data to the factory. The result is null when the
     * factory has no case for that code.
     */
    public BaseContent parseContent(BaseContainer container) {
        return getContentFactory().parseContent(container.getBaseType(), container.getBaseData());
    }

    public BaseContent parseNotice(BaseContainer container) {
        return getContentFactory().parseNotice(container.getBaseType(), container.getBaseData());
    }
}
