/*
 * Wraps the campus judge endpoints: each method sends the login user's id plus its own ids through
 * EntityProcessor2's static request helpers and returns the parsed part of the response. Three
 * paged lists, judge comments, zones and reviewing users, share one PairCache field. Each list
 * builds a key from its ids, starts at index "0" when indexFlag is "0" and otherwise resumes from
 * the index stored under that key. After a reply it stores the list's new index there. The write
 * calls cover enrollment with optional image files, entering, commenting and sending flowers.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.dao.ActivityJudgeDao;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.FileFormField;
import com.teltano.loochadroid.http.param.impl.JsonFormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseActivityJudge;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeComments;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.PairCache;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityJudgeManager implements ActivityJudgeDao {
    /**
     * Maps each list key to a pair whose first value is the next page index; the second slot is
     * written as null.
     */
    private PairCache cache = new PairCache();
    @Override
    public ActivityJudgeInfo fetchJudgeInfo(String judgeId, String blurBack) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("judge_id",judgeId);
        ServerResponseActivityJudge judge = EntityProcessor2.requestWithParams(params, CampusApiPaths.judgeInfo, null, ServerResponseActivityJudge.class);

        return judge.activityJudgeInfo;
    }

    @Override
    public List<ActivityJudgeInfo> listJudgeInfo(String activityId) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("activity_id", activityId);
        ServerResponseActivityJudge judge = EntityProcessor2.requestWithParams(params, CampusApiPaths.judgeJudges, null, ServerResponseActivityJudge.class);
        // Yields the list inside activityJudgeInfos, or null when the response holds none.
        return judge.activityJudgeInfos != null ? judge.activityJudgeInfos.getList() : null;
    }

    @Override
    public ActivityJudgeComments fetchJudgeComments(String judgeId, String activityId, String indexFlag) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        // The judge goes in the params map as other_user_id, while activity_id is placed in the
        // form body below.
        params.put("other_user_id",judgeId);
        // Keyed per judge and activity, e.g. judgeId "7" and activityId "12" give
        // "AllJudgeComments_7_12", so each pair pages on its own.
        String key = "AllJudgeComments_"+judgeId+"_"+activityId;
        String index = "0";
        // Any indexFlag other than "0" resumes from pair.first under the key, falling back to "0"
        // when nothing is stored yet; e.g. a stored "30" makes the next request send index 30.
        if (!"0".equals(indexFlag)) {
            Pair<String, String> pair = cache.parseKey(key);
            index = TextUtils.isEmpty(pair.first) ? "0" : pair.first;
        }
        List<FormField> body = new ArrayList<FormField>(3);

        StringFormField activityIdBody = new StringFormField();
        activityIdBody.setName("activity_id");
        activityIdBody.setBody(activityId);
        body.add(activityIdBody);

        StringFormField indexBody = new StringFormField();
        indexBody.setName("index");
        indexBody.setBody(index);
        body.add(indexBody);

        StringFormField sizeBody = new StringFormField();
        sizeBody.setName("limit");
        // Page size is EntityProcessor2.smallPageSize, shared by all three paged lists here.
        sizeBody.setBody(String.valueOf(EntityProcessor2.smallPageSize));
        body.add(sizeBody);

        ServerResponseActivityJudge judge = EntityProcessor2.requestWithParams(params, CampusApiPaths.judgeCommentList, body, ServerResponseActivityJudge.class);
        if (judge != null && judge.activityJudgeComments != null) {
            // The next index is saved only when the comments block came back; otherwise the old
            // index stays and the next call asks for the same page again.
            cache.put(key, judge.activityJudgeComments.getIndex(), null);
        }
        return judge.activityJudgeComments;
    }

    @Override
    public TelecomZones fetchZones(String judgeId, String indexFlag) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("judge_id",judgeId);
        // One paging key per judge, independent of any activity.
        String key = "AllZonesFromCloud_"+judgeId;
        String index = "0";
        if (!"0".equals(indexFlag)) {
            Pair<String, String> pair = cache.parseKey(key);
            index = TextUtils.isEmpty(pair.first) ? "0" : pair.first;
        }
        List<FormField> body = new ArrayList<FormField>(3);
        StringFormField indexBody = new StringFormField();
        indexBody.setName("index");
        indexBody.setBody(index);
        body.add(indexBody);
        StringFormField sizeBody = new StringFormField();
        sizeBody.setName("limit");
        sizeBody.setBody(String.valueOf(EntityProcessor2.smallPageSize));
        body.add(sizeBody);

        ServerResponseActivityJudge judge = EntityProcessor2.requestWithParams(params, CampusApiPaths.judgeZoneList, body, ServerResponseActivityJudge.class);
        // Same saving rule as the comments list: the index moves on only when zones came back.
        if (judge != null && judge.telecomZones != null) {
            cache.put(key, judge.telecomZones.getIndex(), null);
        }
        return judge.telecomZones ;
    }

    @Override
    public ActivityReviewInfos fetchReviews(String judgeId, String indexFlag) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("judge_id",judgeId);
        // Reviewing users are keyed per judge under their own prefix, so they page apart from that
        // judge's zones.
        String key = "JudgeCommentUsers_"+judgeId;
        String index = "0";
        if (!"0".equals(indexFlag)) {
            Pair<String, String> pair = cache.parseKey(key);
            index = TextUtils.isEmpty(pair.first) ? "0" : pair.first;
        }
        List<FormField> body = new ArrayList<FormField>(3);
        StringFormField indexBody = new StringFormField();
        indexBody.setName("index");
        indexBody.setBody(index);
        body.add(indexBody);
        StringFormField sizeBody = new StringFormField();
        sizeBody.setName("limit");
        sizeBody.setBody(String.valueOf(EntityProcessor2.smallPageSize));
        body.add(sizeBody);

        ServerResponseActivityJudge judge = EntityProcessor2.requestWithParams(params, CampusApiPaths.judgeUserList, body, ServerResponseActivityJudge.class);
        if (judge != null && judge.activityReviewInfos != null) {
            cache.put(key, judge.activityReviewInfos.getIndex(), null);
        }
        return judge.activityReviewInfos;
    }

    @Override
    public void updateJudgeInfo(String type, ActivityJudgeInfo activityJudgeInfo, String avatarUrl) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> body = new ArrayList<FormField>();
        // type is sent as a JsonFormField as well, next to the serialized judge info.
        JsonFormField resType = new JsonFormField();
        resType.setName("type");
        resType.setBody(type);
        body.add(resType);
        // toJsonSafe serializes the whole ActivityJudgeInfo into the json field.
        String json = JsonSerializer.toJsonSafe(activityJudgeInfo);
        JsonFormField jsonBody = new JsonFormField();
        jsonBody.setName("json");
        jsonBody.setBody(json);
        body.add(jsonBody);
        // avatar must be non-null, as new File throws NullPointerException on null; a path naming
        // no existing file is simply not attached.
        File avatarFile = new File(activityJudgeInfo.avatar);
        if(avatarFile.exists()){
            FileFormField avatar = new FileFormField();
            avatar.setName("avatar");
            avatar.setBody(avatarFile.getPath());
            body.add(avatar);
        }
        // avatarUrl follows the same rule and, when it exists on disk, is uploaded under the field
        // name "file".
        File file = new File(avatarUrl);
        if(file.exists()){
            FileFormField fileBody = new FileFormField();
            fileBody.setName("file");
            fileBody.setBody(file.getPath());
            body.add(fileBody);
        }
        // The parsed response is not returned, so failure reaches the caller only as a thrown
        // exception.
        EntityProcessor2.requestServer(params, CampusApiPaths.judgeEnroll, body, BaseServerResponse.class);

    }

    @Override
    public void enterJudge(String activityId) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("activity_id", activityId);

        // Sends only the params map with no form body and ignores the reply.
        EntityProcessor2.requestServer(params, CampusApiPaths.judgeEnrollActivity);
    }

    @Override
    public BaseServerResponse submitComment(String activityId,String judgeId,String message) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("activity_id", activityId);
        params.put("other_user_id",judgeId);
        List<FormField> body = new ArrayList<FormField>();

        StringFormField judge = new StringFormField();
        judge.setName("message");
        // The message travels in the form body, while the activity and judge ids go in the params
        // map.
        judge.setBody(message);
        body.add(judge);

        // Unlike the other write calls, this returns the server's response so the caller can read
        // its result.
        return EntityProcessor2.requestServer(params, CampusApiPaths.judgeComment, (Object) null, body, BaseServerResponse.class);
    }

    @Override
    public void sendFlower(String judgeId) throws ConnectException, ResponseCodeException, ServerResponseException {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("judge_id",judgeId);

        // Sends one request per call for the given judge; nothing is cached or counted locally.
        EntityProcessor2.requestServer(params, CampusApiPaths.judgeSend);
    }

    @Override
    public ActivityJudgeState fetchJudgeState(String activityId) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("activity_id", activityId);
        // Returns activityJudgeState from the reply, fetched fresh on each call and not cached.
        ServerResponseActivityJudge judge = EntityProcessor2.requestWithParams(params, CampusApiPaths.judgeState, null, ServerResponseActivityJudge.class);

        return judge.activityJudgeState;
    }
}
