/*
 * Mixes state access with lifecycle calls. getState and setTalkState read and write a VoiceState,
 * and the two pressed flags mirror the talk and listen buttons. The start and stop calls run
 * recording, sending, receiving and playback, and releaseAll ends the connection. Push2TalkImpl
 * hands out one such object per manager from getRTPConnection.
 */
package com.teltano.loochadroid.loader;

/**
 * The voice (RTP) connection of a push-to-talk call, as the call screen drives it.
 */
public interface RTPConnectionInterface {
    void init();

    VoiceState getState();

    void setTalkState(VoiceState state);

    void setTalkPressed(boolean pressed);

    void setListenPressed(boolean pressed);

    void registerPushManagerListener(PushManagerListener listener);

    void unregisterPushManagerListener();

    void sendControlMessage(CMessageType type);

    void startAnimation();

    void startRecord();

    void startSendThread();

    void startReceive();

    void stopReceive();

    void startPlayBufferVoice();

    void stopSpeak();

    void delaySendStopSpeak();

    void setExitThread(boolean exit);

    void releaseAll();
}
