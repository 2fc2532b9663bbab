/*
 * Keeps a local _faculty table of each school's departments in step with the server, refreshing at
 * most about once a week per school. syncFaculties reads the last sync time stored under
 * "_faculty_" plus the school id and requests the department list when that time is missing or
 * stale. It hands the list to FacultySaveTask on DatabaseHelper's async runner, which replaces the
 * school's rows, stores the new sync time and notifies observers of CampusUris.FACULTY_QUERY. The
 * Context saved by syncFaculties or queryBySchool is shared singleton state that notifyChange
 * needs; without one, no notification is sent.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

public class FacultyProcessor extends BaseEntityProcessor {

	private static FacultyProcessor instance ;
	private Context context;
	/**
	 * 7*24*3600*1000 = 604,800,000 ms, which still fits in int arithmetic before being widened to
	 * long.
	 */
	private long cacheDuration = 7*24*3600*1000;//一星期
	
	@Override
	public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		saveDepartment((CampusDepartment)entity, db);
	}

	@Override
	public boolean shouldSkip(ServerEntity entity) throws Exception {
		// notifyChange always returns false, so no entity is skipped, but each call sends a change
		// notification.
		return notifyChange((CampusDepartment)entity);
	}

	@Override
	public void updateEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		updateDepartment((CampusDepartment)entity, db);
	}

	@Override
	public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		deleteDepartment((CampusDepartment)entity, db);
	}
	
	public static FacultyProcessor getInstance() {
		if (instance == null) {
			instance = new FacultyProcessor();
		}
		return instance;
	}
	
	/**
	 * Returns the number of departments received. It returns 0 when the cache is fresh, the
	 * response is empty or another error occurs, and -1 on ConnectException. The count comes back
	 * before the async save has run.
	 */
	public int syncFaculties(Context context,String school_id){
		this.context = context;
		int result = 0;
		String after = SyncTimesManager.getInstance().getAfter("_faculty_" +school_id);
		// The stored value is parsed as milliseconds, the format FacultySaveTask writes. For
		// example, a sync eight days ago gives 691,200,000, which exceeds 604,800,000, so a new
		// request is made.
		if (StringUtils.isBlank(after) || (System.currentTimeMillis() - Long.parseLong(after) > cacheDuration)) {
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("user_id", LoochaSettings.getLoginUserId());
			params.put("school_id", school_id);
			try {
				ServerResponseArea response = requestWithParams(params, ApiEndpoint.CampusSchoolQuery, null, ServerResponseArea.class);
				if(response != null && response.campusDepartments != null && response.campusDepartments.departments != null ){
					DatabaseHelper.getInstance().runAsync(new FacultySaveTask(response.campusDepartments.departments,school_id));
					result = response.campusDepartments.departments.size();
				}
			}catch (ConnectException e){
				e.printStackTrace();
				result = -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public void saveDepartment(CampusDepartment entity,SQLiteDatabase db) throws Exception{
		if(exists(entity)){
			updateDepartment(entity, db);
		}else{
			insertDepartment(entity, db);
		}
	}
	
	public void updateDepartment(CampusDepartment entity,SQLiteDatabase db) throws Exception{
		// Only the name changes; _school_id keeps the value it was inserted with.
		StringBuffer sbSql = new StringBuffer("UPDATE _faculty SET ");
		sbSql.append("_name = ? ");
		sbSql.append("WHERE _server_id = ? ");
		db.execSQL(sbSql.toString(), new String[]{entity.name,entity.getId()});
	}
	
	public void insertDepartment(CampusDepartment entity,SQLiteDatabase db) throws Exception{
		StringBuffer sbSql = new StringBuffer("INSERT INTO _faculty (");
		sbSql.append("_server_id, ");
		sbSql.append("_name, ");
		sbSql.append("_school_id ) ");
		sbSql.append("VALUES (?,?,?)");
		db.execSQL(sbSql.toString(), new String[]{entity.getId(),entity.name,entity.school_id});
	}
	
	public void deleteDepartment(CampusDepartment entity,SQLiteDatabase db) throws Exception{
		StringBuffer sbSql = new StringBuffer("DELETE FROM _faculty WHERE ");
		sbSql.append("_server_id= ?");
		db.execSQL(sbSql.toString(), new Object[]{entity.getId()});
	}
	
	public void deleteBySchool(String school_id,SQLiteDatabase db) throws Exception{
		StringBuffer sbSql = new StringBuffer("DELETE FROM _faculty WHERE ");
		sbSql.append("_school_id= ?");
		db.execSQL(sbSql.toString(), new Object[]{school_id});
	}
	
	/**
	 * Matches on _server_id alone, across all schools.
	 */
	public boolean exists(CampusDepartment department) throws Exception {
		boolean exist = false;
		StringBuffer sb = new StringBuffer("SELECT ");
		sb.append("_id");
		sb.append(" FROM ").append("_faculty");
		sb.append(" WHERE 1=1");
		sb.append(" AND _server_id = ?");

		Cursor cursor = DatabaseHelper.getInstance().rawQuery(sb.toString(), new String[]{String.valueOf(department.getId())});
		if (cursor != null) {
			if(cursor.getCount() > 0){
				exist = true;
			}
			cursor.close();
		}
		return exist;
	}
	
	/**
	 * The entity is ignored, so null may be passed, as FacultySaveTask does.
	 */
	public boolean notifyChange(CampusDepartment entity) throws Exception {
		if(context != null)
			context.getContentResolver().notifyChange(CampusUris.FACULTY_QUERY, null);
		return false;
	}

	@Override
	protected Class<CampusDepartment> getElementClass() {
		return CampusDepartment.class;
	}

	/**
	 * Also stores the context for later notifications. The caller must close the returned cursor.
	 */
	public Cursor queryBySchool(Context context, String school_id) {
		this.context = context;
		StringBuilder where = new StringBuilder();
		where.append("SELECT * FROM ");
		where.append("_faculty").append(" WHERE ");
		where.append("_school_id");
		where.append(" = ?");
		return DatabaseHelper.getInstance().rawQuery(where.toString(), new String[]{String.valueOf(school_id)});
	}
	
	private class FacultySaveTask extends TaskExecutor.DatabaseTask{

		private List<CampusDepartment> departments;
		private String school_id ;
		
		public FacultySaveTask(List<CampusDepartment> departments,String school_id){
			this.departments = departments;
			this.school_id = school_id;
		}
		
		@Override
		public int getPriority() {
			return -1;
		}
		
		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			// An empty or null list leaves both the table and the sync time untouched, so the next
			// syncFaculties call requests again.
			if(departments != null && departments.size() > 0){
				// Deleting the school's rows first makes the server list the complete set, so
				// departments missing from it disappear locally.
				deleteBySchool(school_id, db);
				for (CampusDepartment department : departments) {
					// Each department is stamped with the requested school id before insert,
					// because insertDepartment writes entity.school_id.
					department.school_id = school_id;
					insertDepartment(department, db);
				}
				// Written through the same db as the rows. syncFaculties reads this value back to
				// decide whether the cache is still fresh.
				SyncTimesManager.getInstance().saveSyncAfter(db, "_faculty_" + school_id, String.valueOf(System.currentTimeMillis()));
				notifyChange(null);
			}
			return false;
		}
		
	}
	
}
