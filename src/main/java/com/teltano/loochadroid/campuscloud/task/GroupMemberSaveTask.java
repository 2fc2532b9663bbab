/*
 * Runs GMemberProcessor.disableMembers for a list of members off the main thread and passes its
 * Integer result to an UploadListener.
 */
package com.teltano.loochadroid.campuscloud.task;

import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.provider.processor.GMemberProcessor;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.utils.AsyncTaskHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class GroupMemberSaveTask extends AsyncTaskHelper.BaseAsyncTask<Void,Void,Integer>{
    private List<GMember> members;
    /**
     * Held weakly so the pending task does not keep the listener alive. If the listener has been
     * collected, the result is dropped.
     */
    private WeakReference<UploadListener> callback;

    public GroupMemberSaveTask(List<GMember> members_,UploadListener callback_){
        this.members=members_;
        this.callback=new WeakReference<>(callback_);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return GMemberProcessor.getInstance().disableMembers(members);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if(callback!=null && callback.get()!=null){
            callback.get().onResult(integer);
        }
        super.onPostExecute(integer);
    }
}
