/*
 * onSuccess takes a progress value or a prepared message id, and onResult takes a status code,
 * with negative values for failures.
 */
package com.teltano.loochadroid.upload;

/**
 * Receives progress and final result codes from a running upload job.
 */
public interface UploadListener {
    void onSuccess(int progress);

    void onResult(int result);
}
