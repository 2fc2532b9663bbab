/*
 * Declares the activity-record operations that ChatProcessorRegistry binds to ActivityInfoManager,
 * on top of the entity handling inherited from EntityProcessor<ActivityNewInfo>. Most methods
 * return counts, ids, names or server models and may fail with ConnectException,
 * ResponseCodeException or ServerResponseException. queryByGroup and queryByKey declare no checked
 * exceptions and hand back a Cursor.
 */
package com.teltano.loochadroid.campuscloud.dao;

import android.database.Cursor;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfoes;
import com.teltano.loochadroid.model.server.campus.ActivityRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;
import java.util.Map;

public interface ActivityInfoDao extends EntityProcessor<ActivityNewInfo> {
    public int  updateStatus(int status,String id,String groupId) throws ConnectException, ResponseCodeException, ServerResponseException;

    public int countAll()throws ConnectException, ResponseCodeException,
            ServerResponseException;

    public int countByGroup(String userId)throws ConnectException, ResponseCodeException,
            ServerResponseException;

    /**
     * Unlike the counting methods, this declares no checked exceptions and returns a Cursor, which
     * the caller owns and must close when done.
     */
    public Cursor queryByGroup(String userId,String blockList,int top);

    public ActivityNewInfoes fetchNewInfoes(String groupId,String lastTime) throws ConnectException, ResponseCodeException, ServerResponseException;

    public String createRecord(String groupId,String content,UserEntity user) throws ConnectException, ResponseCodeException, ServerResponseException;

    public ActivityRealtimeInfo fetchRealtimeInfo(String id,String token) throws ConnectException, ResponseCodeException, ServerResponseException;

    /**
     * The counts are keyed by an Integer type code, so looking up a type that is absent from the
     * map gives null rather than 0.
     */
    public Map<Integer,Integer> countByType()throws ConnectException, ResponseCodeException,
            ServerResponseException;

    public String lookupName(String id)throws ConnectException, ResponseCodeException,
            ServerResponseException;

    public void deleteByGroup(String id) throws ConnectException, ResponseCodeException,
            ServerResponseException;

    public Cursor queryByKey(String keyword);

    public ActivityRealtimeInfo fetchRealtimeById(String id) throws ConnectException, ResponseCodeException, ServerResponseException;
}
