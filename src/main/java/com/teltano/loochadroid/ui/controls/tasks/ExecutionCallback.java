/*
 * Start and result notifications that RemoteCallTask delivers to its caller.
 */
package com.teltano.loochadroid.ui.controls.tasks;

public interface ExecutionCallback {
    void onStart();

    void onResult(Object result);
}
