/*
 * Loads the pickup conversations with one raw SQL query on a background loader and hands the
 * cursor to the view. Observers on the conversation and personal-message URIs rerun the whole
 * query on any change, so the list follows new messages without a manual refresh. Deleting is not
 * done in the database here: a ConversationCache bean is submitted to UploadManager, and the list
 * only changes once a watched URI is notified.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IPickupChatListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IPickupChatListView;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.presenter.LoaderPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pickup conversations (category 7) from the local conversation table, newest first and pinned
 * ones on top, reloaded whenever conversations or personal messages change.
 */
public class PickupChatListPresenter extends LoaderPresenter<IPickupChatListView> implements IPickupChatListPresenter<IPickupChatListView> {

    /**
     * Exposes the columns under _display_* and _unread_count names and returns _id a second time
     * as _other_id while the row id keeps its own name. The category is bound as a parameter, and
     * pinned rows (_top_up DESC) come before the time order.
     */
    static final String QUERY = "SELECT _id, _id AS _other_id, _name AS _display_name, _avatar,"
            + " _message AS _display_text, _time AS _display_time, _unread AS _unread_count"
            + " FROM _conversations WHERE _category=? ORDER BY _top_up DESC, _time DESC";

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // Both observers are registered before the first load, so a change during that load
        // triggers another one instead of being missed.
        registerObserver(ProviderUris.URI_CONVERSATIONS);
        registerObserver(ProviderUris.URI_PERSONAL_MESSAGE);
        load();
    }

    @Override
    protected void onUriChange(Uri uri) {
        // Any change to either URI, however small, reruns the full query.
        load();
    }

    private void load() {
        // Reusing R.id.id_query makes restartLoader replace a load still running, so only the
        // latest cursor is delivered.
        restartLoader(R.id.id_query, null, new PickupLoader(getContext(), this));
    }

    /**
     * The conversation row and its messages up to that time go, as when a conversation is deleted
     * from the chat list.
     */
    @Override
    public void deleteConversation(String otherId, String time) {
        ConversationCache conversation = new ConversationCache();
        conversation.id = otherId;
        // Category 7 matches the "7" bound in the query, so the row submitted is one this list
        // shows.
        conversation.category = 7;
        conversation.setTime(ValueParser.toLong(time));
        conversation.enabled = true;
        List<Object> beans = new ArrayList<Object>();
        beans.add(conversation);
        UploadManager.getInstance().submit(beans);
    }

    /**
     * Static, so the loader keeps no hidden reference to the outer presenter and reaches it only
     * through getPresenter.
     */
    static class PickupLoader extends AsyncPresenterLoader<Cursor, PickupChatListPresenter> {

        public PickupLoader(Context context, PickupChatListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = DatabaseHelper2.getInstance().getReadableDatabase().rawQuery(QUERY, new String[]{"7"});
            // rawQuery is lazy; getCount makes the query run here on the loader thread, not on the
            // main thread when the view first reads the cursor.
            cursor.getCount();
            return cursor;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null presenter or cursor drops the result without telling the view.
            if (getPresenter() != null && data != null) {
                getPresenter().getView().onDataLoaded(data);
            }
        }
    }
}
