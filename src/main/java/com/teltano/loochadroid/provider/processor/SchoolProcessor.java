/*
 * Caches schools per scope, meaning a type together with either a province or a city. Each scope
 * has its own sync time, stored under the key from getCacheKey and treated as fresh for seven
 * days. syncSchools picks the endpoint by whether a city is given and queues a SchoolBatchTask.
 * The task clears that scope, inserts the received schools stamped with the requested province and
 * type, saves the time and notifies SCHOOL_QUERY. querySchools reads one scope back, optionally
 * filtered by a loose name match.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolProcessor extends BaseEntityProcessor {

	private static SchoolProcessor sInstance;
	/**
	 * 1*7*24*3600*1000L is 604,800,000 ms, which is seven days.
	 */
	private long cacheDuration = 1 * 7 * 24 * 3600 * 1000l;
	private Context context;

	private static class SchoolBatchTask extends TaskExecutor.DatabaseTask {

		private List<School> schools;
		private String provinceId;
		private String type;
		private String cityId;

		public SchoolBatchTask(List<School> school, String type, String provinceId, String cityId) {
			schools = school;
			this.type = type;
			this.provinceId = provinceId;
			this.cityId = cityId;
		}

		@Override
		public int getTaskType() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			if (schools != null && schools.size() > 0) {
				// The city scope is deleted when a city is set, else the province scope, so
				// only rows of the cached scope for this type are replaced.
				SchoolProcessor.getInstance().deleteSchoolsByScope(type, provinceId, cityId, db);
				for (School temp : schools) {
					// The requested province and type override whatever the server sent, but
					// city_id is kept as received. City-scope deletes and queries therefore match
					// only rows whose received city equals the requested one.
					temp.province_id = provinceId;
					temp.type = type;
					SchoolProcessor.getInstance().insertSchool(temp, db);
				}
				SyncTimesManager.getInstance().saveSyncAfter(db,
						getCacheKey(type, provinceId, cityId), String.valueOf(System.currentTimeMillis()));
				SchoolProcessor.getInstance().notifySchoolChanged(null);
			}

			return false;
		}
	}

	@Override
	public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		School school = (School) entity;
		saveSchool(school, db);
	}

	@Override
	public boolean shouldSkip(ServerEntity entity) throws Exception {
		School school = (School) entity;
		return notifySchoolChanged(school);
	}

	@Override
	public void updateEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		School province = (School) entity;
		updateSchool(province, db);
	}

	@Override
	public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		School school = (School) entity;
		deleteSchool(school, db);
	}

	public static SchoolProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new SchoolProcessor();
		}
		return sInstance;
	}

	/**
	 * City takes precedence over province. For example, type "1" with city "12" gives
	 * "_school_city_12_1", and a blank city with province "3" gives "_school_province_3_1".
	 */
	public static String getCacheKey(String type, String provinceId, String cityId) {
		if (!StringUtils.isBlank(cityId)) {
			return "_school_city_" + cityId + "_" + type;
		}
		return "_school_province_" + provinceId + "_" + type;
	}

	/**
	 * Returns the number of schools received, 0 when the cache is fresh or the response is empty
	 * or fails for another reason, and -1 on ConnectException.
	 */
	public int syncSchools(Context context, String type, String provinceId, String cityId) {
		this.context = context;
		int count = 0;
		// Type "5" ignores the city, so it is cached, requested and stored per province only.
		if(String.valueOf(5).equals(type)){
			cityId=null;
		}

		String cacheDataTime = SyncTimesManager.getInstance().getAfter(getCacheKey(type, provinceId, cityId));
		if (StringUtils.isBlank(cacheDataTime) || System.currentTimeMillis() - Long.parseLong(cacheDataTime) > cacheDuration) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", "0");
			params.put("province_id", provinceId);
			params.put("city_id", cityId);
			List<FormField> formFieldList = new ArrayList<>();
			if (!StringUtils.isBlank(type)) {
				FormField formType = new StringFormField();
				formType.setName("type");
				formType.setBody(type);
				formFieldList.add(formType);
			}
			try {
				ServerResponseArea responseProvince = null;
				// Without a city the CampusSchoolCollegeQuery endpoint is used; with one,
				// CampusSchoolProvinceCityQuery.
				if (StringUtils.isBlank(cityId)) {
					responseProvince = requestWithParams(params, ApiEndpoint.CampusSchoolCollegeQuery, formFieldList, ServerResponseArea.class);
				} else {
					responseProvince = requestWithParams(params, ApiEndpoint.CampusSchoolProvinceCityQuery, formFieldList, ServerResponseArea.class);
				}
				if (responseProvince != null && responseProvince.schools != null && responseProvince.schools.schools != null) {
					DatabaseHelper.getInstance()
							.runAsync(new SchoolBatchTask(responseProvince.schools.schools, type, provinceId, cityId));
					// The count can be 0 here, because SchoolBatchTask ignores an empty list and
					// the cache time is then not updated.
					count = responseProvince.schools.schools.size();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(e instanceof ConnectException){
					count=-1;
				}
			}
		}
		return count;
	}

	public void saveSchool(School school, SQLiteDatabase db) throws Exception {
		if (existsSchool(school)) {
			updateSchool(school, db);
		} else {
			insertSchool(school, db);
		}
	}

	/**
	 * Only the name and short name change; scope columns keep their inserted values.
	 */
	public void updateSchool(School school, SQLiteDatabase db) throws Exception {
		String sql = "UPDATE _school SET _name = ?, _short_name = ? WHERE _server_id = ? ";
		db.execSQL(sql, new String[] { school.name, school.short_name, school.getId() });
	}

	public void insertSchool(School school, SQLiteDatabase db) throws Exception {
		String sql = "INSERT INTO _school (_server_id, _name, _province_id, _group_id, _type, _city_id, _short_name) VALUES (?,?,?,?,?,?,?)";
		db.execSQL(sql, new String[] { school.getId(), school.name, school.province_id, school.group_id, school.type, school.city_id,
				school.short_name });
	}

	public void deleteSchool(School province, SQLiteDatabase db) throws Exception {
		db.execSQL("DELETE FROM _school WHERE _server_id= ?", new String[] { String.valueOf(province.getId()) });
	}

	public void deleteSchoolsByScope(String type, String provinceId, String cityId, SQLiteDatabase db) throws Exception {
		// When neither id is set, nothing is deleted.
		if (StringUtils.isBlank(cityId) && !StringUtils.isBlank(provinceId))
			db.execSQL("DELETE FROM _school WHERE _province_id= ? AND _type = ?",
					new String[] { provinceId, String.valueOf(type) });
		if (!StringUtils.isBlank(cityId))
			db.execSQL("DELETE FROM _school WHERE _city_id= ? AND _type = ?",
					new String[] { cityId, String.valueOf(type) });
	}

	public boolean existsSchool(School school) throws Exception {
		boolean retVal = false;
		String sql = "SELECT _id FROM _school WHERE 1=1 AND _server_id = ?";
		Cursor cur = DatabaseHelper.getInstance().rawQuery2(sql, new String[] { String.valueOf(school.getId()) });
		if (cur != null) {
			retVal = cur.getCount() > 0;
			cur.close();
		}
		return retVal;
	}

	public boolean notifySchoolChanged(School school) throws Exception {
		if(context!=null){
			context.getContentResolver().notifyChange(CampusUris.SCHOOL_QUERY, null);
		}
		
		return false;
	}

	@Override
	protected Class<School> getElementClass() {
		return School.class;
	}

	/**
	 * 按类型、地区和名称查询学校
	 */
	public Cursor querySchools(Context context, String type, String provinceId, String cityId, String school_name) {
		this.context=context;
		String sql = "SELECT * FROM _school WHERE _type = ?";
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(type));
		// City wins over province here, matching getCacheKey, so reads hit the same scope that the
		// sync filled.
		if (!StringUtils.isBlank(cityId)) {
			sql += " AND _city_id = ?";
			args.add(cityId);
		} else {
			sql += " AND _province_id = ?";
			args.add(String.valueOf(provinceId));
		}
		if (!StringUtils.isBlank(school_name)) {
			sql += " AND _name like ?";
			// 名称的每个字符之间都允许任意字符
			args.add("%" + school_name.replaceAll("(.)", "$1%"));
		}
		return DatabaseHelper.getInstance().rawQuery2(sql, args.toArray(new String[args.size()]));
	}
}
