/*
 * Fetches relation lists and performs relation actions for the logged-in user through
 * EntityProcessor2's static request helpers. Two paged lists, active and passive, each keep their
 * next index in a shared PairCache under a key built from the login id. Each returned page is
 * handed to DataFetchProcessor.loadEntities, and a non-zero page can only be fetched after a "0"
 * call has stored an index. The remaining methods send single requests: two return the raw
 * response string of a sum endpoint, one posts a credit value and stores the returned relation,
 * and one creates or deletes a care relation.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.util.Pair;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.PagedList;
import com.teltano.loochadroid.campuscloud.dao.RelationDao;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.Relation;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.provider.processor.DataFetchProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.StorageTarget;
import com.teltano.loochadroid.utils.PairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelationRepository implements RelationDao {
    /**
     * One PairCache is shared by both paged lists; the separate active and passive keys keep their
     * indices apart.
     */
    private StorageTarget cache = new PairCache();

    @Override
    public List<Relation> fetchRelations(String pagingToken) throws ConnectException, ResponseCodeException, ServerResponseException {
        // A pagingToken of "0" resets the stored index to "0" and starts there. Any other token
        // sends the stored index instead, returning null without a request when none is stored.
        // Null is also returned when the response or its relations are missing.
        List<Relation> relations = null;
        String userId = LoochaSettings.getLoginUserId();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        String key = "secretcrushinfo_active"+ LoochaSettings.getLoginUserId();
        Pair<String, String> result = cache.parseKey(key);
        String index;
        if("0".equals(pagingToken)){
            index = "0";
            cache.writeBatch(null,key,"0",null);
        } else {
            // result was read before any reset, so it only matters on this branch.
            index = result != null ? result.first : null;
            if (index == null) {
                return relations;
            }
        }
        List<FormField> fields = new ArrayList<>();
        StringFormField offsetField = new StringFormField();
        offsetField.setName("index");
        offsetField.setBody(index);
        fields.add(offsetField);
        StringFormField limitField = new StringFormField();
        limitField.setName("limit");
        // Relation pages hold 20 rows, unlike the 24 used for photos.
        limitField.setBody(String.valueOf(20));
        fields.add(limitField);
        ServerResponseCampusActivity response = EntityProcessor2.requestWithParams(params, CampusApiPaths.relationNewActive, fields, ServerResponseCampusActivity.class);
        if (response != null && response.relations != null) {
            // nextToken and prevToken are filled with the user id and the Relation class name; the
            // passive list uses the same name with "passive" appended.
            PagedList<Relation> pagedList = new PagedList<>();
            pagedList.nextToken = userId;
            pagedList.prevToken = Relation.class.getName();
            pagedList.items = response.relations.relations;
            // pagingToken is parsed as an int here, so a non-numeric token throws
            // NumberFormatException after the request has already been made.
            ProcessorRegistry.getProcessor(DataFetchProcessor.class).loadEntities(pagedList,key, response.relations.getIndex(), null, "false", Integer.parseInt(pagingToken), cache);
            relations = response.relations.getList();
        }
        return relations;
    }
    @Override
    public List<Relation> fetchReverseRelations(String pagingToken) throws ConnectException, ResponseCodeException, ServerResponseException {
        // Works like fetchRelations for the passive side. It sends the user's own id as
        // other_user_id, calls the relationNew endpoint and uses a separate
        // "secretcrushinfo_passive" key, so paging one list never moves the other's index.
        List<Relation> relations = null;
        String userId = LoochaSettings.getLoginUserId();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("other_user_id",userId);
        String key = "secretcrushinfo_passive"+ LoochaSettings.getLoginUserId();
        Pair<String, String> result = cache.parseKey(key);
        String index;
        if("0".equals(pagingToken)){
            index = "0";
            cache.writeBatch(null,key,"0",null);
        } else {
            index = result != null ? result.first : null;
            if (index == null) {
                return relations;
            }
        }
        List<FormField> fields = new ArrayList<>();
        StringFormField offsetField = new StringFormField();
        offsetField.setName("index");
        offsetField.setBody(index);
        fields.add(offsetField);
        StringFormField limitField = new StringFormField();
        limitField.setName("limit");
        limitField.setBody(String.valueOf(20));
        fields.add(limitField);
        ServerResponseCampusActivity response = EntityProcessor2.requestWithParams(params, CampusApiPaths.relationNew, fields, ServerResponseCampusActivity.class);
        if (response != null && response.relations != null) {
            PagedList<Relation> pagedList = new PagedList<>();
            pagedList.nextToken = userId;
            pagedList.prevToken = Relation.class.getName()+"passive";
            pagedList.items = response.relations.relations;
            ProcessorRegistry.getProcessor(DataFetchProcessor.class).loadEntities(pagedList,key, response.relations.getIndex(), null, "false", Integer.parseInt(pagingToken), cache);
            relations = response.relations.getList();
        }
        return relations;
    }
    @Override
    public String getCurrentUserId() throws ConnectException, ResponseCodeException, ServerResponseException {
        // Calls the unlock-sum endpoint and returns its raw response string, or null when there is
        // no response or no response field; nothing is cached.
        String token = null;
        String userId = LoochaSettings.getLoginUserId();
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        ServerResponse response = EntityProcessor2.requestWithParams(param, CampusApiPaths.relationUnlockSum, null, ServerResponse.class);
        if (response != null && response.response != null) {
            token = response.response;
        }
        return token;
    }

    @Override
    public List<Relation> fetchRelationsById(long credit) throws ConnectException, ResponseCodeException, ServerResponseException {
        // Posts the credit value to the unlock-update endpoint. When a relation comes back, it is
        // stored through loadEntities under the passive tag and returned as a one-element list;
        // otherwise null is returned.
        List<Relation> relations = null;
        String userId = LoochaSettings.getLoginUserId();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        List<FormField> fields = new ArrayList<>();
        StringFormField creditField = new StringFormField();
        creditField.setName("credit");
        creditField.setBody(String.valueOf(credit));
        fields.add(creditField);
        CampusServerResponse response = EntityProcessor2.requestServer(params,ApiEndpoint.CampusRelationUnlockUpdate, (Object) null, fields, CampusServerResponse.class);
        if (response != null && response.relation != null) {
            PagedList<Relation> pagedList = new PagedList<>();
            pagedList.nextToken = LoochaSettings.getLoginUserId();
            pagedList.prevToken = Relation.class.getName()+"passive";
            relations = new ArrayList<Relation>();
            relations.add(response.relation);
            pagedList.items = relations;
            // Key, index, token and cache are null and the page number is 0, so no paging index is
            // read or written.
            ProcessorRegistry.getProcessor(DataFetchProcessor.class).loadEntities(pagedList,null,null,null,null,0, null);
        }
        return relations;
    }
    @Override
    public String getRelationToken() throws ConnectException, ResponseCodeException, ServerResponseException {
        // Same shape as getCurrentUserId, but sent to the passive-sum endpoint.
        String token = null;
        String userId = LoochaSettings.getLoginUserId();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        ServerResponse response = EntityProcessor2.requestWithParams(params, CampusApiPaths.relationPassiveSum, null, ServerResponse.class);
        if (response != null && response.response != null) {
            token = response.response;
        }
        return token;
    }

    @Override
    public Relation fetchRelation(String careUserId,boolean care,String relationId) throws ConnectException, ResponseCodeException, ServerResponseException {
        // With care true it creates a care relation for careUserId, ignores relationId and returns
        // the relation from the response. With care false it deletes relationId, ignores
        // careUserId and the response, and returns null.
        Relation relation = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        CampusServerResponse response = null;
        if(care){
            params.put("care_user_id", careUserId);
            response = EntityProcessor2.requestServer(params,ApiEndpoint.CampusRelationCareCreate,CampusServerResponse.class);
            relation = response.relation;
        } else {
            params.put("relation_id", relationId);
            EntityProcessor2.requestServer(params,ApiEndpoint.CampusRelationDelete);
        }
        return relation;
    }
}
