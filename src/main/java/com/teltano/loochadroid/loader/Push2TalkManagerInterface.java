/*
 * Contract for a push-to-talk manager: setup, call flow, call sounds and speaker, Opus audio
 * coding, and connecting or disconnecting. Setup covers the context, handler, XMPP service name,
 * STUN server and friend. Call flow covers calling, accepting or cancelling, processing incoming
 * messages and finishing. The interface also carries status codes, supported sample rates and
 * message prefixes.
 */
package com.teltano.loochadroid.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public interface Push2TalkManagerInterface {
    public void setmIsStartTalk(boolean ss);

    public void setXmppServiceName(String xmppServiceName);

    public void setHandler(Handler mHandler);

    public String getFriendId();

    public void setStrFriend(String strFriend);

    public void setContext(Context mcontext);

    public void stopRingBack();

    public void startPlayIncomingTalkSound();

    public void stopPlayIncomingTalkSound();

    public void openSpeaker();

    public void closeSpeaker();

    public void resetAllState();

    public void setPush2TalkManagerCallerInterface(Push2TalkManagerCallerInterface push2TalkManagerCaller);

    public void startPushToTalk(int streamtype, String strFriend);

    public RTPConnectionInterface getRTPConnection();

    public void setStunServer(String strStunServerIp, String strStunServerPort);

    /**
     * This is an instance method, so a caller needs some instance to reach the shared one.
     */
    public Push2TalkManagerInterface getSingletonInstance();

    public void callFriend(String strFriend);

    public void onClickOK();

    public void onClickCancel();

    public void processMessage(String from, String strMessage);

    public void setActPushToTalkClass(Class<? extends Activity> actPushToTalkClass);

    public Class<? extends Activity> getPush2TalkClass();

    public void finishPushToTalk(int toast);

    public void sendRemoteUserPacket(String dest, String type, Integer streamType, Integer sampleRate);

    public int opusEncodeInit(int sampleRate, int channels);

    /**
     * Encodes single-channel PCM samples into the byte buffer dataOut; opusDecode takes the
     * reverse path into a short buffer.
     */
    public int opusEncode(short[] singleChannelDataIn, byte[] dataOut, int sampleRateInHz, int frameSizeInByte);

    public int opusDecode(byte[] dataIn, short[] singleChannelDataOut, int sampleRateHz, int frameSizeInByte, int nFrames);

    public String getStrFriend();

    public String getStunServerIp();

    public String getStunServerPort();

    public void connect();

    public void disconnect();

    /**
     * Interface fields are implicitly public static final. These ints are all distinct, running 0
     * to 13 but skipping 1, with DO_NOTHING at -1. TOAST_PEER_RJCT (9) is declared before 6, 7 and
     * 8.
     */
    public int START_ALERT = 0;
    public int START_PROGRESS = 2;
    public int DISMISS_PROGRESS = 3;
    public int TOAST_PEER_DISCON = 4;
    public int TOAST_PEER_BUSY = 5;
    public int TOAST_PEER_RJCT = 9;
    public int TOAST_TIMEOUT_RCON = 6;
    public int TOAST_TIMEOUT_CONN = 7;
    public int TOAST_TIMEOUT_ACCT = 8;
    public int NET_DISCONNECT = 10;
    public int WRONG_NUMBER = 11;
    public int DISCON_PHONE_CALL = 12;
    public int NET_PROBLEM = 13;
    public int DO_NOTHING = -1;

    // stream type
    public int STREAM_TYPE = 1;

    /**
     * all sample rates supported for push to talk
     */
    public int[] SAMPLE_RATE = new int[] { 24000, 16000, 12000, 8000 };

    /**
     * Boxed Integer values 1 to 4, the same type as sendRemoteUserPacket's Integer parameters.
     */
    public Integer PHONE_CALL_INTERRUPT = 1;
    public Integer PEER_BUSY = 2;
    public Integer PEER_REJECT = 3;
    public Integer PEER_SHUT_DOWN = 4;

    /**
     * Six prefixes, each four letters followed by a colon.
     */
    public String R_SDP = "r_sdp:";
    public String D_CON = "d_con:";
    public String R_CON = "r_con:";
    public String R_ACK = "r_ack:";
    public String Q_SDP = "q_sdp:";
    public String Q_CON = "q_con:";

    /**
     * 8000 is the lowest entry of SAMPLE_RATE and 24000 the highest; the bit rate is in bits per
     * second.
     */
    public int LOOCHA_PUSH_TO_TALK_SUCK_SAMPLE_RATE = 8000;
    public int LOOCHA_PUSH_TO_TALK_SAMPLE_RATE = 24000;
    public int LOOCHA_PUSH_TO_TALK_BIT_RATE = 32000;
}
