/*
 * Reports each platform's share outcome: a result on success, a reason code on failure.
 */
package com.teltano.callback;

public interface ShareCallback {
    void onComplete(String channel, Object info);
    void onFailed(String channel, int failedReason);
}
