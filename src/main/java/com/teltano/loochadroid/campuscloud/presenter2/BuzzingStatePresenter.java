/*
 * Drives a toggleable list of buzz-friend rows read from a content cursor, newest first, and sends
 * per-user status changes and deletions through loaders. Two preference flags decide whether the
 * view allows refresh and load-more. Both are read when the presenter first starts, and the
 * refresh flag is read again when the user-setting URI changes. updateBuzzingState sends a flag
 * change in the background through BuzzingStateLoader, whose outcome comes back to
 * handleStateResult. Only a status code of "0" writes the preference and updates the view;
 * anything else shows a failure toast.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.LoaderResultView;
import com.teltano.loochadroid.campuscloud.presenter.ProfileView;
import com.teltano.loochadroid.campuscloud.view.CursorToggleView;
import com.teltano.loochadroid.campuscloud.task.BuzzingDeleteLoader;
import com.teltano.loochadroid.campuscloud.task.StatusUpdateLoader;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.RemoteSyncProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;

public class BuzzingStatePresenter extends CursorListPresenter<CursorToggleView> implements
        ProfileView<CursorToggleView>, LoaderResultView<CursorToggleView> {

    BuzzingDeleteLoader orderTask;
    StatusUpdateLoader deleteTask;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // Refresh follows the alert flag directly, while load-more is the inverse of the shake
        // flag; handleStateResult keeps the same mapping when it writes these flags.
        getView().setRefreshEnabled(CampusPreferences.isBuzzingAlert());
        getView().setLoadMoreEnabled(!CampusPreferences.isBuzzingAlertShake());
        // Observing the setting URI lets onUriChange re-read the alert flag when the settings
        // change while this presenter runs.
        registerObserver(ExtendedContentUris.userSettingUri);
    }

    @Override
    protected void onUriChange(Uri uri) {
        super.onUriChange(uri);
        // Only the refresh state is re-read here; load-more keeps whatever was last set.
        if (uri == ExtendedContentUris.userSettingUri) {
            getView().setRefreshEnabled(CampusPreferences.isBuzzingAlert());
        }
    }

    @Override
    public Uri getContentUri() {
        return ExtendedContentUris.buzzFriendUri;
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // The list comes from the content URI, so no network data is fetched here and null is
        // returned.
        return null;
    }

    @Override
    public String getSelection() {
        // A null selection with no arguments queries every row of the buzz-friend URI.
        return null;
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[0];
    }

    @Override
    public String getSortOrder() {
        // Newest first by _time.
        return "_time desc";
    }

    @Override
    public void onCursorLoaded(Cursor data) {
        // The cursor goes to the view first; an empty cursor then swaps loading for the view's
        // message with null text, and a non-empty one just hides loading.
        getView().setData(data, false);
        if (data.getCount() <= 0) {
            getView().showMessage(null);
        } else {
            getView().hideLoading();
        }
    }

    @Override
    public void acceptVisitor(VisitorCache bean) {
        Bundle args = new Bundle();
        // The id is sent as text, and the status below flips one bit of the score: a score of 3
        // sends 2, a score of 2 sends 3.
        args.putString("userId", String.valueOf(bean.id));
        // toggles bit 0x01 of the current status
        args.putInt("status", (bean.getScore() ^ 0x01));
        // The status loader is created once and reused by accept and reject, which also share one
        // loader id.
        if (deleteTask == null)
            deleteTask = new StatusUpdateLoader(getContext(), this);
        getView().setTitle3(getContext().getString(R.string.process_now));
        restartLoader(R.id.id_activity_order, args, deleteTask);
    }

    @Override
    public void rejectVisitor(VisitorCache bean) {
        Bundle args = new Bundle();
        // Example for the flipped bit: a score of 1 sends 3, a score of 3 sends 1.
        args.putString("userId", String.valueOf(bean.id));
        // toggles bit 0x02 of the current status
        args.putInt("status", (bean.getScore() ^ 0x02));
        if (deleteTask == null)
            deleteTask = new StatusUpdateLoader(getContext(), this);
        getView().setTitle3(getContext().getString(R.string.process_now));
        restartLoader(R.id.id_activity_order, args, deleteTask);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onResult(Loader<HttpResult<Void>> loader, HttpResult<Void> data) {
        // Serves both the status and the delete loaders; the result data is not inspected, so the
        // loader is released and loading hidden either way.
        destroyLoader(loader.getId());
        getView().hideLoading();
    }

    @Override
    public void deleteVisitor(VisitorCache bean) {
        Bundle args = new Bundle();
        args.putString("userId", String.valueOf(bean.id));
        // Deletion keeps its own loader instance and loader id, separate from the status updates.
        if (orderTask == null)
            orderTask = new BuzzingDeleteLoader(getContext(), this);
        getView().setTitle3(getContext().getString(R.string.process_now));
        restartLoader(R.id.delete, args, orderTask);
    }

    public void setBuzzing(boolean isShowBuzzing) {
        // Only writes the preference; the view is updated by handleStateResult.
        CampusPreferences.setBuzzingAlert(isShowBuzzing);
    }

    public void setVisibility(boolean isVisibility) {
        CampusPreferences.setBuzzingAlertShake(isVisibility);
    }

    /**
     * Each updateBuzzingState call overwrites this, so handleStateResult applies the value of the
     * most recent request.
     */
    private boolean buzzingOn;

    @Override
    public void updateBuzzingState(boolean isOn, int type) {
        buzzingOn = isOn;
        Bundle args = new Bundle();
        args.putBoolean("status", isOn);
        args.putInt("type", type);
        showMessageRes(R.string.process_now);
        // A new loader is built per request, so its type field belongs to that request alone.
        restartLoader(R.id.loading, args, new BuzzingStateLoader(getContext(), this));
    }

    public void handleStateResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result, int type) {
        // Progress is dismissed and the loader released before the outcome is checked, so both
        // happen on success and failure.
        dismissProgress();
        destroyLoader(loader.getId());
        if (TextUtils.equals("0", result.getStatusCode()) && type == 1) {
            setBuzzing(buzzingOn);
            getView().setRefreshEnabled(buzzingOn);
        } else if (TextUtils.equals("0", result.getStatusCode()) && type == 8) {
            // For type 8 the stored shake flag is the inverse of the request, matching
            // onFirstStart where load-more is its negation: isOn true stores false and enables
            // load-more.
            setVisibility(!buzzingOn);
            getView().setLoadMoreEnabled(buzzingOn);
        }else {
            ToastHelper.showToast(getContext(), getContext().getString(R.string.change_buzzing_state_fail), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends one flag change through the sync processor and routes the outcome, together with the
     * request type, back to handleStateResult.
     */
    static class BuzzingStateLoader extends NetworkDataLoader {

        /**
         * Set on the background thread in updateBuzzingState and read later in onResultHandled, so
         * it holds the request type only after loadData has run.
         */
        private int type;

        public BuzzingStateLoader(Context context, BuzzingStatePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return updateBuzzingState();
        }

        public Void updateBuzzingState() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle args = getArgs();
            boolean isOn = args.getBoolean("status");
            type = args.getInt("type");
            // Example: isOn true is sent as "1", false as "0", together with the type.
            int status = isOn ? 1 : 0;
            ProcessorRegistry.getProcessor(RemoteSyncProcessor.class).syncWithId(type, String.valueOf(status));
            return null;
        }

        @Override
        public void onResultHandled(Loader loader, HttpResult res) {
            // When the presenter is gone by the time the result arrives, the result is dropped.
            if (getPresenter() != null) {
                BuzzingStatePresenter presenter = (BuzzingStatePresenter) getPresenter();
                presenter.handleStateResult(loader, res, type);
            }
        }
    }
}
