/*
 * Queries media contents for one key on a worker thread and hands them back to a message item
 * holder on the UI thread. Context and holder are held through weak references so the task does
 * not keep them alive. loadContents records the key in currentKey, and showContents later passes
 * that key along with the list. Both steps do nothing if the holder has been collected.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class MContentLoadTask extends AsyncTask<String, Object, List<MContent>> {
    private String currentKey;
    private WeakReference<Context> contextRef;
    private WeakReference<MessageItemHolder> holderRef;

    public MContentLoadTask(Context context, MessageItemHolder holder) {
        contextRef = new WeakReference<Context>(context);
        holderRef = new WeakReference<MessageItemHolder>(holder);
    }

    @Override
    protected void onPostExecute(List<MContent> mContentList) {
        showContents(mContentList);
    }

    @Override
    protected List<MContent> doInBackground(String... params) {
        return loadContents(params);
    }

    protected List<MContent> loadContents(String... params) {
        List<MContent> mContentList = null;
        if (holderRef != null && holderRef.get() != null) {
            // Only the first parameter is used. The key is saved for showContents, which runs
            // after this on the UI thread.
            currentKey = params[0];
            mContentList = holderRef.get().queryMedia(currentKey);
        }
        return mContentList;
    }

    protected void showContents(List<MContent> mContentList) {
        // The context is checked but not otherwise used here, so results are dropped if either the
        // context or the holder has been collected.
        if (contextRef!=null && contextRef.get()!=null && holderRef!=null && holderRef.get()!=null) {
            holderRef.get().showMedia(currentKey, mContentList);
        }
    }
}
