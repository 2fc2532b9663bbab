/*
 * Drives the nearby screen: a paged list that switches between nearby messages and nearby users,
 * plus cached visitors and buzz actions. On first start the saved location and a visitor type
 * derived from the profile gender are set, and a CursorLoader fills the view with flagged
 * buzz-friend rows. loadData chooses the request from the shared state field and the refresh mode.
 * onResponse shows the result, changes state and may start the next load. Buzz changes go through
 * BuzzLoader and visitor status changes through a shared StatusUpdateLoader, and each finished
 * loader is destroyed.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.dao.NearbyDao;
import com.teltano.loochadroid.campuscloud.dao.VisitorDao;
import com.teltano.loochadroid.campuscloud.presenter.LoaderResultView;
import com.teltano.loochadroid.campuscloud.presenter.SortPresenter;
import com.teltano.loochadroid.campuscloud.view.NearbyView;
import com.teltano.loochadroid.campuscloud.task.StatusUpdateLoader;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.MessageNearBy;
import com.teltano.loochadroid.model.server.MessagesNearBy;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class NearbyPresenter extends PagedListPresenter<NearbyView>
        implements SortPresenter<NearbyView>,
        LoaderResultView<NearbyView> {
	private static final String TAG = NearbyPresenter.class.getSimpleName();
	/**
	 * Only read when state is stateRefresh, to pick the user request; NEAREST is the default.
	 */
	private SortPresenter.SortOrder sortType = SortPresenter.SortOrder.NEAREST;
    @Override
    public void onFirstStart() {
        super.onFirstStart();
        LocationInfo location = LocationInfo.loadSaved();
        setLocation(location);
		// visitorType is set before the first load because every request sends it.
		updateVisitorType();
		restartLoader(R.id.id_buzz_friend_query, null, visitorCallbacks);
    }
	/**
	 * Maps profile gender to the opposite visitor type: 1 becomes 2 and 2 becomes 1; no profile or
	 * any other gender gives 0.
	 */
	private void updateVisitorType(){
		ProfileCache profile = CampusPreferences.getCachedInfo();
		if(profile == null){
			visitorType = 0;
		}else{
			switch (profile.gender){
				case 1:
					visitorType = 2;
					break;
				case 2:
					visitorType = 1;
					break;
				default:
					visitorType = 0;
					break;
			}
		}
	}
    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // Stays null when there is no location, so no request is sent.
        Object responseResult = null;
        if (location != null) {
			// With refresh mode "0", stateLoadMore turns into stateRefresh and any other state
			// into stateNone. For example, after an empty message page sets state 2 the next load
			// fetches users, while state 1 goes back to 0 and fetches messages.
			if("0".equals(getRefreshMode())){
				if(state != stateLoadMore){
					state = stateNone;
				}else{
					state = stateRefresh;
				}
			}
			if(state == stateRefresh){
				switch (sortType) {
					case NEWEST:
						// NEWEST and MOST_POPULAR call the same paged fetch with first argument 1
						// and 2; NEAREST also sends longitude and latitude.
						responseResult = ProcessorRegistry.getProcessor(NearbyDao.class).fetchNearbyUsersByPage(1,visitorType);
						break;
					case NEAREST:
						if(location!=null){
							responseResult = ProcessorRegistry.getProcessor(NearbyDao.class).fetchNearbyUsersLimited(visitorType,location.longitude,location.latitude,2);
						}else{
							handler.post(new Runnable() {
								@Override
								public void run() {
									ToastHelper.showToast(getContext(), R.string.can_not_get_location, 0, 1);
								}
							});
						}
						break;
					case MOST_POPULAR:
						responseResult = ProcessorRegistry.getProcessor(NearbyDao.class).fetchNearbyUsersByPage(2,visitorType);
						break;
				}
			}else{
				// Every state other than stateRefresh fetches messages, passing visitor type and
				// coordinates as strings along with the refresh mode.
				responseResult = ProcessorRegistry.getProcessor(NearbyDao.class).fetchNearbyMessages(String.valueOf(visitorType), String.valueOf(location.longitude), String.valueOf(location.latitude),getRefreshMode());
			}
        }
        return responseResult;
    }
	private int visitorType = 0;
	/**
	 * Shared by loadData and onResponse: stateRefresh and stateLoadMore mark a user result, and
	 * any other value marks a message result.
	 */
	int state;
	private int stateNone = 0;
	private int stateRefresh = 1;
	private int stateLoadMore = 2;
	/**
	 * Bound to the thread that creates the presenter, so posted runnables run there rather than on
	 * the loading thread.
	 */
	private Handler handler = new Handler();
	private boolean hasPending = false;

	/**
	 * One list instance is cleared and refilled on every cursor load and passed to the view each
	 * time.
	 */
	private List<VisitorCache>  visitors = new ArrayList<VisitorCache>();
    private LoaderManager.LoaderCallbacks<Cursor> visitorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor o) {
            onCursorLoaded(loader, o);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ExtendedContentUris.buzzFriendUri);
            // Only buzz-friend rows whose _flag is 1 are loaded.
            loader.setSelection("_flag=?");
            loader.setSelectionArgs(new String[]{String.valueOf(1)});
            return loader;
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
			visitors.clear();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                	VisitorCache cache = new VisitorCache(cursor);
					visitors.add(cache);
                } while (cursor.moveToNext());
            }
			// Called even for a null or empty cursor, so the view then receives an empty list.
			getView().setCacheVisitors(visitors);
        }
    };
    @Override
    public void setFilter(LocationInfo instance) {
		// A null location keeps the previous one; state is reset so the next load starts from
		// stateNone.
		setLocation(instance);
        state = stateNone;
        refreshData();
    }
    private LocationInfo location;
    /**
     * Null is ignored, so a missing saved location or filter never clears the current one.
     */
    private void setLocation(LocationInfo location) {
        if (location != null) {
            this.location = location;
        }
    }

	@Override
	public void onResult(SortOrder order) {
		// The new order takes effect on the next user fetch.
		sortType = order;
		refreshData();
	}
	@Override
	public void onResult(int id) {
		// The id is used directly as the visitor type, and the user list is cleared before
		// reloading.
		visitorType = id;
		getView().showUsers(new ArrayList<>(), false);
		refreshData();
	}

    @Override
    public LocationInfo getFilter() {
        return location;
    }

	@Override
	public void onResponse(HttpResult<Object> httpResult) {
        if (httpResult != null) {
			// For user states a non-empty success list is shown and a successful empty list
			// changes nothing; a failed status or null entity shows an empty list with the flag
			// true and a no-data toast.
			if(state == stateRefresh || state == stateLoadMore){
				if ("0".equals(httpResult.getStatusCode()) && httpResult.getEntity() != null ) {
					List users = (List) httpResult.getEntity();
					if(users != null && users.size() > 0){
						getView().showUsers(((List) httpResult.getEntity()),false);
					}
				} else {
					getView().showUsers(new ArrayList<>(),true);
					ToastHelper.showToast(getContext(), R.string.str_no_data, 0, 1);
				}
			}else if ("0".equals(httpResult.getStatusCode()) && httpResult.getEntity() != null ) {
				MessagesNearBy messagesMessageNearBy = (MessagesNearBy) httpResult.getEntity();
				// A value of "true" from getAll switches state to stateRefresh, so the load after
				// this page fetches users.
				if("true".equals(messagesMessageNearBy.getAll())){
					state = stateRefresh;
				}
				List<MessageNearBy> messages = messagesMessageNearBy.getList();
				if(messages != null && messages.size()>0){
					if(messages != null && !messages.isEmpty()){
						LocationInfo locationInfo = location;
						LatLng latLng = locationInfo.toLatLng();
						for(MessageNearBy messageNearBy : messages){
							// The message's y is used as latitude and x as longitude, matching
							// LatLng(latitude, longitude).
							double messageX = messageNearBy.y;
							double messageY = messageNearBy.x;
							// DistanceUtil gives metres as a double and the cast truncates, so
							// 123.7 becomes 123; only positive results are stored, so 0.4 leaves
							// the field as it was.
							long distance = (long)DistanceUtil.getDistance(new LatLng(messageX, messageY), latLng);
							if(distance>0){
								messageNearBy.distance = distance;
							}
						}
					}
					getView().showMessages(messages,false);
					// Shown messages are followed by loadMore for the next page.
					loadMore();
				}else{
					// 0 && !=null  查询结果为空
					state = stateLoadMore;
					// Setting stateLoadMore before refreshData makes the next load fetch users
					// when the refresh mode is "0".
					refreshData();
				}
			}else{
				// 直接再来一次
				getView().showMessages(new ArrayList<MessageNearBy>(),true);
				// A failed message response does the same after clearing the message list.
				state = stateLoadMore;
				refreshData();
			}
        }
    }
	@Override
	public void showCard(FriendCache friendCache,boolean buzzed,int position) {
		Bundle args = new Bundle();
		args.putString("key_user_id", friendCache.getUserId());
		// buzzed true adds a buzz under loader id post_data, and false removes it under
		// delete_data; BuzzLoader picks its request from that id.
		restartLoader(buzzed ? R.id.post_data : R.id.delete_data, args,new BuzzLoader(getContext(), this));
	}


	private static class BuzzLoader extends NetworkDataLoader {
		public BuzzLoader(Context context, NearbyPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return updateBuzzStatus();
		}

		public Boolean updateBuzzStatus() throws ConnectException, ResponseCodeException, ServerResponseException {
			VisitorDao visitorDao = ProcessorRegistry.getProcessor(VisitorDao.class);
			Bundle args = getArgs();
			String userId = args.getString("key_user_id");
			// change_data also reads the int arg "key_buzz_value"; true is returned for every id.
			switch (getId()) {
				case R.id.post_data:
					visitorDao.addVisitor(userId);
					break;
				case R.id.delete_data:
					visitorDao.removeVisitor(userId);
					break;
				case R.id.change_data:
					visitorDao.updateVisitor(userId,getArgs().getInt("key_buzz_value"));
					break;
			}
			return true;
		}
                        @Override
        public void handleResult(Loader loader, HttpResult data) {
		super.handleResult(loader, data);
			if(getPresenter() != null)
			((NearbyPresenter) getPresenter()).onBuzzResult(loader, data);
		}

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }
    }
	/**
	 * Each id gets a success or failure toast based on status "0", except change_data, which only
	 * toasts on failure. The loader is then destroyed so the id can be restarted.
	 */
	private void onBuzzResult(Loader<HttpResult<Boolean>> loader, HttpResult<Boolean> httpResult){
		switch (loader.getId()) {
			case R.id.post_data:
				if("0".equals(httpResult.getStatusCode())){
					ToastHelper.showToast(getContext(),R.string.buzzing_success, 0, 1);
				}else{
					ToastHelper.showToast(getContext(),R.string.buzzing_failure, 0, 1);
				}
				break;
			case R.id.delete_data:
				if("0".equals(httpResult.getStatusCode())){
					ToastHelper.showToast(getContext(),R.string.delete_buzzing_success, 0, 1);
				}else{
					ToastHelper.showToast(getContext(),R.string.delete_buzzing_failure, 0, 1);
				}
				break;
			case R.id.change_data:
				if(!TextUtils.equals("0",httpResult.getStatusCode())) {
					ToastHelper.showToast(getContext(), R.string.change_buzzing_state_fail, 0, 1);
				}
				break;
		}
		destroyLoader(loader.getId());
	}
    @Override
    public void addMessage(VisitorCache visitor) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", String.valueOf(visitor.id));
        // XOR with 1 flips the lowest bit of the score: 2 becomes 3 and 3 becomes 2.
        bundle.putInt("status", visitor.getScore() ^ 1);
        // One StatusUpdateLoader is created lazily and shared by addMessage and removeMessage;
        // restartLoader on the same id replaces any running update with the new bundle.
        if (orderTask == null) {
            orderTask = new StatusUpdateLoader(getContext(), this);
        }
        restartLoader(R.id.id_activity_order, bundle, orderTask);
    }

    @Override
    public void removeMessage(VisitorCache message) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", String.valueOf(message.id));
        // XOR with 2 flips the second bit: 3 becomes 1 and 1 becomes 3.
        bundle.putInt("status", message.getScore() ^ 2);
        if (orderTask == null) {
            orderTask = new StatusUpdateLoader(getContext(), this);
        }
        restartLoader(R.id.id_activity_order, bundle, orderTask);
    }
    StatusUpdateLoader orderTask;
    @Override
    public void onResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        // Destroyed once finished, so the next status change starts a new load under the same id.
        destroyLoader(loader.getId());
    }
}
