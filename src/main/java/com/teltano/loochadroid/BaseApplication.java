/*
 * Boots the app process. onCreate records the singleton and, only in the main process, sets up
 * logging, broadcast action names, subclass setup and services. It then hands slower work, such as
 * creating directories, loading statistics and building device query parameters, to a background
 * executor. The map SDK is initialised in every process. Screen size is cached in two fields,
 * filled by the async step or lazily by the getters, and an activity counter is kept for callers
 * to maintain.
 */
package com.teltano.loochadroid;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.download.resource.DownloadManager;
import com.teltano.loochadroid.http.download.resource.ResourceDirectory;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.service.XmppObserverService;
import com.teltano.loochadroid.utils.DebugConfig;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.MetaDataUtil;
import com.teltano.loochadroid.utils.QueryParams;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * application的基础类
 */
public abstract class BaseApplication extends Application {
    private final static String TAG = BaseApplication.class.getSimpleName();

    protected abstract void setupApp();
    private static BaseApplication instance;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int activityCount = 0;
    private boolean firstLaunch = true;

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the process check, so getInstance also works in secondary processes.
        instance = this;
        if (isMainProcess()) {
            ResourceDirectory.init(this);
            boolean is_debug = getResources().getBoolean(R.bool.is_debug);
            AppLogger.enableLogging(is_debug);
            DebugConfig.debugEnabled = is_debug;
            // Runs before setupApp and initServices, so both see action names built from the real
            // package name instead of the defaults.
            BroadcastActions.refreshActions();
            // 设置其他一些配置
            setupApp();

            // 初始化各种实例
            initServices();
            // 初始化完之后的操作
            LoochaExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    initAsync();
                }
            });
            if (is_debug) {
                startService(new Intent(this, XmppObserverService.class));
            }
        }
        try {
            // Retried once if the first call throws. A second failure is only printed, so startup
            // continues without the map SDK.
            SDKInitializer.initialize(this);
        } catch (Exception e) {
            try {
                SDKInitializer.initialize(this);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    /**
     * 异步初始化
     */
    protected void initAsync() {
        ServerSetting.getServerSetting();
        createAppDirectories();
        StatisticManager.loadStatistics();
        initScreenSize();
        // A zero in either dimension skips the "rl" parameter entirely and leaves
        // customDeviceParams as it was.
        if (screenWidth != 0 && screenHeight != 0) {
            List<FormField> formFields = new ArrayList<>();
            FormField formField = new StringFormField();
            formField.setName("rl");
            // Height comes first: a 1080 by 1920 portrait screen gives "1920*1080".
            formField.setBody(screenHeight + "*" + screenWidth);
            formFields.add(formField);
            QueryParams.customDeviceParams = HttpMethod.buildQueryString(formFields,false);
        }
        String channel = MetaDataUtil.getApplicationMetaData(instance, "UMENG_CHANNEL");
        if (channel != null) {
            // Replaces extraParams with just the channel, "&pubc=" followed by its name. Without
            // that meta-data entry the field keeps its earlier value.
            QueryParams.extraParams = "&pubc=" + channel;
        }

        DownloadManager.getInstance().startDownload();
        com.teltano.loochadroid.http.download.DownloadManager.getInstance(); // makes the temp folder that feedback, records and downloads write to
    }

    public void initServices() {
        // LoochaSettings.init runs before the friend refresh and before initAsync reads the
        // directory fields of LoochaSettings.
        LoochaSettings.init(this);
        ProcessorRegistry.getProcessor(FriendProcessor2.class).refreshFriends();
    }

    private void createAppDirectories() {
        // Each missing folder is created together with any missing parents; folders that already
        // exist are left alone.
        File appDir = new File(LoochaSettings.appDir);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File photoDir = new File(LoochaSettings.photoDir);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        File videoDir = new File(LoochaSettings.videoDir);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File audioDir = new File(LoochaSettings.audioDir);
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        File photoCacheDir = new File(LoochaSettings.cameraPhotoCacheDir);
        if (!photoCacheDir.exists()) {
            photoCacheDir.mkdirs();
        }
    }

    public static BaseApplication getInstance() {
        if (instance == null) {
            // Only logs when called before onCreate has run; the caller still receives null.
            AppLogger.error(TAG, "application is null");
        }
        return instance;
    }

    // 判断应用程序是否在后台运行
    public boolean isInBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the single most recent task. An empty list counts as foreground; true
        // means the top activity belongs to another package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public void setActivityCount(int activityCount) {
        // Nothing in this class changes the count; callers own incrementing and decrementing it.
        this.activityCount = activityCount;
    }

    private void initScreenSize() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Display.getSize arrived in API 13; older releases fall back to getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            display.getSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    public int getScreenWidth() {
        // Measures on first use when initAsync has not filled the value yet. A genuine zero would
        // cause a new measurement on every call; the same applies to getScreenHeight.
        if (screenWidth == 0) {
            initScreenSize();
        }
        return screenWidth;
    }

    public int getScreenHeight() {
        if (screenHeight == 0) {
            initScreenSize();
        }
        return screenHeight;
    }


    /**
     * 是否运行在应用程序所以进程中
     */
    private boolean isMainProcess() {
        String processName = getProcessName(this, android.os.Process.myPid());
        // Secondary processes, whose names add a suffix to the package name, fail this equality
        // and skip the main-process setup.
        return processName != null && processName.equals(getPackageName());
    }

    /**
     * 根据Pid得到进程名
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : l) {
            if (info.pid == pid)
                return info.processName;
        }
        // Reached when no running process matches the pid. The empty string makes isMainProcess
        // return false.
        return "";
    }

}
