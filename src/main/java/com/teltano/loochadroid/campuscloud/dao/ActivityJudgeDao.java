/*
 * Declares the remote judging operations that ChatProcessorRegistry binds to ActivityJudgeManager:
 * zones, comments, reviews, judge info and state, entering, and sending flowers. It extends
 * ProcessorMarker rather than an EntityProcessor of a model type. Every method may fail with
 * ConnectException, ResponseCodeException or ServerResponseException, which callers must catch or
 * pass on.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeComments;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import com.teltano.loochadroid.provider.processor.ProcessorMarker;

import java.net.ConnectException;
import java.util.List;

public interface ActivityJudgeDao extends ProcessorMarker {
    TelecomZones fetchZones(String id, String sortBy) throws ConnectException,ResponseCodeException,ServerResponseException;

    BaseServerResponse submitComment(String id,String text,String recordId)throws ConnectException,ResponseCodeException,ServerResponseException;

    List<ActivityJudgeInfo> listJudgeInfo(String id)throws ConnectException,ResponseCodeException,ServerResponseException;

    ActivityJudgeInfo fetchJudgeInfo(String id,String userId)throws ConnectException,ResponseCodeException,ServerResponseException;

    ActivityJudgeComments fetchJudgeComments(String id,String sender,String sortBy)throws ConnectException,ResponseCodeException,ServerResponseException;

    ActivityReviewInfos fetchReviews(String id,String recordId)throws ConnectException,ResponseCodeException,ServerResponseException;

    /**
     * updateJudgeInfo, enterJudge and sendFlower return nothing, so their only declared failure
     * signal is one of the three exceptions.
     */
    void updateJudgeInfo(String id, ActivityJudgeInfo info,String sender) throws ConnectException,ResponseCodeException,ServerResponseException;

    void enterJudge(String id) throws ConnectException,ResponseCodeException,ServerResponseException;

    void sendFlower(String judgeId) throws ConnectException,ResponseCodeException,ServerResponseException;

    public ActivityJudgeState fetchJudgeState(String id) throws ConnectException,ResponseCodeException,ServerResponseException;
}
