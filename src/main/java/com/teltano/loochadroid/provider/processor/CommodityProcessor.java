/*
 * Fetches commodity lists from the server, caches them in the _commodity table and serves them
 * back as cursors, with _type split into ranges 0–10 (honorary titles), 11–20 (props) and 21–30
 * (gifts). Load methods build form fields and send the request, then hand the parsed page to a
 * DatabaseTask through DatabaseHelper.runAsync. That task writes the rows in one transaction and
 * then fires ContentResolver change notifications. Paging markers live in SyncTimesManager under a
 * per-list cache key. The singleton keeps the last Context passed to a query or load method, and
 * the notify methods skip their work until such a call has stored one.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.Commoditys;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseProps;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.upload.ContentHandler;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityProcessor extends BaseEntityProcessor {

	/**
	 * Stores one page of a paged commodity list, and updates the paging marker for its cache key
	 * inside the same transaction as the rows.
	 */
	private static class CommoditySyncTask extends RecommendTask{

		private boolean fullSync;
		private String cacheKey;

		private CommoditySyncTask(Commoditys commoditys, boolean fullSync, String cacheKey, int type, int typeMax) {
			super(commoditys, type, typeMax);
			this.fullSync = fullSync;
			this.cacheKey = cacheKey;
		}

		@Override
		public boolean execute() throws Exception {
			// A missing or empty page does nothing: no marker change, no write and no
			// notification.
			if(commoditys != null && commoditys.getList() != null && !commoditys.getList().isEmpty()){
				SQLiteDatabase db = DatabaseHelper.getInstance().beginTransaction();
				try{
					// When the server marks the list as complete ("true"), the stored sync times
					// for this key are dropped. Otherwise a non-blank before value is saved, so
					// the next load-more call resumes from it. Unlike RecommendTask, no rows are
					// deleted before saving.
					if(String.valueOf(true).equals(commoditys.getAll())){
						SyncTimesManager.getInstance().deleteSyncTimes(db, cacheKey);
					}else if(!StringUtils.isBlank(commoditys.getBefore())) {
						SyncTimesManager.getInstance().saveSyncBefore(db, cacheKey, commoditys.getBefore());
					}
					getInstance().saveEntities(db, commoditys.getList());
					// Exceptions are printed and not rethrown. The transaction is ended in finally
					// either way, and notifyUpdated still runs afterwards.
					DatabaseHelper.getInstance().markTransactionSuccessful(db);
				}catch (Exception e){
					e.printStackTrace();
				}finally {
					DatabaseHelper.getInstance().endTransaction(db);
				}
				notifyUpdated();
			}
			// Returns false whether or not anything was stored.
			return false;
		}

		@Override
		protected void notifyUpdated() {
			// Replaces the per-range notification with one that refreshes the honorary, props and
			// gift list URIs together, without touching the recommend URIs.
			getInstance().notifyCommodityChanged(null);
		}
	}

	/**
	 * Replaces the recommended block for one _type range. It deletes the rows with
	 * _for_recommend=1 and _type in [typeMin, typeMax], then saves the new list flagged as
	 * recommended, all in one transaction.
	 */
	private static class RecommendTask extends DatabaseTask {

		protected Commoditys commoditys;
		protected int typeMin;
		protected int typeMax;

		private RecommendTask(Commoditys commoditys, int type, int typeMax) {
			this.commoditys = commoditys;
			this.typeMin = type;
			this.typeMax = typeMax;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if(commoditys != null && commoditys.getList() != null && !commoditys.getList().isEmpty()){
				SQLiteDatabase db = DatabaseHelper.getInstance().beginTransaction();
				try{
					// Each item is flagged before saving so that saveCommodity writes
					// _for_recommend=1, which is the flag queryHonorary, queryProps and queryGifts
					// select on.
					for(Commodity title : commoditys.getList()){
						title.forRecommend = true;
					}
					// The delete runs before the save so that items the server no longer
					// recommends disappear. An empty page is stopped by the check above, so the
					// old recommendations then stay.
					getInstance().deleteRecommended(typeMin, typeMax, db);
					getInstance().saveEntities(db, commoditys.getList());
					DatabaseHelper.getInstance().markTransactionSuccessful(db);
				}catch (Exception e){
					e.printStackTrace();
				}finally {
					DatabaseHelper.getInstance().endTransaction(db);
				}
				notifyUpdated();
			}
			return false;
		}

		protected  void notifyUpdated(){
			// Picks the category from the upper bound of the range: 10 gives honorary_title, 20
			// gives props, 30 gives gift. Any other bound passes "" and so refreshes all six URIs.
			if(typeMax == 10)
			    getInstance().notifyChangedForType("honorary_title");
			else if(typeMax == 20)
				getInstance().notifyChangedForType("props");
			else if(typeMax == 30)
				getInstance().notifyChangedForType("gift");
			else
				getInstance().notifyChangedForType("");
		}
	}

	/**
	 * The last Context passed to a query or load method, shared by every caller of the singleton.
	 * The notify methods and the reloads in redeemTitle read it.
	 */
	private Context context;

	private static CommodityProcessor instance;

	/**
	 * Creates the instance on first use. The method is synchronized so that concurrent first calls
	 * get the same object.
	 */
	public static synchronized CommodityProcessor getInstance() {
		if(instance == null) {
			instance = new CommodityProcessor();
		}
		return instance;
	}

	@Override
	protected Class<Commodity> getElementClass() {
		return Commodity.class;
	}

    @Override
    public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception{
        saveCommodity((Commodity)entity, db);
        return ;
    }

    @Override
    public boolean shouldSkip(ServerEntity entity) throws Exception{
        // Fires the three list notifications for every entity, ignoring the argument. It returns
        // whether a Context was available.
        return notifyCommodityChanged((Commodity) entity);
    }

    @Override
    public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception{
        deleteCommodity((Commodity)entity, db);
        return ;
    }


	public Cursor queryByType(Context context,String type){
		return queryByTypeAndRecommend(context, false, type);
	}
	/**
	 * Gift types are fixed to 21, 22 and 23 here and filtered by _gtype. Only non-recommended rows
	 * are returned, newest update first. A blank type returns null rather than an empty cursor.
	 */
	public Cursor queryGiftsByType(Context context,String type){
		this.context = context;
		if(StringUtils.isBlank(type)){
			return null;
		}
		return DatabaseHelper.getInstance().rawQuery2("SELECT * FROM _commodity WHERE _for_recommend=0 AND _type in (?,?,?) AND _gtype=? ORDER BY _update_time DESC", new String[] { String.valueOf(21),String.valueOf(22),String.valueOf(23),type});
	}

	/**
	 * The string argument is matched exactly against the _type column, among rows whose recommend
	 * flag matches.
	 */
	private Cursor queryByTypeAndRecommend(Context context, boolean isRecommend, String carrier_code){
		this.context = context;
		String recommend = isRecommend ? "1" : "0";
		return DatabaseHelper.getInstance().rawQuery2("SELECT * FROM _commodity WHERE _for_recommend = ? AND _type=? ORDER BY _update_time DESC" , new String[] { recommend,  carrier_code});
	}

	/**
	 * Honorary titles are the recommended rows with _type 0 through 10. Props use 11–20 and gifts
	 * 21–30 in the two methods below.
	 */
	public Cursor queryHonorary(Context context, String limit){
		return queryRecommendRange(context, true, 0, 10, limit);
	}

	public Cursor queryProps(Context context, String limit){
		return queryRecommendRange(context, true, 11, 20, limit);
	}

	public Cursor queryGifts(Context context, String limit){
		return queryRecommendRange(context, true, 21, 30, limit);
	}

	/**
	 * Both bounds are inclusive. limit is appended to the SQL text rather than bound as an
	 * argument. Null means no LIMIT clause, and for example "4" ends the statement with LIMIT 4.
	 */
	private Cursor queryRecommendRange(Context context, boolean isRecommend, int typeMin, int typeMax, String limit) {
		this.context = context;
		String recommend = isRecommend ? "1" : "0";
		String sql;
		if (limit == null) {
			sql = "SELECT * FROM _commodity WHERE _for_recommend = ? AND _type>=? AND _type<=? ORDER BY _update_time DESC";
		} else {
			sql = "SELECT * FROM _commodity WHERE _for_recommend = ? AND _type>=? AND _type<=? ORDER BY _update_time DESC LIMIT "
					+ limit;
		}
		return DatabaseHelper.getInstance().rawQuery2(sql, new String[]{recommend, String.valueOf(typeMin), String.valueOf(typeMax)});
	}

	/**
	 * Pages honorary titles under cache key commodity_honorary, and the task it schedules writes
	 * them for the range 0–10.
	 */
	public int loadHonorary(Context context, String pageFlag, boolean fullSync){
		return fetchCommodities(context, pageFlag, fullSync, "commodity_honorary", ApiEndpoint.CommodityHonoraryNotHaveQuery, 0, 10);
	}

	public int loadHonoraryFirst(Context context){
		return fetchRecommended(context, ApiEndpoint.CommodityHonoraryCanBuyQuery, 0, 10);
	}

	public int loadProps(Context context, String pageFlag, boolean fullSync){
		return fetchCommodities(context, pageFlag, fullSync, "commodity_prop", ApiEndpoint.CommodityPropNotHaveQuery, 11, 20);
	}

	public int loadPropsFirst(Context context){
		return fetchRecommended(context, ApiEndpoint.CommodityPropCanBuyQuery, 11, 20);
	}

	/**
	 * Unlike fetchCommodities, the first page here resumes from the stored after marker for
	 * commodity_gift_<type>, falling back to "1", and the request also sends type and version=1.
	 * It returns the number of items received. The result is 0 for a blank type, a missing before
	 * marker, a null response or a non-connection error, and -1 when the connection fails.
	 */
	public int loadGifts(Context context, String pageFlag,String type, boolean fullSync) {
		if (StringUtils.isBlank(type)) {
			return 0;
		}
		this.context = context;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		String cacheKey = "commodity_gift_" + type;
		String before = null;
		String after = null;
		int result = 0;
		try {
			// pageFlag "0" means first page. Any other value, including null, means load more,
			// which needs a before marker saved by an earlier CommoditySyncTask.
			if (String.valueOf("0").equals(pageFlag)) {
				after = SyncTimesManager.getInstance().getAfter(cacheKey);
				if(TextUtils.isEmpty(after)){
					after="1";
				}
			} else {
				before = SyncTimesManager.getInstance().getBefore(cacheKey);
				if (StringUtils.isBlank(before)) {
					AppLogger.warn("CommodityProcessor", "inner Error: wrong time stamp");
					return 0;
				}
			}
				List<FormField> formFields = new ArrayList<FormField>();
				FormField fromField = new StringFormField();
				fromField.setName("limit");
				// Each page asks for 24 items.
				fromField.setBody(String.valueOf(24));
				formFields.add(fromField);

				if(!StringUtils.isBlank(before)){
					FormField beforeField = new StringFormField();
					beforeField.setName("before");
					beforeField.setBody(before);
					formFields.add(beforeField);
				}
				if(!StringUtils.isBlank(after)){
					//first page pull
					FormField afterField = new StringFormField();
					afterField.setName("after");
					afterField.setBody(after);
					formFields.add(afterField);
				}
				if(!StringUtils.isBlank(type)){
					FormField typeField = new StringFormField();
					typeField.setName("type");
					typeField.setBody(type);
					formFields.add(typeField);
				}
				FormField versionField = new StringFormField();
				versionField.setName("version");
				versionField.setBody("1");
				formFields.add(versionField);

				ServerResponseProps commodityResponse = requestWithParams(params, ApiEndpoint.CommodityGiftAllQuery, formFields, ServerResponseProps.class);
				if (commodityResponse != null && commodityResponse.commoditys != null) {
					// The database write runs asynchronously, so this count can return before the
					// rows are queryable. Listeners learn of the write from the notification the
					// task sends.
					DatabaseHelper.getInstance().runAsync(new CommoditySyncTask(commodityResponse.commoditys, fullSync, cacheKey, 21, 30));
					result = commodityResponse.commoditys.getList().size();
				}
		} catch (Exception e) {
			if(e instanceof ConnectException){
				result = -1;
			}
		}
		return result;
	}

	public int loadGiftsFirst(Context context){
		return fetchRecommended(context, ApiEndpoint.CommodityGiftCanBuyQuery, 21, 30);
	}

	/**
	 * Shared pager for honorary titles and props. The first page always asks with after "1",
	 * whatever marker is stored, while load-more uses the saved before marker for cacheKey. Both
	 * are passed to queryPage with page size 24. Return codes match loadGifts.
	 */
	private int fetchCommodities(Context context, String pageFlag, boolean fullSync, final String cacheKey, ApiEndpoint endpoint, int type, int typeMax){

		this.context = context;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		String before = null;
		String after = null;
		int result = 0;
		try {
			if (String.valueOf("0").equals(pageFlag)) {
				//first page pull
				after="1";
			} else {
				//load more
				before = SyncTimesManager.getInstance().getBefore(cacheKey);
				if (StringUtils.isBlank(before)) {
					AppLogger.warn("CommodityProcessor", "inner Error: wrong time stamp");
					return result;
				}
			}
			ServerResponseProps commodityResponse = queryPage(params, endpoint, after, before, 24, ServerResponseProps.class);
			if (commodityResponse != null && commodityResponse.commoditys != null) {
				DatabaseHelper.getInstance().runAsync(new CommoditySyncTask(commodityResponse.commoditys, fullSync, cacheKey, type, typeMax));
				result = commodityResponse.commoditys.getList().size();
			}
		} catch (Exception e) {
			if(e instanceof ConnectException){
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Returns the parsed list directly, without caching it or storing the Context. The result is
	 * null when the response or its commoditys is null, and exceptions reach the caller.
	 */
	public List<Commodity> fetchActivityCommodities(Context context, String activityId) throws Exception{

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("activity_id",activityId);

		ServerResponseProps commodityResponse = requestWithParams(params, CampusApiPaths.commodityGift,null, ServerResponseProps.class);
		List<Commodity> result = null;
		if (commodityResponse != null && commodityResponse.commoditys != null) {
			result = commodityResponse.commoditys.commodityList;
		}
		return result ;

	}
	/**
	 * Asks for recommendations with limit_1=4 and limit_2=2, then replaces the recommended rows in
	 * [type, typeMax] through RecommendTask. Return codes match fetchCommodities.
	 */
	private int fetchRecommended(Context context, ApiEndpoint endpoint, int type, int typeMax){

		this.context = context;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());

		int result = 0;
		try {
			List<FormField> formFields = new ArrayList<FormField>();
			FormField fromField = new StringFormField();
			fromField.setName("limit_1");
			fromField.setBody(String.valueOf(4));
			formFields.add(fromField);

			FormField beforeField = new StringFormField();
			beforeField.setName("limit_2");
			beforeField.setBody(String.valueOf(2));
			formFields.add(beforeField);
			ServerResponseProps commodityResponse = requestWithParams(params, endpoint, formFields, ServerResponseProps.class);
			if (commodityResponse != null && commodityResponse.commoditys != null) {
				DatabaseHelper.getInstance().runAsync(new RecommendTask(commodityResponse.commoditys, type, typeMax));
				result = commodityResponse.commoditys.getList().size();
			}
		} catch (Exception e) {
			if(e instanceof ConnectException){
				result = -1;
			}
		}
		return result;
	}

	/**
	 * 兑换或购买
	 *
	 * @param type 就是commodity_type字段
	 * @param credit 现价
	 */
	public boolean redeemTitle(String titleId, int type, boolean isRecommended, String credit) throws Exception{

		// Any non-null response is dispatched as event 1 and makes the method return true. A null
		// response returns false with no local change, and exceptions from postJson propagate.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("title_id", titleId);
        List<FormField> formFields = new ArrayList<>();
        FormField fromField = new StringFormField();
        fromField.setName("credit");
        fromField.setBody(credit);
        formFields.add(fromField);

		BaseServerResponse response = postJson(params, ApiEndpoint.CommodityBuyCreate, null, formFields,BaseServerResponse.class);
		boolean result = false;
		if (response != null) {
			AppUtil.dispatchEvent(1,response.response);
			int count = 0;
			// Gift types 21–30 keep their local rows, so count stays 0 for them. For other types
			// every row with this _id is deleted, and count is the number of rows removed.
			if(!(type>=21&&type<=30)){
				count = deleteById(titleId);
			}
			if(count > 0){
				if(type >= 0 && type <= 10){
					notifyChangedForType("honorary_title");
					// The recommended block is reloaded when the bought item came from it, or when
					// more than one row was deleted. For example, type 5, not recommended, count 2
					// reloads honorary titles; count 1 only notifies. The reload makes a network
					// request on the calling thread.
					if(isRecommended || (!isRecommended && count > 1)) {
						loadHonoraryFirst(context);
					}
				}else if(type >= 11 && type <= 20){
					notifyChangedForType("props");
					if(isRecommended || (!isRecommended && count > 1)) {
						loadPropsFirst(context);
					}
				}
			}
			// Runs for every non-null response, whatever the type or delete count.
			GoodsProcessor.getInstance().notifyTypeChanged(null);
			result = true;
		}
		return result;
	}

	/**
	 * Builds a SpaceMessage addressed to the recipient, with space type 0, message type 8 and
	 * enterprise "1", whose content is the note converted by the String upload handler. It posts
	 * that message as the body together with credit and the optional activity_id and count_type
	 * fields. It then dispatches the response as event 1 and broadcasts a SEND_GIFT
	 * notification-count action carrying the recipient id. Nothing is written to the database.
	 */
	public void sendGift(String titleId, String gift_name, String toUserId, String note_content, String credit, String activity_id, String count_type) throws Exception{

		SpaceMessage message = new SpaceMessage();
		message.setSpace_type(String.valueOf(0));
		message.setMessage_type(String.valueOf(8));
		message.setOwner(toUserId);
		message.setEnterprise_id("1");
		List<MContent> content = new ArrayList<MContent>();
		Content space_content = new Content();
		message.setContent(space_content);
		content.add(((ContentHandler<String>)UploadManager.getHandler(String.class)).convert(note_content));
		space_content.content = content ;


		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("title_id", titleId);
		params.put("friend_id", toUserId);
        List<FormField> formFields = new ArrayList<>();

        FormField creditField  = new StringFormField();
        creditField.setName("credit");
        creditField.setBody(credit);
        formFields.add(creditField);
        // Blank optional values are left out of the request entirely rather than sent empty.
        if(!StringUtils.isBlank(activity_id)){
            FormField activityIdField  = new StringFormField();
            activityIdField.setName("activity_id");
            activityIdField.setBody(activity_id);
            formFields.add(activityIdField);
        }
        if(!StringUtils.isBlank(count_type)){
            FormField countTypeField  = new StringFormField();
            countTypeField.setName("count_type");
            countTypeField.setBody(count_type);
            formFields.add(countTypeField);
        }
		BaseServerResponse response = postJson(params, ApiEndpoint.CommodityGiftToFriendCreate, message, formFields, BaseServerResponse.class);
		//新消息数量改变
		AppUtil.dispatchEvent(1,response.response);
		Intent intent = new Intent(BroadcastActions.notificationCountAction);
		intent.putExtra("type", BroadcastActions.ActionKind.SEND_GIFT);
		intent.putExtra("userId",toUserId);
		BaseApplication.getInstance().sendBroadcast(intent);
	}

	//从DB里面删除一条commodity
	public int deleteById(String id){
		// Runs on the writable database outside any transaction and returns the number of rows
		// removed. redeemTitle treats a count above one as a sign that a recommended copy went
		// too.
		return DatabaseHelper.getInstance().getWritableDatabase().delete(
				"_commodity", "_id=?", new String[]{id});
	}

	/**
	 * Bounds are inclusive, and only recommended rows are removed, so paged rows of the same types
	 * stay. It uses the caller's db so that it joins RecommendTask's transaction.
	 */
	public int deleteRecommended(int type, int typeMax,SQLiteDatabase db){
		return db.delete("_commodity", "_for_recommend=? AND _type>=? AND _type<=?",
				new String[]{"1", String.valueOf(type),String.valueOf(typeMax)});
	}

	/**
	 * db.replace inserts the row, or replaces the row it conflicts with, so saving an item again
	 * overwrites it instead of failing. Columns not put here are not carried over from the old
	 * row.
	 */
	public void saveCommodity(Commodity commodity,SQLiteDatabase db) throws Exception{
        ContentValues cv = new ContentValues();
        cv.put("_id",commodity.getId());
        cv.put("_for_recommend",commodity.forRecommend?1:0);
        cv.put("_type",commodity.type);
        cv.put("_gtype",commodity.gtype);
        cv.put("_name",commodity.name);
        cv.put("_time",commodity.time);
        cv.put("_price",commodity.credit);
        cv.put("_update_time", commodity.update_time);
        cv.put("_icon_src", commodity.src);
        cv.put("_condition_level", commodity.condition_level);
        cv.put("_condition_add_credit_sum", commodity.condition_add_credit_sum);
        cv.put("_condition_buy_chest_sum", commodity.condition_buy_chest_sum);
        cv.put("_condition_praise_rank", commodity.condition_praise_rank);
        cv.put("_condition_praise_sum", commodity.condition_praise_sum);
        cv.put("_condition_unknow_love_sum", commodity.condition_unknow_love_sum);
        cv.put("_self_credit", commodity.self_credit);
        cv.put("_attribute", commodity.attribute);
        cv.put("_self_bg", commodity.self_bg);
        AnimationMetadata animationMetadata = commodity.animation_data;
        // Animation columns are written only when animation_data is present.
        if(animationMetadata!=null) {
            cv.put("_cover_src",animationMetadata.gifCover);
            cv.put("_frame_src",animationMetadata.frameSrc);
            cv.put("_frame_count",Long.valueOf(animationMetadata.frameCount));
            List<Long> durList = animationMetadata.frameDuration;
            if(durList!=null&&!durList.isEmpty()) {
                // Durations are joined with commas in list order, so [100, 80, 120] becomes
                // "100,80,120". A null or empty list writes no _frame_durations value.
                StringBuilder durStr=new StringBuilder(durList.get(0).toString());
                for(int i = 1; i<durList.size(); i++) {
                    durStr.append("," + durList.get(i));
                }
                cv.put("_frame_durations", durStr.toString());
            }
            cv.put("_ani_duration",Long.valueOf(animationMetadata.aniDuration));
            cv.put("_one_shot",animationMetadata.oneshot?1:0);
        }
        cv.put("_default_desc",commodity.default_desc);
        db.replace("_commodity", null, cv);
	}

	public void deleteCommodity(Commodity commodity,SQLiteDatabase db) throws Exception{
        // Matches both the id and the recommend flag, so deleting a paged item leaves its
        // recommended copy in place, and the reverse.
        db.delete("_commodity", " _id=? AND _for_recommend=? ",
                new String[]{commodity.getId(),commodity.forRecommend?"1":"0"});
	}

	/**
	 * Refreshes the three list URIs whatever the argument is. It returns false and notifies
	 * nothing while no Context has been stored.
	 */
	public boolean notifyCommodityChanged(Commodity commodity){
		if(context != null){
			context.getContentResolver().notifyChange(CampusUris.HONORARY_TITLE_QUERY, null);
			context.getContentResolver().notifyChange(CampusUris.PROPS_QUERY, null);
			context.getContentResolver().notifyChange(CampusUris.GIFT_QUERY, null);
			return  true;
		}else{
			return false;
		}
	}

	/**
	 * Each known category refreshes its recommend URI and its list URI. Any other string,
	 * including "" and null, refreshes all six. With no stored Context it notifies nothing and
	 * returns false.
	 */
	public boolean notifyChangedForType(String type) {
		if (context != null) {
			if("honorary_title".equals(type)) {
				context.getContentResolver().notifyChange(CampusUris.HONORARY_TITLE_RECOMMEND_QUERY, null);
				context.getContentResolver().notifyChange(CampusUris.HONORARY_TITLE_QUERY, null);
				return true;
			}
			else if("props".equals(type)) {
				context.getContentResolver().notifyChange(CampusUris.PROPS_RECOMMEND_QUERY, null);
				context.getContentResolver().notifyChange(CampusUris.PROPS_QUERY, null);
				return true;
			}
			else if("gift".equals(type)) {
				context.getContentResolver().notifyChange(CampusUris.GIFT_RECOMMEND_QUERY, null);
				context.getContentResolver().notifyChange(CampusUris.GIFT_QUERY, null);
				return false;
			}
			else{

				context.getContentResolver().notifyChange(CampusUris.PROPS_RECOMMEND_QUERY, null);
				context.getContentResolver().notifyChange(CampusUris.PROPS_QUERY, null);
				context.getContentResolver().notifyChange(CampusUris.HONORARY_TITLE_RECOMMEND_QUERY, null);
				context.getContentResolver().notifyChange(CampusUris.HONORARY_TITLE_QUERY, null);
				context.getContentResolver().notifyChange(CampusUris.GIFT_RECOMMEND_QUERY, null);
				context.getContentResolver().notifyChange(CampusUris.GIFT_QUERY, null);
				return true;
			}

		} else {
			return false;
		}
	}
}
