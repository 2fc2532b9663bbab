/*
 * Fetches credit data from StudentProcessor on a background thread and hands it unchanged to a
 * callback on the UI thread.
 */
package com.teltano.loochadroid.ui.controls.tasks;

import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.lang.ref.WeakReference;

public class CreditLoadTask extends BaseAsyncTask<Void, Void, CreditManage> {
    public interface CreditCallback {
        void onCreditLoaded(CreditManage credit);
    }

    /**
     * Held weakly so a pending task does not keep the caller alive; if the caller has been
     * collected, the result is dropped.
     */
    private WeakReference<CreditCallback> listenerRef;

    public CreditLoadTask(CreditCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected CreditManage doInBackground(Void... params) {
        return StudentProcessor.getInstance().fetchCreditManage();
    }

    @Override
    protected void onPostExecute(CreditManage credit) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onCreditLoaded(credit);
        }
    }
}
