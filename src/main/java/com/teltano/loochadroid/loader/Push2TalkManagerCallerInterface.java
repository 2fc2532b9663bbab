/*
 * The app's side of the push-to-talk engine. Push2TalkImpl keeps one through
 * setPush2TalkManagerCallerInterface, calls onAllStateReset at the end of every reset, and
 * forwards sendRemoteUserPacket to it unchanged. The Opus methods pair an init for each direction
 * with encode and decode calls that return an int.
 */
package com.teltano.loochadroid.loader;

/**
 * What the push-to-talk engine calls back on the app: lifecycle events, signalling packets to
 * send, and the Opus codec.
 */
public interface Push2TalkManagerCallerInterface {
    void onInit();

    void onStartPushToTalk();

    void onAllStateReset();

    void sendRemoteUserPacket(String fromuid, String req, Integer content, Integer samplerate);

    void sendRemoteUserPacketByJid(String fromuid, String req, String connectivity, Integer content, Integer samplerate);

    Push2TalkMessage jsonToPush2TalkMessage(String jsonString);

    int opusEncodeInit(int samplingRate, int num);

    boolean opusSetEncodeBitrate(int bitrateValue);

    int opusEncode(short[] pcm, byte[] data, int length, int step);

    int opusDecodeInit(int samplingRate, int num);

    int opusDecode(byte[] data, short[] pcm, int pcmlength, int isover, int num);
}
