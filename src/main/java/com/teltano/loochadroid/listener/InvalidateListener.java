package com.teltano.loochadroid.listener;

/**
 * Told when a list's content has moved, so whoever overlays it can redraw.
 */
public interface InvalidateListener {
    void onInvalidate();
}
