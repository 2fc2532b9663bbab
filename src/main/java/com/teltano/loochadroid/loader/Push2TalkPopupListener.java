/*
 * A single callback: the popup gets each action as an int and decides what it changes.
 */
package com.teltano.loochadroid.loader;

/**
 * Receives the actions (the message codes of Push2TalkManagerInterface) that the push-to-talk
 * manager passes to its popup screen.
 */
public interface Push2TalkPopupListener {
    void receiveFromManager(int action);
}
