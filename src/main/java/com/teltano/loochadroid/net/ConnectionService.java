/*
 * A singleton background thread that keeps a push connection alive. Each pass of run arms an
 * alarm, sets the keep-alive cap from the app's foreground and Wi-Fi state, then waits on its own
 * monitor unless a test or reconnect is already pending. When woken, it either tries to connect,
 * doubling the retry gap on each failure, or sends a keep-alive whose interval grows by half each
 * time. wakeup, reconnect, testConnection, resetTimer and resumeService change flags and notify
 * that monitor, and connectivity broadcasts trigger testConnection. While the connection is down,
 * DataSyncWorker repeatedly broadcasts a data-sync action. init must run before these calls,
 * because it sets up the context, push client and wake lock.
 */
package com.teltano.loochadroid.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.PowerManager;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.utils.DebugConfig;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.executor.NamedThreadFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台定时保活心跳连接线程
 *
 */
public class ConnectionService extends HandlerThread {
    private static final String LOG_TAG = "ConnectionService";
    /**
     * 重连时间间隔
     */
    private static final int RETRY_TIME_GAP = 10000;
    /**
     * 最大重连时间间隔(已登录用户)
     */
    static final int RETRY_TIME_MAX_LOGGEDIN_USER = 600000;
    /**
     * 最大重连时间间隔（注册且未登录）
     */
    static final int RETRY_TIME_MAX_REGISTERED_USER = 28800000;
    /**
     * 最大重连时间间隔（网络不可用）
     */
    static final int RETRY_TIME_MAX_NETWORK_UNAVAILABLE = 3600000;
    /**
     * Preference key under which keepAliveDelay is saved, so the grown interval survives a process
     * restart.
     */
    private static final String KEEP_ALIVE_DELAY_SAVE_KEY = ConnectionService.class.getCanonicalName() + ".KEEP_ALIVE";

    //KeepAlive 间隔从 10s 起每次增长 1.5 倍，到达上限 maxDelay 后停留在上限
    static final int KEEP_ALIVE_MIN_DELAY = 10000; // ms              10s
    /**
     * Caps for keepAliveDelay: run picks 10 min in the background off Wi-Fi, 5 min in the
     * background on Wi-Fi and 1 min in the foreground.
     */
    static final int KEEP_ALIVE_DELAY = 10 * 60 * 1000; // ms ->600    10m
    static final int KEEP_ALIVE_DELAY_WIFI = 5 * 60 * 1000; // ms -> 300    5m
    static final int KEEP_ALIVE_DELAY_FOREGROUND = 1 * 60 * 1000; // ms -> 60   1m
    static final int KEEP_ALIVE_TIMEO = 20 * 1000; // ms 20s
    /**
     * Growth factor: each keep-alive sets the interval to old + old × 0.5.
     */
    static final double KEEP_ALIVE_ALPHA = 0.5;

    private static ConnectionService instance = null;
    private Context mContext;
    private LoochaPushClient mPushClient;
    /**
     * Guarded by synchronizing on the set itself; notifyListeners copies it before calling out.
     */
    private Collection<NetworkNotificationListener> networkNotificationListeners = new HashSet<NetworkNotificationListener>();
    private ConnectivityManager mgr;
    private ConnectivityReceiver receiver = null;
    private static boolean initDone = false;
    /**
     * Written by the service thread and read by DataSyncWorker, whose loop ends when this becomes
     * true.
     */
    boolean connectionState = false;
    private boolean reconnect = false;
    private boolean resetTimer = false;
    private int reconnectDelay = RETRY_TIME_GAP;//到此间隔时间之后尝试重连

    /**
     * Replaced by the saved preference in initInstance.
     */
    private int keepAliveDelay = 10000;
    //最大延时
    private int maxDelay = KEEP_ALIVE_DELAY_WIFI;
    private PowerManager.WakeLock wakeLock;

    /**
     * Lets only one connectivity broadcast be handled at a time.
     */
    private Object infoLock = new Object();

    private boolean paused = false;
    private boolean testConnection = false;

    private ConnectionService() {
        super("ConnectionService");
    }

    /**
     * The wake lock is not reference-counted, so a single release in run drops it however many
     * times wakeup acquired it.
     */
    private void initInstance(Context context) {
        mContext = context;

        receiver = new ConnectivityReceiver();
        mContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        mPushClient = LoochaPushClient.getInstance();

        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ConnectionService.class.getCanonicalName());
        wakeLock.setReferenceCounted(false);

        keepAliveDelay = AppHelper.getIntPref(mContext, KEEP_ALIVE_DELAY_SAVE_KEY);
    }

    /**
     * Calls after the first do nothing; the service thread itself is started separately through
     * start or restart.
     */
    public static void init() {
        if (!initDone) {
            instance = getInstance();
            instance.initInstance(AppHelper.getAppContext());
            initDone = true;
        }
    }

    static boolean initDone() {
        return initDone;
    }

    /**
     * On a live thread, this pauses the loop, frees the client, marks the connection down with
     * reconnect set, and resumes so the loop tries a fresh connection.
     */
    public synchronized void restart() {
        if (this.isAlive()) {
            pauseService();
            LoochaPushClient.getInstance().freePushClient();
            connectionState = false;
            reconnect = true;
            resumeService();
        } else {
            start();
        }
    }

    //开办线程
    @Override
    public void start() {
        synchronized (this) {
            if (!this.isAlive()) {
                paused = false;
                super.start();
                synchronized (this) {
                    notify();
                }
            }
        }
    }

    // Methods for pausing or resuming the connection service
    public synchronized void pauseService() {
        if (this.isAlive()) {
            log(LOG_TAG, "pauseService");
            paused = true;
        }
    }

    /**
     * Clears paused and notifies, which lets the inner while (paused) wait in run end.
     */
    public void resumeService() {
        synchronized (this) {
            if (this.isAlive()) {
                log(LOG_TAG, "resumeService");
                paused = false;
                synchronized (this) {
                    notify();
                }
            }
        }
    }

    public static synchronized ConnectionService getInstance() {
        while (instance == null) {
            instance = new ConnectionService();
        }
        return instance;

    }

    public void registerNetworkNotificationListener(NetworkNotificationListener listener) {
        synchronized (networkNotificationListeners) {
            networkNotificationListeners.add(listener);
        }
    }

    public void unregisterNetworkNotificationListener(NetworkNotificationListener listener) {
        synchronized (networkNotificationListeners) {
            networkNotificationListeners.remove(listener);
        }
    }

    public boolean isConnected() {

        return connectionState;
    }

    /**
     * Sets the flag and wakes the loop. If connected, the next pass tears the connection down; if
     * not, the next pass resets the backoff to 10 s before connecting.
     */
    public void reconnect() {
        log(LOG_TAG, "Reconnect");
        synchronized (instance) {
            reconnect = true;
            instance.notify();
        }
    }

    //唤醒连接线程
    public void wakeup() {

        log(LOG_TAG, "wakeup");
        synchronized (this) {
            wakeLock.acquire();
            notify();
        }
    }

    // Test the connection, but only if we're not connected
    public void testConnection() {
        // Does nothing before init or while connected; a forced test while disconnected skips the
        // backoff increase if it fails.
        if (initDone) {
            if (connectionState == false) {
                testConnection = true;
                wakeup();
            }
        }
    }

    /**
     * The next keep-alive pass sets keepAliveDelay to 0 and setKeepAliveDelay then raises it to
     * the 10 s floor (0 + 0 × 0.5 = 0 < 10000), so the growth starts over.
     */
    public void resetTimer() {
        if (initDone) {
            this.resetTimer = true;
            this.wakeup();
        }
    }

    @Override
    public void run() {
        while (true) {
            // getAlarmDelay never returns less than KEEP_ALIVE_MIN_DELAY.
            final int delay = getAlarmDelay();
            if (delay != 0) {
                ServiceHelper.startAlarm(delay);
                log(LOG_TAG, "start alarm");
            } else {
                ServiceHelper.stopAlarm();
                log(LOG_TAG, "not start alarm");
            }

            // The cap is chosen before the wait, so it reflects the state at the start of this
            // pass.
            if (BaseApplication.getInstance().isInBackground()) {
                if (NetworkUtils.isWifi(BaseApplication.getInstance())) {
                    maxDelay = KEEP_ALIVE_DELAY_WIFI;
                } else {
                    maxDelay = KEEP_ALIVE_DELAY;
                }
            } else {
                maxDelay = KEEP_ALIVE_DELAY_FOREGROUND;
            }
            synchronized (this) {
                // A pending test or reconnect skips the wait so it is handled at once; otherwise
                // the wake lock is dropped and the thread sleeps until notified.
                if (!testConnection && !reconnect) {
                    if (wakeLock.isHeld()) {
                        log(LOG_TAG, "release wakelock");
                        wakeLock.release();
                    }

                    try {
                        this.wait();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    // A pause that is set while waiting keeps the thread here until resumeService
                    // clears it.
                    while (paused) {
                        try {
                            this.wait();
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    }
                }
            }
            if (!connectionState) {//没有连接的时候该尝试重连
                if (reconnect) {
                    reconnectDelay = RETRY_TIME_GAP; //重置重连时间
                    reconnect = false;
                }

                // Captured and cleared before connecting, so a forced test that fails keeps a 10 s
                // retry gap.
                final boolean forcedTest = testConnection;
                testConnection = false;
                try {
                    log(LOG_TAG, "Connecting");
                    wakeLock.acquire();

                    if (startPushClient()) {
                        log(LOG_TAG, "Connected");
                        connectionState = true;
                        notifyListeners(connectionState);
                        changeConnectionState(true);//增加对xmpp连接频率的监控
                        //重置重连延迟
                        reconnectDelay = RETRY_TIME_GAP;
                    }
                } catch (Exception e) {
                    log(LOG_TAG, "Connection exception: ", e.toString());
                    e.printStackTrace();
                    if (!isDataSyncWorkerRunning()) {
                        try {
                            executorService.submit(new DataSyncWorker());
                        } catch (Exception ex) {

                        }
                    }
                }

                //重连失败
                if (!connectionState) {
                    log(LOG_TAG, "Connection failed");
                    //连接失败时释放挂载
                    stopPushClient();
                    // A zero gap is also reset to 10 s, since doubling 0 would stay 0 before the
                    // floor applies.
                    if (forcedTest || reconnectDelay == 0) {
                        reconnectDelay = RETRY_TIME_GAP; //  Don't back off if using Test Connection
                    } else {
                        setReconnectDelay();//重连间隔倍增
                    }
                }
            } else {
                //重连
                if (reconnect) {
                    reconnect = false;
                    log(LOG_TAG, "Disconnecting");
                    stopPushClient();

                    connectionState = false;
                    notifyListeners(connectionState);
                    log(LOG_TAG, "Disconnected");
                    reconnectDelay = RETRY_TIME_GAP;
                    if (!isDataSyncWorkerRunning()) {
                        try {
                            //使用包线程池
                            executorService.submit(new DataSyncWorker());
                        } catch (Exception e) {

                        }
                    }
                } else {
                    // See resetTimer for how a 0 delay becomes the 10 s floor.
                    if (resetTimer) {
                        keepAliveDelay = 0;
                        resetTimer = false;
                    }

                    boolean isSuccess = false;

                    // A forced test sends a keep-alive without growing the interval.
                    if (testConnection) {
                        log(LOG_TAG, "Force test connection");
                        testConnection = false;

                        isSuccess = mPushClient.doKeepAlive(true);
                    } else {
                        log(LOG_TAG, "Testing ", keepAliveDelay);
                        isSuccess = mPushClient.doKeepAlive(false);
                        setKeepAliveDelay();
                    }

                    // Setting reconnect makes the next pass skip the wait and tear down the
                    // connection.
                    if (!isSuccess) {
                        reconnect = true;
                        changeConnectionState(false);
                        log(LOG_TAG, "KeepAlive failed");
                    } else {
                        // The gap is the time since the last saved message, clamped to 10–600 s.
                        // For example, 45 s ago gives 45000, 3 s ago gives 10000, and 20 min ago
                        // or a missing key (0) gives 600000.
                        long lastPmRecvTime = AppHelper.getLongPref(mContext, "key_last_pm_time", 0L);

                        //window 10~600s
                        reconnectDelay = (int) Math.min(RETRY_TIME_MAX_LOGGEDIN_USER, Math.max(RETRY_TIME_GAP, System.currentTimeMillis() - lastPmRecvTime));

                        log(LOG_TAG, "reconnectDelay: ", reconnectDelay);
                    }
                    log(LOG_TAG, "do keep alive by connection service thread.");
                }
            }
        }
    }


    //连接失败后重连间隔倍增，并按网络和登录状态设上限
    private void setReconnectDelay() {
        // The gap doubles from 10 s: 10000, 20000, 40000 and so on. The cap is 600 s when logged
        // in with a network, 8 h when not logged in, and 1 h with no usable network.
        reconnectDelay *= 2;
        reconnectDelay = Math.max(reconnectDelay, RETRY_TIME_GAP);
        NetworkInfo ni = mgr.getActiveNetworkInfo();

        int maxTime;
        if (ni != null && ni.isAvailable()) {//网络能用
            //已经登录
            maxTime = LoochaSettings.isLoggedIn() ? RETRY_TIME_MAX_LOGGEDIN_USER : RETRY_TIME_MAX_REGISTERED_USER;
        } else {
            maxTime = RETRY_TIME_MAX_NETWORK_UNAVAILABLE;
        }
        if (reconnectDelay > maxTime) {
            reconnectDelay = maxTime;
        }
    }

    private void setKeepAliveDelay() {
        // The int cast truncates. With the foreground cap the interval goes 10000, 15000, 22500,
        // 33750, 50625, then 60000; it is saved on every call.
        keepAliveDelay = (int) (keepAliveDelay + keepAliveDelay * KEEP_ALIVE_ALPHA);
        if (keepAliveDelay < KEEP_ALIVE_MIN_DELAY) {
            keepAliveDelay = KEEP_ALIVE_MIN_DELAY;
        } else if (keepAliveDelay > maxDelay) {
            keepAliveDelay = maxDelay;
        }

        AppHelper.setIntPref(mContext, KEEP_ALIVE_DELAY_SAVE_KEY, keepAliveDelay);
    }


    /**
     * A pending reconnect or test uses 10 s; otherwise the delay is keepAliveDelay when connected
     * and reconnectDelay when not, with a 10 s floor.
     */
    private int getAlarmDelay() {
        int delay = 0;
        if (reconnect || testConnection) {
            delay = KEEP_ALIVE_MIN_DELAY;//10s
        } else if (connectionState) {
            delay = keepAliveDelay;//keepalive time
        } else {
            delay = reconnectDelay;//reconnect time
        }
        return Math.max(delay, KEEP_ALIVE_MIN_DELAY);
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        public ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (infoLock) {
                NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni != null) {
                    log(LOG_TAG, "Connectivity event: ", ni.getState()
                            .toString(), " ", ni.getTypeName());
                    NetworkInfo active = mgr.getActiveNetworkInfo();
                    if (active != null) {
                        log(LOG_TAG, "Active: ", active.getState()
                                .toString(), " ", active.getTypeName());
                    }

                    // Every broadcast that carries network info triggers a test, which only acts
                    // while disconnected.
                    instance.testConnection();
                }
            }
        }


    }

    /**
     * Sets the shared simAvailable flag from the Wi-Fi state, then calls the listeners on a copy,
     * so a callback can register or unregister without blocking on the set.
     */
    private void notifyListeners(boolean state) {
        log(LOG_TAG, "receive NetWork Connect Notification");
        if (null != mContext) {
            if (NetworkUtils.isWifi(mContext)) {
                LoochaSettings.simAvailable = true;
                log(LOG_TAG, "receive NetWork Connect Notification and wifi on");
            } else {
                LoochaSettings.simAvailable = false;
                log(LOG_TAG, "receive NetWork Connect Notification and wifi off");
            }
        }

        List<NetworkNotificationListener> tempList = new ArrayList<NetworkNotificationListener>();
        synchronized (networkNotificationListeners) {
            tempList.addAll(networkNotificationListeners);
        }
        for (NetworkNotificationListener nnl : tempList) {
            if (state) {
                nnl.connect();
            } else {
                nnl.disconnect();
            }
        }
    }

    private void sendBroadcast(int type) {
        // Only sent in debug builds; changeConnectionState passes 0 for connected and 1 for
        // disconnected.
        if (DebugConfig.debugEnabled) {
            Intent intent = new Intent(BroadcastActions.xmppObserverAction);
            intent.putExtra("type", type);
            BaseApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Exceptions propagate to run, which treats them as a failed attempt.
     */
    private boolean startPushClient() throws Exception {
        return mPushClient.startPushClient();
    }

    /**
     * Swallows exceptions so teardown never stops the loop.
     */
    private void stopPushClient() {
        try {
            mPushClient.freePushClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void log(String TAG, Object... msg) {
        AppLogger.info(TAG, msg);
        // Admin users also get the message in the daily log.
        if (LoochaSettings.isAdmin()) {
            AppLogger.logDaily(TAG, msg);
        }
    }


    ///////////////////////////    网络连接不成功时的数据同步监控//////////////////////////////////////////////////////

    private ExecutorService executorService = Executors.newFixedThreadPool(1, new NamedThreadFactory());

    /**
     * 连接不成功时循环发送数据同步广播，直到连接成功或网络不可用
     *
     */

    public class DataSyncWorker implements Runnable {
        /**
         * Wait between broadcasts: 15 s on Wi-Fi and 2 min otherwise.
         */
        public static final long WAIT_TIME_WIFI = 15 * 1000;
        public static final long WAIT_TIME_3G = 2 * 60 * 1000;

        @Override
        public void run() {
            // The running flag is checked here and before each submit, so only one worker loops at
            // a time under normal use.
            if (!isDataSyncWorkerRunning()) {
                log(LOG_TAG, "DataSyncWorker start");
                setDataSyncWorkerRunning(true);
                // The loop ends when the service thread connects or, further down, when the
                // network is lost.
                while (connectionState == false) {//手动break
                    if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                        try {
                            //发送广播
                            log(LOG_TAG, "Online - send data sync repeat action");
                            Intent intent = new Intent();
                            intent.setAction(BroadcastActions.dataSyncPmAction);
                            BaseApplication.getInstance().sendBroadcast(intent);

                            long waitTime = 0;
                            if (NetworkUtils.isWifi(BaseApplication.getInstance())) {
                                waitTime = WAIT_TIME_WIFI;
                            } else {
                                waitTime = WAIT_TIME_3G;
                            }
                            log(LOG_TAG, "sleep ", waitTime);
                            // If the sleep is interrupted, the exception is logged and the loop
                            // keeps going.
                            Thread.sleep(waitTime);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        log(LOG_TAG, "Offline - break");
                        break;// 网络不可用时跳出循环
                    }
                }
                setDataSyncWorkerRunning(false);
                log(LOG_TAG, "DataSyncWorker stop");
            } else {
                log(LOG_TAG, "DataSyncWorker already running");
            }
        }
    }

    /**
     * Reached only through the synchronized accessors below, which lock the same monitor the run
     * loop waits on.
     */
    boolean dataSyncWorkerRunning = false;

    synchronized void setDataSyncWorkerRunning(boolean running) {
        dataSyncWorkerRunning = running;
    }

    synchronized boolean isDataSyncWorkerRunning() {
        return dataSyncWorkerRunning;
    }

    /**
     * 记录连接状态变化，调试模式下发送广播
     */
    private void changeConnectionState(boolean con) {
        // Keyed by the current time in milliseconds, so two changes in the same millisecond keep
        // only the last one.
        stateMap.put(System.currentTimeMillis(), con);
        sendBroadcast(con ? 0 : 1);
    }

    /**
     * Gains one entry on every connect or keep-alive failure; getStateMap returns this map itself,
     * not a copy.
     */
    private Map<Long, Boolean> stateMap = new HashMap<>();

    public Map<Long, Boolean> getStateMap() {
        return stateMap;
    }

}
