/*
 * Keeps one lazily loaded ServerSetting in memory and mirrors it to a JSON file in the app's
 * private "setting" directory. getSetting and syncIfExpired load it under the manager's lock. A
 * missing or unreadable file is replaced by a fresh default that is written at once.
 * persistSettingAsync writes the held object back on LoochaExecutor.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;

/**
 * Holds this device's ServerSetting and keeps it in the app's files ("server_setting.json"), so
 * the device id and the accounts that logged in here outlive the process.
 */
public class ServerSettingManager {

    private static final String TAG = "ServerSetting";
    private static final String FILE_NAME = "server_setting.json";
    private static ServerSettingManager instance;

    private final ObjectMapper mapper = new ObjectMapper();
    private ServerSetting setting;

    public static synchronized ServerSettingManager getInstance() {
        if (instance == null) {
            instance = new ServerSettingManager();
        }
        return instance;
    }

    private ServerSettingManager() {
        // Only fields are mapped, of any visibility, and getters and setters are ignored. Unknown
        // JSON properties are skipped, so a stored file with extra fields still loads.
        mapper.setVisibility(JsonMethod.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static void log(Object... messages) {
        AppLogger.debug(TAG, messages);
    }

    private File getFile() {
        // getDir creates the "setting" directory when it is missing, so reads and writes never
        // lack the folder.
        return new File(BaseApplication.getInstance().getDir("setting", Context.MODE_PRIVATE), FILE_NAME);
    }

    public synchronized ServerSetting getSetting() {
        if (setting == null) {
            setting = load();
        }
        return setting;
    }

    /**
     * Reads the stored setting again once the held one's validTime (ms) has passed.
     */
    public synchronized void syncIfExpired() {
        // A validTime of 0 or less never expires; otherwise it is compared as epoch milliseconds.
        // Reloading replaces the held object, so changes not yet persisted are dropped.
        if (setting == null || (setting.validTime > 0 && setting.validTime < System.currentTimeMillis())) {
            setting = load();
        }
    }

    private ServerSetting load() {
        File file = getFile();
        if (file.exists()) {
            try {
                // A failed parse falls through to the default below, which then overwrites the
                // unreadable file.
                return mapper.readValue(file, ServerSetting.class);
            } catch (Exception e) {
                AppLogger.error(TAG, "stored setting unreadable: ", e.toString());
            }
        }
        ServerSetting created = new ServerSetting();
        persist(created);
        return created;
    }

    private synchronized void persist(ServerSetting value) {
        try {
            mapper.writeValue(getFile(), value);
        } catch (Exception e) {
            AppLogger.error(TAG, "setting not stored: ", e.toString());
        }
    }

    public void persistSettingAsync() {
        LoochaExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The setting is read when the task runs, not when it is queued, so changes made
                // in between are written too.
                persist(getSetting());
            }
        });
    }

    /**
     * Logs the accounts that have logged in on this device.
     */
    public void reportUserStatus() {
        log("login accounts: ", getSetting().loginAccounts);
    }
}
