/*
 * Loads honorary goods and emotion props from the server page by page, stores them in the local
 * _goods table and notifies content observers when they change. It also posts requests that use an
 * honorary item or open a chest. Each load method reads an after or before marker from
 * SyncTimesManager, queries one page and queues GoodsSyncTask, which writes the items and the next
 * marker in one transaction. The context field, set by the load and query methods, is what lets
 * shouldSkip and notifyTypeChanged reach observers.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ChestCredit;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.GoodsList;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.ServerResponseProps;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

/**
 * 商品Processor
 */
public class GoodsProcessor extends BaseEntityProcessor<GoodsItem> {
	private static GoodsProcessor instance;

	public static GoodsProcessor getInstance() {
		if (instance == null) {
			instance = new GoodsProcessor();
		}
		return instance;
	}

	/**
	 * Last context given to a load or query method; notifications are silent while it is null.
	 */
	private Context context;
	/**
	 * 加载荣誉
	 * 
	 * @param method
	 *            加载方式 0：down 1:up ;
	 */
	public int loadHonoraryGoods(Context context, String method, String type) {
		this.context = context;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("type", type);
		try {
			String after = null;
			String before = null;
			String key = "goods_honorary_" + type;
			// Method "0" continues from the stored after marker, or from "1" if none is stored.
			// Any other method continues from the stored before marker and returns 0 when that is
			// blank.
			if (String.valueOf(0).equals(method)) {
				after = SyncTimesManager.getInstance().getAfter(key);
				if (StringUtils.isBlank(after)) {
					after = "1";
				}
			} else {
				before = SyncTimesManager.getInstance().getBefore(key);
				if (StringUtils.isBlank(before)) {
					AppLogger.warn("CommodityProcessor", "inner Error: wrong time stamp");
					return 0;
				}
			}
			// A non-numeric type throws NumberFormatException here, and the catch turns it into 0.
			// Types 21 to 30, e.g. "25", use CommodityGiftMineQuery; others, e.g. "14", use
			// CommodityTypeQuery.
			int nType = Integer.valueOf(type);
			ApiEndpoint uri;
			if(nType >= 21 && nType <= 30){
				uri = ApiEndpoint.CommodityGiftMineQuery;
			}else{
				uri = ApiEndpoint.CommodityTypeQuery;
			}
			// 24 items per page.
			ServerResponseProps clientGoods = queryPage(params, uri, after, before, 24, ServerResponseProps.class);
			if (clientGoods != null && clientGoods.goodsList != null) {
				// The page is saved asynchronously, so the count can be returned before rows reach
				// _goods. A down load (method "0") is flagged as a refresh.
				DatabaseHelper.getInstance().runAsync(new GoodsSyncTask(clientGoods.goodsList, type,String.valueOf(0).equals(method)));
				return clientGoods.goodsList.getList().size();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only a connection failure gives -1; other exceptions fall through to 0, the same as
			// an empty response.
			if (e instanceof ConnectException) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * 加载道具
	 */
	public int loadEmoProps(Context context, String method) {
		this.context = context;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		try {
			String after = null;
			String before = null;
			String key = "goods_props_emo";
			if (String.valueOf(0).equals(method)) {
				after = SyncTimesManager.getInstance().getAfter(key);
				if (StringUtils.isBlank(after)) {
					after = "1";
				}
			} else {
				before = SyncTimesManager.getInstance().getBefore(key);
				if (StringUtils.isBlank(before)) {
					AppLogger.warn("CommodityProcessor", "inner Error: wrong time stamp");
					return 0;
				}
			}
			// Emotion props are requested 500 per page under the fixed key goods_props_emo.
			ServerResponseProps clientGoods = queryPage(params, ApiEndpoint.CommodityEmoQuery, after, before, 500, ServerResponseProps.class);
			if (clientGoods != null && clientGoods.goodsList != null) {
				// notifyKey "props_emo" makes the task notify GOODS_PROPS_EMO_QUERY when done;
				// refresh stays false, so nothing is deleted first.
				DatabaseHelper.getInstance().runAsync(new GoodsSyncTask(clientGoods.goodsList, "emo", "props_emo"));
				return clientGoods.goodsList.getList().size();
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
	 * 使用荣誉
	 */
	public boolean useHonorary(String honoraryId) throws Exception {
		boolean result = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("honorary_id", honoraryId);
		BaseServerResponse response = postRequest(params, ApiEndpoint.CommodityHonoraryPutUpdate, BaseServerResponse.class);
		if (response != null) {
			// A non-null response dispatches event 2 with its response payload and yields true;
			// null yields false. Request exceptions reach the caller.
			AppUtil.dispatchEvent(2, new Object[] { response.response });
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 开宝箱
	 */
	public ChestCredit openChest(String chestId) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("chest_id", chestId);
		ServerResponseCreditMessage creditMessage = postRequest(params, ApiEndpoint.CreditChestCreate, ServerResponseCreditMessage.class);
		ChestCredit value=null;
		if (creditMessage != null && creditMessage.chestCredit != null) {
			// Event 1 carries all_credit only when the chest result type is "0". The chest result
			// is returned for any type, and null when the response or its chestCredit is missing.
			if (String.valueOf(0).equals(creditMessage.chestCredit.type)) {
				AppUtil.dispatchEvent(1, new Object[] { creditMessage.chestCredit.all_credit });
			}
			value=creditMessage.chestCredit;
		}
		return value;
	}

	/**
	 * Saves one page and its sync marker in one transaction, then notifies observers; the
	 * notifyKey constructor serves props and the refresh constructor serves honorary types.
	 */
	private static class GoodsSyncTask extends TaskExecutor.DatabaseTask {
		private GoodsList goodsList;
		private String type;
		private String notifyKey;
		private boolean refresh=false;

		private GoodsSyncTask(GoodsList goodsList, String type, String notifyKey) {
			this.goodsList = goodsList;
			this.type = type;
			this.notifyKey = notifyKey;
		}
		private GoodsSyncTask(GoodsList goodsList, String type, boolean refresh) {
			this.goodsList = goodsList;
			this.type = type;
			this.refresh = refresh;
		}
		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if (goodsList != null && goodsList.getList() != null) {
				SQLiteDatabase db = DatabaseHelper.getInstance().beginTransaction();
				try {
					// The mark key matches the one the loading method reads: "goods_props_" + type
					// for props and "goods_honorary_" + type for honorary types.
					String key = (notifyKey != null ? "goods_props_" : "goods_honorary_") + type;
					// A page with all "true" stores only the after marker. Otherwise the before
					// marker is stored when present, and deleteSyncTimes clears the key when it is
					// blank.
					if (String.valueOf(true).equals(goodsList.getAll())) {
						SyncTimesManager.getInstance().saveSyncAfter(db, key, goodsList.getAfter());
					} else {
						if (!StringUtils.isBlank(goodsList.getBefore()))
							SyncTimesManager.getInstance().saveSyncBefore(db, key, goodsList.getBefore());
						else
							SyncTimesManager.getInstance().deleteSyncTimes(db, key);
					}
					//下拉刷新（refresh==true）且 Type==14 时先删除，插入留到saveEntities中处理
					if(refresh && String.valueOf(14).equals(type))
						GoodsProcessor.getInstance().deleteByType(type, db);
					GoodsProcessor.getInstance().saveEntities(db, goodsList.getList());
					DatabaseHelper.getInstance().markTransactionSuccessful(db);
				} catch (Exception e) {
					// Any failure is logged and the transaction rolled back; observers are still
					// notified below.
					e.printStackTrace();
				} finally {
					DatabaseHelper.getInstance().endTransaction(db);
				}
				// Props pages notify their own URI; honorary pages go through shouldSkip(null),
				// which notifies GOODS_QUERY.
				if (notifyKey != null) {
					GoodsProcessor.getInstance().notifyTypeChanged(notifyKey);
				} else
					GoodsProcessor.getInstance().shouldSkip(null);
			}
			return false;
		}
	}

	@Override
	public void saveEntity(GoodsItem entity, SQLiteDatabase db) throws Exception {
		// Rows are written with replace, which removes a conflicting row before inserting. Columns
		// left out, such as _count when count is 0 or the animation columns when animation_data is
		// null, do not keep the old row's values.
		ContentValues values = new ContentValues();
		values.put("_id", entity.getId());
		values.put("_type", entity.type);
		values.put("_name", entity.name);
		values.put("_time", entity.time);
		values.put("_use_time", entity.use_time);
		values.put("_icon_src", entity.src);
		if (entity.count > 0)
			values.put("_count", entity.count);
		AnimationMetadata animation_data = entity.animation_data;
		if (animation_data != null) {
			values.put("_cover_src", animation_data.gifCover);
			values.put("_frame_src", animation_data.frameSrc);
			values.put("_frame_count", animation_data.frameCount);

			List<Long> durations = animation_data.frameDuration;

			if (durations != null && !durations.isEmpty()) {
				// Frame durations are stored as one comma-separated string, e.g. [80, 120, 80]
				// becomes "80,120,80"; a null or empty list leaves the column out.
				StringBuilder sb = new StringBuilder(durations.get(0).toString());
				for (int i = 1; i < durations.size(); i++) {
					sb.append("," + durations.get(i));
				}
				values.put("_frame_durations", sb.toString());
			}
			values.put("_ani_duration", animation_data.aniDuration);
			// The oneshot flag is stored as 1 or 0.
			values.put("_one_shot", animation_data.oneshot ? 1 : 0);
		}
		long res = db.replace("_goods", null, values);
		AppLogger.debug("GoodsProcessor", "res:", res);

	}
	public int deleteByType(String type, SQLiteDatabase database) {
		// Returns the number of rows removed; the sync task uses it to clear type 14 before a
		// refresh saves its page.
		return database.delete("_goods", "_type=?", new String[] { type });
	}

	@Override
	protected Class<GoodsItem> getElementClass() {
		return GoodsItem.class;
	}

	@Override
	public boolean shouldSkip(GoodsItem item) throws Exception {
		// Returns true only after notifying GOODS_QUERY; with no context nothing is notified and
		// it returns false. The item argument is never read.
		if (context != null) {
			context.getContentResolver().notifyChange(CampusUris.GOODS_QUERY, null);
		} else {
			return false;
		}
		return true;
	}

	public boolean notifyTypeChanged(String type) throws Exception {
		if (context == null) {
			return false;
		}
		// Only "props" and "props_emo" map to a URI; any other type notifies nothing and returns
		// false.
		if ("props".equals(type)) {
			context.getContentResolver().notifyChange(CampusUris.GOODS_PROPS_QUERY, null);
			return true;
		}
		if ("props_emo".equals(type)) {
			context.getContentResolver().notifyChange(CampusUris.GOODS_PROPS_EMO_QUERY, null);
			return true;
		}
		return false;
	}

	public Cursor queryByType(Context context, String type) {
		this.context = context;
		String sql = "SELECT * FROM _goods WHERE _type= ? ORDER BY _time DESC";
		// Newest _time first.
		return DatabaseHelper.getInstance().rawQuery2(sql, new String[] { type });
	}

	public Cursor queryByTypeRange(Context context, String fromType, String toType) {
		this.context = context;
		// Both bounds are inclusive and bound as strings, so how they compare with _type depends
		// on that column's SQLite affinity.
		String sql = "SELECT * FROM _goods WHERE _type>= ? AND _type <= ? ORDER BY _time DESC";
		return DatabaseHelper.getInstance().rawQuery2(sql, new String[] { fromType, toType });
	}
}
