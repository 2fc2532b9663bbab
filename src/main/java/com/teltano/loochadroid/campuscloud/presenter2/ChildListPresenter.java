/*
 * Lists the child entries of one parent id read from the launching intent. A CursorLoader queries
 * stored home-html rows whose _parent_id matches, and each cursor goes through deliverCursor and
 * showCursor to the view. loadData asks HomeHtmlDao for a count under the same parent, and its
 * response is ignored. Tapping an item opens the activity template preview, the user's own feature
 * page or another user's simple profile, depending on the item.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.HomeHtmlDao;
import com.teltano.loochadroid.campuscloud.presenter.ShareTargetView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.view.CursorPickerView;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.HomeHtmlCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.SoftRefCursorLoaderCallbacks;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;

public class ChildListPresenter extends PagedListPresenter<CursorPickerView> implements ShareTargetView<CursorPickerView> {
	/**
	 * Set in onFirstStart and used by both the cursor query and loadData; it is 0 until then.
	 */
	private long parentId;

	/**
	 * Builds the child-row query from the "parent_id" argument and sends finished cursors to the
	 * presenter's showCursor.
	 */
	static class ParentIdLoaderCallbacks extends SoftRefCursorLoaderCallbacks {

		public ParentIdLoaderCallbacks(Context context, ChildListPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			// args must be non-null; onFirstStart always supplies a Bundle holding "parent_id".
			long parentId = args.getLong("parent_id");
			cursorLoader.setUri(ExtendedContentUris.homeHtmlUserUri);
			cursorLoader.setSelection("_parent_id=? ");
			// The id goes in as a selection argument, not spliced into the SQL. For example,
			// parentId 42 becomes the string "42" bound to the single placeholder.
			cursorLoader.setSelectionArgs(new String[] { String.valueOf(parentId) });
			return cursorLoader;
		}

		public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
			((ChildListPresenter) getPresenter()).showCursor(loader, cursor);
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// The casts are needed because the callback signature uses raw Loader and Object
			// types.
			deliverCursor((Loader<Cursor>) loader, (Cursor) data);
		}

		@Override
		public void onLoaderReset(Loader loader) {

		}
	}

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		// The parent id must be read before the loader starts and before loadData runs, since
		// both use this field; a missing extra gives 0.
		parentId = getContext().getIntent().getLongExtra("parent_id", 0L);
		Bundle args = new Bundle();
		args.putLong("parent_id", parentId);
		restartLoader(R.id.id_query, args, new ParentIdLoaderCallbacks(getContext(), this));
	}

	@Override
	public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
		return ChatProcessorRegistry.getProcessor(HomeHtmlDao.class).countHomeHtml(parentId);
	}

	void showCursor(Loader<Cursor> loader, Cursor cursor) {
		getView().setData(cursor, false);
	}

	@Override
	public void onResponse(HttpResult<Object> response) {

	}

	@Override
	public void openFeedItem(HomeHtmlCache object) {
		final Context context = getContext();
		// Campus activity entries open the activity template preview
		if (object.type == 536903682) {
			Intent intent = new Intent(context, ActCampusTemplatePre.class);
			intent.putExtra("_activities_info", object.getExtendFirst());
			// The item's id is passed as "userId", and the group id is always the string "0".
			intent.putExtra("userId", object.id);
			intent.putExtra("group_Id", "0");
			intent.putExtra("record_id", object.getExtendThird());
			CampusActivityManager.startIfAllowed(context, intent);
			return;
		}
		// When the logged-in user taps their own entry, a feature page opens instead of their
		// profile.
		if (LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(object.id)) {
			CampusHelper.startFeatureActivity(context, 5);
		} else {
			Intent intent = new Intent(context, ActSimpleProfile.class);
			// The profile screen receives a FriendCache built from the item's id as a string, plus
			// its name and avatar.
			FriendCache user = new FriendCache(String.valueOf(object.id), object.name, object.avatar);
			intent.putExtra("cache_user", user);
			CampusActivityManager.startIfAllowed(context, intent);
		}
	}
}
