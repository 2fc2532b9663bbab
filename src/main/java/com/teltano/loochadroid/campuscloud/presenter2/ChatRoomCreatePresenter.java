/*
 * Creates a chat room from the members picked in the view and then reacts to the server's answer.
 * When the count action fires, the selected ids (from the view's getSearchHistory()) and a
 * comma-joined list of member display names go into a Bundle. A network loader passes them to
 * ChatRoomDao.createRoom off the main thread. The loader then returns the HttpResult to
 * onCreateResult. groupId and fromPersonalChat are read from the launching Intent in onFirstStart,
 * and fromPersonalChat decides which success path onCreateResult takes.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.appui.ActMyChatRoomList;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.presenter.MediaPresenter;
import com.teltano.loochadroid.campuscloud.view.ChatRoomMemberView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;

import org.apache.http.HttpStatus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ChatRoomCreatePresenter extends BaseSelectPresenter<ChatRoomMemberView> implements MediaPresenter<ChatRoomMemberView> {
    /**
     * Read from the "group_Id" extra and returned by getMediaUrl(). It stays null when the Intent
     * has no such extra.
     */
    private String groupId;
    /**
     * Picks the success branch in onCreateResult: filter the view in place, or open the new room.
     */
    private boolean fromPersonalChat;

    @Override
    public void onFirstStart() {
        super.onFirstStart();

        Intent intent = getContext().getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra("group_Id");
            // The "hide_my_chat_room" extra and a non-empty groupId each lead to the same
            // setMemberLoading(false) call. If the Intent is null, groupId stays null and neither
            // call happens.
            if (intent.hasExtra("hide_my_chat_room"))
                getView().setMemberLoading(false);
            fromPersonalChat = intent.getBooleanExtra("from_personal_chat", false);
        }
        if (!TextUtils.isEmpty(groupId))
            getView().setMemberLoading(false);
    }

    @Override
    public String getMediaUrl() {
        return groupId;
    }

    @Override
    public void onResult(int id) {
        switch (id) {
            case R.id.id_count:
                // The matching dismissProgress() call is the first step of onCreateResult.
                showMessage("", true);
                Bundle args = new Bundle();
                args.putStringArrayList("id", getView().getSearchHistory());
                args.putString("name", getMemberNames());
                // Restarting under the same R.id.load_data id means a repeated tap sends a new
                // request with the current selection and names.
                restartLoader(R.id.load_data, args, new ChatRoomCreateLoader(getContext(), this));
                break;
            case R.id.id_my_chat_room_list:
                Intent intent = new Intent(getContext(), ActMyChatRoomList.class);
                CampusActivityManager.startIfAllowed(getContext(), intent);
                break;
        }
    }

    /**
     * Joins display names in the view's member order, for example members "Ann" and "Bo" give
     * "Ann,Bo". An empty member list gives an empty string.
     */
    public String getMemberNames() {
        List<String> names = new ArrayList<>();
        List<CacheChatRoomMember> members = getView().getMembers();
        for (CacheChatRoomMember member : members) {
            names.add(member.getDisplayName());
        }
        return TextUtils.join(",", names);
    }

    /**
     * Success needs both HTTP 200 and status code "0". A success with a null entity still shows
     * the error toast. Any other result shows the toast unless the HTTP code is -1, which shows
     * nothing here. The loader is destroyed by its id before the result is handled.
     */
    public void onCreateResult(Loader<HttpResult<Group>> loader, HttpResult<Group> result) {
        dismissProgress();
        destroyLoader(loader.getId());

        if (result.getHttpCode() == HttpStatus.SC_OK && "0".equals(result.getStatusCode())) {
            Group group = result.getEntity();
            if (group != null) {
                if (fromPersonalChat) {
                    getView().filterMembers(group.id);
                } else {
                    // The "group_Id" key is the same one onFirstStart reads. The selection is
                    // cleared only after the room activity has been requested.
                    Intent intent = new Intent(getContext(), ActChatRoom.class);
                    intent.putExtra("group_Id", group.id);
                    CampusActivityManager.startIfAllowed(getContext(), intent);
                    getView().clearMembers();
                }
            } else {
                Toast.makeText(getContext(), R.string.create_chat_room_error, Toast.LENGTH_SHORT).show();
            }
        } else if (result.getHttpCode() != -1) {
            Toast.makeText(getContext(), R.string.create_chat_room_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * loadData runs createChatRoom in the background. handleResult lets the base loader process
     * the result first and then forwards it to the presenter.
     */
    private static class ChatRoomCreateLoader extends NetworkDataLoader {

        public ChatRoomCreateLoader(Context context, ChatRoomCreatePresenter chatMemberSelectPresenter) {
            super(context, chatMemberSelectPresenter);
        }

        public Group createChatRoom() throws ConnectException, ResponseCodeException, ServerResponseException {
            // Reads the "id" list and "name" string that onResult placed in the loader arguments.
            Bundle args = getArgs();
            ArrayList<String> ids = args.getStringArrayList("id");
            String name = args.getString("name");
            ChatRoomDao chatRoomDao = ProcessorRegistry.getProcessor(ChatRoomDao.class);
            return chatRoomDao.createRoom(ids, name);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return createChatRoom();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The unchecked cast relies on the base loader delivering an HttpResult of Group for
            // this request.
            HttpResult<Group> result = (HttpResult<Group>) data;
            handleResult(loader, result);
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            super.handleResult(loader, result);
            // If the presenter is gone, the result is dropped after the base handling.
            ChatRoomCreatePresenter myPresenter = (ChatRoomCreatePresenter) getPresenter();
            if (myPresenter != null) {
                myPresenter.onCreateResult(loader, result);
            }
        }
    }
}
