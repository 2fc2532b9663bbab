/*
 * Runs a group chat room screen that lists the room's messages from chatroomMessageUri, filtered
 * by group id and ordered by _time. Three background loaders keep the screen current: room info
 * feeds the title, member count adds a title suffix, and membership state switches comment input
 * on or off. Observers on the room and member URIs restart those loaders, and each result handler
 * destroys its loader once done. The comment draft is saved in onPause through DataFetchProcessor
 * and restored on first start by EditMsgLoader, both keyed by the group id.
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

import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGroupChatRoomSettings;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMemberDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMessageDao;
import com.teltano.loochadroid.campuscloud.presenter.EditMsgPresenter;
import com.teltano.loochadroid.campuscloud.presenter.SelectableView;
import com.teltano.loochadroid.campuscloud.task.EditMsgLoader;
import com.teltano.loochadroid.campuscloud.view.CommentCursorView;
import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.loochadroid.cachebean.MContentBean;
import com.teltano.loochadroid.cachebean.PagedList;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.model.server.campus.ChatMEditMsg;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.DataFetchProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.ui.view.CommentView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.UniverseDataCache;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state shared by the loader handlers and refreshTitle. All of it depends on groupId,
 * which onFirstStart must set before any loader or observer starts.
 */
public class ChatRoomPresenter2 extends CursorListPresenter<CommentCursorView> implements EditMsgPresenter<CommentCursorView>, SelectableView<CommentCursorView> {

    private String groupId;
    /**
     * Stays null until ChatRoomInfoLoader returns a row, and becomes null again if a reload finds
     * none. While it is null, refreshTitle leaves the title unchanged and the settings screen
     * receives a null extra.
     */
    private GroupCache chatRoom;
    private int memberCount = 0;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // getIntent is called on the context, so the presenter must be attached to an Activity,
        // whose "group_Id" extra supplies the id.
        groupId = getContext().getIntent().getStringExtra("group_Id");

        // A null or empty id closes the screen and returns before any loader or observer is set
        // up.
        if(TextUtils.isEmpty(groupId)) {
            ((Activity)getContext()).finish();
            return;
        }
        getView().scrollToId(com.teltano.loochadroid.utils.ValueParser.parseLong(groupId));
        // The room's messages are marked read on entry and again in onPause.
        ProcessorRegistry.getProcessor(ChatRoomMessageDao.class).markRoomRead(groupId);
        Bundle bundle = new Bundle();
        bundle.putString("group_Id",groupId);
        initLoader(R.id.id_query_chat_room,bundle,new ChatRoomInfoLoader(getContext(),this));
        initLoader(R.id.id_query_chat_room_member,bundle,new ChatMemberCountLoader(getContext(),this));
        bundle = new Bundle();
        bundle.putString("group_Id",groupId);
        restartLoader(R.id.id_query_limit,bundle,new ChatRoomStateLoader(getContext(),this));
        registerObserver(ExtendedContentUris.URI_CHATROOM);
        registerObserver(ExtendedContentUris.chatroomMemberUri);

        // Restores the draft saved in onPause: "userId" here carries the group id, matching the
        // nextToken set when saving.
        Bundle extras = new Bundle();
        // The type key names ChatMEditMsg so that the restore loader reads the same record onPause
        // writes with that class name as prevToken.
        extras.putString("type",ChatMEditMsg.class.getName());
        extras.putString("userId",groupId);
        initLoader(R.id.id_edit_chat_restore, extras, new EditMsgLoader(getContext(),this, ChatMEditMsg.class));
    }

    /**
     * Destroys the loader first so the draft is restored only once. It fills the box only while
     * the box is still empty, so text typed before the load finished is kept.
     */
    @Override
    public void onLoaded(Loader<EditMsg> loader, EditMsg data) {
        destroyLoader(loader.getId());
        CommentView mCommentView = getView().getCommentView();
        if(data!=null && data.message != null && TextUtils.isEmpty(mCommentView.getEditText()))
            mCommentView.setEditText(EmojiSpanParser.parse(data.message, getContext()));
    }


    @Override
    protected void onUriChange(Uri uri) {
        // URIs are compared with ==, so only the same Uri objects registered in onFirstStart
        // match. A room change reloads room info and membership state; a member change reloads
        // only the count.
        if (uri == ExtendedContentUris.URI_CHATROOM) {
            Bundle bundle = new Bundle();
            bundle.putString("group_Id",groupId);
            restartLoader(R.id.id_query_chat_room,bundle,new ChatRoomInfoLoader(getContext(),this));
            bundle = new Bundle();
            bundle.putString("group_Id",groupId);
            restartLoader(R.id.id_query_limit,bundle,new ChatRoomStateLoader(getContext(),this));
        }else if(uri == ExtendedContentUris.chatroomMemberUri){
            Bundle bundle = new Bundle();
            bundle.putString("group_Id",groupId);
            restartLoader(R.id.id_query_chat_room_member,bundle,new ChatMemberCountLoader(getContext(),this));
        }
    }

    @Override
    public Uri getContentUri() {
        return ExtendedContentUris.chatroomMessageUri;
    }

    /**
     * With getSelectionArgs and getSortOrder this forms the list query: rows whose _owner_id
     * equals the group id, sorted by _time, which SQL orders ascending by default.
     */
    @Override
    public String getSelection() {
        return "_owner_id=?";
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{groupId};
    }

    @Override
    public String getSortOrder() {
        return "_time";
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        getView().setData(cursor,false);
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        return null;
    }

    /**
     * Loads the room row on a background thread and hands it to onChatRoomLoaded. As a static
     * class it reads the group id from its args bundle, not from the presenter.
     */
    static class ChatRoomInfoLoader extends AsyncPresenterLoader {

        public ChatRoomInfoLoader(Context context, ChatRoomPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return queryChatRoom();
        }

        public void forwardResult(Loader<GroupCache> loader, GroupCache data) {
            ((ChatRoomPresenter2) getPresenter()).onChatRoomLoaded(loader,data);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            forwardResult(loader, (GroupCache)data);
        }

        /**
         * Returns null when the DAO gives no Cursor or the Cursor has no rows, and otherwise a
         * GroupCache filled from the first row. The finally block closes the Cursor on every path,
         * including the early returns.
         */
        public GroupCache queryChatRoom(){
            Cursor c = null;
            Bundle args = getArgs();
            String groupId = args.getString("group_Id");
            try {
                c = ProcessorRegistry.getProcessor(ChatRoomDao.class).queryRoom(groupId);
                if(c==null) return null;
                if(!c.moveToFirst()) return null;
                GroupCache room = new GroupCache();
                room.loadFromCursor(c);
                return room;
            }finally {
                if(c!=null&&!c.isClosed()) c.close();
            }
        }
    }

    static class ChatMemberCountLoader extends AsyncPresenterLoader {

        public ChatMemberCountLoader(Context context, ChatRoomPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return queryMemberCount();
        }

        public void forwardResult(Loader<Integer> loader, Integer data) {
            ((ChatRoomPresenter2) getPresenter()).onMemberCountLoaded(loader,data);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            forwardResult(loader, (Integer) data);
        }

        public Integer queryMemberCount(){
            Bundle args = getArgs();
            String groupId = args.getString("group_Id");
            // Long.parseLong throws NumberFormatException for an id that is not a decimal number,
            // such as "abc", and queryState below does the same. onFirstStart rejects only null or
            // empty ids.
            return ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).countByRoom(Long.parseLong(groupId));
        }
    }

    /**
     * Asks isInChatRoom about the room's numeric id; onStateLoaded uses the answer to enable or
     * disable comment input.
     */
    static class ChatRoomStateLoader extends AsyncPresenterLoader {

        public ChatRoomStateLoader(Context context, ChatRoomPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return queryState();
        }

        public void forwardResult(Loader<Boolean> loader, Boolean data) {
            ((ChatRoomPresenter2) getPresenter()).onStateLoaded(loader,data);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            forwardResult(loader, (Boolean)data);
        }

        public Boolean queryState(){
            Bundle args = getArgs();
            String groupId = args.getString("group_Id");
            return ProcessorRegistry.getProcessor(ChatRoomDao.class).isInChatRoom(Long.parseLong(groupId));
        }
    }

    /**
     * The id_jump action opens the room settings with the group id and the loaded GroupCache. It
     * uses request code 7, the code onActivityResult checks before forwarding messages.
     */
    @Override
    public void onResult(int id) {
        switch (id){
            case R.id.id_jump:
                Intent intent = new Intent(getContext(), ActGroupChatRoomSettings.class);
                intent.putExtra("group_Id",groupId);
                intent.putExtra("group",chatRoom);
                CampusActivityManager.startForResultIfAllowed(getContext(),intent,7);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A delChatRoom flag closes the screen whatever the request code. Only when that flag is
        // absent is a request 7 result with code -1 (Activity.RESULT_OK) handled.
        if (data != null) {
            if (data.getBooleanExtra("delChatRoom", false)) {
                getContext().finish();
            } else if (requestCode == 7 && resultCode == -1 && data != null) {
                // messages picked in the settings screen are forwarded to the chosen friends
                ArrayList<String> friendIds = data.getStringArrayListExtra("chat_friend_list");
                MContentBean content = (MContentBean) data.getSerializableExtra("message_content");
                // Forwarding needs a message bundle, at least one friend id and at least one sync
                // item; otherwise nothing is sent.
                if (content != null && friendIds != null && !friendIds.isEmpty()) {
                    List<Object> messages = content.getSyncItems();
                    if (!messages.isEmpty()) {
                        PmChatPresenter.forwardMessages(friendIds, messages);
                    }
                }
            }
        }
    }

    private void onChatRoomLoaded(Loader<GroupCache> loader, GroupCache data) {
        destroyLoader(loader.getId());
        chatRoom = data;
        refreshTitle();
    }

    /**
     * Builds the title from the room name, or from the chat_room string when the name is empty,
     * and appends the member count in parentheses when it is nonzero. For example, name "Study"
     * with 12 members gives "Study(12)", and with a count of 0 just "Study". The group's
     * no-disturb preference adds the no_disturbing icon. Because the title needs chatRoom, a count
     * that arrives first is shown once the room loads.
     */
    public void refreshTitle(){
        if(chatRoom!=null){
            String title = TextUtils.isEmpty(chatRoom.name) ? getContext().getString(R.string.chat_room) : chatRoom.name;
            title+= (memberCount==0? "" : "("+memberCount+")");

            if(CampusPreferences.isChatRoomNoDisturb(groupId))
                getView().setTitleMenuText(title, 0,R.drawable.no_disturbing);
            else
                getView().setTitleMenuText(title, 0,0);
        }
    }

    @Override
    public void onResume() {
        // Notifications for this room are cleared and flagged while the screen is visible;
        // onPause removes the flag again.
        NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.RANDOM_ID_3});
        NotifyManager.getInstance().addFlag(NotifyManager.INotification.RANDOM_ID_3,groupId);
        super.onResume();
        // Redraws the title so that a no-disturb preference changed while the screen was hidden is
        // shown on return.
        refreshTitle();
    }

    @Override
    public void onPause() {
        // Saves the current text even when it is empty. The PagedList carries the group id as
        // nextToken and the ChatMEditMsg class name as prevToken, the keys the restore loader in
        // onFirstStart asks for.
        String commentText = getView().getCommentView().getEditText();
        ChatMEditMsg cme = new ChatMEditMsg();
        cme.message = commentText;
        PagedList<ChatMEditMsg> tmp = new PagedList<ChatMEditMsg>();
        tmp.nextToken = groupId;
        tmp.prevToken = ChatMEditMsg.class.getName();
        tmp.items = new ArrayList<ChatMEditMsg>();
        tmp.items.add(cme);
        ProcessorRegistry.getProcessor(DataFetchProcessor.class).loadEntities(tmp, "", null, null, null, 1, null);
        UniverseDataCache.getInstance().setValue(String.valueOf(9), groupId, commentText);

        // Marks the room read again, as on first start.
        ProcessorRegistry.getProcessor(ChatRoomMessageDao.class).markRoomRead(groupId);
        super.onPause();

        // After super.onPause the flag is removed, and pending RANDOM_ID_3 notifications are then
        // cancelled a second time.
        NotifyManager.getInstance().removeFlag(NotifyManager.INotification.RANDOM_ID_3,groupId);
        NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.RANDOM_ID_3});
    }

    private void onMemberCountLoaded(Loader<Integer> loader, Integer data) {
        destroyLoader(loader.getId());
        // Null and zero counts are ignored, so memberCount keeps its last positive value and a
        // room reported as empty still shows the old count.
        if(data!=null&&data>0) {
            memberCount = data;
            refreshTitle();
        }
    }

    void onStateLoaded(Loader<Boolean> loader, Boolean data) {
        destroyLoader(loader.getId());
        // A null answer leaves comment input as it was.
        if(data!=null)
            getView().setCommentsEnabled(data);
    }
}
