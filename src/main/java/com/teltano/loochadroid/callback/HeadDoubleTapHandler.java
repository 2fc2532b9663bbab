/*
 * A single callback with no arguments; the implementer decides what a double tap on the head does.
 */
package com.teltano.loochadroid.callback;

/**
 * A page's body view that reacts to a double tap on the page's head (for example by scrolling
 * back to the top).
 */
public interface HeadDoubleTapHandler {
    void onHeadDoubleTap();
}
