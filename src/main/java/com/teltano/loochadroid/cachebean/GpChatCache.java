/*
 * Caches one private-chat conversation and its latest attachment. loadFrom copies a server GpChat
 * into the fields and derives a one-line preview; toContentValues writes those fields as database
 * columns, and fromCursor reads them back. The attachment is stored in "_attach" as UTF-8 JSON
 * bytes and parsed back into an MAttach on read. The same object serves NotifyManager as a
 * notification, building the title, text and launch Intent from friendName, conversationText and
 * userId. The static helpers convert in opposite directions: buildAttach turns MContent into an
 * MAttach, while toMessages and toContent turn an MAttach back into SyncFileCache or String
 * messages and MContent.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.MAttach;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GpChatCache implements Cacheable<GpChat>, NotifyManager.INotification{
	
	public String chatId;
	public String friendId;
	public String friendName;
	public String friendAvatar;
	public String userId;
	/**
	 * Persisted in "_direction" as the text "true" or "false", which fromCursor turns back into a
	 * boolean with ValueParser.parseBoolean.
	 */
	public boolean isSent;
	/**
	 * loadFrom only ever sets this to 0 or 1 from the read flag; a larger value can come only from
	 * the "_unread" column.
	 */
	public int unreadCount;
	/**
	 * Boxed so it stays null until loaded; getTime and getWhen unbox it through ValueParser.
	 */
	private Long time;
	private Integer status;
	public MAttach attach;
	public String conversationText;
	/**
	 * Direction label for the preview, set in loadFrom before buildLabeledText reads it; it is
	 * never written to or read from the database.
	 */
	private String attachLabel;
	
	public ContentValues toContentValues(ContentValues values,
			GpChat t) {
		if (values == null) {
			values = new ContentValues();
		}
		// loadFrom runs first so the columns reflect t; with a null t the current field values are
		// written unchanged.
		loadFrom(t);
		MContentBean.putValue(values,"_id",this.chatId);
		MContentBean.putValue(values,"_mid",friendId);
		MContentBean.putValue(values,"_name",friendName);
		MContentBean.putValue(values,"_avatar",friendAvatar);
		MContentBean.putValue(values,"_smid",userId);
		MContentBean.putValue(values,"_time",time);
		MContentBean.putValue(values,"_direction",String.valueOf(isSent));
		MContentBean.putValue(values,"_unread", unreadCount);
		MContentBean.putValue(values,"_conversation_text", conversationText);
		MContentBean.putValue(values,"_status",status);
		byte[] bytes=null;
		// When toJsonSafe yields null, bytes stays null and "_attach" is given a null value.
		String json = JsonSerializer.toJsonSafe(attach);
		if(json!=null){
			try {
				bytes = json.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Falls back to the platform default charset only if UTF-8 is reported
				// unsupported.
				bytes = json.getBytes();
			}
		}
		MContentBean.putValue(values,"_attach", bytes);
		
		return values;
	}

	@Override
	public boolean loadFrom(GpChat t) {
		if(t!=null){
			if(!TextUtils.isEmpty(t.getId())){
				this.chatId = t.getId();
			}
			if(!TextUtils.isEmpty(t.otherId)){
				this.friendId = t.otherId;
			}
			if(!TextUtils.isEmpty(t.otherName)){
				this.friendName = t.otherName;
			}
			if(!TextUtils.isEmpty(t.otherAvatar)){
				this.friendAvatar = t.otherAvatar;
			}
			if(!TextUtils.isEmpty(t.userId)){
				this.userId = t.userId;
			}
			if(!TextUtils.isEmpty(t.time)){
				time = ValueParser.parseLong(t.time);
			}
			if(!TextUtils.isEmpty(t.direction)){
				// Only the exact text "true" marks the chat as sent; any other non-empty value
				// sets false, and an empty value keeps the previous flag.
				isSent = String.valueOf(true).equals(t.direction);
			}
			if(!TextUtils.isEmpty(t.read)){
				// A read flag of "true" gives 0 unread; "false", any other text or an empty flag
				// all give 1.
				unreadCount = String.valueOf(true).equals(t.read)?0:1;
			}else{
				unreadCount = 1;
			}
			// Copied even when null, replacing any status loaded earlier.
			status = t.status;
			// Without an attachment, attach and conversationText keep their previous values.
			if(t.attach!=null){
				attach = t.attach;
				Context context = BaseApplication.getInstance();
				// The label must be chosen before the type branches because buildLabeledText reads
				// attachLabel, and it depends on isSent, which is set above.
				attachLabel = context.getString(isSent ? R.string.string_pms_conversation_send : R.string.string_pms_conversation_recieve);
				// Types 1 and 128 use the raw text or title without a label; the other known types
				// get a bracketed label, for example a photo preview becomes "[label photo-text]".
				// An unknown type leaves conversationText unchanged.
				if (attach.type == 1) {
					conversationText = attach.m;
				}else if(attach.type==2||attach.type==4){
					conversationText = buildLabeledText(context.getString(R.string.string_pms_conversation_photo));
				}else if (attach.type == 8) {
					conversationText = buildLabeledText(context.getString(R.string.string_pms_conversation_video));
				}else if (attach.type == 16) {
					conversationText = buildLabeledText(context.getString(R.string.string_pms_conversation_music));
				}else if (attach.type == 256) {
					conversationText = buildLabeledText(context.getString(R.string.string_pms_conversation_voice));
				}else if(attach.type==32||attach.type==64){
					conversationText = buildLabeledText(context.getString(R.string.string_pms_conversation_forward_message));
				}else if(attach.type==128){
					conversationText = attach.title;
				}else if(attach.type == 1024){
					conversationText = buildLabeledText(context.getString(R.string.string_pms_conversation_vcard));
				}else if(attach.type == 512){
					conversationText = buildLabeledText(context.getString(R.string.string_pms_conversation_trick));
				}
			}
			
			return false;
		}
		return false;
	}
	
	// Wraps the text as "[label text]" when a direction label is set.
	private String buildLabeledText(String content) {
		// With a null or empty label the content is returned bare, with no brackets.
		if (!TextUtils.isEmpty(attachLabel)) {
			StringBuffer labeledText = new StringBuffer();
			labeledText.append('[').append(attachLabel).append(' ').append(content).append(']');
			return labeledText.toString();
		}
		return content;
	}

	/**
	 * Only columns present in the cursor overwrite fields, so a projection with fewer columns
	 * leaves the other fields as they were.
	 */
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			int index = cursor.getColumnIndex("_id");
			if (index != -1) {
				chatId = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_mid");
			if (index != -1) {
				friendId = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_name");
			if (index != -1) {
				friendName = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_avatar");
			if (index != -1) {
				friendAvatar = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_smid");
			if (index != -1) {
				userId = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_time");
			if (index != -1) {
				time = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_direction");
			if (index != -1) {
				isSent = ValueParser.parseBoolean(cursor.getString(index));
			}
			index = cursor.getColumnIndex("_unread");
			if (index != -1) {
				unreadCount = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_status");
			if (index != -1) {
				status = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_conversation_text");
			if (index != -1) {
				conversationText = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_attach");
			if (index != -1) {
				byte[] json = cursor.getBlob(index);
				// If the bytes cannot be parsed, the exception is only printed and attach keeps
				// its previous value.
				try {
					attach = JsonSerializer.fromJsonBytes(json, MAttach.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public int getStatus(){
		return ValueParser.unboxInt(status);
	}
	
	public long getTime(){
		return ValueParser.unboxLong(time);
	}
	
	/**
	 * Every GpChatCache returns the same fixed id, so the per-friend difference can only come from
	 * getTag, which returns friendId.
	 */
	@Override
	public int getId() {
		return NotifyManager.INotification.RANDOM_ID_4;
	}

	@Override
	public String getTag() {
		return friendId;
	}
	
	@Override
	public long getWhen() {
		return getTime();
	}
	
	@Override
	public String getTicker(int totalChat, int totalMsg) {
		return getContent(totalChat, totalMsg);
	}

	/**
	 * With one chat the friend name is used, with a count suffix only if totalMsg exceeds 1; for
	 * example, 1 chat and 3 messages gives friendName plus the multi string formatted with 3. Any
	 * other totalChat, including 0, gives the generic title.
	 */
	@Override
	public String getTitle(int totalChat, int totalMsg) {
		String title = friendName;
		Context context =BaseApplication.getInstance();
		if (totalChat == 1) {
			if (totalMsg > 1) {
				title += context.getString(R.string.notification_gp_chat_title_multi, totalMsg);
			}
		} else {
			title = context.getString(R.string.notification_gp_chat_title);
		}
		return title;
	}

	@Override
	public String getContent(int totalChat, int totalMsg) {
		// Both counts must exceed 1; for example, 2 chats with 1 message still shows this chat's
		// conversationText.
		if (totalChat > 1 && totalMsg > 1) {
			return BaseApplication.getInstance().getString(R.string.notification_gp_chat_msg_multi, totalChat, totalMsg);
		} else {
			return conversationText;
		}
	}

	/**
	 * buildIntent expects the list it receives to hold objects like this one, keyed by friendId.
	 */
	@Override
	public Object getData() {
		return new FriendCache(friendId, friendName, "");
	}

	/**
	 * Every element is cast to FriendCache, so any other element type throws ClassCastException.
	 * One distinct userId opens the message screen for the first element. Several ids, or an empty
	 * list (size 0), open the settings screen at tab 0 and sub-tab 0.
	 */
	@Override
	public Intent buildIntent(List<Object> datas) {
		Intent intent = new Intent();
		Set<String> userIds = new HashSet<String>();
		for (FriendCache data : (List<FriendCache>) (List<?>) datas) {
			userIds.add(data.userId);
		}
		if (userIds.size() == 1) {
			FriendCache friend = (FriendCache) datas.get(0);
			intent.setClass(BaseApplication.getInstance(), AppConfig.getInstance().getMessageActivityClass());
			// This is the local user's id from this cache, not the friend's id.
			intent.putExtra("my_user_id", userId);
			intent.putExtra("chat_friend", friend.toRecord());
		} else {
			intent.setClass(BaseApplication.getInstance(), AppConfig.getInstance().getSettingsActivityClass());
			intent.putExtra("tab_index", 0);
			intent.putExtra("sub_tab_index", 0);
		}
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context rather than from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("is_from_notice", true);
		return intent;
	}

	@Override
	public boolean isAutoCancel() {
		return true;
	}

	@Override
	public boolean isOngoing() {
		return false;
	}

	@Override
	public boolean isNotifiable() {
		return true;
	}

	@Override
	public boolean shouldPlaySound() {
		return true;
	}

	@Override
	public boolean shouldVibrate() {
		return true;
	}
	
	/**
	 * Returns true for a null attachment or for any type outside the eleven that loadFrom gives a
	 * preview for, so the two lists must change together.
	 */
	public boolean hasUnsupportedAttach() {
		return this.attach == null || (this.attach.type !=1 && this.attach.type != 2 && this.attach.type !=4 && this.attach.type !=8 && this.attach.type !=16 && this.attach.type !=32 && this.attach.type !=64 && this.attach.type !=128 && this.attach.type !=256 && this.attach.type !=512&& this.attach.type !=1024);
	}
	
	/**
	 * Only the first content item is used; a null or empty list gives an MAttach with default
	 * fields. A type string that is not numeric makes Integer.valueOf throw.
	 */
	public static MAttach buildAttach(List<MContent> contents) {
		MAttach result = new MAttach();
		if (contents != null && contents.size() > 0) {
			MContent content = contents.get(0);
			// Content type 0 becomes attach type 1 (text), 7 is a file handled below, 59 becomes
			// 64 with redirect, 53 becomes 32 with link, and 12 becomes 128 with title; any other
			// type leaves the type at its default.
			switch (Integer.valueOf(content.getType())) {
			case 0:
				result.type = 1;
				result.m = content.getMessage();
				break;
			case 7:
				// Content of type 7 is assumed to carry a SyncFile as its base object.
				SyncFile file = (SyncFile) content.getBase();
				// File type 3 maps to attach type 2, 5 to 8, 6 to 256 and 4 to 16, which
				// toMessages reverses. Any other file type leaves everything but the defaults
				// unset, and type 4 (GIF) is never produced here.
				switch (ValueParser.parseInt(file.type)) {
				case 3:
					result.type = 2;
					result.name = file.name;
					result.src = file.uri;
					result.localUri = file.local_uri;
					result.id = file.file_id;
					// Blank or unparsable metadata leaves width and height unset; the attachment
					// is still built.
					if(!StringUtils.isBlank(file.meta_data)){
						FileMetaData metaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
						if(metaData!=null){
							result.width = String.valueOf(metaData.srcWidth);
							result.height = String.valueOf(metaData.srcHeight);
						}
					}
					break;
				case 5:
					result.type = 8;
					result.name = file.name;
					result.src = file.uri;
					result.localUri = file.local_uri;
					result.id = file.file_id;
					if(!StringUtils.isBlank(file.meta_data)){
						FileMetaData metaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
						if(metaData!=null){
							result.width = String.valueOf(metaData.srcWidth);
							result.height = String.valueOf(metaData.srcHeight);
							result.duration = String.valueOf(metaData.duration);
						}
					}
					break;
				case 6:
					result.type = 256;
					result.name = file.name;
					result.src = file.uri;
					result.localUri = file.local_uri;
					result.id = file.file_id;
					if(!StringUtils.isBlank(file.meta_data)){
						AudioFileMetadata metaData = JsonSerializer.fromJsonSafe(file.meta_data, AudioFileMetadata.class);
						if(metaData!=null){
							result.duration =  String.valueOf(metaData.duration);
						}
					}
					break;
				case 4:
					result.type = 16;
					result.name = file.name;
					result.src = file.uri;
					result.localUri = file.local_uri;
					result.id = file.file_id;
					if(!StringUtils.isBlank(file.meta_data)){
						AudioFileMetadata metaData = JsonSerializer.fromJsonSafe(file.meta_data, AudioFileMetadata.class);
						if(metaData!=null){
							result.duration =  String.valueOf(metaData.duration);
						}
					}
					break;
				default:
					break;
				}
				break;
			case 59:
				result.type = 64;
				result.redirect = content.getMessage();
				break;
			case 53:
				result.type = 32;
				result.link = content.getMessage();
				break;
			case 12:
				result.type = 128;
				result.title = content.getMessage();
				break;
			default:
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns at most one element: a SyncFileCache for types 2, 4, 8, 16 or 256, the text m for
	 * type 1, and an empty list for null or any other type. Because add is the last step in each
	 * branch, an exception caught below leaves the list empty.
	 */
	public static List toMessages(MAttach attach){
		List list = new ArrayList();
		if(attach!=null){
			try {
				if (attach.type == 2 || attach.type == 4) {
					FileMetaData fileMeta = new FileMetaData();
					// Types 2 and 4 both become sync type 3; only the GIF flag keeps them apart.
					fileMeta.gifFlag = attach.type == 4;
					try {
						// Parsing stops at the first failure, so a good width with a bad height
						// sets only the width.
						fileMeta.srcWidth = Integer.parseInt(attach.width);
						fileMeta.srcHeight = Integer.parseInt(attach.height);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The current time is used as the version id, so each call produces a new
					// version.
					SyncFileCache cache = SyncFileCache.withMeta(attach.localUri, -1L, 3, fileMeta,String.valueOf(System.currentTimeMillis()));
					if (!TextUtils.isEmpty(attach.src)) {
						// src fills the local path only when withMeta left local_uri null.
						if(cache.syncFile.local_uri==null){
							cache.syncFile.local_uri = attach.src;
							cache.localUri = attach.src;
						}
						cache.syncFile.uri = attach.src;
						// A src that is not a media file gets ".jpg" appended for sub_uri; for
						// example "abc" becomes "abc.jpg".
						if (!FileUtils.isMediaFile(attach.src)) {
							cache.syncFile.sub_uri = attach.src + ".jpg";
						} else {
							cache.syncFile.sub_uri = attach.src;
						}
					}
					if (!TextUtils.isEmpty(attach.id)) {
						cache.syncFile.file_id = attach.id;
						cache.fileId = attach.id;;
					}
					list.add(cache);
				}else if(attach.type ==256 || attach.type ==16){
					AudioFileMetadata audioFileMetaData = new AudioFileMetadata();
					SyncFileCache cache = null;
					// Voice (256) maps to sync type 6 and music (16) to 4, the reverse of
					// buildAttach.
					int syncFileType = attach.type==256?6:4;

					if(!TextUtils.isEmpty(attach.localUri)){
						File file = new File(attach.localUri);
						// For an existing local file, its size is recorded and its lastModified
						// time is used as the version id, so an unchanged file keeps the same
						// version.
						if(file.exists()){
							audioFileMetaData.fileSize = file.length();
							try {
								audioFileMetaData.duration = Integer.parseInt(attach.duration);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String fileVersionId = String.valueOf(file.lastModified());
							cache= SyncFileCache.withMeta(attach.localUri, -1L, syncFileType, audioFileMetaData,fileVersionId);
						}
					}
					// Fallback when there is no local path or the file is missing: no fileSize is
					// set, and the version id is the current time.
					if(cache == null){
						try {
							audioFileMetaData.duration = Integer.parseInt(attach.duration);
						} catch (Exception e) {
							e.printStackTrace();
						}
						cache = SyncFileCache.withMeta(attach.localUri, -1L, syncFileType, audioFileMetaData, String.valueOf(System.currentTimeMillis()));
					}

					if (!TextUtils.isEmpty(attach.src)) {
						if(cache.syncFile.local_uri==null){
							cache.syncFile.local_uri = attach.src;
							cache.localUri = attach.src;
						}
						cache.syncFile.uri = attach.src;
						if (!FileUtils.isMediaFile(attach.src)) {
							cache.syncFile.sub_uri = attach.src + ".jpg";
						} else {
							cache.syncFile.sub_uri = attach.src;
						}
					}
					if (!TextUtils.isEmpty(attach.name)) {
						cache.syncFile.name = attach.name;
					}
					if (!TextUtils.isEmpty(attach.id)) {
						cache.syncFile.file_id = attach.id;
						cache.fileId = attach.id;;
					}
					list.add(cache);
				}else if (attach.type == 8) {
					FileMetaData fileMeta = new FileMetaData();
					try {
						fileMeta.duration = Integer.parseInt(attach.duration);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SyncFileCache cache = SyncFileCache.withMeta(attach.localUri, -1L, 5,fileMeta,String.valueOf(System.currentTimeMillis()));
					if (!TextUtils.isEmpty(attach.src)) {
						if(cache.syncFile.local_uri==null){
							cache.syncFile.local_uri = attach.src;
							cache.localUri = attach.src;
						}
						cache.syncFile.uri = attach.src;
						if (!FileUtils.isMediaFile(attach.src)) {
							cache.syncFile.sub_uri = attach.src + ".jpg";
						} else {
							cache.syncFile.sub_uri = attach.src;
						}
					}
					if (!TextUtils.isEmpty(attach.name)) {
						cache.syncFile.name = attach.name;
					}
					if (!TextUtils.isEmpty(attach.id)) {
						cache.syncFile.file_id = attach.id;
						cache.fileId = attach.id;
					}
					list.add(cache);
				}else if (attach.type == 1) {
					list.add(attach.m);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Converts the first message from toMessages: a file becomes content type "7" with attach.id
	 * as item and the SyncFile as data, and text becomes type "0". Returns null when the list is
	 * empty, which happens for a null attachment or an unhandled type.
	 */
	public static MContent toContent(MAttach attach){
		List list = toMessages(attach);
		if(list.size()>0){
			Object obj = list.get(0);
			MContent content = null;
			if(obj instanceof SyncFileCache){
				content = new MContent();
				content.setType(String.valueOf(7));
				content.setItem(attach.id);
				content.setObject_data(((SyncFileCache)obj).syncFile);
				return content;
			}else if(obj instanceof String){
				content = new MContent();
				content.setMessage(((String)obj));
				content.setType(String.valueOf(0));
				return content;
			}
		}
		return null;
	}

}
