/*
 * Drives a matching screen. startMatch cycles a random display index every 4.5 s and starts
 * MatchLoader. A member result opens the anonymous chat and closes this screen. Code "7003" sends
 * the user to the main screen. Other failures retry at once, or wait until the connectivity
 * receiver sees the network return. onPause drops the match request and runs CancelMatchLoader.
 * onFirstStart registers the receiver and onDestroy unregisters it.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousChat;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.dao.GroupChatDao;
import com.teltano.loochadroid.campuscloud.presenter.ReloadView;
import com.teltano.loochadroid.campuscloud.view.IndexView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.Random;

public class MatchPresenter<V extends IndexView> extends LoaderPresenter<V> implements ReloadView<V> {

	private static final String LOG_TAG = MatchPresenter.class.getSimpleName();

	Runnable tickRunnable;
	private Handler handler = new Handler();
	private int lastRandom = -1;
	/**
	 * Read from the starting intent and forwarded unchanged to the chat screen.
	 */
	private boolean fromHomepage = false;
	private boolean networkAvailable = true;
	/**
	 * True while a match request is outstanding and false once a result arrives; the connectivity
	 * receiver restarts matching only when this is false.
	 */
	private boolean matching = true;

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		Intent intent = getContext().getIntent();
		if (intent != null && intent.hasExtra("from_homepage")) {
			fromHomepage = intent.getBooleanExtra("from_homepage", false);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// This receiver must stay paired with the unregisterReceiver call in onDestroy.
		getContext().registerReceiver(connectivityReceiver, filter);
	}

	@Override
	public void startMatch() {
		tickRunnable = new Runnable() {
			@Override
			public void run() {
				getView().setIndex(nextRandomIndex());
				// The tick reposts itself until onDestroy removes it.
				handler.postDelayed(this, 4500);
			}
		};
		handler.post(tickRunnable);
		matching = true;
		// The same MatchLoader instance is kept so that retries from onMatchResult and from the
		// receiver share its cached member.
		matchLoader = new MatchLoader(getContext(), this);
		restartLoader(R.id.id_match, null, matchLoader);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(tickRunnable);
		getContext().unregisterReceiver(connectivityReceiver);
	}

	public int nextRandomIndex() {
		Random random = new Random();
		int result = random.nextInt(7);
		// avoid showing the same index twice in a row
		if (result == lastRandom) {
			// Results stay in 0–6: if the last value was 6 and 6 is drawn again, 7 wraps to 0; if
			// the last was 2 and 2 is drawn, the result is 3.
			if (++result >= 7) {
				result = 0;
			}
		}
		lastRandom = result;
		return result;
	}

	private MatchLoader matchLoader;

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is matched by its suffix and not by an equality check.
			if (intent.getAction().endsWith(".CONNECTIVITY_CHANGE")) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					networkAvailable = true;
					// A request that is still in flight is left alone; only a finished, unretried
					// failure is restarted.
					if (!matching) {
						restartLoader(R.id.id_match, null, matchLoader);
					}
				} else {
					networkAvailable = false;
				}
			}
		}
	};

	static class MatchLoader extends NetworkDataLoader {

		private GpMember matchedMember;

		public MatchLoader(Context context, MatchPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return requestMatch();
		}

		public GpMember requestMatch() throws ConnectException, ResponseCodeException, ServerResponseException {
			// A member that is already cached is returned without a new request; a null result is
			// fetched again on the next run.
			if (matchedMember != null) {
				return matchedMember;
			}
			boolean notLoggedIn = !LoochaSettings.isLoggedIn();
			matchedMember = ProcessorRegistry.getProcessor(GroupChatDao.class).fetchSelfMember(notLoggedIn);
			return matchedMember;
		}

		@Override
		public void onResultHandled(Loader loader, HttpResult result) {
			if (getPresenter() != null) {
				((MatchPresenter)getPresenter()).onMatchResult(loader, result);
			}
		}
	}

	void onMatchResult(Loader<HttpResult<GpMember>> loader, HttpResult<GpMember> result) {
		// Clearing matching lets the connectivity receiver restart the loader if this result is
		// not retried below.
		destroyLoader(loader.getId());
		matching = false;
		if (result.getEntity() != null) {
			GpMember member = result.getEntity();
			AppLogger.debug(LOG_TAG, "match return: id: ", member.userId, " name: ", member.name, " avatar: ", member.avatar);
			MediaResource chatFriend = new MediaResource(member.userId, member.name, member.avatar);
			Intent intent = new Intent(getContext(), ActAnonymousChat.class);
			intent.putExtra("from_homepage", fromHomepage);
			intent.putExtra("chat_friend", chatFriend);
			if (LoochaSettings.isLoggedIn()) {
				// The chat screen gets the logged-in user id or, for visitors, the anonymous
				// visitor id.
				intent.putExtra("my_user_id", LoochaSettings.getLoginUserId());
			} else {
				intent.putExtra("my_user_id", LoochaSettings.getVisitorAnonymousId());
			}
			getContext().startActivity(intent);
			// The activity is finished, so back navigation does not return to the matching screen.
			getContext().finish();
		} else {
			// visitor has reached the match limit
			if (TextUtils.equals(result.getStatusCode(), "7003")) {
				ToastHelper.showToast(getContext(), R.string.visitor_reach_max_match_limit, Toast.LENGTH_SHORT, 1);
				Intent intent = new Intent(getContext(), ActNewMain.class);
				getContext().startActivity(intent);
				getContext().finish();
			} else if (result.getHttpCode() != -1 && networkAvailable) {
				// retry unless the request failed for lack of network
				AppLogger.debug(LOG_TAG, "restart match loader");
				matching = true;
				restartLoader(R.id.id_match, null, matchLoader);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// When paused, the match request is dropped and CancelMatchLoader calls setGroupFlag with
		// the same logged-out flag used for matching.
		if (matchLoader != null) {
			destroyLoader(matchLoader.getId());
			restartLoader(R.id.id_cancel_match, null, new CancelMatchLoader(getContext(), this));
		}
	}

	static class CancelMatchLoader extends NetworkDataLoader {

		public CancelMatchLoader(Context context, MatchPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return updateVisibility();
		}

		public Void updateVisibility() throws ConnectException, ResponseCodeException, ServerResponseException {
			boolean notLoggedIn = !LoochaSettings.isLoggedIn();
			ProcessorRegistry.getProcessor(GroupChatDao.class).setGroupFlag(notLoggedIn);
			return null;
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			super.handleResult(loader, result);
			// The cancel loader destroys its own id once its result arrives; the null result
			// itself carries nothing.
			if (getPresenter() != null) {
				((MatchPresenter)getPresenter()).destroyLoader(loader.getId());
			}
		}
	}
}
