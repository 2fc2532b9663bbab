/*
 * Declares the GameRank store on EntityProcessor<GameRank>. It pairs a count that can throw the
 * network exceptions, taking type and start strings, with a queryRank that takes the same type
 * string and returns a Cursor.
 */
package com.teltano.loochadroid.campuscloud.dao;

import android.database.Cursor;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.campus.GameRank;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface GameRankDao extends EntityProcessor<GameRank> {
   
    int countRank(String type, String start) throws ConnectException, ResponseCodeException, ServerResponseException;

    Cursor queryRank(String type);
    
}
