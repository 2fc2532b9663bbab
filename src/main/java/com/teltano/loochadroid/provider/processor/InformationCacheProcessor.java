/*
 * Keeps a local SQLite cache of campus news for offline and incremental display. It covers three
 * kinds of data: feed rows in _information, article bodies with their counters in
 * _information_content, and comments with their parts in _information_comment and
 * _information_mcontents. The load and fetch methods call the server through the base-class
 * request helpers and return at once. The writes are handed to DatabaseHelper.runAsync as
 * DatabaseTask objects, which call back into the shared instance to build and store rows and then
 * notify content observers. Those notifications go through the context field, which is set only by
 * loadComments and the query methods. Until one of them has run, every notify call does nothing.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheInformation;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.ServerResponseNews;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.ServerResponseWaterfall;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.News;
import com.teltano.loochadroid.model.server.campus.NewsContents;
import com.teltano.loochadroid.model.server.campus.NewsWrap;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * There is a single shared processor. getInstance creates it on the first call and returns the
 * same object after that, so every nested task reaches the same context field and the same
 * helpers.
 */
public class InformationCacheProcessor extends BaseEntityProcessor {

	private static InformationCacheProcessor instance;

	public static InformationCacheProcessor getInstance() {
		if (instance == null) {
			instance = new InformationCacheProcessor();
		}
		return instance;
	}

	/**
	 * This is the last Context passed to loadComments, queryCommentCursor, queryContentCursor,
	 * readRealtimeInfo or queryInformationCursor. The three notify methods read it and skip
	 * notification while it is null.
	 */
	private Context context;

	/**
	 * The cast means a non-CacheInformation source throws ClassCastException. notifyUpdateChanged
	 * always returns false, so no entity is skipped, but each call fires the update notifications
	 * as a side effect.
	 */
	@Override
	public boolean shouldSkip(ServerEntity source) throws Exception {
		return notifyUpdateChanged((CacheInformation) source);
	}

	/**
	 * Copies the counters carried by a comment response onto the article's _information_content
	 * row, then signals spaceRealtimeUri so that views showing those counters refresh.
	 */
	public static class RealtimeInfoTask extends DatabaseTask {

		private String spaceId;
		private SpaceMessage spaceMessage;

		public RealtimeInfoTask(String spaceId, SpaceMessage spaceMessage) {
			this.spaceId = spaceId;
			this.spaceMessage = spaceMessage;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			// With a null message, or a message without realtime info, nothing is written and no
			// notification is sent.
			if (spaceMessage != null) {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				SpaceRealtimeInfo realTimeInfo = spaceMessage.getRealtimeInfo();
				if (realTimeInfo != null) {
					InformationCacheProcessor.getInstance().updateRealtimeInfo(spaceId, realTimeInfo, db);
					InformationCacheProcessor.getInstance().notifyNewsChanged();
				}
			}
			return false;
		}
	}

	/**
	 * Stores one page of comments in a single transaction. The type field holds the article id:
	 * loadComments passes its sourceId here, and it is used as the _space_id both when clearing
	 * and when upserting.
	 */
	private static class CommentSaveTask extends DatabaseTask {

		private SpaceMessage spaceMessage;
		private String type;
		private boolean clearFirst;

		public CommentSaveTask(SpaceMessage spaceMessage, String type, boolean clearFirst) {
			this.spaceMessage = spaceMessage;
			this.type = type;
			this.clearFirst = clearFirst;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			db.beginTransaction();
			try {
				// The clear runs inside the same transaction as the inserts. If any later step
				// throws, the old comments are restored together with everything else.
				if (clearFirst) {
					getInstance().deleteCommentsInSpace(type, db);
				}
				if (spaceMessage != null) {
					// Saves the page's after/before cursors under the "information_comment" key.
					// This is where loadComments reads them for the next incremental request.
					SyncTimesManager.getInstance().writeBatch(db, "information_comment", spaceMessage.getAfter(), spaceMessage.getBefore());
					List<Comment> comments = spaceMessage.getComments();
					if (comments != null && !comments.isEmpty()) {
						for (Comment comment : comments) {
							getInstance().upsertComment(type, comment, db);
						}
					}
				}
				// This is reached only if every step above succeeded. After an exception the stack
				// trace is printed and endTransaction rolls back the whole page.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				// The notification fires even after a rollback, so observers requery and show
				// whatever is committed.
				getInstance().notifyInsertChanged(null);
			}
			return false;
		}
	}

	/**
	 * Converts one page of news into layout rows and inserts them into _information under the
	 * given type key. This happens in one transaction, optionally replacing all rows of that type
	 * first.
	 */
	public static class NewsListSaveTask extends DatabaseTask {

		private List<News> newsList;
		private String type;
		private boolean clearFirst;

		public NewsListSaveTask(List<News> newsList, String type, boolean clearFirst) {
			this.newsList = newsList;
			this.type = type;
			this.clearFirst = clearFirst;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			db.beginTransaction();
			try {
				if (clearFirst) {
					// This deletes every cached row for the type key, for example "3_88". It
					// belongs to the same transaction as the inserts below.
					db.delete("_information", "_type=?", new String[] { type });
				}

				ArrayList<CacheInformation> cacheList = null;
				// Pages larger than 17 items are not laid out, so nothing is inserted for them,
				// but a clearFirst delete still commits. The value 17 matches the limit that
				// loadNewsWaterfall requests.
				if (newsList != null && newsList.size() <= 17) {
					cacheList = getInstance().buildInformationEntities(newsList, type, clearFirst);
				}
				if (cacheList != null) {
					for (CacheInformation entity : cacheList) {
						entity.type = type;
						// Duplicates are detected only by the first slot's info id, across all
						// types. A row whose first article is already cached in any feed is
						// skipped, even if its second slot is new.
						if (!getInstance().existsInformation(entity, db)) {
							getInstance().insertInformation(entity, db);
						}
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				getInstance().notifyInsertChanged(null);
			}
			return false;
		}
	}

	/**
	 * Deletes cached article bodies whose add time is below the cutoff. It does so only while
	 * LoochaSettings reports a campus login, and it sends no change notification.
	 */
	public static class ContentCleanupTask extends DatabaseTask {

		private long cutoffTime;

		public ContentCleanupTask(long cutoffTime) {
			this.cutoffTime = cutoffTime;
		}

		@Override
		public int getPriority() {
			return 0;
		}

		@Override
		public boolean execute() throws Exception {
			if (LoochaSettings.isCampusLoggedIn()) {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				try {
					// 清理数据
					getInstance().deleteContentBefore(cutoffTime, db);
				} catch (Exception e) {
					// Failures are printed and dropped, and the task still returns false.
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * Writes one fetched article body, together with its counters, into _information_content.
	 */
	public static class ContentSaveTask extends DatabaseTask {

		private String contentId;
		private long addTime;
		private NewsContents contents;

		public ContentSaveTask(String contentId, long addTime, NewsContents contents) {
			this.contentId = contentId;
			this.addTime = addTime;
			this.contents = contents;
		}

		@Override
		public int getPriority() {
			return 0;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			try {
				// The body is stored as the UTF-8 bytes of its JSON form, in the _news_content
				// blob column.
				byte[] jsonBytes = JsonSerializer.toJson(contents).getBytes("UTF-8");
				// saveContent picks insert or update. With a null realtime info on insert, the
				// counter columns are left at their defaults.
				getInstance().saveContent(contentId, addTime, jsonBytes, contents.getRealtimeInfo(), db);
				getInstance().notifyUpdateChanged(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Returns the smallest info id cached for a type across both slots. This is the "from" value
	 * for paging down to older items. The two queries sort ascending by each slot. The first row
	 * of the first query gives the slot-one minimum. The second query steps past rows without a
	 * second slot, which come from single-item layout rows. If no row has a second id, the
	 * slot-one minimum is returned alone. Example: slot-one minimum 105 and slot-two minimum 98
	 * give "98". An empty table gives "0". Any exception, such as a non-numeric id, gives "",
	 * which loadNewsWaterfall then leaves out of the request.
	 */
	public String getMinInfoId(String type) {
		Cursor cursor1 = null;
		Cursor cursor2 = null;
		String result = "";
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			cursor1 = db.query("_information", null, "_type = ?", new String[] { type }, null, null, "_info_id_1");
			cursor2 = db.query("_information", null, "_type = ?", new String[] { type }, null, null, "_info_id_2");
			// Zero stands for "no value found". An empty type therefore yields "0" rather than an
			// empty string.
			long minInfoId = 0;
			long minInfoId2 = 0;
			if (cursor1 != null && cursor1.moveToFirst()) {
				minInfoId = Long.parseLong(cursor1.getString(cursor1.getColumnIndex("_info_id_1")));
			}
			if (cursor2 != null && cursor2.moveToFirst()) {
				String id2 = cursor2.getString(cursor2.getColumnIndex("_info_id_2"));
				while ((id2 == null || id2.equals("")) && cursor2.moveToNext()) {
					id2 = cursor2.getString(cursor2.getColumnIndex("_info_id_2"));
				}
                if (id2 == null || "".equals(id2)) {
                    result = String.valueOf(minInfoId);
                    return result;
                }
				// The cursor is still on the first row with a non-empty second id, so this
				// re-reads that same value and parses it.
				minInfoId2 = Long.parseLong(cursor2.getString(cursor2.getColumnIndex("_info_id_2")));
			}
			if (minInfoId > minInfoId2) {
				result = String.valueOf(minInfoId2);
			} else {
				result = String.valueOf(minInfoId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		} finally {
			if (cursor1 != null) {
				cursor1.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
		}
		return result;
	}

    /**
     * Deletes every feed row for the type key and returns the number of rows removed. No observers
     * are notified.
     */
    public int deleteByType(String type){
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        return db.delete("_information", "_type=?", new String[] { type });
    }

	/**
	 * This mirrors getMinInfoId with descending order and returns the larger of the two slot
	 * maxima. Example: 210 in slot one and 209 in slot two give "210". It is the "from" value for
	 * pulling newer items. An empty type gives "0", and an exception gives "".
	 */
	public String getMaxInfoId(String type) {
		Cursor cursor1 = null;
		Cursor cursor2 = null;
		String result = "";
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			cursor1 = db.query("_information", null, "_type=?", new String[] { type }, null, null, "_info_id_1 desc");
			cursor2 = db.query("_information", null, "_type=?", new String[] { type }, null, null, "_info_id_2 desc");
			long maxInfoId = 0;
			long maxInfoId2 = 0;
			if (cursor1 != null && cursor1.moveToFirst()) {
				maxInfoId = Long.parseLong(cursor1.getString(cursor1.getColumnIndex("_info_id_1")));
			}
			if (cursor2 != null && cursor2.moveToFirst()) {
				String id2 = cursor2.getString(cursor2.getColumnIndex("_info_id_2"));
				while ((id2 == null || id2.equals("")) && cursor2.moveToNext()) {
					id2 = cursor2.getString(cursor2.getColumnIndex("_info_id_2"));
				}
                if (id2 == null || "".equals(id2)) {
                    result = String.valueOf(maxInfoId);
                    return result;
                }
				maxInfoId2 = Long.parseLong(cursor2.getString(cursor2.getColumnIndex("_info_id_2")));
			}
			if (maxInfoId > maxInfoId2) {
				result = String.valueOf(maxInfoId);
			} else {
				result = String.valueOf(maxInfoId2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		} finally {
			if (cursor1 != null) {
				cursor1.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
		}
		return result;
	}

	/**
	 * This is the same delete as deleteByType but without the row count.
	 */
	public void deleteInformationByType(String type) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete("_information", "_type = ?", new String[] { type });
	}

	/**
	 * Posts a praise for the message as the logged-in user, with version 1. When the response
	 * carries a credit count, the new all_credit total is dispatched as event 1 and the count is
	 * returned. Network or parse failures are printed and give null.
	 */
	public UserCreditCount fetchCreditCount(Context context, String message_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("message_id", message_id);

		List<FormField> ffv4s = new ArrayList<FormField>();
		StringFormField version = new StringFormField();
		version.setName("version");
		version.setBody(String.valueOf("1"));
		ffv4s.add(version);

		try {
			ServerResponseCreditMessage result = postJson(params, ApiEndpoint.InformationPraiseCreate, null, ffv4s, ServerResponseCreditMessage.class);
			if (result != null && result.creditCount != null) {
				AppUtil.dispatchEvent(1, new Object[] { result.creditCount.all_credit });
				return result.creditCount;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches an article body by id. Unlike the other loaders, exceptions from the request
	 * propagate to the caller. The optional "ci" field is sent only when it is non-blank.
	 */
	public NewsContents fetchNewsContents(Context context, String pk, String ci) throws Exception {
		NewsContents newsContent = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("information_id", pk);

		List<FormField> ffV4List = new ArrayList<FormField>();
		StringFormField version4 = new StringFormField();
		version4.setName("version");
		version4.setBody("1");
		ffV4List.add(version4);

		if (!StringUtils.isBlank(ci)) {
			StringFormField secVerify = new StringFormField();
			secVerify.setName("ci");
			secVerify.setBody(ci);
			ffV4List.add(secVerify);
		}

		ServerResponseNews result = requestWithParams(params, ApiEndpoint.InformationQuery, ffV4List, ServerResponseNews.class);
		if (result != null && (newsContent = result.newsContent) != null) {
			long current_time = System.currentTimeMillis();
			// The body is cached asynchronously, stamped with the current time in milliseconds.
			// The method returns before the write finishes. ContentCleanupTask later compares this
			// stamp with its cutoff.
			DatabaseHelper.getInstance().runAsync(new ContentSaveTask(pk, current_time, newsContent));
		}
		return newsContent;
	}

	/**
	 * Requests one page of comments for an article and queues the tasks that cache them. It
	 * returns the number of comments received, 0 for an empty page or a non-connection failure,
	 * and -1 for a ConnectException. The writes happen after the return.
	 */
	public int loadComments(Context context, String sourceId, String limit, boolean clearFirst) {
		this.context = context;
		List<FormField> ffv4s = new ArrayList<FormField>();

		// When clearFirst is set, the stored cursors are not sent, so the server answers from the
		// newest comments. CommentSaveTask will also wipe the article's comments before inserting.
		if (!clearFirst) {
			String before = SyncTimesManager.getInstance().getBefore("information_comment");
			String after = SyncTimesManager.getInstance().getAfter("information_comment");

			if (!StringUtils.isBlank(before)) {
				StringFormField beforeField = new StringFormField();
				beforeField.setName("before");
				beforeField.setBody(before);
				ffv4s.add(beforeField);
			}
			if (!StringUtils.isBlank(after)) {
				StringFormField afterField = new StringFormField();
				afterField.setName("after");
				afterField.setBody(after);
				ffv4s.add(afterField);
			}
		}

		StringFormField limitField = new StringFormField();
		limitField.setName("limit");
		limitField.setBody(limit);
		ffv4s.add(limitField);

		int count = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("message_id", sourceId);
		try {
			ServerResponseSpace result = requestWithParams(params, ApiEndpoint.InformationCommentsQuery, ffv4s, ServerResponseSpace.class);
			if (result != null && result.spacemessage != null && result.spacemessage.getComments() != null) {
				SpaceMessage spaceMessage = result.spacemessage;
				// The counters are refreshed whenever the response holds a comment list, even an
				// empty one.
				DatabaseHelper.getInstance().runAsync(new RealtimeInfoTask(sourceId, spaceMessage));

				List<Comment> comments = spaceMessage.getComments();
				count = comments.size();
				if (count > 0) {
					// A refresh that returns no comments queues no save. With clearFirst, the old
					// comments therefore stay in place.
					DatabaseHelper.getInstance().runAsync(new CommentSaveTask(spaceMessage, sourceId, clearFirst));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The -1 result lets callers tell "no connection" apart from "nothing new".
			count = e instanceof ConnectException ? -1 : 0;
		}
		return count;
	}

	/** success:0 data size -1 fail */
	public int loadNewsWaterfall(Context context, String typeId, String schoolId, String fromType, boolean clearFirst) {
		// The cache key combines the feed and the school. For example, typeId "3" and schoolId
		// "88" give the type "3_88", which is used for every _information row of this feed.
		String type = typeId + "_" + schoolId;
		String from = "";
		String to = "";
		// fromType "0" pulls newer items starting above the largest cached id, or from "0" on a
		// refresh. Any other value pages down from the smallest cached id. If the id lookup failed
		// and returned "", the from field is omitted below.
		if (String.valueOf(0).equals(fromType)) {
			from = clearFirst ? "0" : getMaxInfoId(String.valueOf(type));
			to = "top";
		} else {
			from = getMinInfoId(String.valueOf(type));
			to = "down";
		}

		List<FormField> ffv4s = new ArrayList<FormField>();
		// For typeId 36 the type field is left out. That feed goes to the school-group endpoint
		// further down, keyed by school_group_id instead.
		if (!String.valueOf(36).equals(typeId)) {
			StringFormField typeField = new StringFormField();
			typeField.setName("type");
			typeField.setBody(typeId);
			ffv4s.add(typeField);
		}
		StringFormField limitField = new StringFormField();
		limitField.setName("limit");
		// This limit must stay in step with the 17-item guard in NewsListSaveTask. Pages larger
		// than that are not cached.
		limitField.setBody("17");
		ffv4s.add(limitField);
		if (!StringUtils.isBlank(from)) {
			StringFormField fromField = new StringFormField();
			fromField.setName("from");
			fromField.setBody(from);
			ffv4s.add(fromField);
		}
		if (!StringUtils.isBlank(to)) {
			StringFormField toField = new StringFormField();
			toField.setName("to");
			toField.setBody(to);
			ffv4s.add(toField);
		}
		StringFormField versionField = new StringFormField();
		versionField.setName("version");
		versionField.setBody("2");
		ffv4s.add(versionField);

		int count = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		try {
			NewsWrap newsWrap = null;
			// The two endpoints wrap the list differently. The general one puts it under homePage.
			// The school-group one returns a NewsWrap directly.
			if (!String.valueOf(36).equals(typeId)) {
				ServerResponseWaterfall result = requestWithParams(params, ApiEndpoint.InformationAllQuery, ffv4s, ServerResponseWaterfall.class);
				if (result != null && result.homePage != null) {
					newsWrap = new NewsWrap();
					newsWrap.news = result.homePage.news;
				}
			} else {
                params.put("school_group_id", schoolId);
				ServerResponseNews result = requestWithParams(params, CampusApiPaths.schoolInformationByGroup, ffv4s, ServerResponseNews.class);
				if (result != null) {
					newsWrap = result.newsWrap;
				}
			}
			if (newsWrap != null && newsWrap.news != null && newsWrap.news.size() > 0) {
				// The list is sorted in place, so image items come first, before layout. The count
				// below therefore still reflects the same list.
				List<News> newsList = sortNewsByImage(newsWrap.news);
				DatabaseHelper.getInstance().runAsync(new NewsListSaveTask(newsList, type, clearFirst));
				count = newsWrap.news.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
			count = e instanceof ConnectException ? -1 : 0;
		}
		return count;
	}
 
	/**
	 * Returns a stub News built from the latest-article preferences. It uses the first type, in
	 * the set's iteration order, that has both a title and a url stored, and it sets cid to that
	 * type. Because saveLatestNews clears the file before writing, at most one article is stored.
	 * The result is that article if its cid matches one of the requested types, and null
	 * otherwise.
	 */
	public News loadLatestNews(Set<Integer> types) {
		if (types == null || types.size() == 0) {
			return null;
		}
		ArrayList<Integer> verificationList = new ArrayList<Integer>();
		SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences("news_latest_prefs", Context.MODE_PRIVATE);
		for (int type : types) {
			String title = prefs.getString("_title_" + type, "");
			String url = prefs.getString("_url_" + type, "");
			String time = prefs.getString("_time" + type, "");
			if (StringUtils.isBlank(title) || StringUtils.isBlank(url)) {
				continue;
			}
			News news = new News();
			news.cid = String.valueOf(type);
			news.title = title;
			news.image = url;
			return news;
		}
		return null;
	}

	/**
	 * Fetches the home news list as the logged-in user. Nothing is cached. It returns null when
	 * the response has no wrap or the request fails.
	 */
	public List<News> fetchHomeNews() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		try {
			ServerResponseNews result = super.requestWithParams(params, ApiEndpoint.InformationTypeQuery, null, ServerResponseNews.class);
			if (result != null && result.newsWrap != null) {
				return result.newsWrap.news;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 根据id是否存在数据 */
	public boolean hasContent(String id) {
		Cursor cursor = null;
		String sql = "SELECT _id FROM _information_content WHERE 1=1";
		List<String> params = new ArrayList<String>();
		if (!StringUtils.isBlank(id)) {
			sql += " AND _id= ? ";
			params.add(id);
		}

		cursor = DatabaseHelper.getInstance().rawQuery2(sql, params.toArray(new String[0]));
		boolean has = false;

		if (cursor != null) {
			has = cursor.moveToFirst();
			cursor.close();
		}

		return has;
	}

	/** 清理小于指定时间的数据 */
	public void deleteContentBefore(long addTime, SQLiteDatabase db) {
		// _add_time holds millisecond stamps written by fetchNewsContents, so the cutoff must use
		// the same unit.
		db.execSQL("DELETE FROM _information_content WHERE _add_time < '" + addTime + "'");

	}

	/** 插入新闻正文 */
	public void insertContent(String id, long add_time, byte[] originData, SpaceRealtimeInfo info, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("_add_time", add_time);

		values.put("_news_content", originData);
		if (info != null) {
			values.put("_comment_count", info.getComment_count());
			values.put("_commendation_count", info.getCommendation_count());
			values.put("_share_count", info.getShare_count());
			values.put("_commendationed", info.getCommendation_flag());
			values.put("_shared", info.getShare_flag());
		}
		db.insert("_information_content", null, values);
	}

	/** 更新新闻正文 */
	public void updateContent(String id, long add_time, byte[] originData, SpaceRealtimeInfo info, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("_add_time", add_time);
		values.put("_news_content", originData);
		if (info != null) {
			values.put("_comment_count", info.getComment_count());
			values.put("_commendation_count", info.getCommendation_count());
			values.put("_share_count", info.getShare_count());
			values.put("_commendationed", info.getCommendation_flag());
			values.put("_shared", info.getShare_flag());
		}
		db.update("_information_content", values, "_id=?", new String[] { String.valueOf(id) });
	}

	/** 更新实时数据 */
	public void updateRealtimeInfo(String sourceId, SpaceRealtimeInfo sri, SQLiteDatabase db) {
		if (StringUtils.isBlank(sourceId) || sri == null) {
			return;
		}
		ContentValues values = new ContentValues();
		if (!StringUtils.isBlank(sri.getComment_count())) {
			values.put("_comment_count", sri.getComment_count());
		}
		if (!StringUtils.isBlank(sri.getCommendation_count())) {
			values.put("_commendation_count", sri.getCommendation_count());
		}
		if (!StringUtils.isBlank(sri.getShare_count())) {
			values.put("_share_count", sri.getShare_count());
		}
		if (!StringUtils.isBlank(sri.getCommendation_flag())) {
			values.put("_commendationed", sri.getCommendation_flag());
		}
		if (!StringUtils.isBlank(sri.getShare_flag())) {
			values.put("_shared", sri.getShare_flag());
		}
		db.update("_information_content", values, "_id=?", new String[] { String.valueOf(sourceId) });
	}

	/**
	 * Chooses the insert or update path from hasContent. A blank id takes the update path whenever
	 * the table is non-empty.
	 */
	public void saveContent(String id, long add_time, byte[] originData, SpaceRealtimeInfo info, SQLiteDatabase db) {
		if (!hasContent(id)) {
			insertContent(id, add_time, originData, info, db);
		} else {
			updateContent(id, add_time, originData, info, db);
		}
	}

	/** 最新的文章缓存 */
	public void saveLatestNews(News news) {
		if (news == null) {
			return;
		}
		SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences("news_latest_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
		editor.putString("_title_" + news.cid, news.title);
		editor.putString("_url_" + news.cid, news.image);
		editor.putString("_time_" + news.cid, news.time);
		editor.commit();
	}

	/**
	 * Sorts the given list in place and returns the same list. Items with a non-empty image come
	 * first, ordered by descending md_w, and items whose image is "" come last. Example: widths
	 * 300 and 500 plus one empty image give 500, 300, empty. A null image is not equal to "", so
	 * it is ordered as an image item by width.
	 */
	public List<News> sortNewsByImage(List<News> newsList) {
		Collections.sort(newsList, new Comparator<News>() {
			@Override
			public int compare(News lhs, News rhs) {
				return compareByImage(lhs, rhs);
			}

			public int compareByImage(News lhs, News rhs) {
				int result = 0;
				if ("".equals(lhs.image) && !"".equals(rhs.image)) {
					result = 1;
				} else if (!"".equals(lhs.image) && "".equals(rhs.image)) {
					result = -1;
				} else if ("".equals(lhs.image) && "".equals(rhs.image)) {
					result = 0;
				} else {
					try {
						int lhs_img_w = lhs.md_w;
						int rhs_img_w = rhs.md_w;
						result = rhs_img_w - lhs_img_w;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return result;
			}
		});
		return newsList;
	}

	// 同步单个数据
	public void syncComment(String sourceId, Comment comment, String commentTempId, SQLiteDatabase db) {
		int status = comment.status;

		if (hasComment(sourceId, comment.getId()) && status == 0) {
			deleteCommentRow(sourceId, commentTempId, db);
			deleteMContentsOf(commentTempId, db);
		} else {
			List<MContent> mContents = comment.comment;
			saveMContents(comment.getId(), commentTempId, mContents, db);
			updateCommentRow(sourceId, comment, commentTempId, db);
		}
	}

    /**
     * Moves every part row from the temporary parent id to the server id.
     */
    private void updateMContentParent(String newId, String tempId, SQLiteDatabase db) {
        String sql = "UPDATE _information_mcontents SET _parent_id = ? WHERE _parent_id = ?";
        db.execSQL(sql, new String[]{newId, tempId});
    }

	// 将评论内的MContents的parentid改为评论的id，如果有新增的改为部分类型，也需要更新objectdata和itemid
	private void saveMContents(String newId, String tempId, List<MContent> mContents, SQLiteDatabase db) {
		// Re-parenting must run first because the file update below filters on the new id. For
		// type 7 file parts, the server's item id and object JSON are filled into the matching row
		// by local file uri, but only where the item id is still empty or null.
		if (StringUtils.isBlank(newId) || StringUtils.isBlank(newId)) {
			return;
		}
		updateMContentParent(newId, tempId, db);
		for (MContent mContent : mContents) {
			if (String.valueOf(7).equals(mContent.getType()) && mContent.getBase() != null) {
				SyncFile syncFile = (SyncFile) mContent.getBase();
				String filePath = syncFile.local_uri;
				String sql = "UPDATE _information_mcontents SET _item_id = ?, _object_json = ? WHERE _parent_id = ? AND _file_local_uri = ? AND (_item_id = ? OR _item_id is null)";
				db.execSQL(sql, new String[] { mContent.getItem(), mContent.getObject_data(), newId, filePath, "" });
			}
		}
	}

	/* 按条插入,或者更新评论列表Item */
	public void upsertComment(String sourceId, Comment comment, SQLiteDatabase db) throws Exception {
        // 删除
		if ("true".equals(comment.delete)) {
			deleteCommentRow(sourceId, comment.getId(), db);
			deleteMContentsOf(comment.getId(), db);
		} else if (!hasComment(null, comment.getId())) {
			insertComment(sourceId, comment, db);
		} else {
			updateCommentRow(sourceId, comment, comment.getId(), db);
		}
	}

	/**
	 * Builds the SET list from the fields present. Blank name, avatar, time or floor keep their
	 * stored values, while _comment_id and _status are always written. Example: name "A" with a
	 * blank avatar, time and floor gives "SET _comment_id=?,_pubilsher_name=?,_status=? WHERE
	 * _comment_id=?". The column name _pubilsher_name must match the table as spelled.
	 */
	public void updateCommentRow(String sourceId, Comment comment, String commentId, SQLiteDatabase db) {
		StringBuilder updateClips = new StringBuilder("UPDATE _information_comment SET ");
		List<String> args = new ArrayList<String>();
		updateClips.append("_comment_id=?");
		args.add(String.valueOf(comment.getId()));
		if (!StringUtils.isBlank(comment.name)) {
			updateClips.append(",_pubilsher_name=?");
			args.add(comment.name);
		}

		if (!StringUtils.isBlank(comment.avatar)) {
			updateClips.append(",_publisher_avatar=?");
			args.add(comment.avatar);
		}

		if (!StringUtils.isBlank(comment.time)) {
			updateClips.append(",_create_time=?");
			args.add(comment.time);
		}

		if (!StringUtils.isBlank(comment.floor)) {
			updateClips.append(",_floor=?");
			args.add(comment.floor);
		}
		updateClips.append(",_status=?");
		args.add(String.valueOf(comment.status));
		updateClips.append(" WHERE _comment_id=?");
		args.add(String.valueOf(commentId));

		db.execSQL(updateClips.toString(), args.toArray(new String[0]));
	}

	/**
	 * This deletes by comment id alone, across all articles. The caller deletes the comment's
	 * parts separately.
	 */
	public void deleteCommentRow(String sourceId, String commentId, SQLiteDatabase db) {
		String sql = "DELETE FROM _information_comment WHERE _comment_id=?";
		db.execSQL(sql, new String[] { commentId });
	}

	/**
	 * Parts are deleted first, one comment at a time, because their parent ids can only be found
	 * while the comment rows still exist. After that, every comment of the article is removed.
	 */
	public void deleteCommentsInSpace(String sourceId, SQLiteDatabase db) {
		String spaceSql = " SELECT _id,_comment_id FROM _information_comment WHERE _space_id= ? ";
		Cursor localCursor = DatabaseHelper.getInstance().rawQuery2(spaceSql, new String[] { sourceId });
		if (localCursor != null) {
			for (localCursor.moveToFirst(); !localCursor.isAfterLast(); localCursor.moveToNext()) {
				String commentId = localCursor.getString(localCursor.getColumnIndex("_comment_id"));
				deleteMContentsOf(commentId, db);
			}
			localCursor.close();
		}

		String sql = "DELETE FROM _information_comment WHERE _space_id=?";
		db.execSQL(sql, new String[] { sourceId });
	}

	/**
	 * Blank ids and parents with no parts return early without issuing a delete.
	 */
	private void deleteMContentsOf(String parentId, SQLiteDatabase db) {
		if (StringUtils.isBlank(parentId) || !hasMContents(parentId)) {
			return;
		}
		String sql = "DELETE FROM _information_mcontents WHERE 1=1 AND _parent_id=?";
		db.execSQL(sql, new String[] { parentId });
	}

	/**
	 * Reports whether any part row has this parent id. It reads through DatabaseHelper rather than
	 * the caller's database handle.
	 */
	public boolean hasMContents(String parentId) {
		String sql = "SELECT _id FROM _information_mcontents WHERE _parent_id=?";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, new String[] { parentId });

		boolean has = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				has = true;
			}
			cursor.close();
		}
		return has;
	}

	/**
	 * Both filters are optional. hasComment(null, "c1") matches "c1" in any article, and two blank
	 * arguments match any stored comment.
	 */
	public boolean hasComment(String sourceId, String commentId) {
		String sql = "SELECT _id FROM _information_comment WHERE 1=1";
		List<String> params = new ArrayList<String>();
		if (!StringUtils.isBlank(sourceId)) {
			sql += " AND _space_id= ? ";
			params.add(sourceId);
		}
		if (!StringUtils.isBlank(commentId)) {
			sql += " AND _comment_id= ?";
			params.add(commentId);
		}
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, params.toArray(new String[0]));
		boolean has = false;
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				has = true;
			}
			cursor.close();
		}
		return has;
	}

	/**
	 * buildCommentFields first rewrites the comment's part rows and returns a flat summary. Keys
	 * it did not set, such as college without school data or the replied user when either value is
	 * blank, come back null and are stored as such.
	 */
	public void insertComment(String sourceId, Comment comment, SQLiteDatabase db) throws Exception {
		String finalMessageText = null;
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs = buildCommentFields(comment.getId(), comment.comment, comment.school, null, db);

		finalMessageText = pairs.get("name_message_text");
		String musicCount = pairs.get("name_music_count");
		String musicName = pairs.get("name_music_name");
		String contactCount = pairs.get("name_contact_count");
		String audioUrl = pairs.get("name_voice_url");
		String audioDuration = pairs.get("name_voice_duration");
		String fourImageUrl2 = pairs.get("name_thumb_2");
		String fourImageUrl1 = pairs.get("name_thumb_1");
		String photoCount = pairs.get("name_photo_count");
		String videoCount = pairs.get("name_video_count");
		String fileCount = pairs.get("name_file_count");
		String college = pairs.get("_college");
		String collegeFaculty = pairs.get("_college_faculty");
		String repliedId = pairs.get("_replied_user_id");
		String repliedName = pairs.get("_replied_user_name");

		insertCommentRow(sourceId, finalMessageText, audioUrl, audioDuration, musicCount, musicName, contactCount, photoCount, videoCount, fourImageUrl1, fourImageUrl2, fileCount, comment, college,
				collegeFaculty, repliedId, repliedName, comment.floor, db);
	}

	/**
	 * The 23 placeholders bind by position, so the array order must follow the column list
	 * exactly.
	 */
	public void insertCommentRow(String sourceId, String finalMessageText, String audioUrl, String audioDuration, String musicCount, String musicName, String contactCount, String photoCount,
			String videoCount, String fourImageUrl1, String fourImageUrl2, String fileCount, Comment comment, String college, String collegeFaculty, String repliedId, String repliedName, String floor,
			SQLiteDatabase db) {
		String sql = "INSERT INTO _information_comment (_comment_id,_space_id,_publisher_id,_pubilsher_name,_publisher_avatar,_create_time,_text_message,_voice_url,_voice_duration,_music_count,_music_name,_contact_count,_photo_count,_video_count,_thumb_url_1,_thumb_url_2,_file_count, _status, _college, _college_faculty, _replied_user_id,_replied_user_name, _floor) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		db.execSQL(sql, new String[] { comment.getId(), sourceId, comment.publisher, comment.name, comment.avatar, comment.time, finalMessageText, audioUrl, audioDuration, musicCount, musicName,
                contactCount, photoCount, videoCount, fourImageUrl1, fourImageUrl2, fileCount, String.valueOf(comment.status),
                college, collegeFaculty, repliedId, repliedName, floor });
	}

	/**
	 * Turns a comment's parts into summary fields. As a side effect it replaces the stored part
	 * rows. Each part is inserted again with its file type and local uri, which are "0" and null
	 * for non-file parts. Each part has its own try, so a part with a non-numeric type, or one
	 * that throws while being read, is printed and skipped, and its row is not inserted. Photo and
	 * video thumbnails fill the same two slots in order. Example: photo, video, photo gives thumb1
	 * the first photo's sub_uri, thumb2 the video's, photoCount 2 and videoCount 1.
	 */
	private HashMap<String, String> buildCommentFields(String id, List<MContent> mContents, SchoolData schoolData, SpaceRealtimeInfo realTimeInfo, SQLiteDatabase db) throws Exception {
		HashMap<String, String> pairs = new HashMap<String, String>();

		String msgText = null;
		String msgTitle = null;
		String thumbUrl1 = null;
		String thumbUrl2 = null;
		String voiceUrl = null;
		int voiceDuration = 0;
		String musicName = null;
        long musicFileSize = 0;
		int musicCount = 0;
		int contactCount = 0;
        int photoCount = 0;
        int fileCount = 0;
		int videoCount = 0;
		String repliedId = null;
		String repliedName = null;

        // 先删除（同步）本地数据
		deleteMContentsOf(id, db);
		for (int i = 0; i < mContents.size(); i++) {
			try {
				MContent mContent = mContents.get(i);
				String fileType = String.valueOf(0);
				String localUri = null;
				// Later text, title, voice and replied-user parts overwrite earlier ones. For
				// music the first name is kept.
				switch (Integer.parseInt(mContent.getType())) {
				case 0:
					msgText = mContent.getMessage();
					break;
				case 2:
					contactCount++;
					break;
				case 7:
					SyncFile syncFile = (SyncFile) mContent.getBase();
					if (syncFile == null) {
						break;
					}
					// The file sub-type comes from the SyncFile. Counts are kept for sub-types 2
					// to 6, and any other sub-type is stored but not counted.
					int fileTypeInt = Integer.parseInt(syncFile.type);
					fileType = syncFile.type;
					localUri = syncFile.local_uri;
					switch (fileTypeInt) {
					case 2:
						fileCount++;
						break;
					case 3:
						photoCount++;
						if (StringUtils.isBlank(thumbUrl1)) {
							thumbUrl1 = syncFile.sub_uri;
							if (!StringUtils.isBlank(syncFile.meta_data)) {
								try {
									FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);
									if (fileMetaData != null) {
										int width = fileMetaData.thumbnailWidth;
										int height = fileMetaData.thumbnailHeight;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (StringUtils.isBlank(thumbUrl2)) {
							thumbUrl2 = syncFile.sub_uri;
						}
						break;
					case 4:
						musicCount++;
						if (StringUtils.isBlank(musicName)) {
							musicName = syncFile.name;
						}
                        if (musicFileSize <= 0) {
                            musicFileSize = JsonSerializer.fromJsonSafe(syncFile.meta_data, AudioFileMetadata.class).fileSize;
                        }
						break;
					case 5:
						videoCount++;
						if (StringUtils.isBlank(thumbUrl1)) {
							thumbUrl1 = syncFile.sub_uri;
							if (!StringUtils.isBlank(syncFile.meta_data)) {
								try {
									FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);
									if (fileMetaData != null) {
										int width = fileMetaData.thumbnailWidth;
										int height = fileMetaData.thumbnailHeight;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (StringUtils.isBlank(thumbUrl2)) {
							thumbUrl2 = syncFile.sub_uri;
						}
						break;
					case 6:
						voiceUrl = syncFile.uri;
						try {
							voiceDuration = JsonSerializer.fromJsonSafe(syncFile.meta_data, AudioFileMetadata.class).duration;
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
					break;
				case 12:
					msgTitle = mContent.getMessage();
					break;
				case 20:
					UserEntity requester = (UserEntity) mContent.getBase();
					if (requester != null) {
						repliedId = requester.getId();
						repliedName = requester.getName();
					}
					break;
                default:
                    break;
				}
				insertMContent(id, mContent, fileType, localUri, db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        // A second pass collects the goods parts of type 24. IconLoader.replaceGoodsTags then
        // rewrites the text with them before it is stored.
        Set<GoodsItem> goodsItemSet = new HashSet<GoodsItem>();
        for (MContent mContent : mContents) {
            int type = ValueParser.parseInt(mContent.getType());
            if (type == 24) {
                goodsItemSet.add((GoodsItem) mContent.getBase());
            }
        }
        String finalMessageText = IconLoader.replaceGoodsTags(msgText, goodsItemSet);

        pairs.put("name_music_count", String.valueOf(musicCount));
        pairs.put("name_music_name", musicName);
        pairs.put("name_contact_count", String.valueOf(contactCount));
        pairs.put("name_file_count", String.valueOf(fileCount));
        pairs.put("name_photo_count", String.valueOf(photoCount));
        pairs.put("name_video_count", String.valueOf(videoCount));
        pairs.put("name_message_title", msgTitle);
        pairs.put("name_message_text", finalMessageText);
        pairs.put("name_thumb_1", thumbUrl1);
        pairs.put("name_thumb_2", thumbUrl2);
        pairs.put("name_voice_url", voiceUrl);
        pairs.put("name_voice_duration", String.valueOf(voiceDuration));
        if (schoolData != null) {
            pairs.put("_college", schoolData.school_name);
            pairs.put("_college_faculty", schoolData.depart_name);
        }
        // The replied user is recorded only when both the id and the name are non-blank.
        if (!StringUtils.isBlank(repliedId) && !StringUtils.isBlank(repliedName)) {
            pairs.put("_replied_user_id", repliedId);
            pairs.put("_replied_user_name", repliedName);
        }

		return pairs;
	}

	/**
	 * Stores one part row under its parent comment. _extend is written as a single space string.
	 */
	public void insertMContent(String parentId, MContent mContent, String fileType, String localUri, SQLiteDatabase db) {
        String insertSql = "INSERT INTO _information_mcontents (_parent_id,_item_id,_type,_file_type,_file_local_uri, _text_message,_object_json,_extend) values (?,?,?,?,?,?,?,?)";
        db.execSQL(insertSql, new String[] { parentId, mContent.getItem(), mContent.getType(), fileType, localUri, mContent.getMessage(), mContent.getObject_data(), " " });
	}

	/**
	 * The same number is passed as both allowed file types, so one file sub-type is matched. Note
	 * the binding: the string argument goes to _type and the int goes to _file_type. For example,
	 * (p, "7", 3) returns the type-7 parts of file type 3.
	 */
	public List<MContent> queryMContents(String parentId, String fileType, int type) {
		return queryMContentsByType(parentId, fileType, type, type);
	}

	/**
	 * The last two arguments are two accepted _file_type values. For example, (p, "7", 3, 5)
	 * returns file parts of either sub-type.
	 */
	public List<MContent> queryMContentsByType(String parentId, String fileType, int order, int desc) {
		List<MContent> result = new ArrayList<MContent>();
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2("SELECT * FROM _information_mcontents WHERE _parent_id=? and _type = ? and (_file_type =? or _file_type = ?)",
                new String[] { parentId, fileType, String.valueOf(order), String.valueOf(desc) });
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				MContent mContent = readMContent(cursor);
				result.add(mContent);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * There is no ORDER BY, so the parts come back in whatever order SQLite returns them.
	 */
	public List<MContent> queryMContentsByParent(String parentId) {
		List<MContent> result = new ArrayList<MContent>();
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2("SELECT * FROM _information_mcontents WHERE _parent_id=?", new String[] { parentId });
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				MContent mContent = readMContent(cursor);
				result.add(mContent);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Restores only the type, item id, object JSON and text. The file type, local uri and base
	 * object are not read back.
	 */
	private MContent readMContent(Cursor cursor) {
		MContent mContent = new MContent();
		String type = cursor.getString(cursor.getColumnIndex("_type"));
		String itemId = cursor.getString(cursor.getColumnIndex("_item_id"));
		String objData = cursor.getString(cursor.getColumnIndex("_object_json"));
		String message = cursor.getString(cursor.getColumnIndex("_text_message"));
		mContent.setType(type);
		mContent.setObject_data(objData);
		mContent.setItem(itemId);
		mContent.setMessage(message);
		return mContent;
	}

	/**
	 * Joins the friends table so the shown name is the friend alias if it is non-blank, otherwise
	 * the friend name, otherwise the stored publisher name. The stored name is also returned as
	 * _raw_name. Rows are ordered newest first by _create_time.
	 */
	public Cursor queryCommentCursor(Context context, String spaceId) {
		this.context = context;

		String sql = "SELECT i.*, i._pubilsher_name _raw_name, f._flag, case when f._alias is not null and length(trim(f._alias))>0 then f._alias when f._name is not null and length(trim(f._name))>0 then f._name else i._pubilsher_name end _pubilsher_name FROM _information_comment i left join _friends f on i._publisher_id = f._friend_id WHERE i._space_id='"
				+ spaceId + "' ORDER BY i._create_time DESC";

		return DatabaseHelper.getInstance().query(sql);
	}

	/**
	 * Returns the body row for one article id. Setting the context enables later notifications.
	 */
	public Cursor queryContentCursor(Context context, String id) {
		this.context = context;
		String sql = "SELECT * FROM _information_content WHERE _id='" + id + "'";
		return DatabaseHelper.getInstance().query(sql);
	}

	// 这里只读DB，不读正文
	public SpaceRealtimeInfo readRealtimeInfo(Context context, String id) {
		this.context = context;
		Cursor cursor = queryContentCursor(context, id);

		SpaceRealtimeInfo sri = null;
		// When the article has no cached row, the cursor is closed and null is returned.
		if (cursor != null && !cursor.moveToFirst()) {
			cursor.close();
			cursor = null;
		}
		if (cursor != null) {
			sri = new SpaceRealtimeInfo();
			// The counts are read as ints and handed back as strings, so counters stored as
			// numeric text round-trip. For example, "12" becomes 12 and then "12" again.
			int comm_count = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
			String comm_flag = cursor.getString(cursor.getColumnIndex("_commendationed"));

			int comment_count = cursor.getInt(cursor.getColumnIndex("_comment_count"));
			int share_count = cursor.getInt(cursor.getColumnIndex("_share_count"));
			String share_flag = cursor.getString(cursor.getColumnIndex("_shared"));

			sri.setCommendation_flag(comm_flag);
			sri.setCommendation_count(String.valueOf(comm_count));

			sri.setComment_count(String.valueOf(comment_count));

			sri.setShare_flag(share_flag);
			sri.setShare_count(String.valueOf(share_count));

			cursor.close();
		}
		return sri;
	}

	/**
	 * Checks only the first slot's id, without filtering by type.
	 */
	private boolean existsInformation(CacheInformation information, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.query("_information", null, "_info_id_1=?", new String[] { information.infoId1 }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * The sequence string is alltime_maxid_sequence_newsType, built from the positional arguments.
	 * Example: alltime "1400", maxid "77", sequence 1 and newsType 4 give "1400_77_1_4".
	 * queryInformationCursor sorts on this string in descending order. Either news object may be
	 * null, which leaves that slot's fields unset. The content fields are not filled here.
	 */
	private CacheInformation buildInformationEntity(News newsObj1, News newsObj2, String type, String alltime, String maxid, int flag, int sequence, int newsType) {
		CacheInformation result = new CacheInformation();
		result.type = type;
		result.flag = String.valueOf(flag);
		result.sequence = (alltime + "_" + maxid + "_" + sequence + "_" + newsType);
		if (newsObj1 != null) {
			result.infoId1 = newsObj1.id;
			result.title1 = newsObj1.title;
			result.image1 = newsObj1.image;
			result.summary1 = newsObj1.summary;
			result.addTime1 = newsObj1.time;
			result.mWidth1 = newsObj1.md_w;
			result.mHeight1 = newsObj1.md_h;
			result.sWidth1 = newsObj1.sm_w;
			result.sHeight1 = newsObj1.sm_h;
		}
		if (newsObj2 != null) {
			result.infoId2 = newsObj2.id;
			result.title2 = newsObj2.title;
			result.image2 = newsObj2.image;
			result.summary2 = newsObj2.summary;
			result.addTime2 = newsObj2.time;
			result.mWidth2 = newsObj2.md_w;
			result.mHeight2 = newsObj2.md_h;
			result.sWidth2 = newsObj2.sm_w;
			result.sHeight2 = newsObj2.sm_h;
		}
		return result;
	}

	// 显示方案处理
	private int[] splitNewsByImage(List<News> splitedNewsList, ArrayList<News> list2col, ArrayList<News> list1col) {
		ArrayList<News> imgNewsList = new ArrayList<News>();
		ArrayList<News> nonImgNewsList = new ArrayList<News>();
		// 有图新闻最多取6条，其余归入无图列表
		for (int i = 0; i < splitedNewsList.size(); i++) {
			News news = splitedNewsList.get(i);
			if (StringUtils.isBlank(news.image) || imgNewsList.size() >= 6) {
				nonImgNewsList.add(news);
			} else {
				imgNewsList.add(news);
			}
		}

		// The six-image and four-image branches fill the lists the same way and differ only in the
		// second layout code returned.
		if (imgNewsList.size() >= 6) {
			list2col.addAll(imgNewsList.subList(0, 3));
			list1col.addAll(imgNewsList.subList(3, imgNewsList.size()));
			if (nonImgNewsList.size() >= 5) {
				list2col.addAll(nonImgNewsList.subList(0, 5));
				list1col.addAll(nonImgNewsList.subList(5, nonImgNewsList.size()));
			} else {
				list2col.addAll(nonImgNewsList.subList(0, nonImgNewsList.size()));
			}
			return new int[] { 0, 0 };

		} else if (imgNewsList.size() >= 4) {
			list2col.addAll(imgNewsList.subList(0, 3));
			list1col.addAll(imgNewsList.subList(3, imgNewsList.size()));
			if (nonImgNewsList.size() >= 5) {
				list2col.addAll(nonImgNewsList.subList(0, 5));
				list1col.addAll(nonImgNewsList.subList(5, nonImgNewsList.size()));
			} else {
				list2col.addAll(nonImgNewsList.subList(0, nonImgNewsList.size()));
			}
			return new int[] { 0, 1 };

		} else if (imgNewsList.size() >= 2) {
			list2col.addAll(imgNewsList.subList(0, 1));
			list1col.addAll(imgNewsList.subList(1, imgNewsList.size()));
			if (nonImgNewsList.size() >= 7) {
				list2col.addAll(nonImgNewsList.subList(0, 7));
				list1col.addAll(nonImgNewsList.subList(7, nonImgNewsList.size()));
			} else {
				list2col.addAll(nonImgNewsList.subList(0, nonImgNewsList.size()));
			}
			return new int[] { 1, 1 };

		} else if (imgNewsList.size() == 1) {
			list2col.addAll(imgNewsList.subList(0, 1));
			if (nonImgNewsList.size() >= 7) {
				list2col.addAll(nonImgNewsList.subList(0, 7));
				list1col.addAll(nonImgNewsList.subList(7, nonImgNewsList.size()));
			} else {
				list2col.addAll(nonImgNewsList.subList(0, nonImgNewsList.size()));
			}
			return new int[] { 1, 2 };

		} else {
			if (nonImgNewsList.size() >= 7) {
				list2col.addAll(nonImgNewsList.subList(0, 7));
				list1col.addAll(nonImgNewsList.subList(7, nonImgNewsList.size()));
			} else {
				list2col.addAll(nonImgNewsList.subList(0, nonImgNewsList.size()));
			}
			return new int[] { 2, 2 };

		}
	}

	/**
	 * Emits layout rows for one list according to its code. Every case reads indices 0 to 7 at
	 * most, so items beyond 8 are not stored. An incomplete pair is skipped. For example, two
	 * items under code 0 yield only the row for index 0. Codes 0 and 1 differ only in the first
	 * pair's flag, 3 against 2. The trailing number, 4 down to 0, fills the last sequence field
	 * and orders the rows within a list.
	 */
	private void addInformationEntities(ArrayList<CacheInformation> resultList, ArrayList<News> splitedNewsList, String type, String alltime, String maxid, int displayType, int newsType) {
		switch (displayType) {
		case 0:
			if (splitedNewsList.size() > 2) {
				// The argument order is flag, sequence, newsType. So this list's newsType, 1 for
				// two-column and 0 for one-column, lands in the sequence field, and the sort puts
				// two-column rows above one-column rows of the same page.
				resultList.add(buildInformationEntity(splitedNewsList.get(1), splitedNewsList.get(2), type, alltime, maxid, 3, newsType, 4));
			}
			if (splitedNewsList.size() > 4) {
				resultList.add(buildInformationEntity(splitedNewsList.get(3), splitedNewsList.get(4), type, alltime, maxid, 2, newsType, 3));
			}
			if (splitedNewsList.size() > 0) {
				resultList.add(buildInformationEntity(splitedNewsList.get(0), null, type, alltime, maxid, 1, newsType, 2));
			}
			if (splitedNewsList.size() > 6) {
				resultList.add(buildInformationEntity(splitedNewsList.get(5), splitedNewsList.get(6), type, alltime, maxid, 2, newsType, 1));
			}
			if (splitedNewsList.size() > 7) {
				resultList.add(buildInformationEntity(splitedNewsList.get(7), null, type, alltime, maxid, 0, newsType, 0));
			}
			break;
		case 1:
			if (splitedNewsList.size() > 2) {
				resultList.add(buildInformationEntity(splitedNewsList.get(1), splitedNewsList.get(2), type, alltime, maxid, 2, newsType, 4));
			}
			if (splitedNewsList.size() > 4) {
				resultList.add(buildInformationEntity(splitedNewsList.get(3), splitedNewsList.get(4), type, alltime, maxid, 2, newsType, 3));
			}
			if (splitedNewsList.size() > 0) {
				resultList.add(buildInformationEntity(splitedNewsList.get(0), null, type, alltime, maxid, 1, newsType, 2));
			}
			if (splitedNewsList.size() > 6) {
				resultList.add(buildInformationEntity(splitedNewsList.get(5), splitedNewsList.get(6), type, alltime, maxid, 2, newsType, 1));
			}
			if (splitedNewsList.size() > 7) {
				resultList.add(buildInformationEntity(splitedNewsList.get(7), null, type, alltime, maxid, 0, newsType, 0));
			}
			break;
		case 2:
			if (splitedNewsList.size() > 1) {
				resultList.add(buildInformationEntity(splitedNewsList.get(0), splitedNewsList.get(1), type, alltime, maxid, 2, newsType, 3));
			}
			if (splitedNewsList.size() > 3) {
				resultList.add(buildInformationEntity(splitedNewsList.get(2), splitedNewsList.get(3), type, alltime, maxid, 2, newsType, 2));
			}
			if (splitedNewsList.size() > 5) {
				resultList.add(buildInformationEntity(splitedNewsList.get(4), splitedNewsList.get(5), type, alltime, maxid, 2, newsType, 1));
			}
			if (splitedNewsList.size() > 6) {
				resultList.add(buildInformationEntity(splitedNewsList.get(6), null, type, alltime, maxid, 0, newsType, 0));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The list must be non-empty: loadNewsWaterfall only queues pages with items, and an empty
	 * list would throw here. Its first item provides the time and id prefix shared by every row.
	 * On a refresh, that first item becomes a standalone header row if it has an image. Its
	 * sequence field is 2, so it sorts above the page's other rows. Otherwise the first item is
	 * not stored.
	 */
	private ArrayList<CacheInformation> buildInformationEntities(List<News> newsList, String type, boolean clearFirst) {
		ArrayList<CacheInformation> resultList = new ArrayList<CacheInformation>();
		if (clearFirst) {
			if (!StringUtils.isBlank(newsList.get(0).image)) {
				resultList.add(buildInformationEntity(newsList.get(0), null, type, newsList.get(0).time, newsList.get(0).id, 4, 2, 0));
			}
		}

		List<News> splitedNewsList = newsList.subList(1, newsList.size());
		ArrayList<News> list2col = new ArrayList<News>();
		ArrayList<News> list1col = new ArrayList<News>();
		int[] displayTypes = splitNewsByImage(splitedNewsList, list2col, list1col);
		addInformationEntities(resultList, list2col, type, newsList.get(0).time, newsList.get(0).id, displayTypes[0], 1);
		addInformationEntities(resultList, list1col, type, newsList.get(0).time, newsList.get(0).id, displayTypes[1], 0);
		return resultList;
	}

	/**
	 * Returns the feed rows for a type key in display order, which is descending _sequence.
	 * Setting the context enables later notifications.
	 */
	public Cursor queryInformationCursor(Context context, String type) {
		this.context = context;
        String sql = "SELECT * FROM _information WHERE _type = '" + type + "' order by _sequence desc";
		return DatabaseHelper.getInstance().query(sql);
	}

	/**
	 * Signals the feed, comment and realtime URIs after list or comment writes. It returns false
	 * and does nothing until a context has been set.
	 */
	public boolean notifyInsertChanged(CacheInformation entity) throws Exception {
		if (context != null) {
			context.getContentResolver().notifyChange(CampusUris.INFORMATION_QUERY, null);
			context.getContentResolver().notifyChange(CampusUris.INFORMATION_COMMENT_QUERY, null);
			context.getContentResolver().notifyChange(CampusUris.spaceRealtimeUri, null);
		}
		return false;
	}

	/**
	 * The 23 values bind by position to the column list. The content fields are stored as they are
	 * on the entity, and buildInformationEntity leaves them unset.
	 */
	public void insertInformation(CacheInformation entity, SQLiteDatabase db) throws Exception {
		String sql = "INSERT INTO _information (_sequence, _type, _flag, _info_id_1, _title_1, _content_1, _summary_1, _image_1, _addtime_1, _m_width_1, _m_height_1, _s_width_1, _s_height_1, _info_id_2, _title_2, _content_2, _summary_2, _image_2, _addtime_2, _m_width_2, _m_height_2, _s_width_2, _s_height_2 ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] { entity.sequence, entity.type, entity.flag, entity.infoId1, entity.title1, entity.content1, entity.summary1, entity.image1, entity.addTime1,
                entity.mWidth1, entity.mHeight1, entity.sWidth1, entity.sHeight1, entity.infoId2, entity.title2,
                entity.content2, entity.summary2, entity.image2, entity.addTime2, entity.mWidth2, entity.mHeight2, entity.sWidth2, entity.sHeight2 });
	}

	@Override
	protected Class<CacheInformation> getElementClass() {
		// Tells the base processor which entity type this processor handles.
		return CacheInformation.class;
	}

	/**
	 * Signals the feed, body and comment URIs. shouldSkip returns this method's false result.
	 */
	public boolean notifyUpdateChanged(CacheInformation movie) throws Exception {
		if (context != null) {
			context.getContentResolver().notifyChange(CampusUris.INFORMATION_QUERY, null);
			context.getContentResolver().notifyChange(CampusUris.INFORMATION_CONTENT_QUERY, null);
			context.getContentResolver().notifyChange(CampusUris.INFORMATION_COMMENT_QUERY, null);
		}
		return false;
	}

	/**
	 * Signals only the realtime URI. RealtimeInfoTask calls it after updating the counters.
	 */
	public void notifyNewsChanged() {
		if (context != null) {
			context.getContentResolver().notifyChange(CampusUris.spaceRealtimeUri, null);
		}
	}

}
