/*
 * Loads a text template per type and page from the server, substitutes the current user's name for
 * {name}, caches the text and delivers it to a weakly held listener. loadPage and
 * loadPageWithExtra go through dispatch, which answers from the cache or starts a FetchTask. The
 * task's onPostExecute fills the cache and calls the listener. Only one task reference is kept at
 * a time.
 */
package com.teltano.loochadroid.ui.controls.tasks;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class StringTemplateLoader {

    public interface Listener {
        void onPageLoaded(int pageId, String content, Object extra);
    }

    /**
     * Cache and deduplication key. equals and hashCode use only type and pageId, so extra travels
     * with the key but two keys that differ only in extra are equal. For example, type "a" with
     * pageId 3 hashes to 31*97+3 = 3010. A null type falls back to identity equality.
     */
    private static class LoadKey {
        public String type;
        public int pageId;
        public Object extra;

        public LoadKey(String type, int pageId) {
            this.type = type;
            this.pageId = pageId;
        }

        public LoadKey(String type, int pageId, Object extra) {
            this(type, pageId);
            this.extra = extra;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof LoadKey) || type == null) {
                return super.equals(o);
            }
            LoadKey key = (LoadKey) o;
            return type.equals(key.type) && pageId == key.pageId;
        }

        @Override
        public int hashCode() {
            if (type == null) {
                return super.hashCode();
            }
            return 31 * type.hashCode() + pageId;
        }
    }

    private WeakReference<Listener> listenerRef;
    /**
     * Holds only successful, name-substituted results; an empty template is never stored.
     */
    private Map<LoadKey, String> cache;
    private FetchTask fetchTask;

    public StringTemplateLoader(Listener listener) {
        this.listenerRef = new WeakReference<>(listener);
        this.cache = new HashMap<>();
    }

    public void loadPage(String type, int pageId) {
        dispatch(new LoadKey(type, pageId));
    }

    public void loadPageWithExtra(String type, int pageId, Object extra) {
        dispatch(new LoadKey(type, pageId, extra));
    }

    /**
     * A missing or blank cache entry starts a fetch, and the listener is then called later from
     * FetchTask.
     */
    private void dispatch(LoadKey key) {
        String cached = cache.get(key);
        if (StringUtils.isBlank(cached)) {
            startFetch(key);
        } else if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onPageLoaded(key.pageId, cached, key.extra);
        }
    }

    private void startFetch(LoadKey key) {
        // If a running task already has an equal key, the new request is dropped. A running task
        // for another key is not cancelled: its reference is replaced, and it still caches and
        // reports its result when it finishes.
        if (fetchTask != null && fetchTask.getStatus() != BaseAsyncTask.Status.FINISHED && fetchTask.matchesKey(key)) {
            return;
        }
        fetchTask = new FetchTask(key);
        // The params array is empty because FetchTask reads its own key field.
        fetchTask.execute(2, new LoadKey[0]);
    }

    /**
     * Stops the current fetch and forgets it, so the next load for the same key starts a new task.
     */
    public void cancel() {
        if (fetchTask != null && !fetchTask.isCancelled()) {
            fetchTask.cancel(true);
        }
        fetchTask = null;
    }

    private class FetchTask extends BaseAsyncTask<LoadKey, Void, String> {
        private LoadKey key;

        public FetchTask(LoadKey key) {
            this.key = key;
        }

        public boolean matchesKey(LoadKey other) {
            return key.equals(other);
        }

        @Override
        protected String doInBackground(LoadKey... params) {
            // Sends the logged-in user id and the type as query parameters and the page id as the
            // flag form field. Returns null when the request throws or the response field is null.
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("user_id", LoochaSettings.getLoginUserId());
            queryParams.put("type", key.type);
            List<FormField> formFields = new ArrayList<>();
            FormField flagField = new StringFormField();
            flagField.setName("flag");
            flagField.setBody(String.valueOf(key.pageId));
            formFields.add(flagField);
            try {
                BaseServerResponse response = ActivityProcessor.getInstance().requestWithParams(
                        queryParams, CampusApiPaths.telecomMessageType, formFields, BaseServerResponse.class);
                if (response.response != null) {
                    return response.response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // The argument to replaceAll is a regex, so the braces are escaped. The
                // replacement string treats "$" and "\" as special, so the user name is quoted
                // and substituted literally.
                String replaced = result.replaceAll("\\{name\\}", Matcher.quoteReplacement(LoochaSettings.getCurrentUser().name));
                // Cached under this task's key, which also answers later loads whose extra
                // differs.
                cache.put(key, replaced);
                result = replaced;
            } else {
                // A failed fetch still notifies the listener, with an empty string, and leaves the
                // cache empty so the next load retries.
                result = "";
            }
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onPageLoaded(key.pageId, result, key.extra);
            }
        }
    }
}
