/*
 * Lists pickup conversations from a Cursor that PickupChatListPresenter delivers through
 * onDataLoaded. The adapter starts with no cursor. newView builds a holder and click handlers once
 * per row view; bindView fills the row from the cursor's display columns and tags it with a
 * CacheChatUser, the other user's id and the time. A tap opens ActAccostChat with that user. A
 * long press builds a delete menu through the base class's dialog helpers, passing the row view.
 * onItemSelected reads the id and time tags off a view and asks the presenter to delete that
 * conversation. onDestroy drops the cursor.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheChatUser;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IPickupChatListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PickupChatListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IPickupChatListView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtils2;

public class ActPickupChatList extends SlidingContentActivity<IPickupChatListPresenter<IPickupChatListView>> implements IPickupChatListView {

    public static final String TAG = ActPickupChatList.class.getSimpleName();
    private ListView listView;
    private ChatListAdapter chatAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_pickup_list);
        setTitleResId(R.string.pickup_list);

        listView = (ListView) findViewById(R.id.id_list);
        chatAdapter = new ChatListAdapter(this);
        listView.setAdapter(chatAdapter);
        setPresenter(new PickupChatListPresenter());
    }

    public class ChatListAdapter extends ResourceCursorAdapter {
        public ChatListAdapter(Context context) {
            // No cursor at first and auto-requery off; rows appear only once onDataLoaded calls
            // changeCursor.
            super(context, R.layout.layout_pickup_list_item, null, false);
        }

        @Override
        public View newView(Context context,
                      Cursor cursor, ViewGroup parent) {
            AppLogger.debug(TAG, "newView");
            // super.newView inflates layout_pickup_list_item; the holder caches its children so
            // bindView does no view lookups.
            View convertView = super.newView(context, cursor, parent);
            ChatListViewHolder chatListViewHolder = new ChatListViewHolder();
            chatListViewHolder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_avatar);
            chatListViewHolder.divider = convertView.findViewById(R.id.id_line);
            chatListViewHolder.nameView = (TextView) convertView.findViewById(R.id.id_name);
            chatListViewHolder.timeView = (TextView) convertView.findViewById(R.id.id_time);
            chatListViewHolder.contentView = (TextView) convertView.findViewById(R.id.id_content);
            chatListViewHolder.unreadView = (TextView) convertView.findViewById(R.id.id_unread);

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The menu is rebuilt on each long press: reset, then the user name if the row
                    // already carries a CacheChatUser, then a delete entry carrying the row view.
                    // Returning true consumes the long press, so the click handler does not also
                    // fire.
                    resetProgressDialog();
                    CacheChatUser cacheChatUser = (CacheChatUser) v.getTag(R.id.id_friend);
                    if (cacheChatUser != null) {
                        showProgressDialog(cacheChatUser.name);
                    }
                    showProgressDialog(R.id.id_delete, getString(R.string.menu_conversation_delete), v);
                    showLoadingDialog();
                    return true;
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bindView sets this tag; a row that has not been bound carries none, and the
                    // tap is ignored.
                    CacheChatUser chatUser = (CacheChatUser) v.getTag(R.id.id_friend);
                    if (chatUser == null)
                        return;
                    Intent intent = new Intent(ActPickupChatList.this, ActAccostChat.class);
                    intent.putExtra("chat_friend", chatUser);
                    CampusActivityManager.startIfAllowed(ActPickupChatList.this, intent);
                }
            });
            // This runs once per inflated row, not once per bind, so each row view's avatar
            // presenter is added a single time.
            getPresenter().addSubPresenter(chatListViewHolder.avatar.getPresenter());
            convertView.setTag(chatListViewHolder);
            return convertView;
        }

        @Override
        public void bindView(View view, Context context,
                      Cursor cursor) {
            AppLogger.debug(TAG, "bindview");
            ChatListViewHolder viewHolder = (ChatListViewHolder) view.getTag();
            // Columns are looked up by name, so the cursor must carry all six of these display
            // columns.
            String content = cursor.getString(cursor.getColumnIndex("_display_text"));
            String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
            String user_name = cursor.getString(cursor.getColumnIndex("_display_name"));
            final String timeString = cursor.getString(cursor.getColumnIndex("_display_time"));
            String user_id = cursor.getString(cursor.getColumnIndex("_other_id"));

            int unread_count = cursor.getInt(cursor.getColumnIndex("_unread_count"));
            CacheUser cacheUser = new CacheUser(user_id, user_name, avatar);
            viewHolder.avatar.setCacheUser(cacheUser);
            viewHolder.nameView.setText(cacheUser.getName());
            // The time column holds a number as text, which DateUtils2 formats; an empty value
            // clears the time view.
            if (!TextUtils.isEmpty(timeString)) {
                try {
                    viewHolder.timeView.setText(DateUtils2.formatRelativeTime(context, Long.parseLong(timeString)));
                } catch (Exception e) {
                    // an unparsable time leaves the previous text in place
                }
            } else {
                viewHolder.timeView.setText("");
            }
            // Empty text, or text that StringUtils.shouldHide flags, shows blank; anything else is
            // turned into emoji spans by EmojiSpanParser.
            if (!TextUtils.isEmpty(content) && !StringUtils.shouldHide(context, content)) {
                SpannableString face = EmojiSpanParser.parse(content, ActPickupChatList.this);
                viewHolder.contentView.setText(face);
            } else {
                viewHolder.contentView.setText("");
            }
            // Zero or negative counts hide the badge; a count of 3 shows the text "3".
            if (unread_count <= 0) {
                viewHolder.unreadView.setVisibility(View.GONE);
            } else {
                viewHolder.unreadView.setText(String.valueOf(unread_count));
                viewHolder.unreadView.setVisibility(View.VISIBLE);
            }
            CacheChatUser chatUser = new CacheChatUser(user_id, user_name, avatar);
            // The row itself is tagged with the same user, id and time that the click, long-click
            // and onItemSelected handlers read back.
            viewHolder.divider.setTag(R.id.id_friend, chatUser);
            viewHolder.divider.setTag(R.id.id_user, user_id);
            view.setTag(R.id.id_friend, chatUser);
            view.setTag(R.id.id_user, user_id);
            view.setTag(R.id.id_time, timeString);
        }

        @Override
        public int getCount() {
            // Logs the count each time the list asks for it.
            int size = super.getCount();
            AppLogger.info(TAG, new Object[]{"getcount: ", size});
            return size;
        }

        class ChatListViewHolder {
            UserAvatarView avatar;
            TextView nameView;
            TextView timeView;
            TextView contentView;
            TextView unreadView;
            View divider;
        }
    }

    @Override
    public void onItemSelected(int type, Object data) {
        // data must be a row View filled by bindView. An empty user id skips deletion; the time
        // string is passed on exactly as it was stored.
        String user_id = (String) ((View) data).getTag(R.id.id_user);
        String time = (String) ((View) data).getTag(R.id.id_time);
        if (!TextUtils.isEmpty(user_id)) {
            getPresenter().deleteConversation(user_id, time);
        }
    }

    @Override
    public void onDataLoaded(Cursor data) {
        // data must not be null, since its count is logged first. changeCursor closes the cursor
        // it replaces.
        AppLogger.debug("setResultData", data.getCount());
        chatAdapter.changeCursor(data);
    }

    @Override
    protected void onDestroy() {
        // Swapping in null closes the current cursor before the activity is destroyed.
        if (chatAdapter != null) {
            chatAdapter.changeCursor((Cursor) null);
        }
        super.onDestroy();
    }
}
