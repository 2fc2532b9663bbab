/*
 * Single-method callback that a sync loader invokes at the end of each round.
 */
package com.teltano.loochadroid.provider;

/**
 * Told by a cloud sync loader when a sync round ends: true once the last page has been stored.
 */
public interface SyncCallback {
    void onFinished(boolean reachedEnd);
}
