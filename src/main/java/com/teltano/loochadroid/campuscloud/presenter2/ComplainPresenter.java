/*
 * Lets a user file a complaint. It first fetches the list of complaint types, then submits the
 * chosen types together with photo paths. At first start, LoadComplainTypesTask fetches the types
 * from the StudentDao processor, and onComplainTypesLoaded shows them when the status is "0".
 * setData collects the userId from the intent extras, the selected type strings and the photo path
 * list into a Bundle, then starts SubmitComplainTask and shows a sending message. onSubmitResult
 * reports success or failure, tears down the loader and the progress, and restores the view's
 * loading state. Each task routes its result back to the presenter through handleResult.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.ArrayPresenter;
import com.teltano.loochadroid.campuscloud.view.ComplainView;
import com.teltano.loochadroid.campuscloud.dao.StudentDao;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.ComplainType;
import com.teltano.loochadroid.model.server.campus.ComplainTypes;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ComplainPresenter extends LoaderPresenter<ComplainView> implements ArrayPresenter<ComplainView> {

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // No arguments are needed. The loader id ties this request to onComplainTypesLoaded, which
        // destroys it.
        initLoader(R.id.id_complain_reason, null, new LoadComplainTypesTask(getContext(), this));
    }

    public void onComplainTypesLoaded(Loader<HttpResult<List<ComplainType>>> loader, HttpResult<List<ComplainType>> result) {
        // On any other status, nothing is shown. The loader is destroyed either way, so the same
        // result is not delivered again.
        if ("0".equals(result.getStatusCode())) {
            getView().showComplainTypes(result.getEntity());
        }
        destroyLoader(loader.getId());
    }

    @Override
    public void setData(ArrayList<String> list, ArrayList<Object> listPhotoPath) {
        Intent intent = getContext().getIntent();
        // The launching intent must carry extras, or the next line throws. A missing "userId" is
        // passed along as null.
        Bundle bundle = intent.getExtras();
        String userId = bundle.getString("userId");
        Bundle args = new Bundle();
        args.putString("userId", userId);
        // The keys "userId", "type" and "CacheFile" must match what SubmitComplainTask.submit
        // reads back. The photo list travels as a Serializable and is read back as a plain List.
        args.putStringArrayList("type", list);
        args.putSerializable("CacheFile", listPhotoPath);
        initLoader(R.id.id_button_submit, args, new SubmitComplainTask(getContext(), this));
        // The sending message stays up until onSubmitResult dismisses it.
        showMessageRes(R.string.pm_sending);
    }

    public void onSubmitResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        // Only status "0" counts as success, and only success calls hideLoading4. Both paths then
        // destroy the loader, dismiss progress and call showLoading.
        if ("0".equals(result.getStatusCode())) {
            ToastHelper.showToast(getContext(), getContext().getString(R.string.submit_success), 0, 1);
            getView().hideLoading4();
        } else {
            ToastHelper.showToast(getContext(), getContext().getString(R.string.submit_failure), 0, 1);
        }
        destroyLoader(loader.getId());
        dismissProgress();
        getView().showLoading();
    }


    public static class LoadComplainTypesTask extends NetworkDataLoader {

        public LoadComplainTypesTask(Context context, ComplainPresenter presenter) {
            super(context, presenter);
        }

        public List<ComplainType> loadTypes() throws ConnectException, ResponseCodeException, ServerResponseException {
            ComplainTypes types = ProcessorRegistry.getProcessor(StudentDao.class).fetchComplainTypes();
            // A null response becomes a null list rather than an empty one.
            return types == null ? null : types.getList();
        }


        @Override
        public void onLoadFinished(Loader loader, Object o) {
            this.handleResult(loader, (HttpResult) o);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return loadTypes();
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            // The base handling runs before the result reaches the presenter.
            super.handleResult(loader, result);
            ((ComplainPresenter) getPresenter()).onComplainTypesLoaded(loader, result);
        }
    }

    public static class SubmitComplainTask extends NetworkDataLoader {

        public SubmitComplainTask(Context context, ComplainPresenter presenter) {
            super(context, presenter);
        }

        public Void submit() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle args = getArgs();
            String userId = args.getString("userId");
            ArrayList<String> str = args.getStringArrayList("type");
            List photoPath = (List) args.getSerializable("CacheFile");
            // The processor's return value is discarded; loadData yields null for this task.
            ProcessorRegistry.getProcessor(StudentDao.class).fetchStudentSummary(userId, str, photoPath);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            this.handleResult(loader, (HttpResult) o);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return submit();
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            // The result is always cast to ComplainPresenter and forwarded after the base
            // handling.
            super.handleResult(loader, result);
            ((ComplainPresenter) getPresenter()).onSubmitResult(loader, result);
        }
    }

}
