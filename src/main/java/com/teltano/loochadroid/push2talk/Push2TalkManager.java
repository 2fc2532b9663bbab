/*
 * Bridges the app to a push-to-talk engine that is loaded at runtime from a jar through DexLoader,
 * and adapts that engine to the app's codec, network and screens. The engine is configured once in
 * the private constructor, and most public methods here just forward to it. The engine calls back
 * through Push2TalkManagerCallerInterface to encode and decode Opus audio through Native and to
 * send signalling, which goes out as JSON chat messages over LoochaPushClient. onInit opens the
 * codec, registers a Handler that turns the engine's message codes into activity launches, and
 * feeds incoming chat notifications into processMessage. Those launches use the context given to
 * setContext, so setContext has to be called before the engine posts messages.
 */
package com.teltano.loochadroid.push2talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.loader.Push2TalkManagerCallerInterface;
import com.teltano.loochadroid.loader.Push2TalkManagerInterface;
import com.teltano.loochadroid.loader.Push2TalkMessage;
import com.teltano.loochadroid.loader.Push2TalkPopupListener;
import com.teltano.loochadroid.loader.RTPConnectionInterface;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.LoochaPushClient;
import com.teltano.loochadroid.net.NetworkNotificationListener;
import com.teltano.loochadroid.opus.Native;
import com.teltano.loochadroid.utils.DexLoader;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.util.Observable;
import java.util.Observer;

public class Push2TalkManager implements Push2TalkManagerCallerInterface,
        NetworkNotificationListener {
    /**
     * Lazily created by getInstance; the class holds only one instance.
     */
    private static Push2TalkManager instance;

    /**
     * Set by registerPush2TalkPopupListener and cleared after it is told once, in onAllStateReset.
     */
    private Push2TalkPopupListener push2TalkPopupListener = null;

    /**
     * Static, but written through setContext; startAcceptDialog and startNotificationDialog start
     * activities from this context.
     */
    private static Context mContext = null;

    private Push2TalkManagerInterface push2TalkManagerInterface;

    /**
     * Sent as the version field of every outgoing Push2TalkMessage.
     */
    private final static String version = "1";

    /**
     * Loads the engine class from the jar, takes its singleton, and gives it the STUN server, the
     * activity class, this object as its callback and the XMPP service name. Any exception is
     * printed and swallowed, so the manager is still created even if loading or setup fails part
     * way.
     */
    private Push2TalkManager() {
        try {
            DexLoader dexClassLoader = DexLoader.getInstance();
            push2TalkManagerInterface = ((Push2TalkManagerInterface) dexClassLoader.loadClass2("loochapush2chat.jar",
                    "com.teltano.loochadroid.loader.impl.Push2TalkImpl")).getSingletonInstance();
            //多模块加载接口方法注入
            push2TalkManagerInterface.setStunServer(LoochaSettings.getStunServerIp(), LoochaSettings.getStunServerPort());
            push2TalkManagerInterface.setActPushToTalkClass(AppConfig.getInstance().getPublishActivityClass());
            push2TalkManagerInterface.setPush2TalkManagerCallerInterface(this);
            push2TalkManagerInterface.setXmppServiceName(LoochaSettings.getXmppServiceName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerPush2TalkPopupListener(Push2TalkPopupListener listener) {
        push2TalkPopupListener = listener;
    }

    /**
     * Synchronized so concurrent first calls cannot build two managers and load the engine twice.
     */
    public static synchronized Push2TalkManager getInstance() {
        if (instance == null) {
            instance = new Push2TalkManager();
        }
        return instance;
    }

    @Override
    public void onInit() {
        //打开设备并建立协议参数初始化
        //在这里修改编码器的参数设定
        Native.opusOpen(8000, 1);
        // A Handler made with no Looper argument binds to the Looper of the thread running onInit,
        // so handleMessage runs on that thread. Codes 4, 5, 8, 9, 12 and 13 pass their own value
        // to startNotificationDialog, code 10 passes 13, and code 0 opens the accept screen. The
        // notification codes act only while the engine holds a non-null request string.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {

                switch (msg.what) {

                    case 0: {
                        startAcceptDialog();
                        break;
                    }
                    case 4: {
                        if (push2TalkManagerInterface.getStrFriend() != null) {
                            startNotificationDialog(4);
                        }
                        break;
                    }
                    case 5: {
                        if (push2TalkManagerInterface.getStrFriend() != null) {
                            startNotificationDialog(5);
                        }
                        break;
                    }
                    case 8: {
                        if (push2TalkManagerInterface.getStrFriend() != null) {
                            startNotificationDialog(8);
                        }
                        break;
                    }
                    case 9: {
                        if (push2TalkManagerInterface.getStrFriend() != null) {
                            startNotificationDialog(9);
                        }
                        break;
                    }
                    case 10: {
                        if (push2TalkManagerInterface.getStrFriend() != null) {
                            startNotificationDialog(13);
                        }
                        break;
                    }
                    case 12: {
                        if (push2TalkManagerInterface.getStrFriend() != null) {
                            startNotificationDialog(12);
                        }
                        break;
                    }
                    case 13: {
                        if (push2TalkManagerInterface.getStrFriend() != null) {
                            startNotificationDialog(13);
                        }
                        break;
                    }
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        push2TalkManagerInterface.setHandler(handler);
        //通知来了之后在这里处理
        LoochaPushClient.getInstance().addChatObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                String param[] = (String[]) data;
                processMessage(param[0], param[1]);
            }
        });
    }

    @Override
    public void onStartPushToTalk() {
        // doKeepAlive runs on a new thread, not on the thread that called onStartPushToTalk.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoochaPushClient.getInstance().doKeepAlive(true);
            }
        }).start();

    }


    public String getFriendId() {
        return push2TalkManagerInterface.getFriendId();
    }

    public void resetAllState() {
        push2TalkManagerInterface.resetAllState();
    }

    public void processMessage(String req, String fromuid) {
        push2TalkManagerInterface.processMessage(req, fromuid);
    }

    public void startPushToTalk(int requesttype, String friendid) {
        push2TalkManagerInterface.startPushToTalk(requesttype, friendid);
    }

    /**
     * Updates the static context used for activity launches and also passes the same context to
     * the engine.
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
        push2TalkManagerInterface.setContext(mContext);
    }

    public void startPlayIncomingTalkSound() {
        push2TalkManagerInterface.startPlayIncomingTalkSound();
    }

    public synchronized void stopPlayIncomingTalkSound() {

        push2TalkManagerInterface.stopPlayIncomingTalkSound();
    }

    public void callFriend(String friendid) {
        push2TalkManagerInterface.callFriend(friendid);
    }

    @Override
    public void sendRemoteUserPacketByJid(String fromuid, String req, String connectivity, Integer content, Integer samplerate) {

        if (!ConnectionService.getInstance().isConnected()) {
            try {
                push2TalkManagerInterface.finishPushToTalk(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Push2TalkMessage push2TalkMessage = constructPush2TalkMessage(req,
                    connectivity, version, content, samplerate);
            String jsonString = push2TalkMessageToJSON(push2TalkMessage);

            LoochaPushClient.getInstance().sendChat(fromuid, jsonString);
        }
    }

    @Override
    public int opusDecode(final byte[] data, final short pcm[], final int pcmlength, final int isover, final int num) {
        // 解码
        int flag = Native.opusDecode(data, pcm, pcmlength, isover, num);
        return flag;
    }

    @Override
    public int opusDecodeInit(final int samplingRate, final int num) {
        return Native.opusDecodeInit(samplingRate, num);
    }

    @Override
    public int opusEncodeInit(final int samplingRate, final int num) {
        return Native.opusEncodeInit(samplingRate, num);
    }

    @Override
    public boolean opusSetEncodeBitrate(final int bitrateValue) {
        return Native.opusSetEncodeBitrate(bitrateValue);
    }

    @Override
    public int opusEncode(final short pcm[], final byte[] data, final int length, final int step) {
        // 编码
        final int dataSize = Native.opusEncode(pcm, data, length, step);
        return dataSize;
    }

    @Override
    public void sendRemoteUserPacket(String fromuid, String req, Integer content, Integer samplerate) {
        if (!ConnectionService.getInstance().isConnected()) {
            try {
                push2TalkManagerInterface.finishPushToTalk(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Push2TalkMessage push2TalkMessage = constructPush2TalkMessage(req, "",
                    version, content, samplerate);
            String jsonString = push2TalkMessageToJSON(push2TalkMessage);
            String fromJid = fromuid + "@" + LoochaSettings.getXmppServiceName();
            LoochaPushClient.getInstance().sendChat(fromJid, jsonString);
        }
    }

    public synchronized void setmIsStartTalk(boolean isStart) {
        push2TalkManagerInterface.setmIsStartTalk(isStart);
    }

    public void OpenSpeaker() {
        push2TalkManagerInterface.openSpeaker();
    }

    public void CloseSpeaker() {
        push2TalkManagerInterface.closeSpeaker();
    }

    @Override
    public void connect() {
        push2TalkManagerInterface.connect();
    }

    @Override
    public void disconnect() {
        push2TalkManagerInterface.disconnect();
    }

    @Override
    protected void finalize() {
        // 关闭设备，析构编码器
        Native.opusClose();
    }

    /**
     * Opens the chat activity with Type 1 and the engine's current request string.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
     */
    private void startAcceptDialog() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setClass(mContext, AppConfig.getInstance().getChatActivityClass());
        Bundle dlgbundle = new Bundle();
        dlgbundle.putString("requestjsonstring",
                push2TalkManagerInterface.getStrFriend());
        dlgbundle.putString("Class", "Push2TalkManager");
        dlgbundle.putInt("Type", 1);
        intent.putExtras(dlgbundle);
        mContext.startActivity(intent);
    }

    /**
     * Does nothing while the engine has no friend id. Otherwise it opens the campus activity with
     * the request string and type, and clears the engine's request string only after copying it
     * into the bundle.
     */
    private void startNotificationDialog(int requesttype) {
        if (push2TalkManagerInterface.getFriendId() != null) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setClass(mContext, AppConfig.getInstance().getCampusActivityClass());
            Bundle dlgbundle = new Bundle();
            dlgbundle.putString("Class", "Push2TalkManager");
            dlgbundle.putString("requestjsonstring",
                    push2TalkManagerInterface.getStrFriend());

            dlgbundle.putInt("requesttype", requesttype);
            push2TalkManagerInterface.setStrFriend("");
            intent.putExtras(dlgbundle);
            mContext.startActivity(intent);
        }
    }

    public void onClickOK() {
        push2TalkManagerInterface.onClickOK();
    }

    public void onClickCancel() {
        push2TalkManagerInterface.onClickCancel();
    }

    @Override
    public Push2TalkMessage jsonToPush2TalkMessage(String jsonString) {
        Push2TalkMessage push2TalkMessage = null;
        try {
            push2TalkMessage = JsonSerializer.fromJsonSafe(jsonString,
                    Push2TalkMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return push2TalkMessage;

    }

    /**
     * Returns null when serialization throws.
     */
    private String push2TalkMessageToJSON(Push2TalkMessage push2TalkMessage) {
        String json = null;
        try {
            json = JsonSerializer.toJsonSafe(push2TalkMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The stream type is always fixed to 1; every other field comes from the caller.
     */
    private Push2TalkMessage constructPush2TalkMessage(String req,
                                                       String connectivity, String version, Integer content, Integer samplerate) {
        Push2TalkMessage push2TalkMessage = new Push2TalkMessage();

        push2TalkMessage.setStreamtype(1);

        push2TalkMessage.setRequest(req);
        push2TalkMessage.setConnectivity(connectivity);
        push2TalkMessage.setVersion(version);
        push2TalkMessage.setContent(content);
        push2TalkMessage.setSamplerate(samplerate);
        return push2TalkMessage;
    }

    public void stopRingBack() {
        push2TalkManagerInterface.stopRingBack();
    }

    @Override
    public void onAllStateReset() {
        if (null != push2TalkPopupListener) {
            push2TalkPopupListener.receiveFromManager(0);
        }
        push2TalkPopupListener = null;
    }

    public RTPConnectionInterface getRTPConnection() {
        return push2TalkManagerInterface.getRTPConnection();
    }
}
