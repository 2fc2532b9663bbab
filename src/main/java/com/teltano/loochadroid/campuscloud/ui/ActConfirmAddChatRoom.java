package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.presenter.IndexPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.view.ChatRoomView;
import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;

/**
 * Shows the chat room that a scanned QR code names (the extra "chat_room_info") with a button to
 * join it. The add button's id goes to the presenter, which joins and opens the room.
 */
public class ActConfirmAddChatRoom extends SlidingContentActivity<IndexPresenter<ChatRoomView>> implements View.OnClickListener, ChatRoomView {

    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_confirm_add_chat_room);
        setTitleResId(R.string.chat_room);
        nameView = (TextView) findViewById(R.id.id_name);
        findViewById(R.id.id_add).setOnClickListener(this);
        setPresenter(new ChatRoomPresenter());
    }

    @Override
    public void showChatRoomInfo(ChatRoomInfo chatRoomInfo) {
        nameView.setText(chatRoomInfo.name);
    }

    @Override
    public void onClick(View v) {
        getPresenter().onResult(v.getId());
    }
}
