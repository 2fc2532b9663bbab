/*
 * Base for handlers that work through a list of entities in stages. saveAll, syncAll and
 * completeAll each run saveLocal, syncRemote or onComplete on every entity in list order, and an
 * exception from any item ends that loop and propagates to the caller. Subclasses supply the
 * per-item steps and the entity class.
 */
package com.teltano.loochadroid.upload;

import android.os.Handler;
import android.os.Looper;

import com.teltano.loochadroid.LoochaBaseModel.R;

import java.util.List;

public abstract class BatchHandler<E> {

    public abstract Class<Object> getEntityClass();

    public void saveAll(List<E> entities) throws Exception {
        for (E entity : entities) {
            saveLocal(entity);
        }
    }

    public void syncAll(List<E> entities) throws Exception {
        for (E entity : entities) {
            syncRemote(entity);
        }
    }

    public void completeAll(List<E> entities) throws Exception {
        for (E entity : entities) {
            onComplete(entity);
        }
    }

    public abstract void saveLocal(E entity) throws Exception;

    public abstract void syncRemote(E entity) throws Exception;

    public abstract void onComplete(Object id) throws Exception;

    /**
     * By default a failed batch is never retried, whatever the retry count or cost.
     */
    public boolean shouldRetry(List<E> entities, int retries, long cost) {
        return false;
    }

    /**
     * Posts a runnable built from the network_error_try_later string to the main looper, so it
     * runs on the UI thread from any calling thread. Always returns true.
     */
    public boolean showNetworkError(List<E> entity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new SpaceMessageUploader.ToastRunnable(R.string.network_error_try_later));
        return true;
    }
}
