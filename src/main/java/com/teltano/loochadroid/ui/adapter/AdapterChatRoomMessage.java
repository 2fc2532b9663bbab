/*
 * Shows chat room messages and adds a fourth row type for info rows whose extra content type is
 * -10; these reuse the info layout and show only text and time. bindView first lets the base class
 * render update notices. Otherwise it loads the message and its sender from the same cursor row,
 * fills the avatar, name or send-status icon by side, hands the bubble to bindMessageContent, and
 * finally binds the time. Tapping a failed-send icon asks to resend, and long-pressing a bubble
 * opens an action menu; both pass the message on through an Intent extra.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.ChatRoomMessageCache;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.PmConversation;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.ui.command.CommandDispatcher;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;

public class AdapterChatRoomMessage extends AdapterChatBase {

	public AdapterChatRoomMessage(Context context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		// Covers types 0 to 2 from the base class plus type 3 for info rows.
		return 4;
	}

	// view type 3 is a chat room info message
	@Override
	public int getViewTypeForCursor(Cursor cursor) {
		int sub_type = cursor.getInt(cursor.getColumnIndex("_extra_mcontent_type"));
		// The -10 check comes first, so an info row is type 3 even when it is the user's own
		// message or has an unknown content type.
		int viewType = sub_type == -10 ? 3 : super.getViewTypeForCursor(cursor);
		return viewType;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int viewType = getViewTypeForCursor(cursor);
		View view = null;
		if(viewType == 3){
			view = newInfoView(context,cursor,parent);
		}else{
			view = super.newView(context,cursor,parent);
		}
		return view;
	}

	@Override
	protected boolean isOwnMessage(Cursor cursor){
		String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		// A row whose publisher id is null counts as not own, because equals returns false for
		// null.
		return LoochaSettings.getLoginUserId().equals(publisherId);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The base class has already fully rendered update notices, so nothing more is bound for
		// them.
		if(!bindUpdateMessage(view,context,cursor)){
			ChatRoomMessageCache message = new ChatRoomMessageCache();
			message.loadFromCursor(cursor);

			PmConversation content = message.getContents();
			int extra_type =  content.getExtraMcontentType();
			String text = content.textMessage;

			CacheChatRoomMember chatRommMember = new CacheChatRoomMember();
			// Sender details are read from the same cursor row as the message.
			chatRommMember.fromCursor(cursor);
			ChatItemHolder holder = null;
			if(extra_type != -10){
				holder = (ChatItemHolder)view.getTag();
                // The message is tagged on the bubble group so that onLongClick can find it.
                holder.groupView.setTag(R.id.cache_element, message);

                FriendCache friendCache = new FriendCache(chatRommMember.uid, chatRommMember.name, chatRommMember.avatar);
                if(holder.viewType == 1){
                    User user =  LoochaSettings.getCurrentUser();
                    FriendCache friend = new FriendCache(LoochaSettings.getLoginUserId(), user.name, user.avatar);
                    holder.avatarView.setCacheUser(friend);

                    // A recycled view may still be spinning or hold a failed row's listener, so
                    // both are reset before the status is applied. Status 1 shows the spinner with
                    // no tag. Status -1 shows the failed icon, tappable for resend. Any other
                    // status hides the icon but keeps its space (INVISIBLE).
                    stopRotateAnimation(holder.statusView);
                    int status = cursor.getInt(cursor.getColumnIndex("_status"));
                    holder.statusView.setOnClickListener(null);
                    if (status == 1) {
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setImageResource(R.drawable.ic_pm_sending);
                        holder.statusView.setTag(R.id.cache_element, null);
                        startRotateAnimation(holder.statusView);
                    } else if (status == -1) {
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setImageResource(R.drawable.ic_pm_failed);
                        holder.statusView.setTag(R.id.cache_element, message);
                        holder.statusView.setOnClickListener(this);
                    } else {
                        holder.statusView.setVisibility(View.INVISIBLE);
                        holder.statusView.setImageResource(0);
                    }
                }
                else if(holder.viewType == 0){
                    holder.avatarView.setClickable(true);
                    holder.avatarView.setCacheUser(friendCache);
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(chatRommMember.getDisplayName());
                }
                // getId2 as a string becomes the cacheId that voice and music bubbles store as
                // messageId.
                bindMessageContent(holder,String.valueOf(message.getId2()),content, friendCache);
			} else {
				((TextView)view.findViewById(R.id.id_chat_room_extra_text)).setText(text);
			}
			// The time is bound last because bindTime leaves the cursor on the previous row. Info
			// rows have no holder, so their time view is looked up by id.
			if(extra_type == -10){
				bindTime(cursor,(TextView)view.findViewById(R.id.id_item_time));
			}else{
                bindTime(cursor, holder.timeView);
			}
		}
	}

    @Override
    protected void bindTime(Cursor cursor, TextView view) {
        // The sender side, as "true" or "false", is passed where updateTimeLabel compares texts,
        // so a label also appears when the side switches after at least a minute. For example,
        // rows at 0 ms from another user and at 60000 ms from the user give 0 + 60000 <= 60000
        // with differing sides, so the label is shown. On the first row the cursor does not move,
        // so previous equals current and the label is shown.
        String time = cursor.getString(cursor.getColumnIndex("_time"));
        String prevTag = String.valueOf(isOwnMessage(cursor));
        if(!cursor.isFirst()) {
            cursor.moveToPrevious();
        }
        String previousTime = cursor.getString(cursor.getColumnIndex("_time"));
        String previousPrevTag = String.valueOf(isOwnMessage(cursor));

        long timeId = ValueParser.parseLong(time);
        long previousTimeId = ValueParser.parseLong(previousTime);
        updateTimeLabel(view, timeId, prevTag, previousTimeId, previousPrevTag);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the status icon is handled. Its tag is null except on failed rows, so other taps
		// return early.
		if(id == R.id.id_item_status){
			final ChatRoomMessageCache cache = (ChatRoomMessageCache) v.getTag(R.id.cache_element);
			if(cache == null) return;
            new CustomDialog.Builder(getContext()).setTitleRes(com.teltano.loochadroid.R.string.alert_title).setMessageRes(R.string.sure_to_resend)
                    .setPositiveButtonRes(R.string.menu_chat_room_resend, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The resend command receives the cached message under the
                            // "cache_element" extra.
                            Intent bundle = new Intent();
                            bundle.putExtra("cache_element", cache);
                            CommandDispatcher.getInstance(AdapterChatRoomMessage.this.context).execute(R.string.menu_chat_room_resend, bundle, AdapterChatRoomMessage.this.context, null);
                        }
                    }).setNegativeButtonRes(com.seltevo.portalclient.R.string.cancel, null
            ).create().show();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// prepareDialog runs before the selection-mode check. In selection mode the press is not
		// consumed.
		super.prepareDialog(v);

		if(selectionMode) return false;
		final ChatRoomMessageCache cache = (ChatRoomMessageCache) v.getTag(R.id.cache_element);
		if(cache == null) return false;
		Intent bundle = new Intent();
		bundle.putExtra("cache_element", cache);

		// The menu offers copy only when the text is non-empty, with the text passed as
		// "message_text". Delete and forward are always offered, and resend only for failed
		// messages (status -1). The dialog title is the message's display name.
		ArrayList<Integer> list =  new ArrayList<Integer>();

		String text = cache.getContents().textMessage;
		if(!TextUtils.isEmpty(text)){
			bundle.putExtra("message_text", text);
			list.add(R.string.menu_personal_message_copy);
		}
		list.add(R.string.menu_chat_room_delete);
		list.add(R.string.menu_personal_message_forward);
		if(cache.status == -1){
			list.add(R.string.menu_chat_room_resend);
		}

		String name = cache.getDisplayName();
		dialog.show(getContext(), list, name, bundle);


		return true;
	}

}
