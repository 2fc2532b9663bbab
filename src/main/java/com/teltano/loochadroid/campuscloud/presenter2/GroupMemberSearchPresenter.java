/*
 * Searches the members of one chat room and keeps the results current. The constructor fixes
 * groupId, and onSearchTextChanged stores the new word. Each restartLoader call destroys and
 * re-creates the R.id.load_data loader, which runs ChatRoomDao.queryMembers in the background.
 * deliverCursor then binds the returned cursor to the view. The observer registered on the
 * chat-room member URI also triggers restartLoader, so the list is re-queried when member data
 * changes.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.presenter.StringActionView;
import com.teltano.loochadroid.campuscloud.view.CursorBindView;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.presenter.LoaderPresenter;

public class GroupMemberSearchPresenter extends LoaderPresenter<CursorBindView> implements StringActionView<CursorBindView> {

    String groupId;
    /**
     * Null until the first text change, so the first load in onFirstStart runs with a null search
     * word.
     */
    String searchWord;

    public GroupMemberSearchPresenter(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        restartLoader();
        registerObserver(ExtendedContentUris.chatroomMemberUri);
    }

    /**
     * 搜索词发生变化的时候搜索
     *
     * @param searchWord 查找词
     */
    @Override
    public void onSearchTextChanged(String searchWord) {
        this.searchWord = searchWord;
        restartLoader();
    }

    public void restartLoader() {
        Bundle args = new Bundle();
        args.putString("group_Id", groupId);
        args.putString("searchWord", searchWord);
        // Destroying first means initLoader builds a new loader with the current arguments instead
        // of keeping an existing one for this id.
        this.destroyLoader(R.id.load_data);
        this.initLoader(R.id.load_data, args, new MemberSearchLoader(getContext(), this));
    }

    @Override
    protected void onUriChange(Uri uri) {
        // Compared by reference against the same constant registered in onFirstStart.
        if (uri == ExtendedContentUris.chatroomMemberUri) {
            restartLoader();
        }
    }

    /**
     * The loader is destroyed after binding, so each restart begins without a leftover loader for
     * this id.
     */
    void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
        getView().bindCursor(cursor);
        this.destroyLoader(loader.getId());
    }


    private static class MemberSearchLoader extends AsyncPresenterLoader {

        public MemberSearchLoader(Context context, GroupMemberSearchPresenter groupMemberSearchPresenter) {
            super(context, groupMemberSearchPresenter);
        }

        /**
         * Reads the group id and search word that restartLoader put into the arguments.
         */
        public Cursor queryMembers() {
            Bundle args = getArgs();
            String groupId = args.getString("group_Id");
            String searchWord = args.getString("searchWord");
            ChatRoomDao referSearchDao = ProcessorRegistry.getProcessor(ChatRoomDao.class);
            return referSearchDao.queryMembers(groupId, searchWord);
        }

        @Override
        public Object loadInBackground() {
            return queryMembers();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            Cursor cursor = (Cursor)data;
            deliverResult(loader, cursor);
        }

        public void deliverResult(Loader<Cursor> loader, Cursor cursor) {
            GroupMemberSearchPresenter myPresenter = (GroupMemberSearchPresenter)getPresenter();
            // If the presenter is gone, the cursor is not delivered.
            if (myPresenter != null) {
                myPresenter.deliverCursor(loader, cursor);
            }
        }
    }
}
