/*
 * Presents a cursor-backed list of topic messages with a sort order the user can change, plus
 * actions to open, praise and share a topic. The sort order is read from a preference file on
 * first start, changed through onResult, and passed in loadData to the SpaceMessageBaseDao
 * processor, where -1 selects a different count call. A broadcast receiver registered in
 * onFirstStart and unregistered in onDestroy refreshes the list after login. Praise runs in a
 * network loader that is destroyed when it finishes. A completed share records the selected
 * message id through the same processor.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.dao.SpaceMessageBaseDao;
import com.teltano.loochadroid.campuscloud.presenter.ItemListView;
import com.teltano.loochadroid.campuscloud.view.CursorPageView;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncTimesManager;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;

public class TopicListPresenter extends CursorListPresenter<CursorPageView> implements ShareCallback, ItemListView<CursorPageView> {
	/**
	 * Replaced from the preference in onFirstStart, where 3 is the default for that read; the
	 * value -1 takes its own branch in loadData.
	 */
	private int sortOrder = 2;
	private TopicRefreshReceiver receiver;
	/**
	 * Set by share before the dialog opens and read by onComplete, so only the most recently
	 * shared topic is recorded.
	 */
	private String selectedId = "";

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		sortOrder = AppHelper.getIntPrefInFile(getContext(), "key_topic_sort", "loocha_preference.xml", 3);
		receiver = new TopicRefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.loginSuccessAction);
		getContext().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// The null check and the reset make a second onDestroy skip unregisterReceiver, which
		// throws for a receiver that is not registered.
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResult(int order) {
		// Picking the current order again does nothing; a new order clears the view first so old
		// rows never mix with the new ones (which closes the loader's cursor, so the cursor loader
		// is restarted), then persists and reloads.
		if (sortOrder != order) {
			getView().setData(null, false);
			initLoader3();
			sortOrder = order;
			AppHelper.setIntPrefInFile(getContext(), "key_topic_sort", sortOrder, "loocha_preference.xml");
			refreshData();
		}
	}

	@Override
	public void checkBindMobile() {
		// The toast and bind page appear when isMobileBound returns false; only a true
		// result opens feature -3.
		if (!AppHelper.isMobileBound()) {
			ToastHelper.showToast(getContext(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
			AppHelper.startBindActivity();
		} else {
			CampusHelper.startFeatureActivity(getContext(), -3);
		}
	}

	@Override
	public void openTopic(TopicMessageCache cache) {
		Intent intent = new Intent(getContext(), ActTopicDetail.class);
		intent.putExtra("cache_element", cache);
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}

	@Override
	public void praise(String id) {
		Bundle bundle = new Bundle();
		bundle.putString("message_id", id);
		// initLoader with a fixed id reuses an existing loader with that id and ignores the new
		// bundle; handlePraiseResult destroys the loader so that the next praise starts fresh.
		initLoader(R.id.id_praise, bundle, new PraiseLoader(getContext(), this));
	}

	@Override
	public void share(TopicMessageCache cache) {
		selectedId = cache.getMessageId();
		showShareDialog(cache);
	}

	private void showShareDialog(TopicMessageCache cache) {
		// This presenter is set as the dialog's callback, so share results come back to onComplete
		// or onFailed.
		ShareDialog shareDialog = new ShareDialog(getContext(),2);
		shareDialog.setFeed(cache);
		shareDialog.setProcessor(this);
		shareDialog.show();
	}

	class TopicRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), BroadcastActions.loginSuccessAction)) {
				refreshData();
			}
		}
	}

	@Override
	public Uri getContentUri() {
		return ExtendedContentUris.topicUri;
	}

	@Override
	public String getSelection() {
		return null;
	}

	@Override
	public String[] getSelectionArgs() {
		return null;
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
		getView().setData(cursor, false);
	}

	@Override
	public Object loadData() throws ConnectException, ServerResponseException, ResponseCodeException {
		if (sortOrder == -1) {
			// -1 counts all messages by refresh mode alone, and any other order goes to
			// countByType together with the order value.
			return ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).countMessages(getRefreshMode());
		}
		return ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).countByType(getRefreshMode(), sortOrder);
	}

	@Override
	public void onResponse(HttpResult<Object> c) {
		// A status code of "0" stores the time from SntpTimeService under the "topic_query_unread"
		// key in the writable database.
		if (TextUtils.equals(c.getStatusCode(), String.valueOf(0))) {
			long serverTime = SntpTimeService.getInstance().getCurrentTime();
			SyncTimesManager.getInstance().writeBatch(
					DatabaseHelper2.getInstance().getWritableDatabase(), "topic_query_unread"
							, String.valueOf(serverTime), String.valueOf(0));
		}
		getView().showContent();
		Integer integer = (Integer) c.getEntity();
		// A null or non-positive count, for example 0 new rows, hides the second loading
		// indicator; showContent runs in every case.
		if (integer == null || integer <= 0) {
			getView().hideLoading2();
		}
	}

	private void handlePraiseResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
		// Only cleans up: the praise result is not inspected.
		destroyLoader(loader.getId());
	}

	private static class PraiseLoader extends NetworkDataLoader<Void, TopicListPresenter> {

		public PraiseLoader(Context context, TopicListPresenter topicListPresenter) {
			super(context, topicListPresenter);
		}

		@Override
		public Void loadData() throws ConnectException, ServerResponseException, ResponseCodeException {
			String id = getArgs().getString("message_id");
			// The count call's return value is discarded, so the loader's value is always null and
			// only the HttpResult wrapper reaches handleResult.
			ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).countReplies(id);
			return null;
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			super.handleResult(loader, result);
			if (getPresenter() != null) {
				getPresenter().handlePraiseResult(loader, result);
			}
		}

		@Override
		public void onLoadFinished(Loader loader, HttpResult httpResult) {
			// Routes through handleResult so that the base handling runs before the presenter
			// callback.
			handleResult(loader, httpResult);
		}
	}

	@Override
	public void onComplete(String s, Object o) {
		try {
			// Errors are caught and printed, so a failed save does not propagate out of the share
			// callback.
			ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).saveMessage(selectedId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(String s, int i) {
		//doNothing
	}
}
