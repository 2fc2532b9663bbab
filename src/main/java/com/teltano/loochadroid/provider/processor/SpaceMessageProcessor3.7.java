package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.CompeteInfo;
import com.teltano.loochadroid.model.server.MessageCredit;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ThreadUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

// Processor for space messages, their comments and credits.
public class SpaceMessageProcessor3 extends BaseEntityProcessor {

	protected int defaultPageSize = 24;

	
	private static class DeleteSpaceMessageTask extends TaskExecutor.DatabaseTask {
		public DeleteSpaceMessageTask(String messageId) {
			this.messageId = messageId;
		}

		private String messageId;

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			getInstance().removeMessageData(db, messageId);
			getInstance().notifyMessageChanged((SpaceMessage) null);
			return false;
		}

	}
	private static class DeleteCommentTask extends TaskExecutor.DatabaseTask {
		public DeleteCommentTask(String spaceId, String commentId) {
			this.spaceId = spaceId;
			this.commentId = commentId;
		}

		private String spaceId;
		private String commentId;

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			getInstance().deleteSpaceComment(spaceId, commentId, db);
			getInstance().notifyCampusChanged(null);
			return false;
		}

	}

	public static class ClearCreditTask extends TaskExecutor.DatabaseTask {

		public ClearCreditTask(String messageId) {
			this.messageId = messageId;
		}

		private String messageId;

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			if (StringUtils.isBlank(messageId)) {
				getInstance().clearMessageCredits(db);
			} else {
				MessageCredit messageCredit = new MessageCredit();
				messageCredit.credit = "0";
				messageCredit.message_id = messageId;
				getInstance().saveMessageCredit(messageCredit, db);
			}
			getInstance().notifySpaceTableChanged("my_space");
			return false;
		}

	}

	public static class SaveMessageTask extends TaskExecutor.DatabaseTask {

		public SaveMessageTask(SpaceMessage message, boolean refreshSpaceTable) {
			this.message = message;
			this.clearContent = refreshSpaceTable;
		}

		private SpaceMessage message;
		private boolean clearContent;

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if (this.message != null) {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				getInstance().saveMessage(message, db);
				if (clearContent) {
					getInstance().notifySpaceTableChanged("space_content");
				}
			}
			return false;
		}

	}
	

	public Cursor queryMessagePage(Context context, String spaceType, String messageType, String ownerId, String publisherId, int startPos, int pageCount) {
		AppLogger.debug("AbstractBaseProcessor", "getCursorForSpaceMessage startPos: ", String.valueOf(startPos), " pageCount: ", String.valueOf(pageCount));
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT s.*, f._flag as _flag, s._flag as _message_flag, "
				+ "case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias "
				+ "when f._name is not null then f._name "
				+ "else s._publisher_name end "
				+ " _publisher_name " + " FROM _space_messages s left join _friends f on f._friend_id = s._publisher_id" +
				" where _space_type=? AND _message_type=?");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(spaceType));
		args.add(String.valueOf(messageType));
		if (!StringUtils.isBlank(ownerId)) {
			sql.append(" AND _owner_id =?");
			args.add(ownerId);
		}
		if (!StringUtils.isBlank(publisherId)) {
			sql.append(" AND _publisher_id =?");
			args.add(publisherId);
		}
		sql.append(" ORDER BY _create_time DESC");
		if (startPos >= 0) {
			sql.append(" LIMIT " + startPos + "," + pageCount);
		}
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), args.toArray(new String[args.size()]));
	}

	public Cursor queryPublisherMessages(Context context, String publisherId, String limit, String publisherMessageTypes, String ownerId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM _space_messages WHERE 1=1 AND _publisher_id=? AND _status NOT IN ('1') ");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(publisherId));
		if (!StringUtils.isBlank(ownerId)) {
			sql.append(" AND _owner_id=?");
			args.add(ownerId);
		}
		if (!StringUtils.isBlank(publisherMessageTypes)) {
			sql.append(" AND _message_type in (" + publisherMessageTypes + ")");
		}
		sql.append(" ORDER BY _create_time DESC ");
		if (!String.valueOf(-1).equals(limit)) {
			sql.append(" LIMIT " + limit);
		}
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), args.toArray(new String[args.size()]));
	}

	public Cursor queryPublisherPhotoMessages(Context context, String publisherId, String limit) {
		int pageSize = Integer.valueOf(limit);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM _space_messages WHERE 1=1 AND _publisher_id=? AND _message_type=1603 ORDER BY _create_time DESC ");
		if (pageSize != -1) {
			sql.append(" LIMIT " + pageSize);
		}
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), new String[] { String.valueOf(publisherId) });
	}

	public boolean deletePublisherPhotoMessages(Context context, String publisherId) throws Exception {
		boolean flage = false;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		int no = db.delete("_space_messages", "_publisher_id=? AND _message_type=?", new String[] { publisherId, String.valueOf(1603) });
		if (no > 0) {
			String syncKey = buildCacheKey("campus_space", null, String.valueOf(1603), publisherId);
			SyncTimesManager.getInstance().deleteSyncTimes(db, syncKey);
			flage = notifySpaceTableChanged("_campus_space_photo");
		}
		return flage;
	}

	public Cursor queryOwnerMessages(Context context, String ownerId, String limit) {
		int pageSize = Integer.valueOf(limit);
		StringBuffer sql = new StringBuffer();
		String alias = "s._publisher_name";
		sql.append("SELECT s.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias "
				+ "when f._name is not null then f._name " + "else "
				+ alias + " end " + " _publisher_name " + " FROM _space_messages s left join _friends f on f._friend_id = s._publisher_id " + " where s._owner_id=? AND s._message_type=8 " + "ORDER BY s._create_time DESC ");
		if (pageSize != -1) {
			sql.append(" LIMIT " + pageSize);
		}
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), new String[] { String.valueOf(ownerId) });

	}

	public Cursor queryCommentsSorted(Context context, String spaceId, String sort) {
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT s.*," + "s._pubilsher_name _raw_name, " + "f._flag, " + "case when f._alias is not null and length(trim(f._alias))>0 then f._alias when f._name is not null and length(trim(f._name))>0 then f._name else s._pubilsher_name end _pubilsher_name, " + "case when f2._alias is not null and length(trim(f2._alias))>0 then f2._alias when f2._name is not null and length(trim(f2._name))>0 then f2._name else s._replied_user_name end _replied_user_name " +
				" FROM _space_comments s" + " left join _friends f on s._publisher_id = f._friend_id " + " left join _friends f2 on s._replied_user_id = f2._friend_id " + " WHERE s._space_id=?");
		if (!StringUtils.isBlank(sort)) {
			sql.append(" ORDER BY " + sort);

		}
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), new String[] { String.valueOf(spaceId) });
	}

	public Cursor queryComments(Context context, String spaceId) {

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT s.*, s._pubilsher_name _raw_name, f._flag, " + "case when f._alias is not null and length(trim(f._alias))>0 then f._alias " + "when f._name is not null and length(trim(f._name))>0 then f._name " +
				"else s._pubilsher_name end " + "_pubilsher_name " + " FROM _space_comments s left join _friends f on s._publisher_id = f._friend_id " + "WHERE s._space_id=?" + " ORDER BY s._create_time DESC");
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), new String[] { String.valueOf(spaceId) });
	}

	private void saveMessageCredit(MessageCredit messageCredit, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("_space_id", messageCredit.message_id);
		values.put("_get_credit", messageCredit.credit);
		db.replace("_space_message_credit", null, values);
	}

	private void clearMessageCredits(SQLiteDatabase db) {
		db.delete("_space_message_credit", "1", null);
	}

	public void saveCompeteInfo(CompeteInfo competeInfo, boolean modifySpaceTable) {
		DatabaseHelper.getInstance().runAsync(new SaveMessageTask(competeInfo, modifySpaceTable));
	}

	public Cursor queryCreditedMessages(Context context, String ownerId, String publisherId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT s.*, case when " + " c._get_credit is null then 0 else c._get_credit end as _get_credit" + " FROM _space_messages as s left join _space_message_credit as c on s._space_id = c._space_id"
				+ " WHERE (" + "(_space_type=? AND _message_type in(?,?,?,?,?,?,?,?,?) AND _owner_id=?) OR " + " (_space_type=? AND _message_type=? AND _publisher_id=?)) OR (_message_type in(?,?) AND _publisher_id=?) AND _enterprise_id=? ORDER BY s._create_time DESC");
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), new String[] { String.valueOf(0), String.valueOf(0), String.valueOf(4000), String.valueOf(13),
				String.valueOf(14), String.valueOf(6201), String.valueOf(6202), String.valueOf(6203), String.valueOf(6204), String.valueOf(6205), ownerId,
				String.valueOf(4), String.valueOf(0), publisherId, String.valueOf(4000), String.valueOf(13), publisherId, "1" }

		);
	}

	public Cursor fetchSpaceMessage(String ownerId, String messageId) {
		final String[] projection = new String[] { "_id" };
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("space_owner_id", ownerId);
		params.put("message_id", messageId);
		try {
			List<FormField> fields = new ArrayList<FormField>();
			StringFormField vField = new StringFormField();
			vField.setName("v");
			vField.setBody("2");
			fields.add(vField);
			ServerResponseSpace serverResponseSpace = requestWithParams(params, ApiEndpoint.MyspaceOwnerMessageQuery, fields, ServerResponseSpace.class);
			if (serverResponseSpace != null) {
				SpaceMessage spaceMessage = serverResponseSpace.spacemessage;
				if (spaceMessage != null) {
					DatabaseHelper.getInstance().runAsync(new SaveMessageTask(spaceMessage, true));
					return new MatrixCursor(projection);
				}
			}
		} catch (ServerResponseException sre) {
			if(TextUtils.equals(sre.getStatusMessage(), String.valueOf(19))) {
				AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.space_message_not_exist), Toast.LENGTH_SHORT,
						1);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static class RefreshMyspaceTask extends ThreadUtils.LoochaExecutor.RoundRobinTask {

		public RefreshMyspaceTask() {
			setPriority(-2);
		}

		@Override
		public boolean isRunnable() {
			return true;
		}

		@Override
		public boolean doWork() throws Exception {
			getInstance().fetchEnterpriseSpace("1");
			return false;
		}
	}

	public static CacheContent parseSpaceMessage(Cursor cursor) {
		CacheContent cacheContent = null;
		if (cursor != null && cursor.moveToFirst()) {
			String messageId = cursor.getString(cursor.getColumnIndex("_space_id"));
			String spaceOwnerId = cursor.getString(cursor.getColumnIndex("_owner_id"));
			String spaceType = cursor.getString(cursor.getColumnIndex("_space_type"));
			String messageType = cursor.getString(cursor.getColumnIndex("_message_type"));
			String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
			String publisherName = cursor.getString(cursor.getColumnIndex("_publisher_name"));
			String publisherAvatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
			String createTime = cursor.getString(cursor.getColumnIndex("_create_time"));
			String updateTime = cursor.getString(cursor.getColumnIndex("_update_time"));
			String commentCount = cursor.getString(cursor.getColumnIndex("_comment_count"));
			String textContent = cursor.getString(cursor.getColumnIndex("_text_message"));
			String voiceUrl = cursor.getString(cursor.getColumnIndex("_voice_url"));
			String voiceDuration = cursor.getString(cursor.getColumnIndex("_voice_duration"));
			int musicCount = cursor.getInt(cursor.getColumnIndex("_music_count"));
			String musicName = cursor.getString(cursor.getColumnIndex("_music_name"));
			long musicSize = cursor.getLong(cursor.getColumnIndex("_music_size"));
			int contactCount = cursor.getInt(cursor.getColumnIndex("_contact_count"));
			int photoCount = cursor.getInt(cursor.getColumnIndex("_photo_count"));
			int videoCount = cursor.getInt(cursor.getColumnIndex("_video_count"));
			String thumbUrlNormal = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
			String thumbUrlLarge = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
			int fileCount = cursor.getInt(cursor.getColumnIndex("_file_count"));
			String enterpriseId = cursor.getString(cursor.getColumnIndex("_enterprise_id"));

			int commentedCount = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
			String commentedStr = cursor.getString(cursor.getColumnIndex("_commendationed"));
			boolean commended = "1".equals(commentedStr) || String.valueOf(true).equals(commentedStr);

			int forwardCount = cursor.getInt(cursor.getColumnIndex("_share_count"));
			boolean forwarded = cursor.getInt(cursor.getColumnIndex("_shared")) == 0 ? false : true;

			int userLevel = cursor.getInt(cursor.getColumnIndex("_user_level"));
			String userHonoraryTitle = cursor.getString(cursor.getColumnIndex("_user_honorary_title"));

			String stationeryName = cursor.getString(cursor.getColumnIndex("_stationery_name"));

			int msgFlag = cursor.getInt(cursor.getColumnIndex("_message_flag"));

			boolean isPair = "true".equals(cursor.getString(cursor.getColumnIndex("_is_pair")));
			int pairCount = cursor.getInt(cursor.getColumnIndex("_pair_number"));
			String canRushStr = cursor.getString(cursor.getColumnIndex("_can_rush_pair"));
			// A missing value counts as allowed
			boolean canPair = (null == canRushStr || "true".equals(canRushStr));

			cacheContent = new CacheContent(messageId, spaceOwnerId, publisherId, spaceType, messageType, publisherName, publisherAvatar, commentCount, updateTime, textContent, voiceUrl, voiceDuration, musicCount, musicName, musicSize, contactCount, photoCount, videoCount, thumbUrlNormal,
					thumbUrlLarge, fileCount, enterpriseId, createTime, commentedCount, commended, forwardCount, forwarded
					);
			cacheContent.userLevel = userLevel;
			cacheContent.userHonoraryTitle = userHonoraryTitle;
			cacheContent.messageFlag = msgFlag;
			cacheContent.isPair = isPair;
			cacheContent.pairNumber = pairCount;
			cacheContent.canRushPair = canPair;

			if(StringUtils.isNotBlank(stationeryName)) {
				Stationery stationery = new Stationery(stationeryName);
				String size = cursor.getString(cursor.getColumnIndex("_stationery_font_size"));
				String textColor = cursor.getString(cursor.getColumnIndex("_stationery_text_color"));
				stationery.fontSize = size;
				stationery.textColor = textColor;
				cacheContent.stationery = stationery;
			}

			int index  = cursor.getColumnIndex("_shared_message");
			if(index != -1) {
				cacheContent.sharedMessage = cursor.getString(index);
			}

			index = cursor.getColumnIndex("_share_attach_text");
			if(index != -1) {
				cacheContent.shareAttachText = cursor.getString(index);
			}

			index = cursor.getColumnIndex("_message_info_buf");
			if(index != -1) {
				String infoStr = cursor.getString(index);
				if (!StringUtils.isBlank(infoStr)) {

					try {
						SpaceMessageContent messageContent = JsonSerializer.fromJsonString(infoStr,
								SpaceMessageContent.class);
						cacheContent.messageContent = messageContent;
					} catch(Exception e) {
						e.printStackTrace();
					}

				}
			}
			try{
				int flagIndex = cursor.getColumnIndex("_flag");
				String flag = flagIndex == -1?"0":cursor.getString(flagIndex);
				FriendProcessor2 friendProcessor = ProcessorRegistry.getProcessor(FriendProcessor2.class);
				cacheContent.friend =   friendProcessor.isFriend(flag);
			}catch(Exception e){
				e.printStackTrace();
			}

			index = cursor.getColumnIndex("_web_link");
			if(index != -1) {
				cacheContent.webLink = cursor.getString(index);
			}
		}
		return cacheContent;
	}

	public void handleMessageIds(Set<String> msgIds, boolean flag) {

	}

	public String fetchMessageResponse(String messageId,String type) {

		String response = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("message_id", messageId);

		List<FormField> bodies = new ArrayList<FormField>(1);

		FormField bodyFiled = new StringFormField();
		bodyFiled.setName("type");
		bodyFiled.setBody(type);
		bodies.add(bodyFiled);

		try {
			ServerResponse serverResponse = requestWithParams(params, ApiEndpoint.CampusLinkQuery, bodies, ServerResponse.class);
			if (serverResponse != null) {
				response = serverResponse.response;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}

	public class UnknownCodeException extends Exception {

		public UnknownCodeException(int code) {
			this.code = code;
		}

		private int code;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Unknown(");
			builder.append(this.code);
			builder.append(")");
			return builder.toString();
		}
	}

}
