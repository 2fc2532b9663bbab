/*
 * Implements the manager contract by storing what each setter receives and returning it from the
 * matching getter, with one RTPConnection owned for the manager's lifetime. A call runs
 * callFriend, then onClickOK or onClickCancel. Both end in resetAllState, which clears the friend
 * fields, puts the connection back to READY and tells the caller. finishPushToTalk is the only
 * place a result code reaches the app's Handler, and sendRemoteUserPacket is the only place a
 * packet reaches the caller. The sound, codec and connect methods return at once.
 */
package com.teltano.loochadroid.loader.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.teltano.loochadroid.loader.CMessageType;
import com.teltano.loochadroid.loader.Push2TalkManagerCallerInterface;
import com.teltano.loochadroid.loader.Push2TalkManagerInterface;
import com.teltano.loochadroid.loader.PushManagerListener;
import com.teltano.loochadroid.loader.RTPConnectionInterface;
import com.teltano.loochadroid.loader.VoiceState;

/**
 * Stand-in for the push-to-talk engine that the app loads by name (loochapush2chat.jar's
 * Push2TalkImpl), a voice device and RTP engine that is not rebuilt: it keeps the state that the
 * app's calls set (account, called friend, talking or not, speaker, the caller, handler and
 * listener handed in) and plays, records and sends no audio. No voice connection ever comes up,
 * so a call stays READY (waiting for an answer) and accepting one ends as a connect timeout.
 */
public class Push2TalkImpl implements Push2TalkManagerInterface {
    /**
     * Shared across the process: the first object whose getSingletonInstance runs is kept here and
     * returned from then on.
     */
    private static Push2TalkImpl instance;

    /**
     * Null until setPush2TalkManagerCallerInterface runs. While it is null, resets and outgoing
     * packets reach no one.
     */
    private Push2TalkManagerCallerInterface caller;
    /**
     * Receives finishPushToTalk's result codes as empty messages. While it is null, those codes
     * are dropped.
     */
    private Handler handler;
    private Context context;
    private Class<? extends Activity> actPushToTalkClass;
    private String xmppServiceName;
    private String stunServerIp;
    private String stunServerPort;
    private String account;
    /**
     * Set by callFriend and cleared by every reset, so getFriendId returns null between calls.
     */
    private String friendId;
    /**
     * Cleared by every reset like friendId, but only setStrFriend sets it.
     */
    private String strFriend;
    private boolean startTalk;
    private boolean speakerOn;
    /**
     * Final, so getRTPConnection always returns the same object. The manager also writes its state
     * field directly.
     */
    private final RTPConnection rtpConnection = new RTPConnection();

    @Override
    public synchronized Push2TalkManagerInterface getSingletonInstance() {
        // Later calls, even on another Push2TalkImpl, return that first object rather than this.
        if (instance == null) {
            instance = this;
        }
        return instance;
    }

    @Override
    public void setmIsStartTalk(boolean ss) {
        startTalk = ss;
    }

    @Override
    public void setXmppServiceName(String xmppServiceName) {
        this.xmppServiceName = xmppServiceName;
    }

    @Override
    public void setHandler(Handler mHandler) {
        handler = mHandler;
    }

    @Override
    public String getFriendId() {
        return friendId;
    }

    @Override
    public void setStrFriend(String strFriend) {
        this.strFriend = strFriend;
    }

    @Override
    public String getStrFriend() {
        return strFriend;
    }

    @Override
    public void setContext(Context mcontext) {
        context = mcontext;
    }

    @Override
    public void stopRingBack() {
    }

    @Override
    public void startPlayIncomingTalkSound() {
    }

    @Override
    public void stopPlayIncomingTalkSound() {
    }

    @Override
    public void openSpeaker() {
        speakerOn = true;
    }

    @Override
    public void closeSpeaker() {
        speakerOn = false;
    }

    /**
     * Drops the call and tells the caller, which closes its popup.
     */
    @Override
    public void resetAllState() {
        friendId = null;
        strFriend = null;
        startTalk = false;
        // Written straight into the nested object, which the outer class may do. This has the same
        // effect as setTalkState(READY).
        rtpConnection.state = VoiceState.READY;
        // The fields are cleared before the caller hears of it, so a caller that reads getFriendId
        // during onAllStateReset sees null.
        if (caller != null) {
            caller.onAllStateReset();
        }
    }

    @Override
    public void setPush2TalkManagerCallerInterface(Push2TalkManagerCallerInterface push2TalkManagerCaller) {
        caller = push2TalkManagerCaller;
    }

    @Override
    public void startPushToTalk(int streamtype, String strFriend) {
        account = strFriend;
    }

    @Override
    public RTPConnectionInterface getRTPConnection() {
        return rtpConnection;
    }

    @Override
    public void setStunServer(String strStunServerIp, String strStunServerPort) {
        // Kept as given, the port included as a string. Nothing here parses or checks them.
        stunServerIp = strStunServerIp;
        stunServerPort = strStunServerPort;
    }

    @Override
    public String getStunServerIp() {
        return stunServerIp;
    }

    @Override
    public String getStunServerPort() {
        return stunServerPort;
    }

    /**
     * The called friend is kept; the call waits for an answer that no engine brings.
     */
    @Override
    public void callFriend(String strFriend) {
        friendId = strFriend;
        // Forced back to READY whatever the previous call left, for example TALKER after the
        // screen called setTalkState.
        rtpConnection.state = VoiceState.READY;
    }

    @Override
    public void onClickOK() {
        // TOAST_TIMEOUT_CONN is queued to the handler, then the reset runs at once and notifies
        // the caller.
        finishPushToTalk(TOAST_TIMEOUT_CONN);
    }

    @Override
    public void onClickCancel() {
        // Cancel resets without queueing any code to the handler.
        resetAllState();
    }

    /**
     * Signalling is the engine's own protocol: incoming requests are not acted on.
     */
    @Override
    public void processMessage(String from, String strMessage) {
    }

    @Override
    public void setActPushToTalkClass(Class<? extends Activity> actPushToTalkClass) {
        this.actPushToTalkClass = actPushToTalkClass;
    }

    @Override
    public Class<? extends Activity> getPush2TalkClass() {
        return actPushToTalkClass;
    }

    /**
     * Hands the code to the caller's handler, then ends the call.
     */
    @Override
    public void finishPushToTalk(int toast) {
        // DO_NOTHING skips only the message. The reset below runs for every code, and also when no
        // handler is set.
        if (handler != null && toast != DO_NOTHING) {
            // The message is queued on the handler's looper, so it is handled after resetAllState
            // has already returned.
            handler.sendEmptyMessage(toast);
        }
        resetAllState();
    }

    @Override
    public void sendRemoteUserPacket(String dest, String type, Integer streamType, Integer sampleRate) {
        if (caller != null) {
            // Passed on unchanged, with streamType going into the caller's content slot. With no
            // caller, the packet is dropped.
            caller.sendRemoteUserPacket(dest, type, streamType, sampleRate);
        }
    }

    /**
     * No audio is coded: the codec calls do nothing and report no bytes.
     */
    @Override
    public int opusEncodeInit(int sampleRate, int channels) {
        return 0;
    }

    @Override
    public int opusEncode(short[] singleChannelDataIn, byte[] dataOut, int sampleRateInHz, int frameSizeInByte) {
        // dataOut is left as it was.
        return 0;
    }

    @Override
    public int opusDecode(byte[] dataIn, short[] singleChannelDataOut, int sampleRateHz, int frameSizeInByte, int nFrames) {
        // singleChannelDataOut is left as it was.
        return 0;
    }

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    /**
     * The voice connection: its state and pressed buttons as the call screen sets them, and the
     * screen's listener; no audio.
     */
    private static class RTPConnection implements RTPConnectionInterface {
        /**
         * Starts as READY. It is written by init, setTalkState and releaseAll, and directly by the
         * outer resetAllState and callFriend.
         */
        private VoiceState state = VoiceState.READY;
        private boolean talkPressed;
        private boolean listenPressed;
        private boolean exitThread;
        private PushManagerListener listener;

        @Override
        public void init() {
            // init resets the state and the exit flag but keeps the listener and the pressed
            // flags.
            state = VoiceState.READY;
            exitThread = false;
        }

        @Override
        public VoiceState getState() {
            return state;
        }

        @Override
        public void setTalkState(VoiceState state) {
            // Any value is accepted, null included, and getState returns it as is.
            this.state = state;
        }

        @Override
        public void setTalkPressed(boolean pressed) {
            talkPressed = pressed;
        }

        @Override
        public void setListenPressed(boolean pressed) {
            listenPressed = pressed;
        }

        @Override
        public void registerPushManagerListener(PushManagerListener listener) {
            // Replaces any listener set before. unregisterPushManagerListener sets it back to
            // null.
            this.listener = listener;
        }

        @Override
        public void unregisterPushManagerListener() {
            listener = null;
        }

        @Override
        public void sendControlMessage(CMessageType type) {
        }

        @Override
        public void startAnimation() {
        }

        @Override
        public void startRecord() {
        }

        @Override
        public void startSendThread() {
        }

        @Override
        public void startReceive() {
        }

        @Override
        public void stopReceive() {
        }

        @Override
        public void startPlayBufferVoice() {
        }

        @Override
        public void stopSpeak() {
        }

        @Override
        public void delaySendStopSpeak() {
        }

        @Override
        public void setExitThread(boolean exit) {
            exitThread = exit;
        }

        @Override
        public void releaseAll() {
            // Only the state goes back. The listener, pressed flags and exit flag stay as they
            // were.
            state = VoiceState.READY;
        }
    }
}
