/*
 * Campus edition of AppUtil. Its constructor installs the global config, chat processor registry
 * and packet-process factory singletons. Its overrides swap in campus upload handlers, processors,
 * database helpers, the notification helper and the content factory, and registerComponents
 * appends campus handlers after the base ones. onEvent turns numbered events from dispatchEvent
 * into student, compete-info or keep-alive updates. Two static helpers start the campus service,
 * first asking any other running service under the same package prefix to stop.
 */
package com.teltano.loochadroid.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.callback.DefaultShareManager;
import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusAppDelegate;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.campuscloud.service.CampusServiceHelper;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.LoochaDatabaseHelper;
import com.teltano.loochadroid.database.UserDatabase;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.CompeteInfo;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.processor.AsmackPacketProcessFactory;
import com.teltano.loochadroid.provider.processor.CampusPacketProcessFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor4;
import com.teltano.loochadroid.provider.processor.CompeteInfoProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.provider.processor.space.NoticeProcessor;
import com.teltano.loochadroid.upload.BaseUploadTask;
import com.teltano.loochadroid.upload.BatchHandler;
import com.teltano.loochadroid.upload.ActivityUserSyncTask;
import com.teltano.loochadroid.upload.CampusSpaceMessageCreateTask;
import com.teltano.loochadroid.upload.IdListContentHandler;
import com.teltano.loochadroid.upload.CampusSpaceMessageDeleteTask;
import com.teltano.loochadroid.upload.LinkContentHandler;
import com.teltano.loochadroid.upload.CommentDeleteHandler;
import com.teltano.loochadroid.upload.GoodsItemContentHandler;
import com.teltano.loochadroid.upload.GroupEditHandler;
import com.teltano.loochadroid.upload.ChatRoomMessageHandler;
import com.teltano.loochadroid.upload.CommentUploadTask;
import com.teltano.loochadroid.upload.EnrollInfoHandler;
import com.teltano.loochadroid.upload.NoticeSyncTask;
import com.teltano.loochadroid.upload.PersonalMessageHandler;
import com.teltano.loochadroid.upload.SettingSync;
import com.teltano.loochadroid.upload.SettingsSync;
import com.teltano.loochadroid.upload.SpaceMessageDeleter;
import com.teltano.loochadroid.upload.SpaceMessageHandler;
import com.teltano.loochadroid.upload.StudentSync;
import com.teltano.loochadroid.upload.StudentUploadTask;
import com.teltano.loochadroid.upload.TopicCommentUploader;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.upload.UserContentConverter;
import com.teltano.loochadroid.util.CampusNotificationHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.NotificationUtils;

import java.util.List;

/**
 * 校园版app信息帮助类
 */
public class CampusAppUtil extends AppUtil {
    private AppConfig appConfig;
    private CampusPacketProcessFactory packetProcessFactory;

    /**
     * These global setters run during construction. That is before AppUtil.init can receive this
     * object, so config and factories are in place when init calls registerComponents.
     */
    public CampusAppUtil(Application app) {
        super(app);
        LoochaSettings.setViewMode(0);
        appConfig = new CampusAppDelegate();
        AppConfig.setInstance(appConfig);
        ProcessorRegistry.setInstance(new ChatProcessorRegistry());
        packetProcessFactory = new CampusPacketProcessFactory();
        AsmackPacketProcessFactory.setInstance(packetProcessFactory);
        // The result is discarded; the call only makes sure the share manager singleton exists.
        DefaultShareManager.getInstance();
    }

    @Override
    protected void registerComponents() {
        // Calling super first keeps all base registrations. The base hooks called there dispatch
        // to the campus overrides below, so campus handlers fill those five slots.
        super.registerComponents();
        UploadManager.getInstance().registerHandler(
                new GroupEditHandler());
        UploadManager.getInstance().registerHandler(
                new StudentUploadTask());

        UploadManager.getInstance().registerHandler(new StudentSync());
        UploadManager.getInstance().registerHandler(new ChatRoomMessageHandler());
        UploadManager.getInstance().registerHandler(new SettingsSync());

        UploadManager.getInstance().registerHandler(new PersonalMessageHandler.FriendRequestHandler());
        UploadManager.getInstance().registerHandler(new PersonalMessageHandler());
        UploadManager.getInstance().registerHandler(new UserContentConverter());
        UploadManager.getInstance().registerHandler(new GoodsItemContentHandler());
        UploadManager.getInstance().registerHandler(new IdListContentHandler());
        UploadManager.getInstance().registerHandler(new LinkContentHandler());
        UploadManager.getInstance().registerHandler(new EnrollInfoHandler());
        UploadManager.getInstance().registerHandler(new NoticeSyncTask());
        UploadManager.getInstance().registerHandler(new SettingSync());
        UploadManager.getInstance().registerHandler(new ActivityUserSyncTask());
        UploadManager.getInstance().registerHandler(new TopicCommentUploader());
    }

    @Override
    protected BaseUploadTask<?> createAccountHandler() {
        return new SpaceMessageHandler();
    }

    @Override
    protected BaseUploadTask<?> createContactHandler() {
        return new CampusSpaceMessageCreateTask();
    }

    @Override
    protected BatchHandler<?> createSyncHandler() {
        return new CommentUploadTask();
    }

    @Override
    protected BatchHandler<?> createLoginHandler() {
        return new SpaceMessageDeleter();
    }

    @Override
    protected BatchHandler<?> createGroupHandler() {
        return new CampusSpaceMessageDeleteTask();
    }

    @Override
    public <E, T extends ServerEntity<?>> E createProcessor(Class<T> entityClass,
                                                            Class<E> processorClass) {

        // Campus processors handle SpaceMessage and Notice. Any other entity goes to the base,
        // which checks the same two classes and so returns null.
        if (SpaceMessage.class.equals(entityClass))
            return (E) new SpaceMessageProcessor4();
        else if (Notice.class.equals(entityClass))
            return (E) new NoticeProcessor();
        else
            return super.createProcessor(entityClass, processorClass);
    }

    /**
     * Every database helper built through this factory is a LoochaDatabaseHelper, returned as its
     * DatabaseHelper base type.
     */
    @Override
    public DatabaseHelper createDatabaseManager(
            Context context, String name) {
        AppLogger.debug("releaseInstance", "instanceDatabaseManager");
        return new LoochaDatabaseHelper(context, name);
    }

    @Override
    public DatabaseHelper2 createDatabaseHelper(Context context, String name) {
        return new UserDatabase(context, name);
    }

    @Override
    protected void onEvent(int event, Object... params) {
        // Cases 1 to 4 read params[0] without a length check, so callers must pass at least one
        // argument. A null first argument makes those cases do nothing. Values go through
        // String.valueOf; for example, an Integer 12 becomes "12". Event numbers not listed are
        // ignored.
        switch (event) {
            case 1:
                if (params[0] != null)
                    StudentProcessor.getInstance().updateCreditSum(String.valueOf(params[0]));
                break;
            case 2:
                if (params[0] != null)
                    StudentProcessor.getInstance().updateHonoraryTitle(String.valueOf(params[0]));
                break;
            case 3:
                if (params[0] != null)
                    StudentProcessor.getInstance().updateCanLevelUp(String.valueOf(params[0]));
                break;
            case 4:
                if (params[0] != null)
                    StudentProcessor.getInstance().getRealtimeInfo(String.valueOf(params[0]));
                break;
            case 5:
                // Expects the compete id, the comment count and an open SQLiteDatabase, in that
                // order, and ignores the event otherwise. For example, dispatchEvent(5, "c1", 8,
                // db) writes a CompeteInfo with id "c1" and comment count "8" through db.
                if (params.length >= 3 && params[2] instanceof SQLiteDatabase) {
                    try {
                        CompeteInfo competeInfo = new CompeteInfo();
                        competeInfo.setCompeteId(String.valueOf(params[0]));
                        SpaceRealtimeInfo spaceRealtimeInfo = new SpaceRealtimeInfo();
                        spaceRealtimeInfo.setComment_count(String.valueOf(params[1]));
                        competeInfo.setRealtimeInfo(spaceRealtimeInfo);
                        SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) params[2];
                        CompeteInfoProcessor.getInstance().updateCompeteInfo(competeInfo, sqLiteDatabase);
                        // A null argument to notifyChange3 is passed here after the update.
                        CompeteInfoProcessor.getInstance().notifyChange3((CompeteInfo) null);
                    } catch (Exception e) {
                        // Failures are printed and swallowed, so the caller of dispatchEvent is
                        // not interrupted.
                        e.printStackTrace();
                    }
                }
                break;
            case 6:
                //刷新学生数据
                try{
                    StudentProcessor.getInstance().refreshStudent(LoochaSettings.getLoginUserId(),true, false);
                } catch (Exception e){
                    // As in event 5, an exception during the refresh is printed and the switch
                    // still exits normally.
                    e.printStackTrace();
                }
                break;
            case 7:
                CampusServiceHelper.restartKeepAliveAlarm();
                break;

        }
    }

    @Override
    public NotificationUtils createNotificationUtils() {
        return new CampusNotificationHelper();
    }

    @Override
    protected ContentFactory createContentFactory() {
        return new CampusContentFactory();
    }

    /**
     * 如果有com.teltano.loochadroid包下有其他的service在运行，则通知停掉
     */
    public static void stopConflictingServices(Context context) {

        try {
            // Queries all running services, with Integer.MAX_VALUE as the limit. It stops at the
            // first one whose class name has the package prefix and is not CampusCloudService, and
            // remembers that service's package.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(Integer.MAX_VALUE);
            boolean getServiceIfRunning = false;
            String conflictPackage = null;
            if (serviceInfos.size() > 0) {
                for (int i = 0; i < serviceInfos.size(); i++) {
                    ActivityManager.RunningServiceInfo serviceInfo = serviceInfos.get(i);
                    String className = serviceInfo.service.getClassName();
                    if (className.startsWith("com.teltano.loochadroid")
                            && !className.equals(CampusCloudService.class.getName())) {
                        getServiceIfRunning = true;
                        conflictPackage = serviceInfo.service.getPackageName();
                        break;
                    }
                }
            }
            // The stop request is a service-start intent aimed at the conflicting package. It
            // carries this app's package name under source.package.name. Its action prefix comes
            // from AppHelper.getAppPackageName, not from the target package.
            if (getServiceIfRunning) {
                Intent intent = new Intent();
                intent.setAction(AppHelper.getAppPackageName() + ".intent.action.STOP_APP");
                intent.setPackage(conflictPackage);
                intent.putExtra("source.package.name", context.getPackageName());
                context.startService(intent);
                AppLogger.debug("AppUtil", "ConflictServiceIfRunning");
            } else {
                AppLogger.debug("AppUtil","ConflictServiceIfRunning not");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the conflict check first, then starts CampusCloudService with an explicit class and the
     * SERVICE_START action.
     */
    public static void startCampusService(Context context) {
        stopConflictingServices(context);
        Intent intent = new Intent();
        intent.setAction("com.teltano.loochadroid.intent.action.SERVICE_START");
        intent.setClass(context, CampusCloudService.class);
        context.startService(intent);
    }
}
