/*
 * Declares a store for CachedSpaceMessage entities. On top of EntityProcessor it adds three count
 * lookups that declare ConnectException, ResponseCodeException and ServerResponseException, and
 * one delete that runs against a SQLiteDatabase the caller supplies.
 */
package com.teltano.loochadroid.campuscloud.dao;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.CachedSpaceMessage;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface CacheDao extends EntityProcessor<CachedSpaceMessage> {
   
    int countByKey(String key) throws ConnectException, ResponseCodeException, ServerResponseException;

    int countByOwner(String key) throws ConnectException, ResponseCodeException, ServerResponseException;

    int countByTypeAndKey(int type, String key) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    /**
     * Takes the SQLiteDatabase from the caller and declares no checked exception, so the caller
     * chooses which open database, and any transaction on it, the delete runs in.
     */
    int deleteWithDatabase(String spaceId, SQLiteDatabase database);
    
}
