/*
 * Fetches paged user, group and message rankings from the campus ranking endpoints and caches them
 * in the _user_rank table or, for messages, through SpaceMessageProcessor3. Each fetch method
 * builds limit/index/type form fields, calls requestWithParams, hands the parsed result to a
 * DatabaseTask run by DatabaseHelper.runAsync and returns the server's total count straight away.
 * The save tasks write the rows and then fire content-resolver notifications through the shared
 * singleton. Those notifications need the context field, which is only set once a fetch or query
 * method has run.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.CompeteInfo;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.UserRank;
import com.teltano.loochadroid.model.server.campus.UserRanks;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRankProcessor extends BaseEntityProcessor{
	/**
	 * Set by every fetch and query method and read by the notify methods; while it is null, no
	 * change notifications are sent.
	 */
	private Context context;
	private static UserRankProcessor instance;
	
	/**
	 * notifyUserRankChanged always returns false, so this sends the rank notifications and then
	 * reports that the entity is not to be skipped.
	 */
	@Override
	public boolean shouldSkip(ServerEntity entity) throws Exception {
		UserRank rank = (UserRank)entity;
		return notifyUserRankChanged(rank);
	}
	
	/**
	 * Removes every _user_rank row for this user id, whatever its group or rank type.
	 */
	@Override
	public void saveEntity(ServerEntity entity, SQLiteDatabase database)
			throws Exception {
		UserRank rank = (UserRank)entity;
		deleteRank(rank, database);
	}
	
	public static UserRankProcessor getInstance(){
		if(instance == null) instance = new UserRankProcessor();
		return instance;
	}
	/**
	 * An offset of -1 selects the top-3 request in fetchGroupRankSumPage.
	 */
	public int fetchGroupRankSum(Context context,boolean consultAnotherUser,String groupId){
		return fetchGroupRankSumPage(context,consultAnotherUser,-1,groupId);
	}
	
	public int fetchRankSum(Context context,boolean consultAnotherUser){
		return fetchRankSumPage(context,consultAnotherUser,-1);
	}
	
	/**
	 * 分页获取消息排行，返回排行总数
	 */
	public int fetchMessageRankSum(Context context,int offset,boolean consultAnotherUser){
		this.context = context;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id",LoochaSettings.getLoginUserId());
		try {
			List<FormField> fields = new ArrayList<FormField>();

			FormField field = new StringFormField();
			field.setName("limit");
			field.setBody(String.valueOf(20));
			fields.add(field);

			// Pages are fixed at 20 rows, so an offset of 45 gives index 45 / 20 = 2.
			int pageIndex = offset / 20;
			field = new StringFormField();
			field.setName("index");
			field.setBody(String.valueOf(pageIndex));
			fields.add(field);
			field = new StringFormField();
			field.setName("type");
			field.setBody(String.valueOf(2));
			fields.add(field);
			ServerResponseCampusUser response = requestWithParams(params, ApiEndpoint.CampusRankMessageQuery, fields, ServerResponseCampusUser.class);
			if(response != null && response.messageRanks != null){
				List<CompeteInfo> messages = response.messageRanks.messages;
				// Each CompeteInfo is added to a SpaceMessage list, which is the list type
				// MessageRanksSaveTask takes.
				List<SpaceMessage> messages2 = new ArrayList<>();
				if(messages != null){
					for (CompeteInfo space : messages){
						messages2.add(space);
					}
				}
				// consultAnotherUser becomes the task's clearFirst flag, so low-ranked messages
				// are deleted before this page is saved. The save runs asynchronously, so the
				// count below can be returned before the rows exist.
				DatabaseHelper.getInstance().runAsync(new MessageRanksSaveTask(consultAnotherUser,messages2));
				int rankCount = Integer.parseInt(response.messageRanks.sum);
				return rankCount;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ConnectException) {
				return -1;
			}
		}
		return 0;
	}
	
	
	/**
	 * Returns the total rank count, -1 on a ConnectException and 0 on a null response or any other
	 * failure. chosenRankType is sent as the "type" field and also keys the stored rows and the
	 * stored self rank.
	 */
	public int fetchUserRankSum(Context context,int offset,int chosenRankType){
		this.context = context;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id",LoochaSettings.getLoginUserId());
		try {
			List<FormField> fields = new ArrayList<FormField>();

			FormField field = new StringFormField();
			field.setName("limit");
			field.setBody(String.valueOf(20));
			fields.add(field);

			int pageIndex = offset / 20;
			field = new StringFormField();
			field.setName("index");
			field.setBody(String.valueOf(pageIndex));
			fields.add(field);
			field = new StringFormField();
			field.setName("type");
			field.setBody(String.valueOf(chosenRankType));
			fields.add(field);
			ServerResponseCampusUser response = requestWithParams(params, ApiEndpoint.CampusRankQuery, fields, ServerResponseCampusUser.class);
			if(response != null && response.userranks != null){
				// The group id "-1" marks rows that belong to no group. With an offset of 0 the
				// task first clears all rows of this rank type.
				DatabaseHelper.getInstance().runAsync(new UserRanksSaveTask(response.userranks, offset, "-1",chosenRankType));
				int selfRank = 0;
				try {
					// A self_rank that is missing or not numeric leaves selfRank at 0 rather than
					// failing the fetch.
					selfRank = Integer.parseInt(response.userranks.self_rank);
				} catch (Exception e) {
				}
				// The self rank is stored under the rank type as a string key, e.g. type 3 is
				// stored under "3", so each type keeps its own value.
				SharedPreferences preferences = AppHelper.getAppContext().getSharedPreferences("store_self_rank_xml", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(String.valueOf(chosenRankType), selfRank);
				editor.commit();
				int rankCount = response.userranks.sum;
				return rankCount;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ConnectException) {
				return -1;
			}
		}
		return 0;
	}
	

	/**
	 * A blank groupId queries the province ranking and stores the rows under "-1"; otherwise the
	 * group endpoint is queried with group_id. These rows always use rank type 0.
	 */
	public int fetchGroupRankSumPage(Context context,boolean consultAnotherUser,int offset,String groupId){
		this.context = context;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id",LoochaSettings.getLoginUserId());
		ApiEndpoint apiEndpoint = null;
		if(StringUtils.isBlank(groupId)){
			apiEndpoint = ApiEndpoint.CampusRankProvinceQuery;
		}else{
			apiEndpoint = ApiEndpoint.CampusRankGroupQuery;
			params.put("group_id", groupId);//传group_id
		}
		try {
			List<FormField> fields = new ArrayList<FormField>();
			// -1 requests only the first three entries (limit 3, index 0). In the save task, any
			// offset <= 0 clears the old rows for this group first.
			if(offset == -1){//top3
				FormField field = new StringFormField();
				field.setName("limit");
				field.setBody(String.valueOf(3));
				fields.add(field);

				field = new StringFormField();
				field.setName("index");
				field.setBody(String.valueOf(0));
				fields.add(field);
			}else{//分页
				FormField field = new StringFormField();
				field.setName("limit");
				field.setBody(String.valueOf(20));
				fields.add(field);

				int pageIndex = offset / 20;
				field = new StringFormField();
				field.setName("index");
				field.setBody(String.valueOf(pageIndex));
				fields.add(field);
			}
			// The "type" field is only sent when AppConfig reports the feature as supported. The
			// rows are saved with type 0 either way.
			if(AppConfig.getInstance().supportsFeature()) {
				FormField field = new StringFormField();
				field.setName("type");
				field.setBody(String.valueOf(0));
				fields.add(field);
			}
			ServerResponseCampusUser response = requestWithParams(params, apiEndpoint, fields, ServerResponseCampusUser.class);
			if(response != null && response.userranks != null){
				String tempGroupId = StringUtils.isBlank(groupId)?"-1":groupId;
				DatabaseHelper.getInstance().runAsync(new UserRanksSaveTask(response.userranks, offset, tempGroupId,0));
				int rankCount = response.userranks.sum;
				return rankCount;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ConnectException) {
				return -1;
			}
		}
		return 0;
	}
	
	public int fetchRankSumPage(Context context,boolean consultAnotherUser,int offset){
		return fetchGroupRankSumPage(context,consultAnotherUser,offset,null);
	}
	
	/**
	 * "-1" deletes rows of this rank type in every group, not only the ungrouped rows.
	 */
	public void deleteRanks(SQLiteDatabase database,String groupId,int rankType)throws Exception{
		if("-1".equals(groupId)){
			database.delete("_user_rank", "_rank_type = '" + rankType + "'", null);
		}else{
			database.delete("_user_rank", "_group_id = ? and _rank_type = '" + rankType +"'", new String[]{groupId});
		}
	}
	
	/**
	 * The bind values must follow the 14 column names in the same order, with rankType passed as a
	 * string.
	 */
	public void insertRank(UserRank rank,String groupId,int rankType,SQLiteDatabase database)throws Exception{
		String sql = "INSERT INTO _user_rank (_user_id, _name, _avatar, _enterprise_id, _praise_sum, _depart_name, _group_id,_school_name,_rank_type," +
				" _boy_count, _girl_count,_gender,_birthday, _update_time ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		database.execSQL(sql, new String[]{
				rank.getId(), rank.getName(), rank.getAvatar(), rank.getEnterprise_id(), rank.praiseNum, rank.depart_name, groupId, rank.school_name,String.valueOf(rankType),
				rank.boy_count, rank.girl_count, rank.gender,rank.birthday, rank.update_time
		});
	}
	/**
	 * Reads through DatabaseHelper rather than the passed-in database, and matches on user, group
	 * and rank type together, so one user can have a row per group and type.
	 */
	public boolean hasRank(UserRank rank,String groupId,int rankType)throws Exception{
	    String sql = "SELECT _id FROM _user_rank WHERE _user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(rank.getId())) + " and _group_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(groupId)) + " and _rank_type = '" + rankType + "'";
	    Cursor c = DatabaseHelper.getInstance().rawQuery2(sql, null);
		boolean result = false;
		if(c!=null){
			// moveToFirst is true only when at least one row matched.
			result = c.moveToFirst();
			c.close();
		}
		return result;
	}
	public void deleteRank(UserRank rank,SQLiteDatabase database)throws Exception{
        String sql = "DELETE FROM _user_rank WHERE _user_id= ?";
        database.execSQL(sql, new Object[]{rank.getId()});
	}
	/**
	 * The rank argument is not read. All three rank URIs are notified whenever a context has been
	 * set.
	 */
	public boolean notifyUserRankChanged(UserRank rank)throws Exception{
		if(context != null){
			context.getContentResolver().notifyChange(CampusUris.RANK_QUERY, null);
			context.getContentResolver().notifyChange(CampusUris.RANK_TOP3_QUERY, null);
			context.getContentResolver().notifyChange(CampusUris.RANK_TYPE_QUERY, null);
		}
		return false;
	}
	@Override
	protected Class<UserRank> getElementClass() {
		return UserRank.class;
	}
	
	/**
	 * Writes one fetched page of UserRanks into _user_rank for one group and rank type, then
	 * notifies observers.
	 */
	private static class UserRanksSaveTask extends DatabaseTask {
		private UserRanks ranks;
		private int offset;
		private String groupId;
		private int rankType;
		public UserRanksSaveTask(UserRanks ranks, int offset,String groupId,int rankType) {
			this.ranks = ranks;
			this.offset = offset;
			this.groupId = groupId;
			this.rankType = rankType;
		}
		@Override
		public int getPriority() {
			return -1;
		}
		@Override
		public boolean execute() throws Exception {
				SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
				// Offset 0 (first page) and -1 (top three) replace the stored list, while later
				// pages append to it.
				if(offset <= 0){
					UserRankProcessor.getInstance().deleteRanks(database,groupId,rankType);
				}
				List<UserRank> users = ranks.getUsers();
				// Recording the verified state is wrapped in its own try, so a failure there does
				// not stop the user's rank row from being inserted.
				for (UserRank user : users) {
					try {
						// 记录认证用户
						VerifiedUserProcessor.getInstance().verifyUser(user.getId(), user.getVerifyState(), database);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The existence check avoids duplicate rows when the same user appears on
					// overlapping pages.
					if(!UserRankProcessor.getInstance().hasRank(user,groupId,rankType)){
						UserRankProcessor.getInstance().insertRank(user, groupId, rankType,database);
					}
				}
				UserRankProcessor.getInstance().notifyUserRankChanged(null);
			return false;
		}
	}

	/**
	 * The friend alias is used when it is not blank, then the friend name, then the name in the
	 * rank row. GROUP BY collapses a user's rows from several groups into one. The order is by
	 * praise descending, with the earlier update_time winning a tie.
	 */
	public Cursor queryRankList(Context context,int rankType){
		this.context= context;
		String sql = "SELECT w.*, f._flag,case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else w._name  end _name FROM _user_rank w " +
				"left join _friends f on f._friend_id=w._user_id " +
				"WHERE _rank_type = '"+rankType+"' " +
				"GROUP BY w._user_id " +
				"ORDER BY w._praise_sum DESC, w._update_time ASC";
		return DatabaseHelper.getInstance().query(sql);
	}
	public Cursor queryGroupRanks(Context context,String groupId ){
		this.context= context;
		// String.valueOf turns a null groupId into "null" before escaping, so a null id matches no
		// real group.
		String sql = "SELECT * FROM _user_rank WHERE _group_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(groupId));
		return DatabaseHelper.getInstance().query(sql);
	}
	public Cursor queryTopGroupRanks(Context context,String groupId ){
		this.context= context;
		// Returns the three highest-praised rows of the group.
		String sql = "SELECT * FROM _user_rank WHERE _group_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(groupId))+" order by _praise_sum DESC limit 3";
		return DatabaseHelper.getInstance().query(sql);
	}


	/**
	 * Returns true whenever a context is set and type is non-null, even when type is not
	 * "message_rank" and nothing is notified.
	 */
	public boolean notifyRankTypeChanged(String type)throws Exception{
		if (context != null && type != null) {
			if(type.equals("message_rank")){
				context.getContentResolver().notifyChange(CampusUris.RANK_MESSAGE_QUERY, null);
			}
			return true;
		}
		return false;
	}

	/**
	 * Saves a page of message-rank entries inside one transaction, first removing low-ranked
	 * messages when clearFirst is set.
	 */
	public static class MessageRanksSaveTask extends DatabaseTask{
		private List<SpaceMessage> messages;
		private boolean clearFirst;
		public MessageRanksSaveTask(boolean clearFirst,List<SpaceMessage> ranks) {
			this.clearFirst = clearFirst;
			this.messages = ranks;
		}
		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase database = null;
			// An empty or null list skips the database work and the notification.
			if (messages != null && !messages.isEmpty()) {
				try{
					database = DatabaseHelper.getInstance().getWritableDatabase();
					database.beginTransaction();

					if(clearFirst){
						SpaceMessageProcessor3.getInstance().deleteLowRankMessages(database);
					}

					SpaceMessageProcessor3.getInstance().saveEntities(database, messages);

					// If any step throws, this line is never reached, so endTransaction rolls back
					// the delete and the save together.
					database.setTransactionSuccessful();
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (database != null){
						database.endTransaction();
					}
				}
				// Runs after the finally block, so observers are notified even when the
				// transaction was rolled back.
				UserRankProcessor.getInstance().notifyRankTypeChanged("message_rank");
			}
			return false;
		}
	}
}
