/*
 * Fetches the judging state for one activity id in the background and reports an integer code to a
 * weakly held listener. On code 0 the fetched state can be read with getJudgeState.
 */
package com.teltano.loochadroid.ui.controls.tasks;

import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.dao.ActivityJudgeDao;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.ValueParser;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class JudgeStateTask extends BaseAsyncTask<String, Void, Integer> {
    public interface JudgeListener {
        void onJudged(int code);
    }

    private WeakReference<JudgeListener> listenerRef;
    private ActivityJudgeState judgeState;

    public JudgeStateTask(JudgeListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public ActivityJudgeState getJudgeState() {
        return judgeState;
    }

    /**
     * Codes: 0 on success, -2 on a connection failure, and the server's own code for a
     * ServerResponseException. A missing or empty id, a ResponseCodeException or any other
     * exception gives -1. A zero-length params array also ends at -1 through the general catch.
     */
    @Override
    protected Integer doInBackground(String... params) {
        try {
            if (params != null && !TextUtils.isEmpty(params[0])) {
                judgeState = ProcessorRegistry.getProcessor(ActivityJudgeDao.class).fetchJudgeState(params[0]);
                return 0;
            }
        } catch (ConnectException e) {
            e.printStackTrace();
            return -2;
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        } catch (ServerResponseException e) {
            e.printStackTrace();
            return e.getCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onJudged(result);
        }
    }
}
