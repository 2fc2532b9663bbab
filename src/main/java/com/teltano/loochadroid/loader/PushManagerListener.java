/*
 * RTPConnectionInterface holds one of these at a time, since its unregister takes no argument.
 */
package com.teltano.loochadroid.loader;

/**
 * Receives the actions (the message codes of Push2TalkManagerInterface) of a push-to-talk call.
 */
public interface PushManagerListener {
    void receiveFromManager(int action);
}
