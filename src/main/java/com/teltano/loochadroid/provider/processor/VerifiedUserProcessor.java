/*
 * Keeps the ids of verified users in a synchronized in-memory set that mirrors the _user_verifyed
 * table. The constructor queues a background load of the table into the set, and new verifications
 * are added to the set and written to the table. isVerified only checks the set, so users already
 * in the table read as unverified until the load task has run.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VerifiedUserProcessor extends BaseEntityProcessor<UserEntity> {
	private static VerifiedUserProcessor instance = null;
	public static synchronized VerifiedUserProcessor getInstance(){
		if(instance == null){
			instance = new VerifiedUserProcessor();
		}
		return instance;
	}
	

	/**
	 * Shared by the loader task and by callers on other threads, which is why it is a synchronized
	 * set.
	 */
	private Set<String> verifiedIds = Collections.synchronizedSet(new HashSet<String>()); // 存储已认证用户
	private VerifiedUserProcessor(){
		LoochaExecutor.getInstance().execute(new VerifiedUsersLoadTask());
	}

	/**
	 * Only a verifyState equal to "2" is recorded, and ids already in the set are skipped. Every
	 * exception is logged and swallowed, so callers keep going.
	 */
	public void verifyUser(String userId,String verifyState,SQLiteDatabase database){
		try {
			if(StringUtils.isNotBlank(userId) && StringUtils.isNotBlank(verifyState)
					&& String.valueOf(2).equals(verifyState)
					&& !verifiedIds.contains(userId)){
				UserEntity user = new UserEntity(userId, null);
				try {
					saveVerified(user,database);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The id is added to the set before the insert, so a failing execSQL still leaves it marked as
	 * verified in memory. "replace into" keeps a repeat write of an id harmless.
	 */
	public void saveVerified(UserEntity user,SQLiteDatabase database)throws Exception{
		if(!isVerified(user.getId())){
			verifiedIds.add(user.getId());
			String sql = "replace into _user_verifyed (_user_id) values(?) ";
			database.execSQL(sql, new String[]{user.getId()});
		}
	}

	public boolean isVerified(String userId){
		if(userId!=null && verifiedIds.contains(userId)){
			return true;
		}else{
			return false;
		}
	}

	public class VerifiedUsersLoadTask extends LoochaExecutor.RoundRobinTask{
		@Override
		public boolean doWork() throws Exception {
			Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().query("_user_verifyed",null, null, null, null, null, null);
			if(cursor!=null){
				try {
					if(cursor.moveToFirst()){
						do{
							// A null _user_id is added as null, and isVerified never matches it
							// because it rejects null ids.
							String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
							verifiedIds.add(userId);
						}while(cursor.moveToNext());
					}
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
			return false;
		}
		
	}

}
