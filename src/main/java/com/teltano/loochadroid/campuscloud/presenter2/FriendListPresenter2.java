/*
 * Base presenter for friend lists that a search keyword can narrow, or that can be limited to
 * online friends. refreshList packs the current filter into a Bundle and runs FriendListLoader,
 * which queries FriendProcessor2 in the background and returns the cursor to onUsersLoaded. The
 * online set comes from PushToTalkPresence. This presenter observes it while the online filter is
 * on, and OnlineStatusLoader refreshes it from the server, throttled through static fields shared
 * by every instance. A connectivity receiver, registered from onResume to onPause, resyncs when
 * the network returns.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.LoadablePresenter;
import com.teltano.loochadroid.campuscloud.view.SelectionView;
import com.teltano.loochadroid.model.server.FriendStatus;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class FriendListPresenter2<V extends SelectionView> extends LoaderPresenter<V> implements LoadablePresenter<V>, Observer {

	private String searchWord;
	/**
	 * The online-only filter. setLoading toggles it, and it is saved to and restored from the
	 * activity intent across onStop and onStart.
	 */
	private boolean online = false;
	/**
	 * Passed to the friend queries and to countFriends as their hasMore argument; setEnabled
	 * writes it.
	 */
	private boolean visible = true;
	/**
	 * Set true each time the receiver is registered, so the connectivity broadcast that arrives
	 * right after registration is ignored and does not start a sync.
	 */
	private boolean initialLoad = true;
	private FriendListPresenter2<V>.ConnectivityReceiver receiver;
	/**
	 * Message 1 reruns refreshList on the thread that created the presenter, whatever thread
	 * called update.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					refreshList();
					break;
			}
		}
	};

	@Override
	public void setKeyword(String keyword) {
		this.searchWord = keyword;
		// The selection bar shows only while no keyword is set.
		getView().setSelectionBarVisibility(TextUtils.isEmpty(keyword) ? View.VISIBLE : View.GONE);
		refreshList();
	}

	@Override
	public boolean isEmpty() {
		// True means there is no keyword, which makes FriendListLoader use the filtered query
		// instead of the keyword search.
		return TextUtils.isEmpty(searchWord);
	}

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		refreshList();
		// Three URIs are observed, but onUriChange reruns the list only for URI_FRIENDS.
		registerObserver(ProviderUris.URI_FRIENDS);
		registerObserver(ProviderUris.URI_CONVERSATIONS);
		registerObserver(CampusUris.CONTACT_QUERY);
	}

	@Override
	public void onResume() {
		receiver = new ConnectivityReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getContext().registerReceiver(receiver, intentFilter);
		initialLoad = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onPause();
	}

	@Override
	public void reload() {
		// With lastOnlineSyncTime at 0 the first reload always syncs. After a sync that ends at
		// time t, a reload at t + 8000 ms is skipped and one at t + 12000 ms runs.
		final long currentTime = System.currentTimeMillis();
		// sync the online status at most every ten seconds
		if (currentTime - lastOnlineSyncTime > 10000L && !syncing) {
			// syncing is set before the loader starts, so neither a second reload nor a
			// connectivity broadcast starts another sync while this one runs.
			syncing = true;
			restartLoader(R.id.id_load_online, null, new OnlineStatusLoader(getContext(), this));
		}
	}

	@Override
	public void setLoading(boolean value) {
		// Only a real change reruns the query.
		if (online != value) {
			online = value;
			refreshList();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
			String value = data.toString();
			// the user id is the part before '@'
			String userId = value.substring(0, value.indexOf("@"));
			FriendProcessor2 friendProcessor2 = ProcessorRegistry.getProcessor(FriendProcessor2.class);
			// Only a notice about a blocked user refreshes the list, and that refresh goes through
			// the handler.
			if (friendProcessor2.isBlocked(userId)) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Hook for subclasses, called on the loader's background thread; the list it returns travels
	 * with the cursor to onUsersLoaded. The default builds nothing.
	 */
	protected List<FriendCache2> buildUsers(Cursor cursor) {
		return null;
	}

	/**
	 * Hook for subclasses that names user ids to leave out. Null or an empty list adds no
	 * exclusion.
	 */
	protected List<String> excludeUsers() {
		return null;
	}

	protected void onUsersLoaded(android.support.v4.content.Loader<Cursor> loader, Cursor cursor, List<FriendCache2> users) {
		getView().loadCursor(cursor, online);
		// Destroying the loader makes the next initLoader with this id run a new query instead of
		// reusing this one.
		destroyLoader(loader.getId());
	}

	private void refreshList() {
		Bundle args = new Bundle();
		args.putBoolean("online", online);
		args.putString("searchWord", searchWord);
		List<String> excludedUsers = excludeUsers();
		if (excludedUsers != null && !excludedUsers.isEmpty()) {
			args.putStringArrayList("key_exclude_users", new ArrayList<String>(excludedUsers));
		}
		if (online) {
			// Observable ignores an observer that is already added, so repeated refreshes register
			// this presenter only once. The online ids are copied at this moment.
			PushToTalkPresence.getInstance().addObserver(this);
			Collection<String> onlineUsers = PushToTalkPresence.getInstance().getOnlineUserId();
			args.putStringArrayList("key_online_users", new ArrayList<String>(onlineUsers));
		} else {
			PushToTalkPresence.getInstance().deleteObserver(this);
		}
		initLoader(R.id.query_friends_list, args, new FriendListLoader(getContext(), this));
	}

	@Override
	public void onStop() {
		Intent intent = getContext().getIntent();
		// The flag is stored on the activity's intent so that onStart can read it back.
		if (intent != null)
			intent.putExtra("online", online);
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			// Defaults to false when the intent lacks the extra.
			online = intent.getBooleanExtra("online", false);
		}
		reload();
	}

	@Override
	protected void onUriChange(Uri uri) {
		if (uri == ProviderUris.URI_FRIENDS) {
			refreshList();
		}
	}

	@Override
	public void onDestroy() {
		PushToTalkPresence.getInstance().deleteObserver(this);
		unregisterObservers();
		super.onDestroy();
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.visible = enabled;
	}

	@Override
	public boolean hasMore() {
		return this.visible;
	}

	@Override
	public int getCount() {
		FriendProcessor2 friendProcessor = ProcessorRegistry.getProcessor(FriendProcessor2.class);
		return friendProcessor.countFriends(hasMore());
	}

	/**
	 * hasMore and isEmpty are read from the presenter when the load runs. The online flag, the
	 * online ids and the exclusions come from the Bundle that refreshList built.
	 */
	private static class FriendListLoader extends AsyncPresenterLoader {

		private List<FriendCache2> users;

		public FriendListLoader(android.content.Context context, FriendListPresenter2 presenter) {
			super(context, presenter);
		}

		public Cursor loadCursor() {
			Cursor cursor = null;
			FriendListPresenter2 presenter = (FriendListPresenter2) getPresenter();
			// A null presenter gives a null cursor and leaves users unset.
			if (presenter != null) {
				Bundle args = getArgs();
				FriendProcessor2 friendProcessor = ProcessorRegistry.getProcessor(FriendProcessor2.class);
				boolean hasMore = presenter.hasMore();
				if (presenter.isEmpty()) {
					boolean online = args.getBoolean("online");
					ArrayList<String> onlineUsers = args.getStringArrayList("key_online_users");
					ArrayList<String> excludeUsers = args.getStringArrayList("key_exclude_users");
					cursor = friendProcessor.queryFriendsFiltered(online, onlineUsers, hasMore, excludeUsers);
				} else {
					String searchWord = args.getString("searchWord");
					cursor = friendProcessor.queryFriends(searchWord, hasMore);
				}
				// users is kept on the loader so deliverCursor can pass it on together with the
				// cursor.
				users = presenter.buildUsers(cursor);
			}
			return cursor;
		}

		@Override
		public void onLoadFinished(android.support.v4.content.Loader loader, Object object) {
			deliverCursor(loader, ((Cursor) object));
		}

		@Override
		public Object loadInBackground() {
			return loadCursor();
		}

		public void deliverCursor(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
			if (getPresenter() != null) {
				((FriendListPresenter2) getPresenter()).onUsersLoaded(loader, cursor, users);
			}
		}
	}

	private static class OnlineStatusLoader extends NetworkDataLoader {

		public OnlineStatusLoader(Context context, FriendListPresenter2 presenter2) {
			super(context, presenter2);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return syncOnlineStatus();
		}

		public Void syncOnlineStatus() {
			try {
				FriendProcessor2 friendProcessor = ProcessorRegistry.getProcessor(FriendProcessor2.class);
				FriendStatus friendStatus = friendProcessor.fetchFriendStatus();
				if (friendStatus != null) {
					List<String> userIds = friendStatus.userIds;
					PushToTalkPresence.getInstance().changeOnlineData(userIds);
				}
				// Only a successful fetch records the time. Any exception is swallowed, so the
				// next reload can try again at once.
				lastOnlineSyncTime = System.currentTimeMillis();
			} catch (Exception e) {
			}
			// syncing is cleared on every path, which lets reload and the receiver start the next
			// sync.
			syncing = false;
			return null;
		}

		@Override
		public void handleResult(android.support.v4.content.Loader loader, HttpResult result) {
			super.handleResult(loader, result);
			if (getPresenter() != null) {
				FriendListPresenter2 presenter2 = (FriendListPresenter2) getPresenter();
				// The loader is destroyed and the list is queried again, so the refreshed presence
				// data reaches the view.
				presenter2.destroyLoader(loader.getId());
				presenter2.refreshList();
			}
		}
	}

	/**
	 * These fields are static, so the ten-second throttle and the in-progress flag are shared by
	 * every instance and by OnlineStatusLoader.
	 */
	public static long lastOnlineSyncTime = 0;
	public static boolean syncing = false;

	// resyncs the online status once the network comes back
	class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean connected = NetworkUtils.isNetworkAvailable(context);
				// A sync starts only on a change from disconnected to connected, outside the first
				// broadcast and while no sync runs. For example, a broadcast that is offline and
				// then one that is online finds the stored flag false and starts a sync.
				if (!initialLoad && !syncing && connected && !FriendListPresenter2.this.connected) {
					syncing = true;
					restartLoader(R.id.id_load_online, null,  new OnlineStatusLoader(getContext(), FriendListPresenter2.this));
				}
				FriendListPresenter2.this.connected = connected;
				initialLoad = false;
			}
		}
	}

	/**
	 * Holds the network state from the last broadcast; onReceive compares against it to detect a
	 * reconnect.
	 */
	boolean connected = false;
}
