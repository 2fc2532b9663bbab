/*
 * Shows one group's chat-room messages from the content provider, filtered by _owner_id equal to
 * groupId, and searches within them. onSearch starts a background loader that asks
 * ChatRoomMessageDao for messages matching the group and search word, and deliverCursor hands the
 * resulting cursor to the view. loadCursor records each message's _id against its cursor position.
 * onItemSelected uses that map to reopen ActChatRoomForSearch at the chosen message's position.
 * groupId comes from the Intent in onFirstStart, and the activity is finished when it is missing
 * or empty.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoomForSearch;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMessageDao;
import com.teltano.loochadroid.campuscloud.presenter.MsgHandler;
import com.teltano.loochadroid.campuscloud.view.CursorSyncView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class ChatRoomSearchPresenter extends CursorListPresenter<CursorSyncView> implements MsgHandler<CursorSyncView> {
    private String groupId;
    /**
     * Maps a message _id, as a string, to its row position in the last cursor passed to
     * loadCursor. It is emptied when loadCursor receives null.
     */
    private Map<String, Integer> positionById = new HashMap<>();

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        groupId = getContext().getIntent().getStringExtra("group_Id");
        // With no group id there is nothing to select on, so the activity is closed instead of
        // querying.
        if (TextUtils.isEmpty(groupId)) {
            ((Activity) getContext()).finish();
        } else {
            // The "location" extra defaults to -1 when absent. The "need_show" extra defaults to
            // false, so clearSync runs only when a caller sets it to true.
            getView().scrollToPosition(ValueParser.parseLong(groupId));
            getView().setSyncStatus(getContext().getIntent().getIntExtra("location", -1));
            if (getContext().getIntent().getBooleanExtra("need_show", false))
                getView().clearSync();
        }
    }

    @Override
    public Uri getContentUri() {
        return ExtendedContentUris.chatroomMessageUri;
    }

    @Override
    public String getSelection() {
        // The single placeholder is filled by getSelectionArgs with groupId.
        return "_owner_id=?";
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        getView().setData(cursor, false);
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // No network fetch happens for this list; its rows come only from the content provider
        // query.
        return null;
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{groupId};
    }

    @Override
    public void onItemSelected(int menuId, String params) {
        switch (menuId) {
            case R.id.id_item:
                // params is a message _id string. Its position must already be in positionById
                // from loadCursor before the item can be opened. The extras use the same keys
                // onFirstStart reads.
                int location = positionById.get(params).intValue();
                Intent intent = new Intent(getContext(), ActChatRoomForSearch.class);
                intent.putExtra("group_Id", groupId);
                intent.putExtra("need_show", false);
                intent.putExtra("location", location);
                CampusActivityManager.startIfAllowed(getContext(), intent);
                break;
            case R.id.search_box_clear:
                getView().refreshSync();
                break;
            case R.id.id_go_back:
                getContext().finish();
                break;
        }
    }

    @Override
    public void onSearch(String searchWord) {
        Bundle args = new Bundle();
        args.putString("group_Id", groupId);
        args.putString("searchWord", searchWord);
        // deliverCursor destroys this loader id after each delivery, so every search starts a
        // loader with the new word.
        initLoader(R.id.query_friends_list, args, new ChatRoomSearchLoader(getContext(), this));
    }

    @Override
    public void loadCursor(Cursor cursor) {
        if (cursor != null) {
            // Walks forward from the cursor's current position. For example, rows with _id 15 and
            // 22 at positions 0 and 1 give {"15"=0, "22"=1}. Entries from earlier cursors are
            // overwritten only when the same _id appears again.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                positionById.put(String.valueOf(id), cursor.getPosition());
            }
        } else {
            positionById.clear();
        }
    }

    /**
     * Updates the view first and then destroys the loader so it is not kept after its single
     * result.
     */
    void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
        getView().updateCursor(cursor);
        this.destroyLoader(loader.getId());
    }

    private static class ChatRoomSearchLoader extends AsyncPresenterLoader {

        public ChatRoomSearchLoader(Context context, ChatRoomSearchPresenter deviceSearchPresenter) {
            super(context, deviceSearchPresenter);
        }

        /**
         * Reads the "group_Id" and "searchWord" arguments set in onSearch and queries through the
         * DAO from ProcessorRegistry.
         */
        public Cursor queryChatRooms() {
            Bundle args = getArgs();
            String groupId = args.getString("group_Id");
            String searchWord = args.getString("searchWord");
            ChatRoomMessageDao referSearchDao = ProcessorRegistry.getProcessor(ChatRoomMessageDao.class);
            return referSearchDao.queryMessages(groupId, searchWord);
        }

        @Override
        public Object loadInBackground() {
            return queryChatRooms();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            Cursor cursor = (Cursor) data;
            deliverResult(loader, cursor);
        }

        public void deliverResult(Loader<Cursor> loader, Cursor cursor) {
            ChatRoomSearchPresenter myPresenter = (ChatRoomSearchPresenter) getPresenter();
            // A cursor that arrives after the presenter is gone is not delivered.
            if (myPresenter != null) {
                myPresenter.deliverCursor(loader, cursor);
            }
        }
    }
}
