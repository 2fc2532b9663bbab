/*
 * Holds one app-specific configuration per process: a subclass supplies the activity and service
 * classes that screens navigate to, plus its own event handling, and registers itself through
 * setInstance. The static helpers read that registered instance. Until registration, getInstance
 * returns null and dispatchEvent returns false. The dialog factories, releaseProcessors and logout
 * give default behaviour that a subclass may override.
 */
package com.teltano.loochadroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;

import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.UtilsJni;

import java.util.Map;

public abstract class AppConfig {
    /**
     * 获取主要的Activity
     */
    public abstract Class<? extends Activity> getIndexActivityClass();

    /**
     * This and getLoginActivityClass return null unless overridden, so callers must cope with a
     * missing home or login screen.
     */
    public Class<? extends Activity> getHomeActivityClass() {
        return null;
    }

    public Class<? extends Activity> getLoginActivityClass() {
        return null;
    }

    public abstract void setCurrentAccount(String account);

    /**
     * Receives every event routed through dispatchEvent, always with the application as context.
     * The flag it returns becomes dispatchEvent's result.
     */
    protected abstract boolean handleEvent(Context context, Object object, Map<String, Integer> extras);

    public abstract Class<? extends Activity> getDetailActivityClass();

    public abstract Class<? extends Activity> getSettingsActivityClass();

    public abstract Class<? extends Activity> getPhotoActivityClass();

    public abstract Class<? extends Activity> getWebActivityClass();

    public abstract Class<? extends Activity> getProfileActivityClass();

    public abstract Class<? extends Activity> getMessageActivityClass();

    /**
     * 获取消息公告的Activity类
     */
    public abstract Class<? extends Activity> getNoticeActivityClass();

    public abstract Class<? extends Activity> getFriendActivityClass();

    public abstract Class<? extends Activity> getGroupActivityClass();

    public abstract Class<? extends Activity> getSearchActivityClass();

    public abstract Class<? extends Activity> getPublishActivityClass();

    public abstract Class<? extends Activity> getCampusActivityClass();

    public abstract Class<? extends Activity> getChatActivityClass();

    public abstract Class<? extends Activity> getLaunchActivityClass();

    public abstract Class<? extends Service> getSyncServiceClass();

    public abstract boolean supportsMultiAccount();

    public abstract Class<? extends Activity> getAboutActivityClass();

    /**
     * 释放processor的数据
     */
    public void releaseProcessors() {
        // Clears the cached data of four registry processors and cancels the notice refresh. The
        // notice processor is reached through its own singleton rather than the registry.
        ProcessorRegistry.getProcessor(SyncEntityProcessor.class).clear2();
        ProcessorRegistry.getProcessor(FriendProcessor2.class).clear2();
        NoticesProcessor.getInstance().cancelRefresh();
        ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).clear2();
        ProcessorRegistry.getProcessor(GpChatProcessor.class).clear2();
    }

    public boolean supportsFeature() {
        return false;
    }

    private static AppConfig instance;

    /**
     * Only the first non-null call takes effect and runs the native initialisation once. Later
     * calls, even with a different object, are ignored. Passing null leaves the slot empty, so a
     * later call can still register.
     */
    public static void setInstance(AppConfig appConfig) {
        if (instance == null) {
            instance = appConfig;
            UtilsJni.init();
        }
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public static String getNativeLibPath() {
        // Builds a path of the form "/<package>/<versionName>/<abi>/", with leading and trailing
        // slashes, so each app version and CPU ABI get a separate folder.
        return "/" + AppHelper.getAppPackageName() + "/" + AppHelper.getAppVersionName() + "/" + UtilsJni.getAbi() + "/";
    }

    public static String getNetResPath() {
        // Same shape without version or ABI, "/<package>/netres/", so this path stays the same
        // across app versions.
        return "/" + AppHelper.getAppPackageName() + "/netres/";
    }

    public static boolean dispatchEvent(Object event, Map<String, Integer> extras) {
        // Returns false without touching anything when no configuration has been registered yet.
        if (instance != null) {
            return instance.handleEvent(BaseApplication.getInstance(), event, extras);
        } else {
            return false;
        }
    }

    public ProgressDialog createProgressDialog(Context context) {
        return new ProgressDialog(context);
    }

    public Dialog createAlertDialog(Context context, String message) {
        // The positive button has a null listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(context).setTitle(R.string.alert_title)
                .setMessage(message)
                .setPositiveButton(R.string.string_campus_confirm, null)
                .create();
    }

    /**
     * 退出系统操作
     */
    public void logout() {
        // Only the cached profile is cleared here; a subclass that keeps more per-user state must
        // override this.
        LoochaSettings.clearCachedProfile();
    }

}
