/*
 * Parses login-notice JSON into LoginNotice objects and keeps one shared in-memory list of them,
 * matched by entity id. When the buzzing-alert preference is on, it also broadcasts each notice
 * inside the app package. Separately, it records activity class names so a caller can ask whether
 * the foreground activity is one of them. The single instance is created lazily in getInstance.
 * addOrUpdate and clear are synchronized on it, but getNotices hands out the backing list itself,
 * not a copy.
 */
package com.teltano.loochadroid.provider.processor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginNoticeProcessor extends ObjectParser {

	private static LoginNoticeProcessor instance = null;
	/**
	 * Holds at most one entry per entity id; a repeated id updates the stored object in place
	 * instead of adding a second one.
	 */
	private List<LoginNotice> notices = new ArrayList<LoginNotice>();
	/**
	 * Filled only through registerActivity, which skips duplicates.
	 */
	private List<String> activityClassNames = new ArrayList<String>();

	/**
	 * Goes through parseNotice, so loading a notice also stores and broadcasts it when the alert
	 * conditions hold.
	 */
	@Override
	public Object load(String json) {
		LoginNotice response = parseNotice(json);
		return response;
	}

	public static LoginNoticeProcessor getInstance(){
		if(instance == null){
			instance = new LoginNoticeProcessor();
		}
		return instance;
	}

	@Override
	protected Class<LoginNotice> getElementClass() {
		return LoginNotice.class;
	}

	/**
	 * Scans the list for a matching entity id; TextUtils.equals treats two null ids as equal. On a
	 * match it copies type, distance and entity onto the existing object, so anyone already
	 * holding that object sees the new values.
	 */
	public synchronized void addOrUpdate(LoginNotice notice) {
		LoginNotice found = null;
		for(LoginNotice n : notices) {
			if(TextUtils.equals(n.entity.id, notice.entity.id)) {
				found = n;
				break;
			}
		}
		if(found == null) {
			notices.add(notice);
		} else {
			found.type = notice.type;
			found.distance = notice.distance;
			found.entity = notice.entity;
		}
	}

	public List<LoginNotice> getNotices() {
		return notices;
	}
	
	public synchronized void clear() {
		notices.clear();
	}

	/**
	 * Returns null if deserialization throws. A notice whose type is 0 is still returned but is
	 * neither stored nor broadcast.
	 */
	public LoginNotice parseNotice(String json) {
		LoginNotice response = null;
		try {
			response = JsonSerializer.fromJsonSafe(json, getElementClass());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
        if(response != null && response.type != 0){
		    if(CampusPreferences.isBuzzingAlert()) {
			    //生成一个通知，并广播
			    addOrUpdate(response);
			    // The action is prefixed with the app package name and the intent is kept to this
			    // package, so only this app's receivers for that exact action get the notice.
			    Intent intent = new Intent(AppHelper.getAppPackageName() + ".buzzAlert");
			    intent.setPackage(AppHelper.getAppPackageName());
			    intent.putExtra("content", response);
			    BaseApplication.getInstance().sendBroadcast(intent);
		    }
        }
		return response;
	}

    public void registerActivity(String className){
        if(!activityClassNames.contains(className)){
            activityClassNames.add(className);
        }
    }

    /**
     * Asks ActivityManager for only the single top task and compares its top activity's class name
     * exactly with each registered name. An empty task list gives false. The do/while(false)
     * serves as a block that break can leave early.
     */
    public boolean isTopActivityRegistered(){
        boolean result = false;
        do{
            ActivityManager activityManager = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
            if(runningTaskInfoList.isEmpty() || activityClassNames == null){
                break;
            }
            String className = runningTaskInfoList.get(0).topActivity.getClassName();
            for(String name : activityClassNames){
                if(name != null && className.equals(name)){
                    result = true;
                    break;
                }
            }
        }while(false);
        return  result;
    }
}
