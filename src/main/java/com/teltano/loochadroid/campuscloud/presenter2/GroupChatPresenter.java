/*
 * Shows the chat rooms stored through ChatRoomDao and reloads them whenever the chat room content
 * URI changes. Tapping a key opens that room. Each reload is a new one-shot GroupChatLoader under
 * R.id.id_group_chat, started on resume and on URI change. It queries every room off the main
 * thread, passes the cursor to onChatsLoaded, and is then destroyed. The URI observer lives from
 * the first start until onDestroy. loadData, the paged-list hook, asks the chat room processor to
 * sync rooms and returns null, so onResponse has nothing to act on.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.presenter.KeyPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorBaseView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.List;

public class GroupChatPresenter extends PagedListPresenter<CursorBaseView> implements KeyPresenter<CursorBaseView>{

    /**
     * Static, so it holds no implicit reference to the presenter. It reaches the presenter only
     * through the one given to its constructor.
     */
    private static class GroupChatLoader extends AsyncPresenterLoader{

        public GroupChatLoader(Context context,GroupChatPresenter groupChatPresenter){
            super(context,groupChatPresenter);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverCursor(loader,(Cursor)data);
        }

        @Override
        public Object loadInBackground() {
            return queryChats();
        }

        public void deliverCursor(Loader<Cursor> loader,Cursor cursor){
            ((GroupChatPresenter)getPresenter()).onChatsLoaded(loader,cursor);
        }

        public Cursor queryChats(){
            // Returns every stored room, with no paging or filter.
            return ProcessorRegistry.getProcessor(ChatRoomDao.class).queryAll();
        }
    }

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // Registered once, so repeated starts add no extra observers. onUriChange performs the
        // reload.
        registerObserver(ExtendedContentUris.URI_CHATROOM);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the local store on every resume, so the list picks up changes made while
        // paused.
        restartLoader(R.id.id_group_chat, null, new GroupChatLoader(getContext(), this));
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // Passes nulls to syncRooms, so all members are refreshed after the room sync; the result
        // is always null.
        ChatProcessorRegistry.getProcessor(ChatRoomDao.class).syncRooms((List) null,(ChatPush)null);
        return null;
    }

    @Override
    public void onResponse(HttpResult<Object> response) {
    }

    @Override
    public void setKey(String key) {
        Intent intent = new Intent(getContext(),ActChatRoom.class);
        // The key is passed on as the room's group id under the group_Id extra.
        // CampusActivityManager decides whether the activity actually starts.
        intent.putExtra("group_Id",key);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onUriChange(Uri uri) {
        super.onUriChange(uri);
        // Uses the same loader id as onResume, so a change during a running load replaces it.
        restartLoader(R.id.id_group_chat,null,new GroupChatLoader(getContext(),this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onFirstStart.
        unregisterObservers();
    }

    private void onChatsLoaded(Loader<Cursor> loader,Cursor cursor){
        // A null cursor leaves whatever the view already shows.
        if(cursor != null)
            getView().setData(cursor,false);
        // The loader is destroyed after each delivery, so the next restart builds a fresh
        // GroupChatLoader instead of reusing a finished one.
        destroyLoader(loader.getId());
    }

}
