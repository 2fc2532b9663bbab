/*
 * Runs a request to an ApiEndpoint on an AsyncTask and hands the outcome to a callback as an
 * HttpResult. It also has two helpers that read an HTTP entity body as text. executeAsync builds a
 * RequestTask. Its doInBackground runs sendRequest off the main thread through the UserManager
 * singleton, and onPostExecute passes the result to deliverResult on the main thread. Failures are
 * folded into the result's HTTP code rather than thrown to the caller.
 */
package com.teltano.loochadroid.http;

import android.os.AsyncTask;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.UserManager;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    /**
     * Returns null when reading the body throws IOException; ParseException is unchecked, so it
     * still propagates to the caller.
     */
    public static String entityToString(HttpEntity entity) {
        String result = null;

        try {
            result = toUtf8String(entity);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static String toUtf8String(final HttpEntity entity) throws ParseException, IOException {
        // UTF-8 is the fallback charset, used only when the entity declares none of its own.
        return EntityUtils.toString(entity, "UTF-8");
    }

    public static <T extends BaseServerResponse> void executeAsync(ApiEndpoint endpoint, HashMap<String, String> headers,
                                                                   List<FormField> formFields, Class<T> type, ResponseCallback<T> callback) {
        // An AsyncTask may be executed only once, so each call creates a fresh task for the same
        // kind of request.
        RequestTask task = new RequestTask<T>(endpoint, headers, formFields, type, callback);
        task.execute();
    }

    public static interface ResponseCallback<T extends BaseServerResponse> {
        public void onResult(HttpResult<T> result);
    }

    /**
     * The task takes no input, reports no progress, and passes the HttpResult from doInBackground
     * to onPostExecute.
     */
    static class RequestTask<T extends BaseServerResponse> extends AsyncTask<Void, Void, HttpResult<T>> {
        private ResponseCallback<T> callback;
        private ApiEndpoint endpoint;
        /**
         * Filled from executeAsync's headers argument and passed to UserManager as the first
         * argument of both request calls.
         */
        private HashMap<String, String> params;
        private List<FormField> entities;
        private Class<T> cls;

        public RequestTask(ApiEndpoint endpoint, HashMap<String, String> params, List<FormField> entities, Class<T> cls, ResponseCallback<T> callback) {
            this.callback = callback;
            this.endpoint = endpoint;
            this.params = params;
            this.entities = entities;
            this.cls = cls;
        }

        @Override
        protected HttpResult<T> doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(HttpResult<T> httpResult) {
            deliverResult(httpResult);
        }

        protected HttpResult<T> sendRequest(Void... params) {
            HttpResult<T> result = new HttpResult<T>();
            T serverResponse = null;
            try {
                // DELETE endpoints and calls without form fields go through postRequestWithParams;
                // every other call goes through postJson with a null object body.
                if (endpoint.getMethod() == HttpMethod.DELETE || entities == null) {
                    serverResponse = UserManager.getInstance().postRequestWithParams(this.params, endpoint, entities, cls);
                } else {
                    serverResponse = UserManager.getInstance().postJson(this.params, endpoint, (Object) null, entities, cls);
                }
                result.setEntity(serverResponse);
                // 200 is recorded without reading a real status line; a null serverResponse throws
                // on getStatus and falls to the last catch, giving -1.
                result.setHttpCode(200);
                result.setStatusCode(serverResponse.getStatus());
            } catch (ConnectException e) {
                e.printStackTrace();
                result.setHttpCode(-1);
            } catch (ResponseCodeException e) {
                e.printStackTrace();
                result.setHttpCode(e.getCode());
            } catch (ServerResponseException e) {
                // Keeps HTTP code 200 and carries the server's status message, leaving the entity
                // unset.
                result.setHttpCode(200);
                result.setStatusCode(e.getStatusMessage());
            } catch (Exception e) {
                e.printStackTrace();
                result.setHttpCode(-1);
            }
            return result;
        }

        protected void deliverResult(HttpResult<T> result) {
            // With a null callback the request still runs, but its result is dropped.
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }
}
