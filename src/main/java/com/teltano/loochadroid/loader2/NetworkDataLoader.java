package com.teltano.loochadroid.loader2;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.net.ConnectException;

/**
 * description:所有有网络请求的数据类需要实现此接口
 */
public abstract class NetworkDataLoader<DATATYPE, P extends BasePresenter> extends AsyncPresenterLoader<HttpResult<DATATYPE>, P>{

	private static final String logTag2 = NetworkDataLoader.class.getSimpleName();

	/**
	 * The background load always yields an HttpResult, because fetchResponse catches every
	 * exception.
	 */
	@Override
	public HttpResult<DATATYPE> loadInBackground() {
		return fetchResponse();
	}

	@Override
	public void onLoadFinished(Loader<HttpResult<DATATYPE>> loader, HttpResult<DATATYPE> o) {
		handleResult(loader, o);
	}

	/**
	 * 在后台加载数据，由子类实现
	 */
	public abstract DATATYPE loadData() throws ConnectException, ResponseCodeException, ServerResponseException;

	public NetworkDataLoader(Context context, P presenter) {
		super(context, presenter);
	}

	/**
	 * Codes set here: 200 with status "0" on success, -1 on ConnectException, the exception's code
	 * for the two response exceptions (200 for a server refusal with its response), and -1000 for
	 * anything else. The entity stays unset on failure.
	 */
	public HttpResult<DATATYPE> fetchResponse() {
		HttpResult<DATATYPE> mResult = new HttpResult<DATATYPE>();
		try {
			DATATYPE entity = loadData();
			mResult.setEntity(entity);
			mResult.setHttpCode(200);
			mResult.setStatusCode("0");
		} catch (ConnectException e) {
			e.printStackTrace();
			mResult.setHttpCode(-1);
		} catch (ResponseCodeException e) {
			e.printStackTrace();
			mResult.setHttpCode(e.getCode());
		} catch (ServerResponseException e) {
			// Only this case copies the status code and server response into the result. A refusal
			// that carries the server's response came with HTTP 200 (its code is the status).
			e.printStackTrace();
			mResult.setHttpCode(e.getResponse() != null ? 200 : e.getCode());
			mResult.setStatusCode(e.getStatusMessage());
			mResult.setServerResponse(e.getResponse());
		} catch (Exception e) {
			e.printStackTrace();
			mResult.setHttpCode(-1000);
		}
		return mResult;
	}

	public void onResultHandled(Loader<HttpResult<DATATYPE>> loaderResult, HttpResult<DATATYPE> result) {

	}

	/**
	 * Shows a toast only for -1 and only while the presenter is still reachable; -2 is just
	 * logged. onResultHandled runs for every code.
	 */
	public void handleResult(Loader<HttpResult<DATATYPE>> loaderResult, HttpResult<DATATYPE> result) {
		AppLogger.debug("onLoadFinished" , String.valueOf(result.getHttpCode()));
		if (result.getHttpCode() == -1) {
			if (getPresenter() != null) {
				// Both branches pick the same message, so network availability does not change the
				// toast.
				int messageId = R.string.network_error_try_later;
				if(NetworkUtils.isNetworkAvailable(getContext())){
					messageId = R.string.network_error_try_later;
				}
				String message = getContext().getString(messageId);
				AppHelper.showToast(message);
			}
		} else if (result.getHttpCode() == -2) {
			AppLogger.error(logTag2, "args bundle is null!! - ", this);
		}
		onResultHandled(loaderResult, result);
	}


	/**
	 * Marks network loaders as NET, in contrast to LOCAL in AsyncPresenterLoader.
	 */
	@Override
	protected DataSource getDataSource() {
		return DataSource.NET;
	}

	@Override
	public void onLoaderReset(Loader loaderResult) {

	}
}
