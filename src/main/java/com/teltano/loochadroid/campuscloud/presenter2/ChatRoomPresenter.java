/*
 * Shows a chat room that was passed in by the launching screen, and lets the user join it by QR
 * code. The room comes from the intent extra "chat_room_info" and is drawn at first start. It is
 * drawn again whenever the chat-room content URI reports a change. The join action puts the room's
 * ownerId and qrCode into a Bundle and runs AddMemberTask, which calls
 * ChatRoomDao.enterRoomByQrCode. The task hands its result back to onAddResult, which either opens
 * ActChatRoom and finishes this screen, or shows a toast chosen by the status code.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.presenter.IndexPresenter;
import com.teltano.loochadroid.campuscloud.view.ChatRoomView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

public class ChatRoomPresenter extends LoaderPresenter<ChatRoomView> implements IndexPresenter<ChatRoomView> {

    ChatRoomInfo chatRoom;
    String qrCode;

    @Override
    public void onFirstStart() {

        // The launching intent must carry a ChatRoomInfo under this key; if it is missing, the
        // next line throws. qrCode is copied here so the join request can send it later.
        chatRoom = (ChatRoomInfo) getContext().getIntent().getSerializableExtra("chat_room_info");
        qrCode = chatRoom.qrCode;

        // After this call, onUriChange runs whenever this URI reports a change.
        registerObserver(ProviderUris.URI_CHATROOM);

        getView().showChatRoomInfo(chatRoom);

    }

    @Override
    protected void onUriChange(Uri uri) {
        if (uri == ProviderUris.URI_CHATROOM) {
            AppLogger.debug("onContentChange", uri.toString());
            // The view is redrawn from the cached chatRoom object; nothing is re-read from the
            // provider.
            if (chatRoom != null)
                getView().showChatRoomInfo(chatRoom);
        }
    }

    @Override
    public void onResult(int id) {
        switch (id) {
            case R.id.id_add: {
                // The progress shown here is dismissed first thing in onAddResult.
                showMessage("", true);
                Bundle bundle = new Bundle();
                // These bundle keys must match the ones AddMemberTask.addMember reads back.
                bundle.putString("group_Id", chatRoom.ownerId);
                bundle.putString("qrcode", qrCode);
                restartLoader(R.id.load_data, bundle, new AddMemberTask(getContext(), this));
            }
            break;
        }
    }

    public void onAddResult(Loader<HttpResult<Integer>> loader, HttpResult<Integer> result) {
        dismissProgress();
        destroyLoader(loader.getId());
        // Only HTTP 200 together with status "0" counts as joined. Codes "2", "104" and "107" each
        // get their own toast, and anything else falls to the generic error. For example, HTTP 500
        // with status "0" shows chat_room_add_error.
        if (result.getHttpCode() == 200 && "0".equals(result.getStatusCode())) {
            openChatRoom();
        } else if ("2".equals(result.getStatusCode())) {
            ToastHelper.showToast(getContext(), R.string.chat_room_not_exist, 0);
        } else if ("104".equals(result.getStatusCode())) {
            ToastHelper.showToast(getContext(), R.string.chat_room_is_member, 0);
        } else if (String.valueOf(107).equals(result.getStatusCode())) {
            ToastHelper.showToast(getContext(), R.string.chat_room_member_full, 0);
        } else
            ToastHelper.showToast(getContext(), R.string.chat_room_add_error, 0);
    }

    public void openChatRoom() {
        Intent intent = new Intent(getContext(), ActChatRoom.class);
        intent.putExtra("group_Id", String.valueOf(chatRoom.ownerId));
        CampusActivityManager.startIfAllowed(getContext(), intent);
        // The current screen is finished whether or not startIfAllowed actually started the chat
        // room.
        getContext().finish();
    }

    /**
     * A static loader, so it keeps no implicit link to the presenter; the presenter is handed to
     * the base class and reached through getPresenter.
     */
    private static class AddMemberTask extends NetworkDataLoader {

        public AddMemberTask(Context context, ChatRoomPresenter presenter) {
            super(context, presenter);
        }

        /**
         * Reads back the two strings that onResult stored and asks the ChatRoomDao processor to
         * join. Connection and response exceptions propagate to the base loader.
         */
        public Integer addMember() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle bundle = getArgs();
            String group_Id = bundle.getString("group_Id");
            String qrcode = bundle.getString("qrcode");
            return ProcessorRegistry.getProcessor(ChatRoomDao.class).enterRoomByQrCode(group_Id, qrcode);
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            this.handleResult(loader, (HttpResult) o);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return addMember();
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            // The base handling runs first. The presenter callback is skipped once getPresenter
            // returns null.
            super.handleResult(loader, result);
            if (getPresenter() != null)
                ((ChatRoomPresenter) getPresenter()).onAddResult(loader, result);
        }
    }

}
