/*
 * Call order the implementation relies on: initPushConfiguration first, observers next, then
 * startPushConnect; keep-alives and sends only act on a started connection.
 */
package com.teltano.loochadroid.net;

import java.util.Observer;

/**
 * The push (XMPP) connection that LoochaPushClient loads by name from its plug-in jar.
 */
public interface PushConnectionIf {
    /**
     * PushConnection treats keepAliveTimeout as milliseconds and divides it by 1000 for Smack's
     * ping interval.
     */
    void initPushConfiguration(String host, int port, String serviceName, int keepAliveTimeout);

    void addPubObserver(Observer observer);

    void addStatsObserver(Observer observer);

    void addDisconnectObserver(Observer observer);

    void addChatObserver(Observer observer);

    void deleteChatObserver(Observer observer);

    /**
     * mode is presence text such as the Mode names.
     */
    void startPushConnect(String account, String password, String sessionId, String mode) throws Exception;

    void stopPushConnect() throws Exception;

    boolean doKeepAlive(boolean forceConnect, int timeout);

    void sendChat(String to, String message);

    void sendPresence(String mode);

    void sendPresence(String to, String serviceName, String mode);
}
