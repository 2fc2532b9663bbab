/*
 * Presents a filtered photo wall fetched from the server by type, gender, school, tag, distance
 * and location, with a separate paging index per type and gender. Types 3 to 5 are built directly
 * from the server response, while other types are shown from the local personal-photo provider,
 * queried by type and gender. Photo tags come from a separate cursor loader and are split into a
 * female and a default list, each headed by an "all" entry. First start registers a login receiver
 * and a location listener and starts a ten-second location timeout; a fix sets coordinates and
 * distance, then refetches. Clicking a loaded cell opens the detail screen, one at a time.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalPhotoDetail;
import com.teltano.loochadroid.campuscloud.dao.PhotoDao;
import com.teltano.loochadroid.campuscloud.dao.PhotoTagDao;
import com.teltano.loochadroid.campuscloud.presenter.ClickableListView;
import com.teltano.loochadroid.campuscloud.view.PersonalPhotoListView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.PhotoInfo;
import com.teltano.loochadroid.model.server.campus.PhotoInfos;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.controls.waterfall.PersonalPhotoGridCell;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.PersonalPhotoHolder;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.loochadroid.utils.location.LocationManager2;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalPhotoPresenter extends CursorListPresenter<PersonalPhotoListView> implements ClickableListView<PersonalPhotoListView>, LocationManager2.LocationListener {
	private PersonalPhotoRefreshReceiver receiver;
	/**
	 * Type sent to the server and used in the cursor selection; 3, 4 and 5 are rendered from the
	 * response, not the cursor.
	 */
	private int photoType = 2;
	/**
	 * Type restored by setGender2 and setTagId(0); set by setPhotoType, and saved from the current
	 * type before a school or tag filter replaces it, but only when that type is 1 or 2.
	 */
	private int lastPhotoType = 2;
	/**
	 * Gender filter; 1 selects the female tag list, any other value the default list.
	 */
	private int gender = 2;
	private String school;
	private long tagId;
	/**
	 * distance is sent with each fetch; defaultDistance is what a new location fix restores it to,
	 * and both become 0 when the no-position dialog is accepted.
	 */
	private int defaultDistance = 10, distance;
	private CountDownTimer countDownTimer;
	private String longitude, latitude;
	private View lastClickedView;
	/**
	 * Server paging index keyed by "type_gender", e.g. "2_1" for type 2 and gender 1, so each
	 * filter combination pages on its own.
	 */
	private Map<String, String> indexByKey = new HashMap<String, String>();

	/**
	 * Both lists start with an "all" entry once tags have loaded; until then they are empty.
	 */
	private List<CachePhotoTag> leaguesDefault = new ArrayList<CachePhotoTag>();
	private List<CachePhotoTag> leaguesFemale = new ArrayList<CachePhotoTag>();

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		// Shows the current, possibly empty, tag list before the tag loader delivers.
		getView().showPhotoItems(gender == 1 ? leaguesFemale : leaguesDefault);
		initLoader(R.id.query_photo_tag, null, loaderCallbacks);
		// onRefresh only asks the tag processor to refresh; photos are fetched once a location
		// result or the timeout dialog calls refreshData.
		onRefresh();
		registerObserver(ExtendedContentUris.photoTagUri);
		receiver = new PersonalPhotoRefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.loginSuccessAction);
		getContext().registerReceiver(receiver, filter);
		LocationManager2.getInstance().addListener(this);
		// Starts a location request together with its timeout dialog.
		waitForLocation();
	}

	@Override
	protected void onUriChange(Uri uri) {
		if (uri == ExtendedContentUris.photoTagUri) {
			restartLoader(R.id.id_photo_tag, null, loaderCallbacks);
		}
	}

	@Override
	public void onRefresh() {
		ProcessorRegistry.getProcessor(PhotoTagDao.class).refresh();
	}

	@Override
	public void onDestroy() {
		// Set first so a timer callback that still arrives does nothing.
		destroyed = true;
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
		// Failures while removing the listener are ignored so super.onDestroy still runs.
		try {
			LocationManager2.getInstance().removeListener(this);
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	protected boolean shouldRefreshOnStart() {
		// Photo fetches are started by onLocation, the timeout dialog and filter changes rather
		// than on start.
		return false;
	}

	@Override
	public void waitForLocation() {
		showMessageRes(R.string.wait_for_location);
		LocationManager2.getInstance().locate();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Total time and interval are both 10,000 ms (100 * 100 and 10 * 1000), so onFinish runs
		// ten seconds after start.
		countDownTimer = new CountDownTimer(100 * 100, 10 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Acts only if no coordinates arrived in time; accepting sets distance to 0, the
				// one value onResult allows without coordinates, and refetches.
				if (!destroyed && (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude))) {
					dismissProgress();
					CustomDialog mDialog = new CustomDialog.Builder(getContext()).setTitleRes(R.string.alert_title).setMessageRes(R.string.get_no_postion)
							.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									distance = defaultDistance = 0;
									getView().setMoveBar(defaultDistance);
									refreshData();
								}
							}).create();
					mDialog.show();
				}
			}
		};
		countDownTimer.start();
	}

	@Override
	public Uri getContentUri() {
		return ExtendedContentUris.personalPhotoUri;
	}

	@Override
	public String getSelection() {
		// Placeholders are filled by getSelectionArgs in this order: type, then gender.
		return "_type=? AND _photo_gender=?";
	}

	@Override
	public String[] getSelectionArgs() {
		return new String[] { String.valueOf(photoType), String.valueOf(gender) };
	}

	@Override
	public void notifyCursorLoaded(Cursor cursor) {
		// types 3 to 5 are shown from the server response instead of the cursor
		if (photoType == 3 || photoType == 4 || photoType == 5)
			return;
		List<CachePersonalPhoto> items = new ArrayList<CachePersonalPhoto>();
		if (cursor != null && cursor.moveToFirst()) {
			// hideLoading runs only when at least one row exists; setData still runs with an empty
			// list otherwise.
			getView().hideLoading();
			do {
				CachePersonalPhoto item = new CachePersonalPhoto();
				item.fillFromCursor(cursor);
				// Rows with a zero source width or height are left out of the list.
				if (item.getSrcWidth() != 0 && item.getSrcHeight() != 0)
					items.add(item);
			} while (cursor.moveToNext());
		}
		getView().setData(items, false);
	}

	@Override
	public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
		// Passing true makes a refresh mode of "0", or a filter with no stored index, start from
		// "0".
		String index = getIndexFor(true);
		return ProcessorRegistry.getProcessor(PhotoDao.class).fetchPhotoList(photoType, gender, school, String.valueOf(tagId), distance, latitude, longitude, index);
	}

	private String getIndexFor(boolean refresh) {
		String key = photoType + "_" + gender;
		String indexFor = indexByKey.get(key);
		// Example: "2_1" holds "40"; with refresh true and mode "0" the result is "0", otherwise
		// "40"; with nothing stored, refresh gives "0" and non-refresh gives null.
		String index = refresh && ("0".equals(getRefreshMode()) || indexFor == null) ? "0" : indexFor;
		return index;
	}

	@Override
	public void onResponse(HttpResult<Object> result) {
		// Items are appended unless this response starts a fresh list.
		boolean append = true;
		super.onResponse(result);
		if (result.getEntity() != null) {
			PhotoInfos entity = ((PhotoInfos) result.getEntity());
			String key = photoType + "_" + gender;
			String indexFor = indexByKey.get(key);
			// The old index is read before overwriting, so the first response for a key is still
			// recognised as a fresh list.
			indexByKey.put(key, entity.getIndex());
			// A fresh list resets the cursor loader and the view, and replaces items instead of
			// appending.
			if ("0".equals(getRefreshMode()) || indexFor == null) {
				initLoader3();
				getView().onRefresh();
				append = false;
			}
			// Only types 3 to 5 take items from the response; other types get theirs through
			// notifyCursorLoaded.
			if (photoType == 3 || photoType == 4 || photoType == 5) {
				List<CachePersonalPhoto> items = new ArrayList<CachePersonalPhoto>();
				if (entity.getList() != null) {
					for (PhotoInfo info : entity.getList()) {
						CachePersonalPhoto item = new CachePersonalPhoto();
						item.loadFrom(info);
						items.add(item);
					}
				}
				getView().setData(items, append);
			}
			// An empty or missing page list calls hideLoading2.
			if (entity.getList() == null || entity.getList().size() <= 0)
				getView().hideLoading2();
		} else {
			// With no entity, a full refresh ("0") empties the list; otherwise existing items
			// stay.
			if ("0".equals(getRefreshMode())) {
				ArrayList<CachePersonalPhoto> items = new ArrayList<CachePersonalPhoto>();
				getView().setData(items, false);
			}
			getView().hideLoading2();
		}
	}

	@Override
	public void onLocation(LocationInfo locationInfo) {
		dismissProgress();
		if (locationInfo != null) {
			// A fix restores the remembered distance and stores the coordinates as strings before
			// refetching.
			distance = defaultDistance;
			getView().setMoveBar(defaultDistance);
			latitude = String.valueOf(locationInfo.latitude);
			longitude = String.valueOf(locationInfo.longitude);
			refreshData();
		} else {
			// A null fix offers the same zero-distance fallback as the timeout.
			CustomDialog mDialog = new CustomDialog.Builder(getContext()).setTitleRes(R.string.alert_title).setMessageRes(R.string.get_no_postion)
					.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							distance = defaultDistance = 0;
							getView().setMoveBar(defaultDistance);
							refreshData();
						}
					}).create();
			mDialog.show();
		}
	}

	@Override
	public void onError(int errorCode) {
		dismissProgress();
		// Location errors only show a toast; no fetch starts here.
		AppHelper.showToastWithType(getContext().getString(R.string.can_not_get_location), Toast.LENGTH_SHORT, 1);
	}

	@Override
	public void onResult(int offset) {
		// An unchanged offset is ignored; both distances keep a new value even when the fetch is
		// skipped below.
		if (distance != offset) {
			distance = offset;
			defaultDistance = distance;
			// A nonzero distance needs both coordinates; distance 0 always fetches.
			if (distance != 0 && (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))) {
				ToastHelper.showToast(getContext(), R.string.get_no_postion, Toast.LENGTH_SHORT, 1);
				return;
			}
			refreshData();
		}
	}

	@Override
	public boolean setPhotoType(int type) {
		boolean refresh = false;
		// setCount(8) runs on every call, even when the type is unchanged.
		getView().setCount(8);
		// Only a different type is stored, reset and refetched, and only then is true returned.
		if (photoType != type) {
			photoType = type;
			lastPhotoType = type;
			resetAndReload();
			refresh = true;
		}

		return refresh;
	}

	@Override
	public int getSelectedCount() {
		int gender = 0;
		// Does not change this.gender: 2 gives 1, any other value gives 2, told to the view and
		// returned.
		if (this.gender == 2) {
			getView().setGender(1);
			gender = 1;
		} else {
			gender = 2;
			getView().setGender(2);
		}
		return gender;
	}

	@Override
	public boolean setGender2(int gender) {
		boolean refresh = false;
		getView().setCount(8);
		if (this.gender != gender) {
			this.gender = gender;
			getView().showPhotoItems(this.gender == 1 ? leaguesFemale : leaguesDefault);
			// A gender change drops any school or tag type, returns to lastPhotoType and shows the
			// matching tag list.
			photoType = lastPhotoType;
			resetAndReload();
			refresh = true;
		}
		return refresh;
	}

	@Override
	public boolean isItemMatch(String itemId, int type) {
		getView().setCount(8);
		boolean refresh = false;
		if (this.school != itemId) {
			school = itemId;
			// Types 1 and 2 are saved as the fallback before the given type takes over, so
			// setGender2 or setTagId(0) can return to them.
			if (photoType == 2 || photoType == 1) {
				lastPhotoType = photoType;
			}
			this.photoType = type;
			refreshData();
			refresh = true;
		}
		return refresh;
	}

	@Override
	public void setTagId(long tagId) {
		getView().setCount(8);
		this.tagId = tagId;
		if (photoType == 2 || photoType == 1) {
			lastPhotoType = photoType;
		}
		// Tag 0 restores the fallback type; any other tag switches to type 4 and sets the count to
		// 0.
		if (0 == tagId) {
			photoType = lastPhotoType;
		} else {
			getView().setCount(0);
			photoType = 4;
		}
		refreshData();
	}

	private void resetAndReload() {
		initLoader3();
		refreshData();
	}

	class PersonalPhotoRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// After login, tags and photos are refetched and the cursor loader is reinitialised.
			if (TextUtils.equals(action, BroadcastActions.loginSuccessAction)) {
				onRefresh();
				refreshData();
				initLoader3();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view instanceof PersonalPhotoGridCell) {
			// A logged-out user is sent to login instead of the detail screen.
			if (!LoochaSettings.isLoggedIn()) {
				CampusActivityManager.startIfAllowed(getContext(), new Intent(getContext(), ActCampusRegisterAndLogin.class));
				return;
			}
			// The same cell cannot open the detail again until onActivityResult for request 60
			// clears it.
			if (view == lastClickedView)
				return;
			CachePersonalPhoto cachePersonalPhoto = ((PersonalPhotoGridCell) view).getCachePersonalPhoto();
			// Needs a photo, no open detail and a finished image load; otherwise a toast asks the
			// user to wait.
			if (cachePersonalPhoto != null && !isDetailOpen() && ((PersonalPhotoGridCell) view).isLoadSucess()) {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				Rect frame = new Rect();
				getContext().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				// The visible frame's top is used as status-bar height; e.g. screen y 300 with a
				// 50 px bar gives originViewY 250.
				int statusBarHeight = frame.top;
				Bundle bundle = new Bundle();
				bundle.putParcelable("personalPhoto", cachePersonalPhoto);
				bundle.putInt("originViewX", location[0]);
				bundle.putInt("originViewY", location[1] - statusBarHeight);
				bundle.putInt("originViewWidth", view.getWidth());
				bundle.putInt("originViewHeight", view.getHeight());
				bundle.putInt("statusHeight", statusBarHeight);
				// The current photo list reaches the detail screen through a static holder, not
				// the bundle.
				PersonalPhotoHolder.photos = getView().getPersonalPhotos();
				bundle.putInt("mType", photoType);
				bundle.putInt("mGender", gender);
				bundle.putString("mSchool", school);
				bundle.putString("mTagId", String.valueOf(tagId));
				bundle.putInt("mDistance", distance);
				bundle.putString("mLat", latitude);
				bundle.putString("mLon", longitude);
				// Non-refresh lookup passes the stored index for this filter, or null if none has
				// been stored yet.
				bundle.putString("index", getIndexFor(false));
				bundle.putBoolean("fromPm", false);

				Intent intent = new Intent(getContext(), ActPersonalPhotoDetail.class);
				intent.putExtras(bundle);
				CampusActivityManager.startForResultIfAllowed(getContext(), intent, 60);
				lastClickedView = view;
				setDetailOpen(true);
			} else {
				ToastHelper.showToast(getContext(), R.string.get_no_photo_for_wait, Toast.LENGTH_SHORT);
			}
		}

	}

	private boolean destroyed = false;
	private boolean detailOpen = false;

	/**
	 * Both accessors synchronize on the presenter, so reads and writes of detailOpen go through
	 * the same lock.
	 */
	public synchronized boolean isDetailOpen() {
		return detailOpen;
	}

	public synchronized void setDetailOpen(boolean detailOpen) {
		this.detailOpen = detailOpen;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result clears detailOpen; only request 60 also forgets the last clicked cell.
		setDetailOpen(false);
		if (requestCode == 60) {
			lastClickedView = null;
		}
	}

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			CursorLoader loader = new CursorLoader(getContext());
			// Queries the whole tag URI with no selection or arguments.
			loader.setUri(ExtendedContentUris.photoTagUri);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader loader, Cursor data) {
			onCursorLoaded(loader, data);
		}

		public void onCursorLoaded(Loader loader, Cursor data) {
			List<CachePhotoTag> leagues = new ArrayList<CachePhotoTag>();
			// A null or empty cursor leaves the tag lists as they were.
			if (data != null && data.moveToFirst()) {
				leagues.clear();
				do {
					CachePhotoTag photoTag = new CachePhotoTag();
					photoTag.fillFromCursor(data);
					leagues.add(photoTag);
				} while (data.moveToNext());
				onLeaguesLoaded(null, leagues);
			}
			// The loader is destroyed after each delivery, so later loads must start it again.
			destroyLoader(loader.getId());
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}
	};

	private void onLeaguesLoaded(Loader<HttpResult<List<CachePhotoTag>>> loader, List<CachePhotoTag> data) {
		if (loader != null) {
			destroyLoader(loader.getId());
		}
		// Both lists share this one "all" entry and get it even when data is empty.
		CachePhotoTag tagAll = new CachePhotoTag();
		tagAll.tagName = getContext().getString(R.string.league_all);
		leaguesDefault.clear();
		leaguesFemale.clear();
		leaguesDefault.add(tagAll);
		leaguesFemale.add(tagAll);
		if (data != null && !data.isEmpty()) {
			buildLeagues(data);
		}
		getView().showPhotoItems(gender == 1 ? leaguesFemale : leaguesDefault);
	}

	public void buildLeagues(List<CachePhotoTag> data) {
		// Clears and re-adds "all" itself, so it builds complete lists even when called on its
		// own.
		if (data != null && data.size() > 0) {
			CachePhotoTag tagAll = new CachePhotoTag();
			tagAll.tagName = getContext().getString(R.string.league_all);
			leaguesDefault.clear();
			leaguesFemale.clear();
			leaguesDefault.add(tagAll);
			leaguesFemale.add(tagAll);
			for (CachePhotoTag pTag : data) {
				// tagGender "1" goes to the female list, anything else to the default list; a null
				// tagGender throws NullPointerException.
				if (pTag.tagGender.equals("1")) {
					leaguesFemale.add(pTag);
				} else {
					leaguesDefault.add(pTag);
				}
			}
		}
	}
}
