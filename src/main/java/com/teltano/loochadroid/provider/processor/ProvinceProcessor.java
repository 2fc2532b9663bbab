/*
 * Keeps a local copy of the server's province list in the _province table and refreshes it at most
 * once per cache period. syncProvinces reads the last sync time stored by SyncTimesManager under
 * "_province". When that time is missing or too old, it requests the list and hands it to a
 * ProvinceBatchTask through DatabaseHelper.runAsync. The task replaces the whole table, records
 * the new time and notifies observers of CampusUris.PROVINCE_QUERY. The entity callbacks send
 * single rows to insert, update and delete helpers keyed on _server_id.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceProcessor extends BaseEntityProcessor {
	private static ProvinceProcessor sInstance;
	/**
	 * 1*30*24*3600 is 2,592,000, which fits in an int, and the trailing long literal makes the
	 * last product 2,592,000,000 ms (30 days) without overflow.
	 */
	private long cacheDuration = 1 * 30 * 24 * 3600 * 1000l;
	/**
	 * Set by syncProvinces and queryProvinces; until one of them runs it is null and
	 * notifyProvinceChanged does nothing.
	 */
	private Context context;//上下文
	/**
	 * Rewrites the cached table from one server response on the DatabaseHelper task thread instead
	 * of the caller's.
	 */
	private static class ProvinceBatchTask extends TaskExecutor.DatabaseTask {

		private List<Province> provinces;

		public ProvinceBatchTask(List<Province> province) {
			provinces = province;
		}

		@Override
		public int getTaskType() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			// A null or empty list leaves both the table and the stored sync time unchanged, so
			// the next syncProvinces call requests again.
			if (provinces != null && provinces.size() > 0) {
				// The table is emptied first so that it ends up holding exactly the received list,
				// and provinces the server no longer sends disappear.
				ProvinceProcessor.getInstance().deleteAllProvinces(db);
				for (Province temp : provinces) {
					ProvinceProcessor.getInstance().insertProvince(temp, db);
				}
				// The time is stored only after the rows are written, so syncProvinces treats the
				// cache as fresh only once data exists.
				SyncTimesManager.getInstance().saveSyncAfter(db, "_province", String.valueOf(System.currentTimeMillis()));
				ProvinceProcessor.getInstance().notifyProvinceChanged(null);
			}
			return false;
		}

	}

	@Override
	public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		Province province = (Province) entity;
		saveProvince(province, db);
	}

	@Override
	public boolean shouldSkip(ServerEntity entity) throws Exception {
		Province province = (Province) entity;
		// Only sends the change notification and always returns false, so no entity is skipped.
		return notifyProvinceChanged(province);
	}

	@Override
	public void updateEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		Province province = (Province) entity;
		updateProvince(province, db);
	}

	@Override
	public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		Province province = (Province) entity;
		deleteProvince(province, db);
	}

	public static ProvinceProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new ProvinceProcessor();
		}
		return sInstance;
	}

	/**
	 * Returns the number of provinces received. It returns 0 when the cache is still fresh, the
	 * response is empty or a non-connection error occurs, and -1 on ConnectException. For example,
	 * a sync 10 days ago gives 864,000,000 ms, which is below cacheDuration, so no request is made
	 * and the result is 0.
	 */
	public int syncProvinces(Context context) {
		int count = 0;
		this.context = context;
		String cacheDataTime = SyncTimesManager.getInstance().getAfter("_province");
		if (StringUtils.isBlank(cacheDataTime) || System.currentTimeMillis() - Long.parseLong(cacheDataTime) > cacheDuration) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", "0");
			try {
				ServerResponseArea responseProvince = requestWithParams(params, ApiEndpoint.CampusSchoolProvinceQuery, null, ServerResponseArea.class);
				if (responseProvince != null && responseProvince.provinces != null && responseProvince.provinces.provinces != null) {
					// The count is returned while the write is still queued, so a query made right
					// after this may still see the old rows.
					DatabaseHelper.getInstance().runAsync(new ProvinceBatchTask(responseProvince.provinces.provinces));
					count = responseProvince.provinces.provinces.size();
					return count;
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException) {
					count = -1;
				}
			}
		}
		return count;
	}

	/**
	 * Chooses between update and insert by first checking for a row with the same _server_id.
	 */
	public void saveProvince(Province province, SQLiteDatabase db) throws Exception {
		if (existsProvince(province)) {
			updateProvince(province, db);
		} else {
			insertProvince(province, db);
		}
	}

	/**
	 * Only _name is changed; _provincity keeps the value it was inserted with.
	 */
	public void updateProvince(Province province, SQLiteDatabase db) throws Exception {
		String sql = "UPDATE _province SET _name = ? WHERE _server_id = ? ";
		db.execSQL(sql, new String[] { province.name, province.getId() });
	}

	public void insertProvince(Province province, SQLiteDatabase db) throws Exception {
		String sql = "INSERT INTO _province (_server_id, _name, _provincity ) VALUES (?,?,?)";
		// The boolean flag is stored as the text "1" or "0".
		db.execSQL(sql, new String[] { province.getId(), province.name, province.provinCity ? "1" : "0" });
	}

	public void deleteProvince(Province province, SQLiteDatabase db) throws Exception {
		db.execSQL("DELETE FROM _province WHERE _server_id= ?", new String[] { String.valueOf(province.getId()) });
	}

	public void deleteAllProvinces(SQLiteDatabase db) throws Exception {
		db.execSQL("DELETE FROM _province");
	}

	public boolean existsProvince(Province province) throws Exception {
		boolean retVal = false;
		String sql = "SELECT _id FROM _province WHERE 1=1 AND _server_id = ?";
		// The lookup goes through DatabaseHelper.rawQuery2, not through the db passed to the write
		// methods.
		Cursor cur = DatabaseHelper.getInstance().rawQuery2(sql, new String[] { String.valueOf(province.getId()) });
		if (cur != null) {
			retVal = cur.getCount() > 0;
			cur.close();
		}
		return retVal;
	}

	/**
	 * The province argument is ignored and the result is always false.
	 */
	public boolean notifyProvinceChanged(Province province) throws Exception {
		if(context!=null){
			context.getContentResolver().notifyChange(CampusUris.PROVINCE_QUERY, null);
		}
		return false;
	}

	@Override
	protected Class<Province> getElementClass() {
		return Province.class;
	}

	public Cursor queryProvinces(Context context,String showAll) {
		this.context=context;
		String sql="SELECT * FROM _province";
		// Boolean.parseBoolean enables the extra row only for "true" in any case; null or any
		// other text gives the plain query.
		if(Boolean.parseBoolean(showAll)){
			// 有数据时在最前面加一行 _id 为 -1 的占位行
			StringBuffer sb=new StringBuffer();
			sb.append("select * from (");
			// UNION needs both sides to yield the same number of columns, so this four-column row
			// relies on SELECT * FROM _province yielding these same four.
			sb.append("SELECT -1 AS _id, 0 AS _server_id, -1 AS _name, 0 AS _provincity WHERE (SELECT COUNT(_id) FROM _province)>0");
			sb.append(" UNION ");
			sb.append("SELECT * FROM _province");
			// Ordering by _id puts the -1 placeholder ahead of rows with non-negative ids.
			sb.append(") order by _id");
			sql=sb.toString();
		}
		return DatabaseHelper.getInstance().query(sql);
	}
}
