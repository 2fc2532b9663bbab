/*
 * Mirrors AbstractAsyncControl's request cycle on a LinearLayout. Subclasses must give the layout,
 * the query token and URI, and onQueryResult, while getAsyncUpdateToken and getAsyncUpdateUri
 * default to no update. loadPage marks a request as running and starts a LinearUpdateTask that
 * always calls ContentResolver.update; its completion clears the mark through resetRequestState.
 * startQuery runs a cursor query through LinearQueryHandler, which delivers the cursor only for
 * the current token. A weak Fragment reference lets startActivityForResult route through a
 * fragment when one is set.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.ui.view.invalidate.Invalidatable;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AbstractAsyncLinearControl extends LinearLayout implements Invalidatable {
    /**
     * Created in each constructor, so it exists before initialize or any query.
     */
    public LinearQueryHandler queryHandler;

    public Uri asyncQueryUri;
    public ArrayList<String> selectionArgs;
    /**
     * 0 and null mean not yet resolved; startQuery and loadPage fill them from the getters on
     * first use.
     */
    public int asyncQueryToken = 0;
    public int asyncUpdateToken = 0;
    public Uri asyncUpdateUri = null;

    protected LoadMoreListener invalidateListener;
    private boolean viewInitialized = false;

    /**
     * True while an update task is running; loadPage drops any call made while it is set.
     */
    protected boolean requestingData = false;
    protected boolean requestPending = false;
    protected String pageIndex = "0";
    protected boolean dataLoaded = false;
    protected boolean fromAutomaticRequest = false;

    public void setDataLoaded(boolean selected) {
        this.dataLoaded = selected;
    }

    public void setFromAutomaticRequest(boolean value) {
        fromAutomaticRequest = value;
    }

    /**
     * Weak so the control does not keep a fragment alive; getFragment returns null when none was
     * set or it has been collected.
     */
    private WeakReference<Fragment> fragmentRef;
    protected boolean firstRequest = true;

    public Fragment getFragment() {
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    protected int selectedIndex = 0;

    //已经执行完恢复状态及复位
    protected void resetRequestState(int result, boolean fromProvider) {
        // The arguments are ignored; the flags change only while a request is marked running, so a
        // repeated completion is harmless.
        if (requestingData) {
            AppLogger.debug("AsyncLinearControl", "reset isRequestData");
            requestingData = false;
            fromAutomaticRequest = false;
        }
    }

    public void clearSelectionArgs() {
        this.selectionArgs.clear();
    }

    public AbstractAsyncLinearControl(Context context) {
        super(context);
        queryHandler = new LinearQueryHandler(context, this);
        selectionArgs = new ArrayList<>();
    }

    public AbstractAsyncLinearControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        queryHandler = new LinearQueryHandler(context, this);
        selectionArgs = new ArrayList<>();
    }

    /**
     * 构建自己的ContentView
     */
    public void inflateContent(Context ctx) {
        // The loading views may be missing from the layout and stay null; the area starts hidden
        // when present.
        LayoutInflater.from(ctx).inflate(getInflateLayout(), this, true);
        loadingArea = this.findViewById(R.id.id_campus_loading_area);
        loadingProgress = this.findViewById(com.teltano.loochashareutil.R.id.id_campus_loading_pb);
        loadingTips = (TextView) this.findViewById(com.teltano.loochashareutil.R.id.id_campus_loading_tips);
        if (null != loadingArea) {
            loadingArea.setVisibility(View.GONE);
        }
        viewInitialized = true;
    }

    /**
     * Read once by startQuery and cached in asyncQueryToken.
     */
    public abstract int getAsyncQueryToken();

    public abstract Uri getAsyncQueryUri();

    /**
     * 进行异步链接查询
     */
    public static class LinearQueryHandler extends AsyncQueryHandler {
        private final WeakReference<AbstractAsyncLinearControl> controlRef;

        public LinearQueryHandler(Context context, AbstractAsyncLinearControl control) {
            super(context.getApplicationContext().getContentResolver());
            this.controlRef = new WeakReference<>(control);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            try {
                AbstractAsyncLinearControl control = controlRef.get();
                // The control has been collected and nobody will read the cursor, so it is closed
                // here.
                if (control == null) {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    return;
                }
                // The cursor goes to onQueryResult only for the current token and while the
                // Activity is not finishing; in the finishing case it is closed here.
                if (control.asyncQueryToken == token) {
                    // Assumes the control's context is an Activity; any other context makes the
                    // cast throw and the catch closes the cursor.
                    Activity activity = (Activity) control.getContext();
                    if (activity != null && !activity.isFinishing()) {
                        control.onQueryResult(cursor);
                    } else {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                }
            } catch (Exception e) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                    cursor = null;
                }
                e.printStackTrace();
            }
            super.onQueryComplete(token, cookie, cursor);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            try {
                AbstractAsyncLinearControl control = controlRef.get();
                if (control == null) {
                    return;
                }
                // Only an update under the current update token releases the request flag.
                if (control.asyncUpdateToken == token) {
                    control.resetRequestState(result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onUpdateComplete(token, cookie, result);
        }
    }

    /**
     * 提供query查询,通过异步查询数据
     */
    protected void startQuery() {
        // Every call here cancels and restarts the query, with no usesContentUpdate check.
        if (asyncQueryToken == 0) {
            asyncQueryToken = getAsyncQueryToken();
        }

        if (asyncQueryUri == null) {
            asyncQueryUri = getAsyncQueryUri();
        }

        clearSelectionArgs();
        String[] selectArgs;
        // An empty list is sent as one empty-string argument rather than null.
        if (selectionArgs.size() > 0) {
            selectArgs = new String[selectionArgs.size()];
            selectionArgs.toArray(selectArgs);
        } else {
            selectArgs = new String[]{""};
        }

        //取消异步查询开启新的异步查询
        queryHandler.cancelOperation(asyncQueryToken);
        queryHandler.startQuery(asyncQueryToken, null, asyncQueryUri, null, null, selectArgs, getOrderBy());
    }

    /**
     * 对数据进行更新
     */
    protected int getAsyncUpdateToken() {
        // -1 is the value loadPage reads as no update available, so no task starts unless a
        // subclass overrides this and getAsyncUpdateUri.
        return -1;
    }

    protected Uri getAsyncUpdateUri() {
        return null;
    }

    /**
     * Runs one update off the main thread and always goes to ContentResolver.update; unlike
     * UpdateTask it carries no token, so every completion releases the request flag.
     */
    public static class LinearUpdateTask extends AsyncTask<Void, Void, Integer> {
        private Uri uri;
        private ArrayList<String> selectionArgs;
        private WeakReference<AbstractAsyncLinearControl> controlRef = null;

        public LinearUpdateTask(Uri uri, ArrayList<String> selectionArgs, AbstractAsyncLinearControl control) {
            this.uri = uri;
            // Keeps the control's own list, not a copy, so the arguments are whatever it holds
            // when doInBackground runs.
            this.selectionArgs = selectionArgs;
            this.controlRef = new WeakReference<>(control);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return performUpdate(params);
        }

        protected Integer performUpdate(Void... params) {
            String[] selectArgs = null;
            if (selectionArgs.size() > 0) {
                selectArgs = new String[selectionArgs.size()];
                selectionArgs.toArray(selectArgs);
            } else {
                selectArgs = new String[]{""};
            }
            AbstractAsyncLinearControl control = controlRef.get();
            if (control == null) {
                // -1 when the control has been collected.
                return -1;
            } else {
                return control.getContext().getContentResolver().update(uri, null, null, selectArgs);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUpdated(result);
        }

        protected void onUpdated(Integer result) {
            // Runs on the main thread after doInBackground and hands the row count to
            // resetRequestState without checking any token.
            AbstractAsyncLinearControl control = controlRef.get();
            if (control != null) {
                control.resetRequestState(result, true);
            }
        }
    }

    private LinearUpdateTask updateTask;

    public void loadFirstPage() {
        // Marks the load as automatic before asking for page "0"; if a request is already running,
        // loadPage clears the mark and returns.
        fromAutomaticRequest = true;
        loadPage("0");
    }

    public void loadPage(String page) {
        if (this.requestingData) {
            fromAutomaticRequest = false;
            return;
        }
        AppLogger.debug("AsyncLinearControl", "pageIndex is: ", page);
        this.requestingData = true;
        // Resolved once and cached afterwards.
        if (asyncUpdateToken == 0) {
            asyncUpdateToken = getAsyncUpdateToken();
        }

        if (asyncUpdateUri == null) {
            asyncUpdateUri = getAsyncUpdateUri();
        }

        // A task starts only when a real token and URI were resolved; an older task is cancelled
        // first, so its onPostExecute never runs.
        if (asyncUpdateToken != -1 && asyncUpdateUri != null) {
            this.pageIndex = page;
            //获取数据
            if (updateTask != null) {
                updateTask.cancel(true);
            }
            // Cleared before the task is built; the task keeps this same list.
            clearSelectionArgs();
            updateTask = new LinearUpdateTask(asyncUpdateUri, selectionArgs, this);
            updateTask.execute();
        }
    }

    public abstract int getInflateLayout();

    protected String getOrderBy() {
        return null;
    }

    private LinearControlListener queryCompleteListener = null;

    public static interface LinearControlListener {

    }

    public void setQueryCompleteListener(LinearControlListener listener) {
        this.queryCompleteListener = listener;
    }

    public void setFragmentRef(Fragment fragment) {
        // Weak so the control does not keep the fragment alive after it is gone.
        this.fragmentRef = new WeakReference<>(fragment);
    }

    public abstract void onQueryResult(Cursor cursor);

    public void initialize() {
        // Only inflates, once; loading data is left to the caller.
        if (!this.viewInitialized) {
            inflateContent(getContext());
        }
    }

    /**
     * Assigned in inflateContent and null until then or when the layout lacks them.
     */
    protected View loadingArea;
    protected View loadingProgress;
    protected TextView loadingTips;

    public void onSuspend() {
    }

    public void onResume() {
    }


    public void startActivityForResult(Intent intent, int requestCode) {
        //首选使用Fragment中的startActivityForResult(),如果为null采用Activity
        if (getFragment() != null) {
            CampusActivityManager.startFragmentForResultIfAllowed(getFragment(), intent, requestCode);
        } else {
            CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, requestCode);
        }
    }

    public void setmFirstRequest(boolean mFirstRequest) {
        this.firstRequest = mFirstRequest;
    }

    @Override
    public void setInvalidateListener(LoadMoreListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }
}
