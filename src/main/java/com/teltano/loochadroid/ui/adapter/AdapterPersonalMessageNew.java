/*
 * Binds rows of a private-message cursor into chat bubbles and builds the resend and long-press
 * menus for them. bindView reads its columns up front, sets the avatar and status icon, picks
 * exactly one display form in a fixed order, then calls bindDisplayTime. The click handlers find
 * the row again from a position tag, rebuild it with cursorToMessage and pass it on in an Intent
 * extra.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.teltano.common.json.JsonDecoder;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.parser.ShareMessageDecoder;
import com.teltano.loochadroid.cachebean.CacheChatUser;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.cachebean.MessageContents;
import com.teltano.loochadroid.http.download.resource.TextEncoder;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.PMAppInfo;
import com.teltano.loochadroid.model.server.campus.PMShareMessageInfo;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.controller.ActivityRouter;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class AdapterPersonalMessageNew extends AdapterChatBase {

	/**
	 * Playback state passed unchanged to showMusic for music rows; subclasses or package classes
	 * set them.
	 */
	protected MusicService.Locale locale;
	protected SyncFileCache musicInfo;
	protected MusicService.State musicState;
	private CacheChatUser userProvider;
	/**
	 * Compared only with 2 in onClick, where it changes the resent message's type; the default of
	 * 10 leaves the type alone.
	 */
	private int pageSize = 10;

	public AdapterPersonalMessageNew(Context context) {
		super(context);
	}

	/**
	 * Source of the other party's CacheUser for every row; getCacheUser dereferences it, so it
	 * must be set before the list binds or is long-pressed.
	 */
	public void setUserProvider(CacheChatUser userProvider) {
		this.userProvider = userProvider;
	}

	@Override
	protected boolean isSendMessage(Cursor cursor) {
		String direction = cursor.getString(cursor.getColumnIndex("_direction"));
		return ValueParser.parseBoolean(direction);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final int position = cursor.getPosition();
		int conversationType = cursor.getInt(cursor.getColumnIndex("_conversation_type"));
		int extraType = cursor.getInt(cursor.getColumnIndex("_extra_type"));
		String id =  cursor.getString(cursor.getColumnIndex("_server_id"));
		String sContent = cursor.getString(cursor.getColumnIndex("_text_message"));
		String videoPath =  cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
		int videoCount = cursor.getInt(cursor.getColumnIndex("_video_count"));

		String voiceUrl = cursor.getString(cursor.getColumnIndex("_voice_url"));
		String voiceLength = cursor.getString(cursor.getColumnIndex("_voice_duration"));

		int music_count = cursor.getInt(cursor.getColumnIndex("_music_count"));
		String name =cursor.getString(cursor.getColumnIndex("_music_name"));
		long size = cursor.getLong(cursor.getColumnIndex("_music_size"));

		String strMessageContents = cursor.getString(cursor.getColumnIndex("_mcontents_buf"));

		ChatViewHolder holder = (ChatViewHolder)view.getTag();
		// Position tags let the click handlers, which read R.id.position from the clicked view,
		// move the cursor back to this row.
		holder.contentView.setTag(R.id.position, position);

		CacheUser otherUser = getCacheUser(cursor);

		// Set only for holder type 0 rows with extra type 43; a non-empty label later routes the
		// row to the share card.
		String bt_name = null;
		if(holder.type == 1){
			User userMe = LoochaSettings.getCurrentUser();
			CacheUser mMe = new CacheUser(LoochaSettings.getLoginUserId() , userMe.name , userMe.avatar);
			holder.avatarView.setCacheUser(mMe) ;

			// The status view may come from a recycled row, so any running animation and click
			// listener are cleared before the new status is applied.
			stopStatusAnimation(holder.statusView);
			int status = cursor.getInt(cursor.getColumnIndex("_status"));
			holder.statusView.setOnClickListener(null);
			if(status == -1){ //发送中
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setImageResource(com.teltano.loochadroid.campuscloud.R.drawable.ic_pm_sending);
				// A null tag plus the listener cleared above means a message still sending cannot
				// be resent by tapping.
				holder.statusView.setTag(R.id.position, null);
				startStatusAnimation(holder.statusView);
			}
			else if(status == 1){ //发送失败
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setImageResource(com.teltano.loochadroid.campuscloud.R.drawable.ic_pm_failed);
				// Only failed messages get a position tag and this adapter as listener, which is
				// what lets onClick find and resend them.
				holder.statusView.setTag(R.id.position, position);
				holder.statusView.setOnClickListener(this);
			}
			else{
				holder.statusView.setVisibility(View.INVISIBLE);
				holder.statusView.setImageResource(0);
			}
		}else if(holder.type == 0){
			// For extra type 43 the _thumb_url_2 column holds data that ShareMessageDecoder turns
			// into a PMAppInfo, supplying the avatar and name shown for system accounts.
			if (extraType == 43) {
				String extraContent = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
				ShareMessageDecoder decoder = new ShareMessageDecoder();
				PMAppInfo appInfo = (PMAppInfo) decoder.decode(43, extraContent);
				// For system accounts the avatar is the app's own icon and is not clickable;
				// otherwise the other user's avatar stays clickable and the name is hidden.
				if (CurrentUser.isSystemAccount(otherUser.id)) {
					holder.avatarView.setClickable(false);
					holder.avatarView.setCacheUser(new CacheUser(appInfo.id, appInfo.name, appInfo.icon));
					holder.nameView.setVisibility(View.VISIBLE);
					holder.nameView.setText(appInfo.name);
				} else {
					holder.avatarView.setClickable(true);
					holder.nameView.setVisibility(View.GONE);
					holder.avatarView.setCacheUser(otherUser);
				}
				// Conversation types 11 and 13 share one label and background, 12 gets its own,
				// and any other type falls back to the generic go-to label.
				if (conversationType == 11 || conversationType == 13) {
					bt_name = getContext().getString(com.teltano.loochadroid.campuscloud.R.string.str_challenge_ta);
					holder.messageView.actionButton.setBackgroundResource(com.teltano.loochadroid.campuscloud.R.drawable.bg_button_challenge_lose);
				} else if (conversationType == 12) {
					bt_name = getContext().getString(com.teltano.loochadroid.campuscloud.R.string.str_despise_ta);
					holder.messageView.actionButton.setBackgroundResource(com.teltano.loochadroid.campuscloud.R.drawable.bg_button_challenge_win);
				} else {
					bt_name = getContext().getString(com.teltano.loochadroid.campuscloud.R.string.str_goto);
					holder.messageView.actionButton.setBackgroundResource(com.teltano.loochadroid.campuscloud.R.drawable.bg_button_challenge_lose);
				}
			} else {
				holder.avatarView.setClickable(true);
				holder.avatarView.setCacheUser(otherUser);
				holder.nameView.setVisibility(View.GONE);
			}
		}

		// Only the first matching branch renders, so a row with a voice URL shows as voice even if
		// it is also a share or image row.
		if(!TextUtils.isEmpty(voiceUrl)){
			SyncFile mFile =  null;
			try {
				// The voice file comes from the _mcontents_buf JSON, not the _voice_url column; a
				// parse failure is only logged and showVoice is skipped.
				MessageContents fc =JsonDecoder.fromJson(strMessageContents, MessageContents.class);
				mFile = toSyncFile(fc, 6);
				mFile.messageId = id;
				holder.messageView.showVoice(mFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(conversationType == 9 || conversationType == 10) {
			String sharePre = getContext().getString(conversationType == 10
					? com.teltano.loochadroid.campuscloud.R.string.share_topic_message_pre
					: com.teltano.loochadroid.campuscloud.R.string.share_message_pre);

			// All whitespace, line breaks included, is stripped before encoding, so a two-line
			// share text collapses to one run of characters.
			String trim_message_content = sContent!=null?sContent.trim().replaceAll("\\r\\n|\\r|\\n|\\s", ""):sContent;
			sContent = TextEncoder.encode(trim_message_content);
			// Texts longer than 80 characters are cut to the first 80 plus an ellipsis; a
			// 100-character text ends up 83 characters long.
			if(sContent != null && sContent.length() > 80){
				sContent = sContent.substring(0, 80) + "...";
			}

			holder.messageView.showShare(sharePre, videoPath, sContent, bt_name, strMessageContents);

		} else if(extraType == 59) {
			holder.messageView.showShare(null, videoPath, sContent, bt_name, strMessageContents);
		} else if(conversationType == 11) {
			String sharePre = getContext().getString(R.string.string_pms_conversation_challenge_success);
			holder.messageView.showShare(sharePre, videoPath, sContent, bt_name, strMessageContents);
		} else if(conversationType == 12) {
			String sharePre = getContext().getString(R.string.string_pms_conversation_challenge_failed);
			holder.messageView.showShare(sharePre, videoPath, sContent, bt_name, strMessageContents);
		} else if(conversationType == 13) {
			String sharePre = getContext().getString(R.string.string_pms_conversation_challenge_despise);
			holder.messageView.showShare(sharePre, videoPath, sContent, bt_name, strMessageContents);
		} else if(!TextUtils.isEmpty(bt_name)) {
			holder.messageView.showShare(null, videoPath, sContent, bt_name, strMessageContents);
		} else if(!TextUtils.isEmpty(videoPath)){
			holder.messageView.showImage(videoPath, (videoCount>0), (extraType == -9), strMessageContents);
		} else if(music_count > 0 ){
			SyncFile mFile =  null;
			try {
				MessageContents fc =JsonDecoder.fromJson(strMessageContents, MessageContents.class);
				mFile = toSyncFile(fc, 4);
				mFile.messageId = id;
				holder.messageView.showMusic(name, size, musicState, locale, musicInfo, mFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else{
			// Text rows keep the message text unless extra type 5, 37, 38 or 39 swaps in a canned
			// string chosen by holder type, some of which include the other user's name.
			String str = sContent;
			switch(extraType){
				case 5:{
					if(holder.type == 1)
						str = getContext().getString(com.teltano.loochadroid.campuscloud.R.string.send_friend_response);
					else
						str = getContext().getString(com.teltano.loochadroid.campuscloud.R.string.receiver_friend_response);
				}break;
				case 37:{
					if(holder.type == 1){
						str = getContext().getString(com.teltano.loochadroid.campuscloud.R.string.send_sms_response_ok);
					}else{
						str = getContext().getString(com.teltano.loochadroid.campuscloud.R.string.receive_sms_response_ok , otherUser.name);
					}

				}break;
				case 38:{
					if(holder.type == 1){
						str = getContext().getString(com.teltano.loochadroid.campuscloud.R.string.send_sms_response_no);
					}else{
						str = getContext().getString(com.teltano.loochadroid.campuscloud.R.string.receive_sms_response_no , otherUser.name);
					}

				}break;
				case 39:{
					if(holder.type == 1){
						str = getContext().getString(com.teltano.loochadroid.campuscloud.R.string.send_sms_response_clear , otherUser.name) ;
					}else{
						str = getContext().getString(com.teltano.loochadroid.campuscloud.R.string.receiver_sms_response_clear , otherUser.name) ;
					}
				}break;
				default:
					break;
			}
			holder.messageView.showText(str);
		}

		// Called last because bindDisplayTime moves the cursor back one row and does not restore
		// it.
		bindDisplayTime(cursor, holder);
	}

	protected void bindDisplayTime(Cursor cursor, ChatViewHolder holder) {
		String thisDate = cursor.getString(cursor.getColumnIndex("_display_time"));
		String thisSend =cursor.getString(cursor.getColumnIndex("_direction"));

		// On the first row the cursor stays put, so the previous values equal the current ones;
		// otherwise the cursor is left one row back.
		if(!cursor.isFirst())
			cursor.moveToPrevious();
		String preDate = cursor.getString(cursor.getColumnIndex("_display_time"));
		String preSend =cursor.getString(cursor.getColumnIndex("_direction"));

		long thisTime = ValueParser.parseLong(thisDate);
		long preTime = ValueParser.parseLong(preDate);
		showDisplayTime(holder.timeView, thisTime, thisSend, preTime, preSend);
	}

	/**
	 * Ignores the cursor and returns the provider's user for every row, so all rows of one adapter
	 * share the same other party.
	 */
	protected CacheUser getCacheUser(Cursor cursor) {
		return userProvider.getUser();
	}

	/**
	 * Copies the row into a fresh CachePersonalMessage; the text goes through TextEncoder.encode
	 * and _fail_job_id is parsed as a long into failTime.
	 */
	protected CachePersonalMessage cursorToMessage(Cursor cursor){
		String id= cursor.getString(cursor.getColumnIndex("_server_id"));
		String sContent = cursor.getString(cursor.getColumnIndex("_text_message"));
		String sType = cursor.getString(cursor.getColumnIndex("_message_type"));
		String recId = cursor.getString(cursor.getColumnIndex("_other_id"));
		String enterpriseId = cursor.getString(cursor.getColumnIndex("_enterprise_id"));
		String strFailTime = cursor.getString(cursor.getColumnIndex("_fail_job_id"));
		String strDateTime = cursor.getString(cursor.getColumnIndex("_display_time"));
		int status = cursor.getInt(cursor.getColumnIndex("_status"));
		int messageType = cursor.getInt(cursor.getColumnIndex("_conversation_type"));
		String strMessageContent =cursor.getString(cursor.getColumnIndex("_mcontents_buf"));
		sContent = TextEncoder.encode(sContent);
		long failTime = ValueParser.parseLong(strFailTime);
		CachePersonalMessage message = new CachePersonalMessage();
		message.serverId = id;
		message.messageType = sType;
		message.content = sContent;
		message.otherId = recId;
		message.enterpriseId = enterpriseId;
		message.status = status;
		message.failTime = failTime;
		message.conversationType = messageType;
		message.displayTime = strDateTime;
		// An empty contents column leaves contentsHolder unfilled, and a JSON parse failure is
		// logged while the message is still returned without it.
		if((!TextUtils.isEmpty(strMessageContent))){
			try {
				MessageContents contents = JsonDecoder.fromJson(strMessageContent, MessageContents.class);
				message.contentsHolder.fill(contents);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return message;
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_item_status){ //重发
			Cursor cursor = getCursor();
			// Only failed-status views carry this tag; if moveToPosition returns false, nothing
			// happens.
			int position =(Integer)view.getTag(R.id.position);
			if(cursor.moveToPosition(position)){
				final CachePersonalMessage message = cursorToMessage(cursor);
				// With page size 2, a message of type "0" is resent as type "2"; at the default
				// size of 10 the type is left as stored.
				if(getPageSize() == 2 && StringUtils.equalsOrBothBlank(message.messageType, String.valueOf(0))){
					message.messageType = String.valueOf(2);
				}

				CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(getContext());
				dialogBuilder.setTitle(com.teltano.loochadroid.campuscloud.R.string.alert_title).setMessage(com.teltano.loochadroid.campuscloud.R.string.sure_to_resend).
						setPositiveButton(com.teltano.loochadroid.campuscloud.R.string.menu_personal_message_resend, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.putExtra("cachePersonalMessage", message);
								ActivityRouter.getInstance(context).handle(com.teltano.loochadroid.campuscloud.R.string.menu_personal_message_resend, intent, context, null);
							}
						});

				dialogBuilder.setNegativeButton(com.teltano.loochashareutil.R.string.cancel, null).create().show();
			}
		}
	}
	@Override
	public boolean onLongClick(View view) {
		boolean bRet = false;
		// prepareDialog runs before the longClickDisabled check; when long clicks are disabled the
		// method returns false.
		super.prepareDialog(view);
		if(!longClickDisabled){
			int position =(Integer)view.getTag(R.id.position);
			Cursor cursor = getCursor();
			if(cursor!=null && cursor.moveToPosition(position)){
				CachePersonalMessage message =cursorToMessage(cursor);

				int extraType = cursor.getInt(cursor.getColumnIndex("_extra_type"));
				Intent intent = new Intent();
				intent.putExtra("cachePersonalMessage", message);
				ArrayList<Integer> menuStringIds = new ArrayList<Integer>();
				if(!TextUtils.isEmpty(message.content))
					menuStringIds.add(com.teltano.loochadroid.campuscloud.R.string.menu_personal_message_copy);
				menuStringIds.add(com.teltano.loochadroid.campuscloud.R.string.menu_personal_message_delete);
				PMShareMessageInfo shareMessageInfo = null;
				// Any failure looking up option 54 is logged and leaves shareMessageInfo null,
				// which does not by itself block forwarding.
				try {
					shareMessageInfo = (PMShareMessageInfo) message.contentsHolder.options.get(54).getBase();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Forward is withheld for extra types 4, 5 and 36 to 39 and for share messages
				// with an empty message_id; e.g. a failed plain-text row of extra type 0 gets
				// copy, delete, forward and resend.
				if(extraType != 4
						&& extraType != 5
						&& extraType != 36
						&& extraType != 37
						&& extraType != 38
						&& extraType != 39
						&& (shareMessageInfo==null || !TextUtils.isEmpty(shareMessageInfo.message_id)))
				{
					menuStringIds.add(com.teltano.loochadroid.campuscloud.R.string.menu_personal_message_forward);
				}
				if(message.status == 1){
					menuStringIds.add(com.teltano.loochadroid.campuscloud.R.string.menu_personal_message_resend);
				}
				CacheUser otherUser = getCacheUser(cursor);
				menuHelper.showMenu(getContext(), menuStringIds, otherUser.name, intent);
				bRet = true;
			}
		}
		return bRet;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}
}
