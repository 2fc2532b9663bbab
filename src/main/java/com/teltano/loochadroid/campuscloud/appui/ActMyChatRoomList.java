/*
 * A list of the user's group chat rooms, backed by a cursor that a GroupChatPresenter supplies
 * through setData. Each row shows the room's name, avatar, last message with its sender prefix,
 * unread badge, @-mention flag and a pinned background. Tapping a row passes the room's _id, as a
 * string, to the presenter as its key. Pull-to-refresh is turned off.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.KeyPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.GroupChatPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorBaseView;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.EmojiSpanParser;

public class ActMyChatRoomList extends AbsListActivity<KeyPresenter<CursorBaseView>,ListView> implements CursorBaseView{
    /**
     * Created in createPullToRefreshView, so setData depends on that method having run first.
     */
    private ChatRoomAdapter chatRoomAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new GroupChatPresenter());
        setTitleResId(R.string.my_chatroom_list);
    }

    @Override
    public void setData(Cursor cursor, boolean onlyUpdateCursor) {
        // changeCursor swaps in the new cursor and closes the old one.
        chatRoomAdapter.changeCursor(cursor);
        chatRoomAdapter.notifyDataSetChanged();
    }
    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }
    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.id_my_chat_room_list);
        chatRoomAdapter = new ChatRoomAdapter(this);
        pullToRefreshListView.setAdapter(chatRoomAdapter);
        return pullToRefreshListView;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_my_chat_room_list;
    }

    class ChatRoomAdapter extends ResourceCursorAdapter  implements View.OnClickListener, View.OnLongClickListener {

        public ChatRoomAdapter(Context context) {
            // Starts with no cursor; rows appear only after setData supplies one.
            super(context, R.layout.layout_my_chat_room_item, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            ChatRoomViewHolder holder = new ChatRoomViewHolder();
            holder.avatar = (UserAvatarView) view.findViewById(R.id.id_pmessage_conversation_item_avatar);
            holder.unreadCount = (TextView) view.findViewById(R.id.id_pmessage_conversation_item_unread);
            holder.name = (TextView) view.findViewById(R.id.id_pmessage_conversation_item_name);
            holder.time = (TextView) view.findViewById(R.id.id_pmessage_conversation_item_time);
            holder.categoryName= (TextView) view.findViewById(R.id.id_pmessage_conversation_category_name);
            holder.unreadIcon = view.findViewById(R.id.id_pmessage_conversation_item_unread_icon);
            holder.text = (TextView) view.findViewById(R.id.id_pmessage_conversation_item_text);
            holder.checkBox = (CheckBox)view.findViewById(R.id.id_pmessage_conversation_item_checkbox);
            holder.atFlagView = view.findViewById(R.id.id_pmessage_conversation_item_at);
            holder.groupView = view.findViewById(R.id.id_my_chat_room_group);
            // Click listeners are attached once per inflated row. The room key is updated on
            // groupView in each bindView, so recycled rows report the room they currently show.
            holder.groupView.setOnClickListener(this);
            holder.groupView.setOnLongClickListener(this);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ChatRoomViewHolder holder = (ChatRoomViewHolder)view.getTag();
            Long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String key = String.valueOf(id);
            String realName = cursor.getString(cursor.getColumnIndex("_name"));
            String localName = cursor.getString(cursor.getColumnIndex("_local_name"));
            String conversationText = cursor.getString(cursor.getColumnIndex("_conversation_text"));
            String lastMsgText = cursor.getString(cursor.getColumnIndex("_text_message"));
            int messageCount = cursor.getInt(cursor.getColumnIndex("_unread"));
            String avatarPath = cursor.getString(cursor.getColumnIndex("_avatar"));
            long updateTime = cursor.getLong(cursor.getColumnIndex("_update_time"));
            int upTime = cursor.getInt(cursor.getColumnIndex("_up_time"));
            int atFlag = cursor.getInt(cursor.getColumnIndex("_at_flag"));
            String lastSender = cursor.getString(cursor.getColumnIndex("_uid"));
            String lastPubName = cursor.getString(cursor.getColumnIndex("_pub_name"));
            String lastPubNick = cursor.getString(cursor.getColumnIndex("_pub_nick"));
            // When a conversation snippet exists, it replaces the stored last message and gets a
            // sender prefix. The prefix is the friend name if one is known, otherwise the pub
            // nick, falling back to the pub name. For example, a friend "Ann" with snippet "hi"
            // gives "Ann:hi".
            if(!TextUtils.isEmpty(conversationText)){
                String lastSenderName = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(lastSender);
                if(!TextUtils.isEmpty(lastSenderName)){
                    lastMsgText = lastSenderName + ":" + conversationText;
                }else{
                    lastMsgText = (TextUtils.isEmpty(lastPubNick) ? lastPubName : lastPubNick) + ":" + conversationText;
                }
            }
            CharSequence displayText = null;
            // Turns emoji markup in the text into spans for display.
            displayText = EmojiSpanParser.parse(lastMsgText,context);
            long sendTime = cursor.getLong(cursor.getColumnIndex("_message_time"));
            // Shows whichever is later, the last message time or the room's update time. For
            // example, a message at 1000 and an update at 900 shows 1000.
            long displayTime = sendTime > updateTime ? sendTime : updateTime;
            holder.atFlagView.setVisibility(atFlag== 0 ? View.GONE : View.VISIBLE);
            // A positive _up_time marks the room as pinned and picks the highlighted background.
            holder.groupView.setBackgroundResource( upTime <= 0 ? R.drawable.bg_item : R.drawable.bg_item_up_top);
            // Queues the avatar download at normal priority before the view asks for the image.
            DownloadManager4.getInstance().download(avatarPath,DownloadManager4.DownloadPriority.NORMAL);
            holder.avatar.setAvatar(avatarPath);
            // Falls back to the local name when the room has no real name.
            String chatName = TextUtils.isEmpty(realName) ? localName : realName;
            holder.name.setText(chatName);
            holder.text.setText(displayText);
            // A zero or negative unread count hides the badge and clears its text.
            holder.unreadCount.setText(messageCount > 0 ? String.valueOf(messageCount) : "");
            holder.unreadCount.setVisibility(messageCount > 0 ? View.VISIBLE : View.GONE);
            holder.time.setText(DateUtils2.formatRelativeTime(context, displayTime));
            // Stored under R.id.id_group so onClick can read the room key back from the tapped
            // view.
            holder.groupView.setTag(R.id.id_group, key);
        }

        class ChatRoomViewHolder {
            public UserAvatarView avatar;
            public TextView name;
            public TextView text;
            public TextView time;
            public TextView unreadCount;
            public TextView categoryName;
            public View unreadIcon;
            public CheckBox checkBox;
            public View atFlagView;
            public View groupView;
        }
        @Override
        public void onClick(View v) {
            String chatRoomKey = (String)v.getTag(R.id.id_group);
            getPresenter().setKey(chatRoomKey);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false, so the long press is not consumed and passes on to other handlers.
            return false;
        }
    }
}
