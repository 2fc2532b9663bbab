/*
 * Binds conversation rows from a cursor into list items and sends clicks and long clicks to the
 * matching screens. bindView loads a ConversationCache from each row and stores it as a tag on the
 * item's clickable group view. onClick and prepareDialog read that tag back later to pick an
 * Activity or build a menu. The `mode` field and the row's category together choose the layout: a
 * per-user row with an unread count, or an aggregate entry whose unread dot comes from
 * MessageNoticeManager. Opening an aggregate entry disables its notice type and rebinds the list.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousChat;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupNotice;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewGroupSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCategoryConversations;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.UniverseDataCache;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.EmojiSpanParser;

import java.util.ArrayList;

/**
 * Short message conversation adapter.
 * 
 */
public class AdapterConversations extends AbstractCampusAdapter implements View.OnClickListener, View.OnLongClickListener {
	
	private static final String simpleName = AdapterConversations.class.getSimpleName();
	
	public AdapterConversations(Context context) {
		super(context, R.layout.layout_pmessage_conversations_item);
	}
	
	/**
	 * Starts at -1, which matches none of the modes checked here (6, 7 and 10), so by default rows
	 * are styled by category alone; setMode should be called before the list first binds.
	 */
	private int mode = -1;
	public void setMode(int mode){
		this.mode = mode;
	}
	/**
	 * Resumes the shared DownloadManager4 after the base class re-enables notifications.
	 */
	@Override
	public void enableNotifications() {
		super.enableNotifications();

		DownloadManager4.getInstance().resume();
	}

	/**
	 * Builds the view holder once per inflated row and caches it as the row's tag, so bindView can
	 * skip repeated findViewById lookups.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ConversationHolder holder = new ConversationHolder();
		holder.avatar = new AvatarHolder(R.id.id_avatar, view);
		holder.unreadCount = (TextView) view.findViewById(R.id.id_unread);
		holder.name = (TextView) view.findViewById(R.id.id_name);
		holder.time = (TextView) view.findViewById(R.id.id_time);
		holder.category = (TextView) view.findViewById(R.id.id_category);
		holder.unreadIcon = view.findViewById(R.id.id_unread_icon);
		holder.message = (TextView) view.findViewById(com.teltano.loochashareutil.R.id.id_text);
        holder.atIcon = view.findViewById(R.id.id_at);
		holder.checkbox = (CheckBox) view.findViewById(R.id.id_checkbox);

		// This adapter is the click and long-click listener for the group view of every row; the
		// handlers tell rows apart by the ConversationCache that bindView stores on that view.
		holder.group = view.findViewById(R.id.id_group);
		holder.group.setOnClickListener(this);
		holder.group.setOnLongClickListener(this);
		view.setTag(holder);
		return view;
	}

	/**
	 * Chooses among four layouts: a personal row (category 0, or mode 7 or 10), a chat-room row
	 * (category 9), a group row (mode 6), or an aggregate category entry. It then applies draft
	 * text, the pinned background, the @ marker and the time, which all layouts share.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ConversationCache conversation = new ConversationCache();
		conversation.loadFromCursor(cursor);
		ConversationHolder tag = (ConversationHolder) view.getTag();
		tag.group.setTag(R.id.cache_element,conversation);
		int iconResourceId = 0;
		// 4 is the value of View.INVISIBLE; the unread dot stays hidden unless the aggregate
		// branch changes it.
		int visibility = 4;
		int titleResourceId = 0;
		String content = conversation.getMessage();
		// In modes 7 and 10 every row is shown as a single peer with avatar and name, whatever its
		// category.
		if(conversation.category == 0 || mode == 7
				|| mode == 10){
			tag.avatar.reloadAvatar();
			tag.avatar.setClickableState(true);
			tag.avatar.setUser(conversation.avatar, conversation.getName(), conversation.id);
			tag.category.setVisibility(View.INVISIBLE);
			tag.name.setVisibility(View.VISIBLE);
			// Prefers the name of the user cached by the avatar holder; in mode 10 the row's own
			// name and avatar are always used and the avatar cannot be clicked.
			if(tag.avatar.getCacheUser()!=null && mode != 10){
				tag.name.setText(tag.avatar.getCacheUser().name);
			}else{
				tag.name.setText(conversation.getName());
				tag.avatar.setAvatarUrl(conversation.avatar);
			}
			if(mode == 10){
				tag.avatar.setClickableState(false);
			}else {
				CampusHelper.applyVerifyName(tag.name, conversation.id);
			}
			tag.unreadIcon.setVisibility(View.INVISIBLE);
			tag.unreadCount.setVisibility(conversation.getUnread()>0?View.VISIBLE:View.INVISIBLE);
			tag.unreadCount.setText(String.valueOf(conversation.getUnread()));
		}else if(conversation.category == 9){
			tag.avatar.setClickableState(false);
			tag.avatar.setDefaultAvatar(R.drawable.ic_chat_room_default);
			tag.avatar.setAvatarUrl(conversation.avatar);
			tag.category.setVisibility(View.INVISIBLE);
			tag.name.setVisibility(View.VISIBLE);
			((VerifyNameTextView)tag.name).setVerifyName(false);
			tag.name.setText(conversation.getTitle());
			content = conversation.outgoing?content:conversation.getName() + ':'+ content;
			tag.unreadIcon.setVisibility(View.INVISIBLE);
			tag.unreadCount.setVisibility(conversation.getUnread()>0?View.VISIBLE:View.INVISIBLE);
			tag.unreadCount.setText(String.valueOf(conversation.getUnread()));
		}else {
			// Group rows inside the group list screen show the group title and a numeric unread
			// count, like chat rooms.
			if(mode == 6){
				tag.avatar.setClickableState(false);
				tag.avatar.setDefaultAvatar(com.teltano.loochashareutil.R.drawable.ic_group_default);
				tag.avatar.setAvatarUrl(conversation.avatar);
				tag.category.setVisibility(View.INVISIBLE);
				tag.name.setVisibility(View.VISIBLE);
				((VerifyNameTextView)tag.name).setVerifyName(false);
				tag.name.setText(conversation.getTitle());
				content = conversation.outgoing?content:conversation.getName() + ':'+ content;
				tag.unreadIcon.setVisibility(View.INVISIBLE);
				tag.unreadCount.setVisibility(conversation.getUnread()>0?View.VISIBLE:View.INVISIBLE);
				tag.unreadCount.setText(String.valueOf(conversation.getUnread()));
			}else{
				// Aggregate entries show a fixed icon and title string, and a dot instead of a
				// count. Categories 6, 7 and 10 map to notice types 4, 6 and 14. When that type is
				// enabled but getAllUnread() is 0, binding itself disables the type, so the dot
				// clears and stays off on later binds.
				visibility = conversation.getUnread() > 0 ? View.VISIBLE : View.INVISIBLE;
				((VerifyNameTextView)tag.name).setVerifyName(false);
				switch (conversation.category) {
				case 6:
					if(MessageNoticeManager.getInstance().isAnyTypeEnabled(4)) {
						if (conversation.getAllUnread() == 0) {
							MessageNoticeManager.getInstance().disableTypes(4);
							visibility = View.INVISIBLE;
						} else {
							visibility = View.VISIBLE;
						}
					}else{
						visibility = mode == 6 && conversation.getUnread() > 0 ? View.VISIBLE : View.INVISIBLE;
					}
					titleResourceId = R.string.conversation_group_message;
					iconResourceId = R.drawable.ic_conversation_group_chat;
					content = conversation.getTitle() + ':' + content;
					break;
				case 2:
					// The notice entry's dot depends only on whether notice type 2 is enabled, not
					// on unread counts.
					visibility = MessageNoticeManager.getInstance().isAnyTypeEnabled(2) ? View.VISIBLE : View.INVISIBLE;
					iconResourceId = R.drawable.ic_conversation_sys_notices;
					titleResourceId = R.string.conversation_notice;
					content = conversation.getName() + ':' + content;
					break;
				case 7:
					if(MessageNoticeManager.getInstance().isAnyTypeEnabled(6)) {
						if (conversation.getAllUnread() == 0) {
							MessageNoticeManager.getInstance().disableTypes(6);
							visibility = View.INVISIBLE;
						} else {
							visibility = View.VISIBLE;
						}

					}else{
						visibility = View.INVISIBLE;
					}
					iconResourceId = R.drawable.ic_conversation_pickup;
					titleResourceId = R.string.pickup_message;
					content = conversation.outgoing ? content : conversation.getName() + ':' + content;
					break;
				case 10:
					if(MessageNoticeManager.getInstance().isAnyTypeEnabled(14)) {
						if (conversation.getAllUnread() == 0) {
							MessageNoticeManager.getInstance().disableTypes(14);
							visibility = View.INVISIBLE;
						} else {
							visibility = View.VISIBLE;
						}
					}else{
						visibility = View.INVISIBLE;
					}
					iconResourceId = R.drawable.ic_conversation_anony_chat;
					titleResourceId = R.string.anonymous_chat;
					content = conversation.outgoing ? content : conversation.getName() + ":" + content;
					break;
				// Unknown categories get a face avatar, no title change and the unread-based dot
				// worked out above.
				default:
					iconResourceId = com.seltevo.portalclient.R.drawable.ic_face_avatar;
					break;
				}
				tag.avatar.setClickableState(false);
				tag.avatar.setAvatarResource(iconResourceId);
				// Name text is set only for the known aggregate categories; the default case keeps
				// whatever text the recycled view last had.
				if (titleResourceId != 0) {
					tag.category.setVisibility(View.INVISIBLE);
					tag.name.setVisibility(View.VISIBLE);
					tag.name.setText(titleResourceId);
				}
				tag.unreadIcon.setVisibility(visibility);
				tag.unreadCount.setVisibility(View.INVISIBLE);
			}
		}

		String category = String.valueOf(conversation.category);
		// drafts of pickup conversations are stored under category 0
		if(conversation.category == 7){
			category = String.valueOf(0);
		}
		// Drafts are looked up by category string and conversation id, so a saved draft replaces
		// the preview text.
		String strDraft = UniverseDataCache.getInstance().getValue(category,conversation.id);
		// When both the prefix and the message are empty, the concatenations above leave a lone
		// ":", which is blanked here so no preview is shown.
		if(":".equals(content)){
			content = "";
		}
		SpannableString draftedContent = null ;
		// The preview becomes the draft label, a space and the draft text, with only the label
		// span colored red.
		if(!TextUtils.isEmpty(strDraft)) {
			String strLabel = getContext().getString(R.string.str_draft);
			String strContent= strLabel+" "+strDraft;
			draftedContent = new SpannableString(strContent);
			draftedContent.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(com.teltano.loochadroid.R.color.theme_color_red)),0,strLabel.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			content = strContent;
		}

		// The parser gets both the styled draft (null when there is no draft) and the plain text;
		// if it returns null the plain string is shown without spans.
		SpannableString spannableString = EmojiSpanParser.parse(draftedContent,content,getContext(),true);
		if (spannableString != null) {
			tag.message.setText(spannableString);
		} else {
			tag.message.setText(content);
		}

		// A positive top-up value marks a pinned conversation and selects the highlighted
		// background.
		tag.group.setBackgroundResource(conversation.getTopUp() > 0 ? R.drawable.bg_item_up_top : R.drawable.bg_item);

        tag.atIcon.setVisibility(conversation.getAtFlag() == 0 ? View.GONE : View.VISIBLE);

		// The time is shown only when a preview was actually rendered and the timestamp is
		// positive, so empty conversations show no time.
		if (tag.message.getText() != null && !TextUtils.isEmpty(tag.message.getText().toString()) && conversation.getTime() > 0) {
			tag.time.setVisibility(View.VISIBLE);
			tag.time.setText(DateUtils2.formatRelativeTime(getContext(), conversation.getTime()));
			//set Icon
			tag.time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_little_clock,0,0,0);
		}else{
			tag.time.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Routes a tap by the tag bindView stored. Personal, chat-room and in-mode rows open the
	 * conversation itself. Aggregate entries open ActCategoryConversations filtered by that
	 * category and mark its notice type read. Unknown categories do nothing.
	 */
	@Override
	public void onClick(View view) {
		ConversationCache cache = (ConversationCache) view.getTag(R.id.cache_element);
		if(cache != null){
			Intent intent;
			switch (cache.category) {
				case 0:{
					MediaResource user = new MediaResource(cache.id, cache.getName(), cache.avatar);
					intent = new Intent();
					intent.setClass(getContext(), ActPersonalChat.class);
					intent.putExtra("chat_friend", user);
					intent.putExtra("message_type", 0);
					CampusActivityManager.startIfAllowed(getContext(), intent);
					break;
				}
				case 6:{
					// In the group list, a tap opens the group space only if the group is found
					// locally and has an empty school_group_id; otherwise the tap is ignored.
					if(mode == 6){
						Group group = GroupProcessor.getInstance().findGroup(cache.id);
						if (group != null && TextUtils.isEmpty(group.school_group_id)) {
							intent = new Intent(getContext(), ActCampusNewGroupSpace.class);
							intent.putExtra("group", group);
							intent.putExtra("tab_index", 1);
							CampusActivityManager.startIfAllowed(getContext(), intent);
						}
					}else{
						// The category number and title passed here let the next screen show the
						// same adapter in the matching mode.
						intent = new Intent(getContext(), ActCategoryConversations.class);
						intent.putExtra("category", 6);
						intent.putExtra("title", getContext().getString(R.string.conversation_group_message));
						CampusActivityManager.startIfAllowed(getContext(), intent);
						markNoticeRead(4);
					}
					break;
				}
				case 2:{
					intent = new Intent(getContext(), ActCampusGroupNotice.class);
					CampusActivityManager.startIfAllowed(getContext(), intent);
					markNoticeRead(2);
					break;
				}
				case 7:{
					if(mode == 7){
						MediaResource user = new MediaResource(cache.id, cache.getName(), cache.avatar);
						intent = new Intent(getContext(), ActPersonalChat.class);
						intent.putExtra("chat_friend", user);
						// Request code 70 is used only when the context is an Activity that can
						// receive a result; other contexts fall back to a plain start.
						if (getContext() instanceof Activity) {
							CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, 70);
						} else {
							CampusActivityManager.startIfAllowed(getContext(), intent);
						}
					}else{
						intent = new Intent(getContext(), ActCategoryConversations.class);
						intent.putExtra("category", 7);
						intent.putExtra("title",getContext().getString(R.string.pickup_message));
						CampusActivityManager.startIfAllowed(getContext(), intent);
						markNoticeRead(6);
					}
					break;
				}
				case 9:{
					intent = new Intent(getContext(), ActChatRoom.class);
					intent.putExtra("group_Id", cache.id);
					CampusActivityManager.startIfAllowed(getContext(), intent);
					break;
				}
				case 10:{
					if(mode == 10){
						MediaResource user = new MediaResource(cache.id, cache.getName(), cache.avatar);
						intent = new Intent(getContext(), ActAnonymousChat.class);
						intent.putExtra("from_homepage",true);
						intent.putExtra("chat_friend", user);
						// The conversation's metaInfo is passed on as the caller's own user id for
						// the anonymous chat screen.
						intent.putExtra("my_user_id", cache.metaInfo);
						CampusActivityManager.startIfAllowed(getContext(), intent);
					}else{
						intent = new Intent(getContext(), ActCategoryConversations.class);
						intent.putExtra("category", 10);
						intent.putExtra("title", getContext().getString(R.string.anonymous_chat));
						CampusActivityManager.startIfAllowed(getContext(), intent);
						markNoticeRead(14);
					}
					break;
				} 
			}
		}
	}

	/**
	 * Disabling the type before notifyDataSetChanged lets the rebind see the new state and hide
	 * the aggregate entry's unread dot.
	 */
	private void markNoticeRead(int type){
		MessageNoticeManager.getInstance().disableTypes(type);
		notifyDataSetChanged();
	}
	
	@Override
	public boolean onLongClick(View view) {
		return prepareDialog(view);
	}

	/**
	 * Builds a menu of string-resource ids, a title and an Intent of extras for the shared dialog.
	 * It returns false only when the view has no conversation tag. Categories with no options (6,
	 * 7 outside mode 7, unknown) show nothing but still return true, so the long click is
	 * consumed.
	 */
	@Override
	public boolean prepareDialog(View view) {
		super.prepareDialog(view);
		ConversationCache cache = (ConversationCache) view.getTag(R.id.cache_element);
		if (cache == null) {
			return false;
		}
		ArrayList<Integer> options = new ArrayList<Integer>();
		String title = cache.getTitle();
		Intent intent = new Intent(); 
		switch (cache.category) {
		case 0:
			options.add(R.string.menu_conversation_delete);
			// The second option toggles between stick and unstick, depending on the stored pinned
			// state of this id.
			options.add(!LoochaSettings.isMessageStuck(cache.id) ? R.string.menu_conversation_stick : R.string.menu_conversation_stick_cancel);
			title = cache.getName();
			intent.putExtra("conversation", cache);
			break;
		case 2:
			options.add(R.string.menu_group_notice_delete_all);
			options.add(R.string.set_read);
			title = getContext().getString(R.string.conversation_notice);
			intent.putExtra("latestNoticeTime", String.valueOf(cache.getTime()));
			intent.putExtra("conversation_category", cache.category);
			break;

		case 7:
            // Pickup conversations can be deleted only from the pickup list itself, not from the
            // aggregate entry.
            if(mode == 7) {
				options.add(R.string.menu_conversation_delete);
				title = cache.getName();
				intent.putExtra("conversation", cache);
			}
			break;
		case 9:
			options.add(R.string.menu_conversation_delete);
			options.add(!CampusPreferences.isChatRoomStick(cache.id) ? R.string.menu_conversation_stick : R.string.menu_conversation_stick_cancel);
			title = cache.getTitle();
			intent.putExtra("conversation", cache);
			break;
		case 10:
			options.add(R.string.menu_conversation_delete);
			title = cache.getTitle();
			intent.putExtra("conversation", cache);
			break;
		default:
			break;
		}
		// The dialog is shown only when at least one option was added; the title defaults to the
		// conversation title.
		if(!options.isEmpty()){
			dialog.show(getContext(), options, title, intent);
		}
		return true;
	}
	
	/**
	 * Holds one row's views; `group` is the clickable container that also carries the
	 * ConversationCache tag.
	 */
	protected static class ConversationHolder {
		public AvatarHolder avatar;
		public TextView unreadCount;
		public TextView name;
		public TextView time;
		public TextView category;
		public View unreadIcon;
		public TextView message;
        public View atIcon;
		public CheckBox checkbox;
		public View group;
	}
}
