/*
 * Two argument-free callbacks; implementers learn that the state changed, not why.
 */
package com.teltano.loochadroid.net;

/**
 * Told by ConnectionService when the network connection comes up or goes down.
 */
public interface NetworkNotificationListener {
    void connect();

    void disconnect();
}
