/*
 * Watches media content changes and network connections and turns them into refreshes of app data.
 * The constructor builds content observers that set a changed flag and call refreshIfRunning. Only
 * while the app is in the foreground, refreshIfRunning schedules refreshTask on LoochaExecutor.
 * refreshTask calls doRefresh, which runs the empty hooks onPendingRefresh and onFirstRefresh
 * under the object's lock; subclasses supply behaviour by overriding these hooks. The static
 * instance must be set through setInstance before getAppContext returns anything and before
 * refreshAsync does any work.
 */
package com.teltano.loochadroid.service;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.NetworkNotificationListener;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.util.concurrent.TimeUnit;

public class LoochaObserver implements NetworkNotificationListener {
    protected static final String TAG = LoochaObserver.class.getSimpleName();
    /**
     * Shared by the static helpers. getAppContext returns null until this is set, even though the
     * constructor has already assigned appContext.
     */
    protected static LoochaObserver instance;
    protected static Context appContext;

    protected AsyncHandler asyncHandler;

    protected ContentObserver smsObserver = null;
    protected ContentObserver audioObserver;
    protected ContentObserver videoObserver;
    protected ContentObserver imageObserver;

    public static final Uri SMS_URI = Uri.parse("content://sms/");

    /**
     * Set on each network connect and consumed by the next doRefresh, which then calls
     * onPendingRefresh once.
     */
    protected boolean networkPending = false;


    /**
     * All flags start true, so the first doRefresh sees smsChanged set and can call
     * onFirstRefresh.
     */
    protected boolean smsChanged = true;
    protected boolean audioChanged = true;
    protected boolean videoChanged = true;
    protected boolean imageChanged = true;

    protected LoochaObserver(Context context) {
        appContext = context;
        asyncHandler = new AsyncHandler(appContext);

        // Each observer is bound to asyncHandler, so onChange is delivered through that handler on
        // the looper of the thread that constructed this object.
        smsObserver = new ContentObserver(asyncHandler) {
            @Override
            public void onChange(boolean selfChange) {
                smsChanged = true;
                refreshIfRunning();
            }
        };

        audioObserver = new ContentObserver(asyncHandler) {
            @Override
            public void onChange(boolean selfChange) {
                audioChanged = true;
                refreshIfRunning();
            }
        };

        videoObserver = new ContentObserver(asyncHandler) {
            @Override
            public void onChange(boolean selfChange) {
                videoChanged = true;
                refreshIfRunning();
            }
        };

        imageObserver = new ContentObserver(asyncHandler) {
            @Override
            public void onChange(boolean selfChange) {
                imageChanged = true;
                refreshIfRunning();
            }
        };

        registerContentObservers();
        ConnectionService.getInstance().registerNetworkNotificationListener(this);
    }

    public static Context getAppContext() {
        return (instance == null) ? null : appContext;
    }

    public static LoochaObserver getInstance() {
        return instance;
    }

    /**
     * Setting a non-null instance while the app is in the foreground starts an immediate refresh.
     */
    public static void setInstance(LoochaObserver instance) {
        LoochaObserver.instance = instance;

        if (LoochaObserver.instance != null && AppHelper.isAppInForeground(getAppContext())) {
            AppLogger.debug(TAG, "app running");
            refreshAsync();
        } else {
            AppLogger.debug(TAG, "app not running");
        }
    }

    /**
     * 异步更新手机上最新的数据
     */
    public static void refreshAsync() {
        // Runs once on the executor, with no foreground check. If the instance is null when the
        // task runs, it does nothing, and any exception is printed rather than rethrown.
        Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (instance != null) {
                        instance.doRefresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        LoochaExecutor executor = LoochaExecutor.getInstance();
        executor.execute(refreshTask);
    }

    public void onRefreshed() {
    }

    private Runnable refreshTask = new LoochaExecutor.RoundRobinTask() {

        @Override
        public boolean doWork() throws Exception {
            doRefresh();
            return false;
        }
    };

    @Override
    public void connect() {
        handleNetworkConnect(true);
    }

    /**
     * Marks the network refresh as pending. When the app is not in the foreground but the user is
     * logged in, a data-sync broadcast is sent instead of a local refresh.
     */
    public void handleNetworkConnect(boolean success) {
        AppLogger.debug(TAG, "Loocha Service network connect!");
        networkPending = true;
        if(!refreshIfRunning() && LoochaSettings.isLoggedIn()){
            Intent intent = new Intent();
            intent.setAction(BroadcastActions.dataSyncPmAction);
            BaseApplication.getInstance().sendBroadcast(intent);
        }
    }

    @Override
    public void disconnect() {
    }

    /**
     * Removing refreshTask before scheduling it with zero delay keeps at most one queued copy, so
     * a burst of change notifications collapses into one refresh. Returns whether a refresh was
     * scheduled.
     */
    protected boolean refreshIfRunning() {
        AppLogger.debug(TAG, "refreshIfRunning");

        boolean refresh = false;
        if (AppHelper.isAppInForeground(getAppContext()) == false) {
            AppLogger.debug(TAG, "app is not running");
        }

        else {
            AppLogger.debug(TAG, "app running");
            LoochaExecutor executor = LoochaExecutor.getInstance();
            executor.remove(refreshTask);
            executor.schedule(refreshTask, 0, TimeUnit.MILLISECONDS);
            refresh = true;
        }

        return refresh;
    }

    protected void doRefresh() {
        AppLogger.debug(TAG, "doRefresh");

        // The lock makes concurrent refreshes run these steps one at a time, so only one of them
        // consumes networkPending.
        synchronized (this) {
            if (networkPending) {
                networkPending = false;
                onPendingRefresh();
            }

            // resetChangedFlags leaves smsChanged untouched, so the check below still sees it.
            // onFirstRefresh runs only when smsChanged is set, the user is logged in and contact
            // posting is enabled, and smsChanged is then cleared.
            resetChangedFlags();
            if (smsChanged && LoochaSettings.isLoggedIn() && LoochaSettings.postContacts) {
                smsChanged = false;
                onFirstRefresh();
            }
        }
    }

    protected void onFirstRefresh() {

    }

    protected void onPendingRefresh() {
    }

    /**
     * Each media URI is registered with descendants included, so a change to a single item under
     * it also triggers the observer.
     */
    protected void registerContentObservers() {
        appContext.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioObserver);
        appContext.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
        appContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
    }

    protected void resetChangedFlags() {

        audioChanged = false;
        imageChanged = false;

        videoChanged = false;

    }

    protected void onRelease() {

    }

    /**
     * Swaps in a worker handler that catches three SQLite exceptions (disk I/O, disk full and
     * corrupt database) thrown while a query runs. These are printed and logged instead of ending
     * the background worker thread; any other exception still propagates.
     */
    protected class AsyncHandler extends AsyncQueryHandler {
        public AsyncHandler(Context context) {
            //Provides helper to issue queries from the UI thread and deliver the result
            // to a listener callback on the UI thread when available.
            super(context.getApplicationContext().getContentResolver());
        }

        @Override
        protected Handler createHandler(Looper looper) {
            return new CatchingWorkerHandler(looper);
        }

        protected class CatchingWorkerHandler extends WorkerHandler {
            public CatchingWorkerHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                } catch (SQLiteDiskIOException e) {
                    e.printStackTrace();
                    AppLogger.warn(TAG, "Exception on background worker thread. ",e.getMessage());
                } catch (SQLiteFullException e) {
                    e.printStackTrace();
                    AppLogger.warn(TAG, "Exception on background worker thread. ",e.getMessage());
                } catch (SQLiteDatabaseCorruptException e) {
                    e.printStackTrace();
                    AppLogger.warn(TAG, "Exception on background worker thread. ",e.getMessage());
                }
            }
        }
    }
}
