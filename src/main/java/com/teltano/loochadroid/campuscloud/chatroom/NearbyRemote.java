/*
 * Wraps the server calls for the nearby feature. Three queries return nearby users: a location
 * query with optional restriction, version and update-time fields, an online-user query, and a
 * type-and-sex query with no location. One call sends a greeting message to chosen receivers, and
 * another pages through nearby messages. All requests carry the logged-in user id as a parameter
 * and build their form fields one StringFormField at a time. Message paging depends on the
 * PairCache field: each successful fetch stores the index and "all" value, and later non-first
 * fetches read them back.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.campuscloud.dao.NearbyDao;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.MessagesNearBy;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.upload.UploadTask;
import com.teltano.loochadroid.utils.PairCache;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyRemote implements NearbyDao {

    /**
     * Holds the "messages_nearby" entry: first is the next index, second is the flag that
     * fetchNearbyMessages reads as refresh.
     */
    protected PairCache cache = new PairCache();

    @Override
    public List<UserNearBy> fetchNearbyUsers(int sex, double lng, double lat) throws ServerResponseException, ResponseCodeException,
            ConnectException {
        // Passing 0, 0 and null means none of the optional restriction, v or update fields are
        // sent, only sex, lng and lat.
        return fetchNearbyUsersPaged(sex, lng, lat, 0, 0, null);
    }

    @Override
    public List<UserNearBy> fetchNearbyUsersLimited(int sex, double lng, double lat, int type) throws ServerResponseException, ResponseCodeException,
            ConnectException {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        ApiEndpoint endpoint = ApiEndpoint.TracPersonOnlineQuery;
        List<FormField> formFields = new ArrayList<>();
        FormField formField = new StringFormField();
        formField.setName("sex");
        formField.setBody(String.valueOf(sex));
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("type");
        formField.setBody(String.valueOf(type));
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("lng");
        formField.setBody(String.valueOf(lng));
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("lat");
        formField.setBody(String.valueOf(lat));
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("type");
        formField.setBody(String.valueOf(type));
        formFields.add(formField);
        // Like the other user queries, this returns null rather than an empty list when the
        // response or its usersNearBy part is missing, so callers must check for null.
        CampusServerResponse response = EntityProcessor2.requestWithParams(params, endpoint, formFields, CampusServerResponse.class);

        if (response != null && response.usersNearBy != null) {
            return response.usersNearBy.getList();
        } else {
            return null;
        }
    }

    @Override
    public List<UserNearBy> fetchNearbyUsersPaged(int sex, double lng, double lat, int restriction, int updateV, String updateTime)
            throws ServerResponseException, ResponseCodeException,
            ConnectException {

        Map<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        ApiEndpoint endpoint = ApiEndpoint.TracPersonQuery;
        List<FormField> formFields = new ArrayList<>();
        FormField formField = new StringFormField();
        formField.setName("sex");
        formField.setBody(String.valueOf(sex));
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("lng");
        formField.setBody(String.valueOf(lng));
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("lat");
        formField.setBody(String.valueOf(lat));
        formFields.add(formField);
        // Each optional field is sent only when it carries a value: restriction and v only when
        // above 0, and update only when the string is non-empty.
        if (restriction > 0) {
            formField = new StringFormField();
            formField.setName("restriction");
            formField.setBody(String.valueOf(restriction));
            formFields.add(formField);
        }
        if (updateV > 0) {
            formField = new StringFormField();
            formField.setName("v");
            formField.setBody(String.valueOf(updateV));
            formFields.add(formField);
        }
        if (!TextUtils.isEmpty(updateTime)) {
            formField = new StringFormField();
            formField.setName("update");
            formField.setBody(updateTime);
            formFields.add(formField);
        }
        CampusServerResponse response = EntityProcessor2.requestWithParams(params, endpoint, formFields, CampusServerResponse.class);

        if (response != null && response.usersNearBy != null) {
            return response.usersNearBy.getList();
        } else {
            return null;
        }
    }

    @Override
    public List<UserNearBy> fetchNearbyUsersByPage(int type, int sex) throws ServerResponseException, ResponseCodeException, ConnectException {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        // This query sends only type and sex, with no coordinates.
        ApiEndpoint endpoint = ApiEndpoint.TracPersonAccostQuery;
        List<FormField> formFields = new ArrayList<>();
        FormField formField = new StringFormField();
        formField.setName("type");
        formField.setBody(String.valueOf(type));
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("sex");
        formField.setBody(String.valueOf(sex));
        formFields.add(formField);
        CampusServerResponse response = EntityProcessor2.requestWithParams(params, endpoint, formFields, CampusServerResponse.class);
        if (null != response && null != response.usersNearBy) {
            return response.usersNearBy.getList();
        } else {
            return null;
        }
    }

    @Override
    public void uploadNearbyStatus(List<Object> contents, List<String> receivers, int type) throws ServerResponseException, ResponseCodeException,
            ConnectException {

        ArrayList<MContent> mcontents;
        // Any failure while converting the contents is printed and turned into a
        // ServerResponseException with code "1", so callers see only the declared exception types.
        try {
            mcontents = UploadTask.convertContents(contents);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServerResponseException(String.valueOf(1));
        }

        MessageSent source = new MessageSent();
        source.content = mcontents;
        source.receivers = receivers;
        // The message type is fixed at 2 and is sent both inside the body and as the message_type
        // parameter, while the caller's type goes in a separate form field.
        source.type = 2;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("message_type", String.valueOf(source.type));
        List<FormField> formFields = new ArrayList<FormField>();
        FormField formField = new StringFormField();
        formField.setName("type");
        formField.setBody(String.valueOf(type));
        formFields.add(formField);
        ServerResponse response = EntityProcessor2.requestServer(params, ApiEndpoint.AccostSendCreate,
                source, formFields, ServerResponse.class);
        // When the response reports a non-blank all_credit, it is passed to AppUtil.dispatchEvent
        // as the single argument of event 1; otherwise nothing further happens.
        if (response != null && response.recordidlist != null && !StringUtils.isBlank(response.recordidlist.all_credit))
            AppUtil.dispatchEvent(1, new Object[]{response.recordidlist.all_credit});
    }

    @Override
    public MessagesNearBy fetchNearbyMessages(String userSex, String lng, String lat, String maxId) throws ServerResponseException, ResponseCodeException,
            ConnectException {
        String refresh = null;
        String startIndex = null;
        // A maxId of "0" starts from the first page no matter what is cached.
        if ("0".equals(maxId)) {
            startIndex = "0";
        } else {
            // For later pages, the stored pair supplies both the next index and the refresh flag.
            // A missing or empty flag counts as "true".
            Pair<String, String> pair = cache.parseKey("messages_nearby");
            if (pair != null) {
                startIndex = pair.first;
            }
            if (pair != null) {
                refresh = pair.second;
            }
            refresh = TextUtils.isEmpty(refresh) ? "true" : refresh;
            // A later page is fetched only when an index is stored and the flag is something other
            // than "true". For example, a cached pair ("20", "false") requests index 20, while
            // ("20", "") or no pair at all returns null without a request.
            if (TextUtils.isEmpty(startIndex) || "true".equals(refresh)) {
                return null;
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> formFields = new ArrayList<FormField>();
        FormField formField = new StringFormField();
        formField.setName("sex");
        formField.setBody(userSex);
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("lng");
        formField.setBody(lng);
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("lat");
        formField.setBody(lat);
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("update");
        // The update and restriction fields are fixed at "1" and "100" for every message request.
        formField.setBody("1");
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("index");
        formField.setBody(startIndex);
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("restriction");
        formField.setBody("100");
        formFields.add(formField);
        ServerResponse response = EntityProcessor2.requestWithParams(params, CampusApiPaths.tracMessage, formFields, ServerResponse.class);
        if (response != null && response.messagesNearBy != null) {
            MessagesNearBy value = response.messagesNearBy;
            // The returned index and "all" value are stored for the next call, so the second value
            // decides whether the following non-first call proceeds.
            cache.put("messages_nearby", value.getIndex(), value.getAll());
        } else {
            return null;
        }

        // The same MessagesNearBy object that was just cached is returned; a missing response or
        // messagesNearBy part gives null and leaves the cache unchanged.
        return response.messagesNearBy;
    }
}
