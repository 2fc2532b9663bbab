/*
 * Caches PK (compete) records from the server in the local SQLite table _compete_info and reads
 * them back for the UI. The network methods fetch CompeteInfo objects, convert each into a flat
 * CompeteCache bean with toCacheBean, and queue a database task through DatabaseHelper.runAsync.
 * toCacheBean relies on buildMediaFields to pull thumbnails, music, voice clips and texts out of
 * the content list. The tasks delete or insert rows keyed by space id and a list type, then call
 * notifyChange3 so observers of three content URIs re-query. Paging in loadHomePage depends on a
 * "before" marker that CompeteListMessage saves through SyncTimesManager under "homePage7_" plus
 * the type, so the first page must be loaded before any later one.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CompeteCache;
import com.teltano.loochadroid.campuscloud.constellation.Constellation;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.CompeteArea;
import com.teltano.loochadroid.model.server.CompeteInfo;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCampusSpace;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.UserInfo;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Processor for CompeteInfo entities. The two overrides route a generic ServerEntity into the
 * notification and update paths below, and both cast to CompeteInfo, so any other entity type
 * throws ClassCastException. One space can hold several rows, one per list type: 0 from
 * fetchCompeteInfo, 1 from fetchBetResult, 2 from fetchRankings, and the loadHomePage type for
 * home lists.
 */
public class CompeteInfoProcessor extends BaseEntityProcessor {
	/**
	 * Created on first use by getInstance; the nested database tasks call back into this shared
	 * instance rather than holding their own.
	 */
	private static CompeteInfoProcessor instance;
	private static final String TAG = "CompeteInfoProcessor";

	@Override
	public boolean shouldSkip(ServerEntity entity) throws Exception {
		// The entity is not inspected beyond the cast; notifyChange3 ignores its argument, sends
		// the three notifications and returns true, so this always answers true.
		return notifyChange3((CompeteInfo)entity);
	}

	@Override
	public void saveEntity(ServerEntity entity, SQLiteDatabase db)
			throws Exception {
		// Goes through updateCompeteInfo, which only updates rows that already exist for the space
		// and never inserts one.
		updateCompeteInfo((CompeteInfo)entity, db);
	}

	public static CompeteInfoProcessor getInstance()
	{
		if(instance == null)
			instance = new CompeteInfoProcessor();
		return instance;
	}
	
	/**
	 * Removes one space's row in one list type. CompeteBeanMessage calls it just before
	 * insertCompete, so the space ends up with a single row of that type. The type is written into
	 * the SQL text as an int, while the space id is a bound argument.
	 */
	public void deleteByTypeForSpace(String spaceId,int type,SQLiteDatabase db){
		db.execSQL("DELETE FROM _compete_info WHERE _space_id=? AND _type=" + type, new Object[] { String.valueOf(spaceId) });
	}

	/**
	 * Clears a whole list type. CompeteListMessage calls it only when loading a first page, so the
	 * page replaces the old list instead of adding to it.
	 */
	public void deleteByType(SQLiteDatabase db,int type) { db.execSQL("DELETE FROM _compete_info WHERE _type=" + type); }
	
	/**
	 * True when at least one row exists for the space in any type. moveToFirst returns false on an
	 * empty result, and a null cursor also gives false. The query runs on the caller's thread.
	 */
	public boolean hasCompeteInfo(String spaceId) {
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2("SELECT _id FROM _compete_info WHERE _space_id=?",
				new String[] { spaceId });
		boolean result = false;
		if (cursor != null) {
			result = cursor.moveToFirst();
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Partial update of existing rows. Only fields that come out non-blank from toCacheBean go
	 * into the values, so columns the incoming info does not carry keep their stored values. Rows
	 * are matched on _space_id alone, so every type's row for that space gets the same values.
	 * When no row matches, nothing is written.
	 */
	public void updateCompeteInfo(CompeteInfo competeInfo,SQLiteDatabase db){
		if(!StringUtils.isBlank(competeInfo.getId())){
			CompeteCache compete = toCacheBean(competeInfo);
			if(compete!=null){
				ContentValues values = new ContentValues();
				// Example: cacheRealtimeInfo sends only a message id and realtime info.
				// toCacheBean then fills only the comment, prefer and share fields, so only those
				// columns change, and a blank comment count arrives as "0" and overwrites the
				// stored count.
				if(!StringUtils.isBlank(compete.commentCount))
					values.put("_comment_count", compete.commentCount);
				if(!StringUtils.isBlank(compete.preferFlag))
					values.put("_prefer_flag", compete.preferFlag);
				if(!StringUtils.isBlank(compete.preferCount))
					values.put("_prefer_count", compete.preferCount);
				if(!StringUtils.isBlank(compete.shareFlag))
					values.put("_share_flag", compete.shareFlag);
				if(!StringUtils.isBlank(compete.shareCount))
					values.put("_share_count", compete.shareCount);
				if(!StringUtils.isBlank(compete.totalScore))
					values.put("_total_score", compete.totalScore);
				if(!StringUtils.isBlank(compete.challengerId))
					values.put("_challenger_id", compete.challengerId);
				if(!StringUtils.isBlank(compete.challengerName))
					values.put("_challenger_name", compete.challengerName);
				if(!StringUtils.isBlank(compete.challengerAvatar))
					values.put("_challenger_avatar",compete.challengerAvatar);
				if(!StringUtils.isBlank(compete.competeTime))
					values.put("_pk_compete_time", compete.competeTime);
				// pkStatus comes from messageInfo key 1 in toCacheBean; a missing key leaves the
				// stored status alone.
				if(!StringUtils.isBlank(compete.pkStatus)) {
					values.put("_pk_status", compete.pkStatus);
				}
				// The where value is the info's message, which toCacheBean also uses as spaceId.
				db.update("_compete_info", values, "_space_id=?", new String[]{competeInfo.getMessage()});
			}

		}
	}
	
	/**
	 * The argument is not read; the database tasks pass null. Each URI is notified with no
	 * specific observer and syncToNetwork false, so only local observers are told to re-query.
	 */
	public boolean notifyChange3(CompeteInfo competeInfo)
			throws Exception {
		Context context = BaseApplication.getInstance();
		context.getContentResolver().notifyChange(ContentUris2.campusHomePkUri, null,
				false);
		context.getContentResolver().notifyChange(CampusUris.DOUBLE_QUERY, null,
				false);
		context.getContentResolver().notifyChange(CampusUris.RANK_BEST_DOUBLE_QUERY, null,
				false);
		return true;
	}

	/**
	 * Unconditional insert of every cached column plus the list type. Null bean fields are stored
	 * as SQL NULL. It adds a second row if one of the same space and type already exists, so
	 * callers that need one row per space delete first, as CompeteBeanMessage does.
	 */
	public void insertCompete(CompeteCache compete,int type,SQLiteDatabase db){
		ContentValues values = new ContentValues();
		values.put("_space_id",compete.spaceId);
		values.put("_pk_vote_user_id", compete.voteUserId);
		values.put("_pk_bet_user_id", compete.betUserId);
		values.put("_pk_bet_score", compete.betScore);
		values.put("_pk_create_time", compete.createTime);
		values.put("_pk_compete_time", compete.competeTime);
		values.put("_pk_remain_time", compete.remainTime);
		values.put("_champion_id", compete.championId);
		values.put("_champion_name", compete.championName);
		values.put("_champion_avatar", compete.championAvatar);
		values.put("_champion_gender", compete.championGender);
		values.put("_champion_consellation", compete.championConstellation);
		values.put("_champion_vote_count", compete.championVoteCount);
		values.put("_challenger_id", compete.challengerId);
		values.put("_challenger_name", compete.challengerName);
		values.put("_challenger_avatar", compete.challengerAvatar);
		values.put("_challenger_gender", compete.challengerGender);
		values.put("_challenger_consellation", compete.challengerConstellation);
		values.put("_challenger_vote_count", compete.challengerVoteCount);
		values.put("_thumb_url_1", compete.thumbUrl1);
		values.put("_thumb_url_2", compete.thumbUrl2);
		values.put("_thumb_1_width", compete.thumb1Width);
		values.put("_thumb_1_height", compete.thumb1Height);
		values.put("_thumb_2_width", compete.thumb2Width);
		values.put("_thumb_2_height", compete.thumb2Height);
		values.put("_champion_text", compete.championText);
		values.put("_challenger_text", compete.challengerText);
		values.put("_pk_status", compete.pkStatus);
		values.put("_total_score", compete.totalScore);
		values.put("_comment_count", compete.commentCount);
		values.put("_prefer_flag",compete.preferFlag);
		values.put("_prefer_count",compete.preferCount);
		values.put("_share_flag",compete.shareFlag);
		values.put("_share_count",compete.shareCount);
		values.put("_champion_music_name",compete.championMusicName);
		values.put("_champion_voice_url",compete.championVoiceUrl);
		values.put("_champion_voice_duration", compete.championVoiceDuration);
		values.put("_challenge_music_name", compete.challengeMusicName);
		values.put("_challenge_voice_url", compete.challengeVoiceUrl);
		values.put("_challenge_voice_duration", compete.challengeVoiceDuration);
		values.put("_challenge_extra_type", compete.challengeExtraType);
		values.put("_pk_end_time", compete.pkEndTime);
		// _type is what separates the lists; the same space can appear once in each of them.
		values.put("_type", type);
		db.insert("_compete_info", null, values);
	}

    /**
     * Skips the insert when a row for this space already exists in the same list (type). This
     * keeps duplicates out of list pages, which can overlap.
     */
    public void insertIfAbsent(CompeteCache compete,int type,SQLiteDatabase db){
        // Looks for a row of this space in the same list type only; rows of other types do not
        // block the insert.
        Cursor cursor = db.rawQuery("select * from _compete_info where _space_id=? and _type=?", new String[]{compete.spaceId, String.valueOf(type)});
        // Inserts only when no row matched; a null cursor inserts nothing. Inside
        // CompeteListMessage's transaction, rows inserted earlier in the same batch are visible
        // here, so a space repeated within one page is stored once.
        if(cursor!=null&&cursor.getCount()<=0) {
            ContentValues values = new ContentValues();
            values.put("_space_id", compete.spaceId);
            values.put("_pk_vote_user_id", compete.voteUserId);
            values.put("_pk_bet_user_id", compete.betUserId);
            values.put("_pk_bet_score", compete.betScore);
            values.put("_pk_create_time", compete.createTime);
            values.put("_pk_compete_time", compete.competeTime);
            values.put("_pk_remain_time", compete.remainTime);
            values.put("_champion_id", compete.championId);
            values.put("_champion_name", compete.championName);
            values.put("_champion_avatar", compete.championAvatar);
            values.put("_champion_gender", compete.championGender);
            values.put("_champion_consellation", compete.championConstellation);
            values.put("_champion_vote_count", compete.championVoteCount);
            values.put("_challenger_id", compete.challengerId);
            values.put("_challenger_name", compete.challengerName);
            values.put("_challenger_avatar", compete.challengerAvatar);
            values.put("_challenger_gender", compete.challengerGender);
            values.put("_challenger_consellation", compete.challengerConstellation);
            values.put("_challenger_vote_count", compete.challengerVoteCount);
            values.put("_thumb_url_1", compete.thumbUrl1);
            values.put("_thumb_url_2", compete.thumbUrl2);
            values.put("_thumb_1_width", compete.thumb1Width);
            values.put("_thumb_1_height", compete.thumb1Height);
            values.put("_thumb_2_width", compete.thumb2Width);
            values.put("_thumb_2_height", compete.thumb2Height);
            values.put("_champion_text", compete.championText);
            values.put("_challenger_text", compete.challengerText);
            values.put("_pk_status", compete.pkStatus);
            values.put("_total_score", compete.totalScore);
            values.put("_comment_count", compete.commentCount);
            values.put("_prefer_flag", compete.preferFlag);
            values.put("_prefer_count", compete.preferCount);
            values.put("_share_flag", compete.shareFlag);
            values.put("_share_count", compete.shareCount);
            values.put("_champion_music_name", compete.championMusicName);
            values.put("_champion_voice_url", compete.championVoiceUrl);
            values.put("_champion_voice_duration", compete.championVoiceDuration);
            values.put("_challenge_music_name", compete.challengeMusicName);
            values.put("_challenge_voice_url", compete.challengeVoiceUrl);
            values.put("_challenge_voice_duration", compete.challengeVoiceDuration);
            values.put("_challenge_extra_type", compete.challengeExtraType);
            values.put("_pk_end_time", compete.pkEndTime);
            values.put("_type", type);
            db.insert("_compete_info", null, values);
        }
        // Closed on both paths so the query does not leave an open cursor behind.
        if(cursor!=null) {
            cursor.close();
        }
    }
	
	
	/**
	 * Updates the counts for a space only when its message id is non-blank, realtime info is
	 * present and the space is already cached. A minimal CompeteInfo carrying just the message and
	 * realtime info is queued, so updateCompeteInfo touches only the comment, prefer and share
	 * columns.
	 */
	public void cacheRealtimeInfo(SpaceMessage space) {
		if(!StringUtils.isBlank(space.getMessage())&&space.getRealtimeInfo()!=null&&hasCompeteInfo(space.getMessage())) {
			CompeteInfo compete = new CompeteInfo();
			compete.setMessage(space.getMessage());
			compete.setRealtimeInfo(space.getRealtimeInfo());
			DatabaseHelper.getInstance().runAsync(new CompeteInfoMessage(compete));
		}
	}

	/**
	 * Returns a new bean even when no row exists, with every field at its default. Only the first
	 * row found is read, whatever its type. getInt and getLong turn a NULL bet score, remain time
	 * or end time into 0, so betScore and remainTime then become "0" rather than null.
	 */
	public CompeteCache queryCompeteInfo(String spaceId) {
		CompeteCache compete = new CompeteCache();
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2("SELECT * FROM _compete_info WHERE _space_id=?",
				new String[] { String.valueOf(spaceId) });
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				// Same object as compete; filling temp fills the bean that is returned.
				CompeteCache temp = compete;
				temp.spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
				temp.voteUserId = cursor.getString(cursor.getColumnIndex("_pk_vote_user_id"));
				temp.betUserId = cursor.getString(cursor.getColumnIndex("_pk_bet_user_id"));
				temp.betScore = String.valueOf(cursor.getInt(cursor.getColumnIndex("_pk_bet_score")));
				temp.createTime = cursor.getString(cursor.getColumnIndex("_pk_create_time"));
				temp.competeTime = cursor.getString(cursor.getColumnIndex("_pk_compete_time"));
				temp.remainTime = String.valueOf(cursor.getLong(cursor.getColumnIndex("_pk_remain_time")));
				temp.championId = cursor.getString(cursor.getColumnIndex("_champion_id"));
				temp.championName = cursor.getString(cursor.getColumnIndex("_champion_name"));
				temp.championAvatar = cursor.getString(cursor.getColumnIndex("_champion_avatar"));
				temp.championVoteCount = cursor.getString(cursor.getColumnIndex("_champion_vote_count"));
				temp.challengerId = cursor.getString(cursor.getColumnIndex("_challenger_id"));
				temp.challengerName = cursor.getString(cursor.getColumnIndex("_challenger_name"));
				temp.challengerAvatar = cursor.getString(cursor.getColumnIndex("_challenger_avatar"));
				temp.challengerVoteCount = cursor.getString(cursor.getColumnIndex("_challenger_vote_count"));
				temp.thumbUrl1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
				temp.thumbUrl2 = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
				temp.thumb1Width = cursor.getString(cursor.getColumnIndex("_thumb_1_width"));
				temp.thumb1Height = cursor.getString(cursor.getColumnIndex("_thumb_1_height"));
				temp.thumb2Width = cursor.getString(cursor.getColumnIndex("_thumb_2_width"));
				temp.thumb2Height = cursor.getString(cursor.getColumnIndex("_thumb_2_height"));
				temp.pkStatus = cursor.getString(cursor.getColumnIndex("_pk_status"));
				temp.totalScore = cursor.getString(cursor.getColumnIndex("_total_score"));
				temp.commentCount = cursor.getString(cursor.getColumnIndex("_comment_count"));
				temp.championMusicName = cursor.getString(cursor.getColumnIndex("_champion_music_name"));
				temp.championVoiceUrl = cursor.getString(cursor.getColumnIndex("_champion_voice_url"));
				temp.challengeMusicName = cursor.getString(cursor.getColumnIndex("_challenge_music_name"));
				temp.challengeVoiceUrl = cursor.getString(cursor.getColumnIndex("_challenge_voice_url"));
				temp.challengeExtraType = cursor.getString(cursor.getColumnIndex("_challenge_extra_type"));
				temp.pkEndTime = cursor.getLong(cursor.getColumnIndex("_pk_end_time"));
			}
			cursor.close();
		}
		return compete;
	}
	
	/**
	 * Queries one compete with the login user id and an optional compete_id. On success the bean
	 * is queued as a type-0 row that replaces this space's earlier type-0 row, and the server
	 * object is returned at once, before the write has run. Server errors are rethrown so the
	 * caller sees the status; any other failure is logged and yields null, as do a null response
	 * and a missing competeInfo.
	 */
	public CompeteInfo fetchCompeteInfo(Context context,String compete_id) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		String userId = LoochaSettings.getLoginUserId();
		params.put("user_id", userId);
		if(!StringUtils.isBlank(compete_id)) {
			params.put("compete_id", compete_id);
		}
		try {
			ServerResponseSpace response = requestWithParams(params,ApiEndpoint.PkCompeteQuery, null,ServerResponseSpace.class);
			if (response != null && response.competeInfo!=null) {
				CompeteCache rankCache = toCacheBean(response.competeInfo);
				DatabaseHelper.getInstance().runAsync(new CompeteBeanMessage(rankCache,0));
				return response.competeInfo;
			}
		}catch(ServerResponseException orException){
			throw orException;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Result codes: -1 for a blank message id; the response status as an int on success; the
	 * exception's status message as an int on a server error; -2 when the response or its
	 * competeInfo is missing or another exception occurs, including a non-numeric success status.
	 * On success the info is cached twice: as this space's type-1 row, and through
	 * SpaceMessageProcessor3.saveCompeteInfo.
	 */
	public int fetchBetResult(Context context, String messageId) {
		if(StringUtils.isBlank(messageId))
			return -1;
		HashMap<String, String> params = new HashMap<String, String>();
		String userId = LoochaSettings.getLoginUserId();
		params.put("user_id", userId);
		params.put("message_id", messageId);
		try {
			ServerResponseSpace response = requestWithParams(params,CampusApiPaths.breakMessageInfo, null, ServerResponseSpace.class);
			if (response != null && response.competeInfo != null) {
				CompeteCache rankCache = toCacheBean(response.competeInfo);
				DatabaseHelper.getInstance().runAsync(new CompeteBeanMessage(rankCache, 1));
				if(response.competeInfo.getContent() != null){
					// The publisher is cleared only after toCacheBean has already built the queued
					// bean, which reads the content's time and item list, not the publisher.
					response.competeInfo.getContent().publisher = null;
				}
				SpaceMessageProcessor3.getInstance().saveCompeteInfo(response.competeInfo,true);
				return Integer.parseInt(response.getStatus());
			}
		}catch(ServerResponseException orException){
			return Integer.parseInt(orException.getStatusMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
	}
		
	/**
	 * Posts a vote and caches nothing locally. It returns 0 when the post succeeds and also on any
	 * exception other than the two checked types, -1 on ConnectException, and the server's status
	 * message as an int on ServerResponseException.
	 */
	public int voteCompete(Context context,String compete_id,String vote_user_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		String userId = LoochaSettings.getLoginUserId();
		params.put("user_id", userId);
		if(!StringUtils.isBlank(compete_id))
			params.put("compete_id", compete_id);
		if(!StringUtils.isBlank(vote_user_id))
			params.put("vote_user_id", vote_user_id);
		try {
			postRequest(params,ApiEndpoint.PkVoteCreate);
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof ConnectException)
				return -1;
			else if(e instanceof ServerResponseException)
				return Integer.parseInt(((ServerResponseException)e).getStatusMessage());
			else
				return 0;
		}

		return 0;
	}
	
	/**
	 * Posts a bet. bet_score travels as a separate form field, while user, compete and bet user
	 * ids go in the parameter map, which leaves out blank ids.
	 */
	public int betCompete(Context context,String compete_id,String bet_user_id,String bet_score) {
		HashMap<String, String> params = new HashMap<String, String>();
		String userId = LoochaSettings.getLoginUserId();
		params.put("user_id", userId);
		if(!StringUtils.isBlank(compete_id))
			params.put("compete_id", compete_id);
		if(!StringUtils.isBlank(bet_user_id))
			params.put("bet_user_id", bet_user_id);
		List<FormField> fields = new ArrayList<FormField>();
		StringFormField field = new StringFormField();
		field.setName("bet_score");
		field.setBody(bet_score);
		fields.add(field);
		try {
			// Returns the numeric status from the server. It returns -1 when there is no response
			// or body, on a connection failure or another failed request, or when the body is not a
			// number; it returns the server error code on a server error.
			ServerResponseSpace response = postJson(params, ApiEndpoint.PkBetCreate, (Object) null,fields,ServerResponseSpace.class);
			if(response != null){
				// Stays -1 if parsing below fails, so the inner catch returns -1 in that case.
				int status = -1;
				try {
					if(response.response == null)
						return -1;
					// The body must be a plain number; a value such as "abc" throws here and the
					// method returns -1.
					status = Integer.parseInt(response.response.toString());
					//缓存pk id
					CompeteInfo compete = new CompeteInfo();
					compete.setMessage(compete_id);
					// Key 2 is read by toCacheBean as totalScore ahead of key 12. Example: a
					// response of "150" makes updateCompeteInfo set _total_score to "150" on rows
					// whose _space_id equals compete_id; no other column changes, because every
					// other field of the bean is blank.
					Map<Integer,String> map = new HashMap<Integer,String>();
					map.put(2,String.valueOf(status));
					compete.setMessageInfo(map);
					DatabaseHelper.getInstance().runAsync(new CompeteInfoMessage(compete));
					return status;
				}catch(Exception e){
					e.printStackTrace();
					return status;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof ConnectException)
				return -1;
			else if(e instanceof ServerResponseException)
				return Integer.parseInt(((ServerResponseException)e).getStatusMessage());
			else
				return -1;
		}
		return -1;
	}
	
	/**
	 * Flattens a server CompeteInfo into a CompeteCache. Numbered messageInfo keys map to fields:
	 * 1 status, 2 or else 12 total score, 3 vote user, 4 bet user, 5 bet score, 6 create time, 7
	 * compete time, 8 remain time, 11 end time. Media fields come from buildMediaFields, counts
	 * from the realtime info, and champion and challenger from splitting otherUsers and
	 * userVoteInfo around the owner id.
	 */
	public CompeteCache toCacheBean(CompeteInfo compete){
		CompeteCache rankCache = new CompeteCache();
		rankCache.spaceId = compete.getMessage();
		Map<Integer, String> infos = compete.getMessageInfo();
		if(infos != null) {
			rankCache.voteUserId = infos.get(3);
			rankCache.betUserId = infos.get(4);
			rankCache.betScore = infos.get(5);
			// The content's time takes precedence over key 6; key 6 is used only when there is no
			// content.
			if(compete.getContent() != null){
				rankCache.createTime = compete.getContent().time;
			} else {
				rankCache.createTime = infos.get(6);
			}
			rankCache.competeTime = infos.get(7);
			rankCache.remainTime = infos.get(8);
			rankCache.pkStatus = infos.get(1);
			// Example: {2:"30", 12:"40"} gives "30"; {12:"40"} gives "40"; with neither key the
			// total score stays null.
			if(infos.get(2) != null){
				rankCache.totalScore = infos.get(2);
			} else if(infos.get(12) != null){
				rankCache.totalScore = infos.get(12);
			}
			// Falls back to 0 when key 11 is absent, holds null or is not a number; the parse
			// exception is swallowed.
			long pkEndTime = 0;
			try{
				pkEndTime = infos.containsKey(11) ? Long.parseLong(infos.get(11)) : 0;
			}catch(Exception e){
			}
			rankCache.pkEndTime = pkEndTime;
		}

		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		// Starts as the compete's owner. buildMediaFields puts _challenge_champion_id on every
		// call, either the topic owner from the content or this same owner, so with content
		// present the owner is replaced by that value. The owner decides which user becomes
		// champion and which challenger below.
		String owner = compete.getOwner();
		try {
			if(compete.getContent()!=null) {
				HashMap<String, String> contentMap = buildMediaFields(compete.getMessage(),compete.getContent().content,compete.getOwner(),database);
				if(contentMap.containsKey("_challenge_champion_id"))
					owner = contentMap.get("_challenge_champion_id");
				rankCache.thumbUrl1 = contentMap.get("name_thumb_1");
				rankCache.thumbUrl2 = contentMap.get("name_thumb_2");
				rankCache.thumb1Width = contentMap.get("_thumb_1_width");
				rankCache.thumb1Height = contentMap.get("_thumb_1_height");
				rankCache.thumb2Width = contentMap.get("_thumb_2_width");
				rankCache.thumb2Height = contentMap.get("_thumb_2_height");
				rankCache.championMusicName = contentMap.get("name_music_name");
				rankCache.championVoiceUrl = contentMap.get("name_voice_url");
				rankCache.championVoiceDuration = contentMap.get("name_voice_duration");
				rankCache.challengeMusicName = contentMap.get("_challenge_music_name");
				rankCache.challengeVoiceUrl = contentMap.get("_challenge_voice_url");
				rankCache.challengeVoiceDuration = contentMap.get("_challenge_voice_duration");
				rankCache.challengeExtraType = contentMap.get("_challenge_extra_type");
				rankCache.championText = contentMap.get("_champion_text");
				rankCache.challengerText = contentMap.get("_challenger_text");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		//评论信息
		if(compete.getRealtimeInfo()!=null) {
			String commentCount = compete.getRealtimeInfo().getComment_count();
			rankCache.commentCount = StringUtils.isBlank(commentCount) ? "0" : commentCount;
			rankCache.preferFlag = compete.getRealtimeInfo().getCommendation_flag();
			rankCache.preferCount = compete.getRealtimeInfo().getCommendation_count();
			rankCache.shareFlag = compete.getRealtimeInfo().getShare_flag();
			rankCache.shareCount = compete.getRealtimeInfo().getShare_count();
		}
		// With a blank owner, no champion, challenger or vote count is filled, and those fields
		// stay null.
		if(!StringUtils.isBlank(owner)) {
			List<UserInfo> userInfos = compete.otherUsers;
			if(userInfos!=null&&!userInfos.isEmpty()){
				// The user whose id equals the owner becomes champion. Every other user overwrites
				// the challenger fields, so with several non-owner users the last one in the list
				// wins. A stored constellation is used unless blank; then it is derived from the
				// birthday via Constellation.fromTime, and a non-numeric birthday leaves it null.
				for(UserInfo user:userInfos){
					if(user.getId().equals(owner)){
						rankCache.championId = user.getId();
						rankCache.championName = user.getName();
						rankCache.championAvatar = user.getAvatar();
						rankCache.championGender = user.sex;
						if(StringUtils.isBlank(user.constellation)){
							try {
								rankCache.championConstellation = String.valueOf(Constellation.fromTime(Long.parseLong(user.birthday)).getIndex());
							} catch (NumberFormatException e) {
							}
						}else{
							rankCache.championConstellation = user.constellation;
						}
					}else{
						rankCache.challengerId = user.getId();
						rankCache.challengerName = user.getName();
						rankCache.challengerAvatar = user.getAvatar();
						rankCache.challengerGender = user.sex;
						if(StringUtils.isBlank(user.constellation)){
							try {
								rankCache.challengerConstellation = String.valueOf(Constellation.fromTime(Long.parseLong(user.birthday)).getIndex());
							} catch (NumberFormatException e) {
							}
						}else{
							rankCache.challengerConstellation = user.constellation;
						}
					}
				}
			}
			// Vote counts are keyed by user id. Example: owner "u1" with {"u1":"5", "u2":"3"}
			// gives champion 5 and challenger 3; any further non-owner key would overwrite the
			// challenger count.
			Map<String,String> voteMap= compete.userVoteInfo;
			if(voteMap!=null){
				for(String key:voteMap.keySet()){
					if(key.equals(owner)){
						rankCache.championVoteCount = voteMap.get(key);
					}else{
						rankCache.challengerVoteCount = voteMap.get(key);
					}
				}
			}
		}
		return rankCache;
	}

	/**
	 * Reads one list type, newest first by _pk_create_time. Two left joins to _friends keep rows
	 * whose users are not friends. Each display name takes a friend's alias when it is non-blank
	 * after trimming, else the friend's _name, else the name stored in the row; an alias of only
	 * spaces falls through to _name. The caller must close the returned cursor.
	 */
	public Cursor queryCompeteWithFriends(String type) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT w.*, f._flag, " +
				"case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else w._champion_name  end _champion_name ")
				.append(",case when (f2._alias is not null  and length(trim(f2._alias))>0) then f2._alias when f2._name is not null then f2._name else w._challenger_name  end _challenger_name")
				.append(" FROM _compete_info w left join _friends f on f._friend_id=w._champion_id ")
				.append(" left join _friends f2 on f2._friend_id=w._challenger_id WHERE w._type=?").append(" order by _pk_create_time desc ");
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), new String[] { type });
	}

	/**
	 * Same projection and name rules as queryCompeteWithFriends, but filtered by space over all
	 * list types and with no ordering, so a space cached in several lists returns several rows.
	 */
	public Cursor queryCompeteBySpace(Context context,String spaceId){
		String sql = "SELECT w.*, f._flag, " +
				"case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else w._champion_name  end _champion_name ," +
				"case when (f2._alias is not null  and length(trim(f2._alias))>0) then f2._alias when f2._name is not null then f2._name else w._challenger_name  end _challenger_name" +
				" FROM _compete_info w left join _friends f on f._friend_id=w._champion_id " +
				" left join _friends f2 on f2._friend_id=w._challenger_id WHERE w._space_id=?";
		return DatabaseHelper.getInstance().rawQuery2(sql, new String[] { spaceId });
	}
	
	/**
	 * spaceId works as the paging switch: "0" loads the first page with direction "1", any other
	 * non-blank value loads an older page from the stored before marker. The result is the number
	 * of items received. It is 0 for a blank id, a missing marker, an empty page or a
	 * non-connection error, while ConnectException is rethrown to the caller. Pages hold 20 items.
	 */
	public int loadHomePage(String spaceId,int type) throws ConnectException {
		int result = 0;
		if (StringUtils.isBlank(spaceId)) {
			AppLogger.warn(TAG, "index null.");
			return result;
		}
		String cacheType = "homePage7_" + type;
		String direction = "1";
		String before = null;
		if ("0".equals(spaceId)) {
			// load first page
			direction = "1";
		} else {
			direction = null;
			// load more use cache before
			before = SyncTimesManager.getInstance().getBefore(cacheType);
			// A blank or "0" marker stops paging without sending a request.
			if (StringUtils.isBlank(before) || "0".equals(before)) { return result; }
		}
		try {
            String param = "0";
			HashMap<String, String> params = new HashMap<String, String>();
			String userId = LoochaSettings.getLoginUserId();
			params.put("user_id", userId);
			ServerResponseCampusSpace response = null;
			// Type 0 queries the PK area with compete_id "0"; every other type queries the typed
			// area with message_type 13.
			if (type==0) {// pk
				params.put("compete_id",param);
				response = queryPage(params, ApiEndpoint.PkAreaQuery, direction, before, 20, ServerResponseCampusSpace.class);
			} else {
				params.put("message_type",String.valueOf(13));
				response = queryPage(params, ApiEndpoint.MyspaceTypeAreaQuery, direction, before, 20, ServerResponseCampusSpace.class);
			}
			if (response != null) {
				CompeteArea area = response.area;
				if (area != null && area.infos.size() > 0) {
					result = area.infos.size();
					List<CompeteInfo> list = area.infos;
					List<CompeteCache> rankCache = new ArrayList<CompeteCache>();
					int len = list.size();
					for(int i=0;i<len;i++){
						rankCache.add(toCacheBean(list.get(i)));
					}
					// The last argument is true for load-more. CompeteListMessage deletes the
					// type's rows only when that flag is false, so a first page replaces the list
					// and later pages are added to it. area.getBefore() becomes the marker for the
					// next page.
					DatabaseHelper.getInstance().runAsync(new CompeteListMessage(rankCache,type,area.getBefore(),!"0".equals(spaceId)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ConnectException) { throw (ConnectException) e; }
		}
		return result;
	}
	
	/**
	 * index is the number of ranking items already loaded. Values 1 through 19 return 0 without a
	 * request; 0 and 20 or more continue. The page number is index / 20, so 40 asks for page 2 and
	 * 25 for page 1. Rows are stored under type 2, which queryCompeteByType reads. It returns the
	 * server's sum, -1 on ConnectException and 0 on other failures.
	 */
	public int fetchRankings(Context context,int type,int index,boolean firstPage) {
		if(0 < index && index < 20)
			return 0;
		HashMap<String, String> params = new HashMap<String, String>();
		String userId = LoochaSettings.getLoginUserId();
		params.put("user_id", userId);
		try {
			List<FormField> fields = new ArrayList<FormField>();
			StringFormField limit = new StringFormField();
			limit.setName("limit");
			limit.setBody(String.valueOf(20));
			fields.add(limit);
			int newIndex = index/20;
			StringFormField pageIndex = new StringFormField();
			pageIndex.setName("index");
			pageIndex.setBody(String.valueOf(newIndex));
			fields.add(pageIndex);
			StringFormField typeField = new StringFormField();
			typeField.setName("type");
			typeField.setBody(String.valueOf(type));
			fields.add(typeField);
			ServerResponseCampusUser response = requestWithParams(params,ApiEndpoint.CampusRankMessageQuery, fields,ServerResponseCampusUser.class);
			if (response != null && response.messageRanks != null) {
				if(response.messageRanks.messages !=null) {
					List<CompeteInfo> list = response.messageRanks.messages;
					List<CompeteCache> rankCache = new ArrayList<CompeteCache>();
					int len = list.size();
					for(int i=0;i<len;i++){
						rankCache.add(toCacheBean(list.get(i)));
					}
					// An empty marker means no paging marker is saved. A first page passes false
					// for the last argument, so the old type-2 rows are deleted first.
					DatabaseHelper.getInstance().runAsync(new CompeteListMessage(rankCache,2,"",!firstPage));
				}
				// The sum is returned even when messages is null; a non-numeric sum throws, and
				// the catch below turns that into 0.
				return Integer.parseInt(response.messageRanks.sum);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof ConnectException)
				return -1;
			else
				return 0;
		}
		return 0;
	}
	
	/**
	 * Queued task that applies a partial update through updateCompeteInfo and then notifies
	 * observers. It is queued by cacheRealtimeInfo and betCompete, and execute returns false only
	 * when no CompeteInfo was given.
	 */
	public static class CompeteInfoMessage extends TaskExecutor.DatabaseTask {
		public CompeteInfo compete;

		public CompeteInfoMessage(CompeteInfo compete) {
			super();
			this.compete = compete;
		}

		@Override
		public int getPriority() {
			return 0;
		}

		@Override
		public boolean execute() throws Exception {
			if(compete != null){
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				CompeteInfoProcessor.getInstance().updateCompeteInfo(compete, db);
				CompeteInfoProcessor.getInstance().notifyChange3(null);
			} else
				return false;
			return true;
		}

	}

	/**
	 * Queued task that replaces one space's row in one list type: delete, then insert, then
	 * notify. The two steps run without a transaction of their own. execute returns false on both
	 * paths.
	 */
	private static class CompeteBeanMessage extends TaskExecutor.DatabaseTask {
		private CompeteCache cacheBean;
		private int type;
		public CompeteBeanMessage(CompeteCache cacheBean,int type) {
			super();
			this.cacheBean = cacheBean;
			this.type=type;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			long start = System.currentTimeMillis();
			if(cacheBean != null){
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				CompeteInfoProcessor.getInstance().deleteByTypeForSpace(cacheBean.spaceId, type, db);
				CompeteInfoProcessor.getInstance().insertCompete(cacheBean, type, db);
				AppLogger.debug(TAG,"insert data end, time is ", System.currentTimeMillis() - start);
				CompeteInfoProcessor.getInstance().notifyChange3(null);
			}
			return false;
		}
	}

    /**
     * Queued task that writes a whole page of beans in one transaction: an optional clear of the
     * list type, then the paging marker, then insertIfAbsent for each bean. Observers are notified
     * only after the commit, so they re-query committed data.
     */
    private static class CompeteListMessage extends TaskExecutor.DatabaseTask {
		private List<CompeteCache> beans;
		private String cacheValue;
		private int type;
		private boolean clearExisting;
		public CompeteListMessage(List<CompeteCache> beans,int type, String cacheValue, boolean clearExisting) {
			super();
			this.beans = beans;
			this.type = type;
			this.cacheValue = cacheValue;
			this.clearExisting = clearExisting;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if(beans != null){
				SQLiteDatabase db = null;
				long start = 0;
			   try{
					start = System.currentTimeMillis();
					db = DatabaseHelper.getInstance().getWritableDatabase();
					db.beginTransaction();
					// Despite its name, a true flag keeps the existing rows; only a false flag,
					// used for first pages, clears the type.
					if(!clearExisting){
						CompeteInfoProcessor.getInstance().deleteByType(db,type);
					}
					// A blank marker, as fetchRankings passes, skips saving one.
					if (!StringUtils.isBlank(cacheValue)) {
						String cacheType = "homePage7_" + type;
						SyncTimesManager.getInstance().saveSyncBefore(db, cacheType, cacheValue);
					}
					int size = beans.size();
					for(int i=0;i<size;i++){
						CompeteInfoProcessor.getInstance().insertIfAbsent(beans.get(i),type,db);
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					// transaction already ended, nothing left for finally
					db = null;
					AppLogger.debug(TAG,"insert data end, time is ", System.currentTimeMillis() - start);
					CompeteInfoProcessor.getInstance().notifyChange3(null);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Reached with a non-null db only after an exception. The transaction was
					// never marked successful, so ending it here rolls back the whole page, and no
					// notification is sent.
					if(db != null)
						db.endTransaction();
				}
			}
			return false;
		}

	}
	
	/**
	 * Returns raw type-2 rows, the rankings list stored by fetchRankings, without the friend-name
	 * join and without ordering. The caller closes the cursor.
	 */
	public Cursor queryCompeteByType() {
		SQLiteDatabase sdb = DatabaseHelper.getInstance().getReadableDatabase();
		return sdb.query("_compete_info", null, "_type=?",
				new String[] { String.valueOf(2) }, null, null, null);
	}
	
	/**
	 * Scans a compete's content items and sorts them by side: items of the owner go to the
	 * champion (left) fields, items of anyone else to the challenger (right) fields. Content type
	 * "0" carries text; type "7" carries a SyncFile whose own type picks thumbnail (3 or 5), music
	 * (4) or voice (6). The owner is replaced by getItemByType's result when that is non-blank.
	 * Each item is parsed in its own try, so one bad item is logged and skipped.
	 */
	private HashMap<String,String> buildMediaFields(String spaceId,List<MContent> contents,String owner,SQLiteDatabase database) throws Exception{
		HashMap<String,String> mediaFields = new HashMap<String,String>();
		String thumbUrl1 = null;//头像1
		String thumbUrl2 = null;//头像2
		String music = null;//题目音乐
		String url = null;//题目语音url
		String duration = null;//题目语音时长
		String challengerMusicName = null;
		String challengerVoiceUrl = null;//挑战语音url
		String challengerVoiceDuration = null;//挑战语音时长
		String textLeft = null;
		String textRight = null;
		// -1 marks a missing size; it is stored as the string "-1".
		int thumb1Width = -1;
		int thumb1Height = -1;
		int thumb2Width = -1;
		int thumb2Height = -1;
		String topicOwner = SpaceMessageProcessor3.getInstance().getItemByType(contents);
		if(!StringUtils.isBlank(topicOwner))
			owner = topicOwner;
		// The last file item of type 4, 5 or 6 in the list decides the final value. Example: a
		// type-5 item followed by a type-4 item ends at 5; with no such items it stays 4.
		int challengerExtraType = 4;//4挑战语音 5题目音乐 6题目语音 7两张头像
		int size = contents.size();
		for(int i=0;i<size;i++){
			try{
				MContent content = contents.get(i);
				String.valueOf(0);
				int type = Integer.parseInt(content.getType());
				switch(type){
					case 0:
						// A later text from the same side overwrites an earlier one. With a null
						// owner this call throws, and the item is skipped by the catch at the end
						// of the loop.
						if(owner.equals(content.getItem())){
							textLeft = content.getMessage();
						} else{
							textRight = content.getMessage();
						}
						break;
					case 7:
						// A missing base skips the item; a base that is not a SyncFile throws and
						// is skipped by the catch.
						SyncFile space = (SyncFile)content.getBase();
						if(space == null)
							continue;
						int fileType = Integer.parseInt(space.type);
						String extra = space.type;
						String uri = space.local_uri;
						switch(fileType){
							case 3:
								if(owner.equals(space.user_id)){
									// Only the first thumbnail per side is kept; later ones of
									// that side are ignored.
									if(StringUtils.isBlank(thumbUrl1)){
										thumbUrl1 = space.sub_uri;
										if (!StringUtils.isBlank(space.meta_data)) {
											try {
												// Width and height come from the file's metadata
												// JSON; unreadable metadata leaves them at -1.
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(space.meta_data, FileMetaData.class);
												if (fileMetaData != null) {
													thumb1Width = fileMetaData.thumbnailWidth;
													thumb1Height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}else{
									if(StringUtils.isBlank(thumbUrl2)){
										thumbUrl2 = space.sub_uri;
										if (!StringUtils.isBlank(space.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(space.meta_data, FileMetaData.class);
												if (fileMetaData != null) {
													thumb2Width = fileMetaData.thumbnailWidth;
													thumb2Height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
								break;
							case 4:
								challengerExtraType = 5;
								if(owner.equals(space.user_id)){
									// Only the first music name per side is kept.
									if(StringUtils.isBlank(music)){
										music = space.name;
									}
								}else{
									if(StringUtils.isBlank(challengerMusicName)){
										challengerMusicName = space.name;
									}
								}
								break;
							case 6:
								challengerExtraType = 6;
								if(owner.equals(space.user_id)){
									// Unlike thumbnails and music, a later voice item of the same
									// side overwrites the URL and duration.
									url = space.uri;
									if (!StringUtils.isBlank(space.meta_data)) {
										try {
											FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(space.meta_data, FileMetaData.class);
											if (fileMetaData != null) {
												int voiceDuration = fileMetaData.duration;
												duration = String.valueOf(voiceDuration);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}else{
									challengerVoiceUrl = space.uri;
									if (!StringUtils.isBlank(space.meta_data)) {
										try {
											FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(space.meta_data, FileMetaData.class);
											if (fileMetaData != null) {
												int voiceDuration = fileMetaData.duration;
												challengerVoiceDuration = String.valueOf(voiceDuration);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								break;
							case 5:
								challengerExtraType = 7;
								// Same first-wins thumbnail rules as type 3, but it also marks the
								// extra type as 7.
								if(owner.equals(space.user_id)){//左
									if(StringUtils.isBlank(thumbUrl1)){
										thumbUrl1 = space.sub_uri;
										if (!StringUtils.isBlank(space.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(space.meta_data, FileMetaData.class);
												if (fileMetaData != null) {
													thumb1Width = fileMetaData.thumbnailWidth;
													thumb1Height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}else{
									if(StringUtils.isBlank(thumbUrl2)){
										thumbUrl2 = space.sub_uri;
										if (!StringUtils.isBlank(space.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(space.meta_data, FileMetaData.class);
												if (fileMetaData != null) {
													thumb2Width = fileMetaData.thumbnailWidth;
													thumb2Height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		//题目
		mediaFields.put("name_music_name",music);
		mediaFields.put("name_thumb_1",thumbUrl1);
		mediaFields.put("name_thumb_2",thumbUrl2);
		mediaFields.put("name_voice_url",url);
		mediaFields.put("name_voice_duration",duration);
		mediaFields.put("_challenge_champion_id",owner);
		mediaFields.put("_thumb_1_width",String.valueOf(thumb1Width));
		mediaFields.put("_thumb_1_height",String.valueOf(thumb1Height));
		mediaFields.put("_thumb_2_width",String.valueOf(thumb2Width));
		mediaFields.put("_thumb_2_height",String.valueOf(thumb2Height));
		mediaFields.put("_challenge_music_name",challengerMusicName);
		mediaFields.put("_challenge_voice_url",challengerVoiceUrl);
		mediaFields.put("_challenge_voice_duration",challengerVoiceDuration);
		mediaFields.put("_challenge_extra_type",String.valueOf(challengerExtraType));
		mediaFields.put("_champion_text",textLeft);
		mediaFields.put("_challenger_text",textRight);
		return mediaFields;
	}
}
