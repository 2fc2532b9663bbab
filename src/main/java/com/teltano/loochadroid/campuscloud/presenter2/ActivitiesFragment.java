/*
 * Shows a paged list of campus activity entries read from the provider at activityInfoUri.
 * onFirstStart restarts a cursor loader, and ActivitiesLoader hands each finished cursor back to
 * bindCursor, which passes it to the view. loadData runs the HomeHtmlsDao processor's
 * countHomeHtmls for the paged-list base, while onResponse does nothing with the result, so rows
 * reach the view only through the cursor. Menu and item clicks build intents for the users,
 * template or profile screens and send them through CampusActivityManager.startIfAllowed.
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
import com.teltano.loochadroid.campuscloud.appui.ActActivitiesUsers;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.HomeHtmlsDao;
import com.teltano.loochadroid.campuscloud.presenter.ShareActionView;
import com.teltano.loochadroid.campuscloud.view.CursorLoadView3;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.HomeHtmlCache;
import com.teltano.loochadroid.cachebean.HomeHtmlsCacheBean;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.SoftRefCursorLoaderCallbacks;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;

public class ActivitiesFragment extends PagedListPresenter<CursorLoadView3> implements ShareActionView<CursorLoadView3> {
    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // restartLoader is used instead of initLoader, so any loader already under R.id.id_query
        // is replaced by a fresh query with callbacks bound to this presenter.
        restartLoader(R.id.id_query, null, new ActivitiesLoader(getContext(), this));
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // The fetch is delegated to the HomeHtmlsDao processor from ChatProcessorRegistry, and its
        // exceptions propagate to the caller unchanged.
        return ChatProcessorRegistry.getProcessor(HomeHtmlsDao.class).countHomeHtmls();
    }

    @Override
    public void onResponse(HttpResult<Object> result) {
    }

    /**
     * Takes the presenter in its constructor and gets it back through getPresenter to deliver
     * cursors.
     */
    static class ActivitiesLoader extends SoftRefCursorLoaderCallbacks {
        public ActivitiesLoader(Context context, ActivitiesFragment presenter) {
            super(context, presenter);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // No projection, selection or sort order is set, so every column and row of
            // activityInfoUri comes back in provider order.
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ExtendedContentUris.activityInfoUri);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverCursor(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        /**
         * The cast back to ActivitiesFragment holds because only an ActivitiesFragment is ever
         * passed to the constructor.
         */
        public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
            ((ActivitiesFragment) getPresenter()).bindCursor(loader, cursor);
        }
    }

    void bindCursor(Loader<Cursor> loader, Cursor cursor) {
        getView().setData(cursor, false);
    }

    @Override
    public void onMenuClick(int menuId, HomeHtmlsCacheBean cache) {
        Intent intent = new Intent();
        switch (menuId) {
            case R.id.id_more: {
                intent.setClass(getContext(), ActActivitiesUsers.class);
                // The id of the clicked HomeHtmlsCacheBean is sent as parent_id to the users
                // screen.
                intent.putExtra("parent_id", cache.id);
                break;
            }
        }
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    @Override
    public void onActivityClick(HomeHtmlCache item, int view_type) {
        // view_type is tested against the bit mask: if any bit is shared, the template preview
        // opens, and otherwise the item is treated as a user.
        if ((view_type & 0x20008002) != 0) {
            Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
            intent.putExtra("_activities_info", item.getExtendFirst());
            intent.putExtra("userId", String.valueOf(item.id));
            // The group id is always sent as "0", and the record id comes from the item's third
            // extended field.
            intent.putExtra("group_Id", "0");
            intent.putExtra("record_id", item.getExtendThird());
            CampusActivityManager.startIfAllowed(getContext(), intent);
        } else {
            // The logged-in user's own feature screen opens when the item id matches the login id,
            // and isLoggedIn is checked before the id is read.
            if (LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(item.id)) {
                CampusHelper.startFeatureActivity(getContext(), 5);
            } else {
                Intent intent = new Intent(getContext(), ActSimpleProfile.class);
                // Any other user opens a simple profile seeded with a FriendCache built from the
                // item's id, name and avatar.
                intent.putExtra("cache_user", new FriendCache(String.valueOf(item.id), item.name, item.avatar));
                CampusActivityManager.startIfAllowed(getContext(), intent);
            }
        }
    }
}
