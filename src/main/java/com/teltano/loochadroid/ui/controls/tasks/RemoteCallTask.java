/*
 * Fetches a credit message through SpaceMessageProcessor2 on a background thread and reports to a
 * weakly held ExecutionCallback, calling onStart before the work and onResult after it. Failures
 * become small integer markers, which onPostExecute turns into toasts before passing the same
 * object on. The callback therefore receives the fetched result, 1, 2 or null.
 */
package com.teltano.loochadroid.ui.controls.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor2;
import com.teltano.loochadroid.util.ToastHelper;
import com.seltevo.portalclient.R;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class RemoteCallTask extends AsyncTask<String, Void, Object> {
    private WeakReference<ExecutionCallback> callbackRef = null;
    private Context context;

    @Override
    protected Object doInBackground(String... os) {
        return callServer(os);
    }

    public RemoteCallTask(Context context, ExecutionCallback callback) {
        this.context = context;
        callbackRef = new WeakReference<ExecutionCallback>(callback);
    }

    @Override
    protected void onPreExecute() {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onStart();
        }
    }

    /**
     * One or two parameters select the matching getCreditMessage overload; any other count,
     * including null, returns null without a request.
     */
    protected Object callServer(String... params) {
        Object result = null;
        if (params != null && params.length == 1) {
            try {
                result = SpaceMessageProcessor2.getCreditMessage(params[0]);
            } catch (Exception e) {
                // A ConnectException gives 1, and a ServerResponseException whose code is 19 gives
                // 2; any other exception leaves the result null.
                if(e instanceof ConnectException){
                    result = 1;
                }
                if(e instanceof ServerResponseException && "19".equals(String.valueOf(((ServerResponseException)e).getCode()))){
                    result = 2;
                }
            }
        } else if (params != null && params.length == 2) {
            try {
                result = SpaceMessageProcessor2.getCreditMessage(params[0], params[1]);
            } catch (Exception e) {
                if(e instanceof ConnectException){
                    result = 1;
                }
                if(e instanceof ServerResponseException && "19".equals(String.valueOf(((ServerResponseException)e).getCode()))){
                    result = 2;
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Only Integer results are toasted: 1 shows the try-later network message and 2 the
        // dig-self message. The callback runs afterwards in every case.
        if(o!=null && o instanceof Integer){
            switch ((Integer)o){
                case 1:
                    ToastHelper.showToast(context, context.getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
                    break;
                case 2:
                    ToastHelper.showToast(context, context.getString(com.teltano.loochadroid.campuscloud.R.string.toast_dig_self), Toast.LENGTH_SHORT);
                    break;
            }
        }
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onResult(o);
        }
    }
}
