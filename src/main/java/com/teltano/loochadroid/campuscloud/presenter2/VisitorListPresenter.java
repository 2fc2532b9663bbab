/*
 * Drives a paged list of either praise records or visitors for a user's space, chosen by mode.
 * loadData fetches a page from the server, and onResponse uses the HTTP result to update the
 * totals and the visitor page counter. Separately, VisitorLoader queries stored records by mode
 * and owner and hands the Cursor to onVisitorsLoaded for display. The praise observer registered
 * in onStart reruns that query on every change until onStop removes it. Counts cached in
 * preferences fill the header at first start.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.ActivityDetailView;
import com.teltano.loochadroid.campuscloud.view.CursorSearchView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.model.server.campus.Visitors;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.VisitorProcessor;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;

public class VisitorListPresenter extends PagedListPresenter<CursorSearchView> implements ActivityDetailView<CursorSearchView> {

    @Override
    public void onFirstStart() {
        // mode decides both the query and which cached counts are shown, so setMode has to be
        // called before this runs; otherwise the default, praised, is used. The owner id stays
        // empty when the space_owner_id extra is absent.
        super.onFirstStart();
        Intent intent = getContext().getIntent();
        if (intent != null && intent.hasExtra("space_owner_id")) {
            ownerId = intent.getStringExtra("space_owner_id");
        }
        loadVisitors(ownerId);
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("visitor_info", Context.MODE_PRIVATE);
        String current = "0";
        if (TextUtils.equals(mode, "praised")) {
            current = sharedPreferences.getString("name_praised_count", "0");
        } else if (TextUtils.equals(mode, "visitor")) {
            current = sharedPreferences.getString("name_visitor_count", "0");
        }
        getView().setTotalPraise(current);
        // praisedCount starts from the cached total, and entity.sum replaces it on each response.
        praisedCount = Long.parseLong(current);
        long today = 0;
        if (TextUtils.equals(mode, "praised")) {
            today = AppHelper.getLongPref(getContext(), "today_praise", 0l);
        } else if (TextUtils.equals(mode, "visitor")) {
            today = AppHelper.getLongPref(getContext(), "today_visitor", 0l);
        }
        getView().setPraisedToday(String.valueOf(today));
        todayCount = today;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerObserver(CampusUris.PRAISED_QUERY);
    }

    @Override
    public void onStop() {
        unregisterObservers();
        super.onStop();
    }

    @Override
    protected void onUriChange(Uri uri) {
        loadVisitors(ownerId);
    }

    @Override
    public void onResponse(HttpResult<Object> objectHttpResult) {
        // A visitor response not flagged all moves visitorPage forward by one, so the next
        // load-more asks for the following page. Totals and the today count reach the view only on
        // a full refresh (refresh mode 0). A changed today count is also saved under the key for
        // the current mode.
        Visitors entity = (Visitors) objectHttpResult.getEntity();
        if(entity != null) {
            if (TextUtils.equals(mode, "visitor")) {
                if (!Boolean.parseBoolean(entity.all)) {
                    visitorPage++;
                }
            }
            praisedCount = entity.sum;
            if (TextUtils.equals(getRefreshMode(), "0")) {
                getView().setTotalPraise(String.valueOf(praisedCount));
                if (todayCount != entity.today) {
                    todayCount = entity.today;
                    getView().setPraisedToday(String.valueOf(todayCount));
                    if (TextUtils.equals(mode, "praised")) {
                        AppHelper.setLongPref(getContext(), "today_praise", todayCount);
                    } else {
                        AppHelper.setLongPref(getContext(), "today_visitor", todayCount);
                    }
                }
            }
            // hideLoading2 runs when the list is null, when it is empty on a full refresh, or when
            // the entity itself is null.
            if(entity.visitors == null || entity.visitors.size() <= 0 && TextUtils.equals(getRefreshMode(), "0")) {
                getView().hideLoading2();
            }
        } else {
            getView().hideLoading2();
        }
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // Praise mode pages by offset: 0 on a full refresh, otherwise the number of rows already
        // in the view. Visitor mode resets visitorPage to 0 on a full refresh and sends both the
        // page and the offset. Errors from the visitor fetch are caught, with a toast for
        // connection or response-code failures, and null is returned.
        Visitors resultVisitors = null;
        if (TextUtils.equals(mode, "praised")) {
            if (TextUtils.equals(getRefreshMode(), "0")) {
                resultVisitors = VisitorProcessor.getInstance().fetchVisitorList(getContext(),mode,ownerId,"", 0);
            } else {
                resultVisitors = VisitorProcessor.getInstance().fetchVisitorList(getContext(),mode,ownerId,"", getView().getCursorCount());
            }
        } else {
            try {
                if (TextUtils.equals(getRefreshMode(), "0")) {
                    visitorPage = 0;
                }
                if (TextUtils.equals(getRefreshMode(), "0")) {
                    resultVisitors = VisitorProcessor.getInstance().fetchVisitorsFromServer(ownerId,String.valueOf(visitorPage),0);
                } else {
                    resultVisitors = VisitorProcessor.getInstance().fetchVisitorsFromServer(ownerId,String.valueOf(visitorPage),getView().getCursorCount());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(e instanceof ResponseCodeException || e instanceof ConnectException) {
                    AppHelper.showToast(getContext().getString(R.string.network_error_try_later));
                }
            }
        }
        return resultVisitors;
    }

    private void loadVisitors(String ownerId) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", mode);
        bundle.putString("id", ownerId);
        // Mode and owner travel in the Bundle because the loader reads them from its own
        // arguments.
        restartLoader(R.id.id_query_praise, bundle, new VisitorLoader(getContext(), this));
    }

    private void onVisitorsLoaded(Loader<Cursor> loader, Cursor cursor) {
        // The loader is destroyed once its cursor arrives. showContent runs only when the cursor
        // has a first row. A full refresh passes false to setData and a load-more passes true.
        destroyLoader(loader.getId());
        if (cursor != null && cursor.moveToFirst()) {
            getView().showContent();
        }
        if (TextUtils.equals(getRefreshMode(), "0")) {
            getView().setData(cursor, false);
        } else {
            getView().setData(cursor, true);
        }
    }

    @Override
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * setMode replaces this default; praised and visitor are the two values the code compares
     * against.
     */
    private String mode = "praised";
    private long praisedCount = 0;
    private long todayCount = 0;
    /**
     * Zero-based visitor page, reset to 0 on a full refresh and advanced in onResponse.
     */
    private int visitorPage = 0;
    private String ownerId = "";
    private static final String TAG = VisitorListPresenter.class.getSimpleName();

    static class VisitorLoader extends AsyncPresenterLoader {

        public VisitorLoader(Context context, VisitorListPresenter presenter) {
            super(context, presenter);
        }

        public Cursor queryPraiseCursor() {
            Bundle bundle = getArgs();
            String mode = bundle.getString("tag");
            String uid = bundle.getString("id");
            return VisitorProcessor.getInstance().queryVisitorsByTag(getContext(), mode, uid);
        }

        @Override
        public Object loadInBackground() {
            return queryPraiseCursor();
        }

        public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
            ((VisitorListPresenter) (getPresenter())).onVisitorsLoaded(loader, cursor);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverCursor(loader, (Cursor) data);
        }
    }
}
