/*
 * Wraps the campus activity, user and message-space requests of the server API for the logged-in
 * user behind one lazily created processor. Each request method fills a header map that starts
 * with the login user id and adds call-specific ids. It also builds a list of string form fields
 * where the endpoint takes them, then hands both to the inherited requestWithParams, queryPage or
 * postJson helper along with the response class to parse into. The method returns one field of the
 * parsed response, or null when the helper returns null. Apart from the singleton reference, no
 * state is kept between calls. Exceptions from the helpers reach the caller everywhere except in
 * requestActivity.
 */
package com.teltano.loochadroid.provider.processor.space;

import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.campus.FollowUsers;
import com.teltano.loochadroid.model.server.campus.ServerResponseTopTen;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import com.teltano.loochadroid.provider.processor.AbstractBaseProcessor;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.seltevo.portalclient.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelecomProcessor extends AbstractBaseProcessor {
    /**
     * The one shared processor; it stays null until getInstance is first called.
     */
    private static TelecomProcessor instance = null;

    /**
     * Creates the processor on the first call and returns that same object on every later call.
     */
    public static TelecomProcessor getInstance() {
        if (null == instance) {
            instance = new TelecomProcessor();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a processor.
     */
    private TelecomProcessor() {
    }

    /**
     * Tells the base processor that TelecomZone is the element type it works with.
     */
    @Override
    protected Class<TelecomZone> getElementClass() {
        return TelecomZone.class;
    }

    /**
     * Requests one page of zones from the new activity-zone endpoint. index and limit are always
     * sent as given, while areaCode, areaName and type are each added only when non-empty. Returns
     * the telecomZones field of the parsed response, or null when the helper returns null.
     */
    public TelecomZones loadZones(String index, String limit, String areaCode, String areaName, String type) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());

        List<FormField> formFields = new ArrayList<FormField>();

        FormField formFieldIndex = new StringFormField();
        formFieldIndex.setName("index");
        formFieldIndex.setBody(index);
        formFields.add(formFieldIndex);

        FormField formFieldLimit = new StringFormField();
        formFieldLimit.setName("limit");
        formFieldLimit.setBody(limit);
        formFields.add(formFieldLimit);

        if (!TextUtils.isEmpty(areaCode)) {
            FormField formFieldAreaCode = new StringFormField();
            // areaCode is sent under the field name province_id.
            formFieldAreaCode.setName("province_id");
            formFieldAreaCode.setBody(areaCode);
            formFields.add(formFieldAreaCode);
        }
        if (!TextUtils.isEmpty(areaName)) {
            FormField formFieldAreaName = new StringFormField();
            // areaName is sent under the field name city_id, so a call with both set carries
            // province_id and city_id together.
            formFieldAreaName.setName("city_id");
            formFieldAreaName.setBody(areaName);
            formFields.add(formFieldAreaName);
        }
        if (!TextUtils.isEmpty(type)) {
            FormField formFieldFlag = new StringFormField();
            formFieldFlag.setName("type");
            formFieldFlag.setBody(type);
            formFields.add(formFieldFlag);
        }
        // Both zone calls parse into ServerResponseTopTen and read only its telecomZones field.
        ServerResponseTopTen serverResponseTopTen = requestWithParams(header, CampusApiPaths.activityZoneNew, formFields, ServerResponseTopTen.class);
        TelecomZones telecomZones = null;
        if (serverResponseTopTen != null) {
            telecomZones = serverResponseTopTen.telecomZones;
        }
        return telecomZones;
    }

    /**
     * Lists the activities for one id, passed as areaCode and carried in the activity_id header
     * rather than as a form field. The page size sent is the constant 24, and the type field is
     * always present.
     */
    public TelecomZones loadZonesByType(String index, String limit, String areaCode, String type) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("activity_id", areaCode);

        List<FormField> formFields = new ArrayList<FormField>();

        FormField formFieldIndex = new StringFormField();
        formFieldIndex.setName("index");
        formFieldIndex.setBody(index);
        formFields.add(formFieldIndex);

        FormField formFieldLimit = new StringFormField();
        formFieldLimit.setName("limit");
        formFieldLimit.setBody(String.valueOf(24));
        formFields.add(formFieldLimit);

        // A null or empty type falls back to 207, so a call with type "" sends type=207.
        if (TextUtils.isEmpty(type)) {
            type = String.valueOf(207);
        }
        FormField formFieldFlag = new StringFormField();
        formFieldFlag.setName("type");
        formFieldFlag.setBody(type);
        formFields.add(formFieldFlag);

        ServerResponseTopTen serverResponseTopTen = requestWithParams(header, CampusApiPaths.activityList, formFields, ServerResponseTopTen.class);
        TelecomZones telecomZones = null;
        if (serverResponseTopTen != null) {
            telecomZones = serverResponseTopTen.telecomZones;
        }
        return telecomZones;
    }

    /**
     * Fetches a page of users from the user-list endpoint with a page size of 24. activity_id is
     * added only when non-empty, and type defaults to 207 just as in loadZonesByType.
     */
    public TelecomUsers loadUsers(String index, String activityId, String type) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());

        List<FormField> formFields = new ArrayList<FormField>();

        FormField formFieldIndex = new StringFormField();
        formFieldIndex.setName("index");
        formFieldIndex.setBody(index);
        formFields.add(formFieldIndex);

        FormField formFieldLimit = new StringFormField();
        formFieldLimit.setName("limit");
        formFieldLimit.setBody(String.valueOf(24));
        formFields.add(formFieldLimit);

        if (!TextUtils.isEmpty(activityId)) {
            FormField formFieldAreaCode = new StringFormField();
            formFieldAreaCode.setName("activity_id");
            formFieldAreaCode.setBody(activityId);
            formFields.add(formFieldAreaCode);
        }
        if (TextUtils.isEmpty(type)) {
            type = String.valueOf(207);
        }
        FormField formFieldFlag = new StringFormField();
        formFieldFlag.setName("type");
        formFieldFlag.setBody(type);
        formFields.add(formFieldFlag);

        ServerResponseTopTen serverResponseTopTen = requestWithParams(header, CampusApiPaths.USER_LIST, formFields, ServerResponseTopTen.class);
        TelecomUsers telecomUsers = null;
        if (serverResponseTopTen != null) {
            telecomUsers = serverResponseTopTen.telecomUsers;
        }
        // Only a non-empty page moves the cursor: before becomes index plus one, so index "3"
        // yields before "4". An empty or missing list leaves before untouched.
        if (telecomUsers != null && telecomUsers.getList() != null && !telecomUsers.getList().isEmpty()) {
            telecomUsers.setBefore(String.valueOf(ValueParser.parseInt(index) + 1));
        }
        return telecomUsers;
    }

    /**
     * Lists the vote users of one activity, whose id travels in the activity_id header. type is
     * added only when non-empty, so unlike loadUsers there is no 207 default and the field can be
     * left out.
     */
    public TelecomUsers loadActivityUsers(String activityId, String index, String type) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("activity_id", activityId);

        List<FormField> formFields = new ArrayList<FormField>();

        FormField formFieldIndex = new StringFormField();
        formFieldIndex.setName("index");
        formFieldIndex.setBody(index);
        formFields.add(formFieldIndex);

        FormField formFieldLimit = new StringFormField();
        formFieldLimit.setName("limit");
        formFieldLimit.setBody(String.valueOf(24));
        formFields.add(formFieldLimit);

        if (!TextUtils.isEmpty(type)) {
            FormField formFieldFlag = new StringFormField();
            formFieldFlag.setName("type");
            formFieldFlag.setBody(type);
            formFields.add(formFieldFlag);
        }

        ServerResponseTopTen serverResponseTopTen = requestWithParams(header, CampusApiPaths.activityVoteList, formFields, ServerResponseTopTen.class);
        TelecomUsers telecomUsers = null;
        if (serverResponseTopTen != null) {
            telecomUsers = serverResponseTopTen.telecomUsers;
        }
        return telecomUsers;
    }

    /**
     * Sends the search key as name and flag as type with no emptiness checks, so both fields are
     * always present. Returns the telecomUsers field of the search response, or null.
     */
    public TelecomUsers searchUsers(String key, String flag) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> formFields = new ArrayList<FormField>();
        FormField formFieldName = new StringFormField();
        formFieldName.setName("name");
        formFieldName.setBody(key);
        formFields.add(formFieldName);
        FormField formFieldFlag = new StringFormField();
        formFieldFlag.setName("type");
        formFieldFlag.setBody(flag);
        formFields.add(formFieldFlag);
        ServerResponseTopTen serverResponseTopTen = requestWithParams(header, CampusApiPaths.activitySearch, formFields, ServerResponseTopTen.class);
        TelecomUsers telecomUsers = null;
        if (serverResponseTopTen != null) {
            telecomUsers = serverResponseTopTen.telecomUsers;
        }
        return telecomUsers;
    }

    /**
     * Pages message-space entries 24 at a time through the inherited queryPage helper, which takes
     * before ahead of after. The viewed user goes in other_user_id, and activityId goes in the
     * message_type header.
     */
    public Myspace loadMessageSpace(String after, String before, String userId, String activityId) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("other_user_id", userId);
        header.put("message_type", activityId);

        ServerResponseSpace serverResponseSpace = queryPage(header, CampusApiPaths.myspaceMessage, before, after, 24, ServerResponseSpace.class);
        Myspace myspace = null;
        if (serverResponseSpace != null) {
            myspace = serverResponseSpace.myspace;
        }
        return myspace;
    }

    /**
     * Shorthand for loadSpace with flag 0 and a limit of 500.
     */
    public Myspace loadSpaceAll(String after, String before, String areaCode, String userId) throws Exception {
        return loadSpace(after, before, areaCode, userId, 0, 500);
    }

    /**
     * Same as loadSpaceAll but sends flag 1.
     */
    public Myspace loadSpaceFlagged(String after, String before, String areaCode, String userId) throws Exception {
        return loadSpace(after, before, areaCode, userId, 1, 500);
    }

    /**
     * Requests user messages with the flag field always set from flagged. The viewed user and
     * areaCode are carried in the other_user_id and activity_id headers. Returns null when either
     * the response or its myspace field is null.
     */
    public Myspace loadSpace(String after, String before, String areaCode, String userId, int flagged, int limit) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("other_user_id", userId);
        header.put("activity_id", areaCode);

        List<FormField> formFields = new ArrayList<FormField>();
        FormField formFieldFlaged = new StringFormField();
        formFieldFlaged.setName("flag");
        formFieldFlaged.setBody(String.valueOf(flagged));
        formFields.add(formFieldFlaged);
        // a limit of -1 leaves the limit parameter out
        if (limit != -1) {
            FormField formFieldLimit = new StringFormField();
            formFieldLimit.setName("limit");
            formFieldLimit.setBody(String.valueOf(limit));
            formFields.add(formFieldLimit);
        }
        // The names are crossed: a non-blank after argument is sent under the field name before. A
        // caller's after cursor therefore reaches the server as before.
        if (!StringUtils.isBlank(after)) {
            FormField formFieldBefore = new StringFormField();
            formFieldBefore.setName("before");
            formFieldBefore.setBody(after);
            formFields.add(formFieldBefore);
        }
        // Mirror of the step above: a non-blank before argument travels as the after field.
        if (!StringUtils.isBlank(before)) {
            FormField formFieldAfter = new StringFormField();
            formFieldAfter.setName("after");
            formFieldAfter.setBody(before);
            formFields.add(formFieldAfter);
        }
        ServerResponseSpace serverResponseSpace = requestWithParams(header, CampusApiPaths.userMessages, formFields, ServerResponseSpace.class);
        Myspace myspace = null;
        if (serverResponseSpace != null && serverResponseSpace.myspace != null) {
            myspace = serverResponseSpace.myspace;
        }
        return myspace;
    }

    /**
     * Pages left-message entries 24 at a time through queryPage. In the headers, messageId fills
     * activity_id and activityId fills message_type, so the two ids must be passed in this order.
     */
    public Myspace loadSpacePage(String after, String before, String userId, String activityId, String messageId) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("activity_id", messageId);
        header.put("other_user_id", userId);
        header.put("message_type", activityId);

        // these form fields are built but not sent; paging goes through queryPage
        List<FormField> formFields = new ArrayList<FormField>();
        // A non-empty before goes under the name after, matching the crossed mapping used in
        // loadSpace.
        if (!TextUtils.isEmpty(before)) {
            FormField formFieldBefore = new StringFormField();
            formFieldBefore.setName("after");
            formFieldBefore.setBody(before);
            formFields.add(formFieldBefore);
        }

        if (!TextUtils.isEmpty(after)) {
            FormField formFieldAfter = new StringFormField();
            formFieldAfter.setName("before");
            formFieldAfter.setBody(after);
            formFields.add(formFieldAfter);
        }
        FormField formFieldLimit = new StringFormField();
        formFieldLimit.setName("limit");
        formFieldLimit.setBody(String.valueOf(24));
        formFields.add(formFieldLimit);
        // The before and after arguments reach queryPage directly in that order, with page size
        // 24.
        ServerResponseSpace serverResponseSpace = queryPage(header, CampusApiPaths.userMessageLeave, before, after, 24, ServerResponseSpace.class);
        Myspace myspace = null;
        if (serverResponseSpace != null) {
            myspace = serverResponseSpace.myspace;
        }
        return myspace;
    }

    /**
     * Pages the gift list of a viewed user within one activity, 24 entries at a time through
     * queryPage. It uses the same before-then-after argument order as loadMessageSpace.
     */
    public Myspace loadSpaceByActivity(String after, String before, String userId, String activityId) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("other_user_id", userId);
        header.put("activity_id", activityId);

        ServerResponseSpace serverResponseSpace = queryPage(header, CampusApiPaths.telecomUserGiftList, before, after, 24, ServerResponseSpace.class);
        Myspace myspace = null;
        if (serverResponseSpace != null) {
            myspace = serverResponseSpace.myspace;
        }
        return myspace;
    }

    /**
     * Posts to the follow-all endpoint. before is sent as after and after as before, each only
     * when non-empty. limit 24 and activity_id are always added, even when activityId is empty.
     */
    public FollowUsers loadFollowUsers(String after, String before, String userId, String activityId) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("other_user_id", userId);

        List<FormField> formFields = new ArrayList<FormField>();
        if (!TextUtils.isEmpty(before)) {
            FormField formFieldBefore = new StringFormField();
            formFieldBefore.setName("after");
            formFieldBefore.setBody(before);
            formFields.add(formFieldBefore);
        }
        if (!TextUtils.isEmpty(after)) {
            FormField formFieldAfter = new StringFormField();
            formFieldAfter.setName("before");
            formFieldAfter.setBody(after);
            formFields.add(formFieldAfter);
        }
        FormField formFieldLimit = new StringFormField();
        formFieldLimit.setName("limit");
        formFieldLimit.setBody(String.valueOf(24));
        formFields.add(formFieldLimit);
        FormField formFieldActivityId = new StringFormField();
        formFieldActivityId.setName("activity_id");
        formFieldActivityId.setBody(activityId);
        formFields.add(formFieldActivityId);
        // Follow lists parse into ServerResponseTopTen but read its followUsers field, not
        // telecomUsers.
        ServerResponseTopTen serverResponseTopTen = requestWithParams(header, CampusApiPaths.followAll, formFields, ServerResponseTopTen.class);
        FollowUsers followUsers = null;
        if (serverResponseTopTen != null) {
            followUsers = serverResponseTopTen.followUsers;
        }
        return followUsers;
    }

    /**
     * Passes null form fields, so everything the realtime-info endpoint needs comes from the three
     * headers. Returns the telecomUser field, or null.
     */
    public TelecomUser loadTelecomUser(String activityId, String otherUserId) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("other_user_id", otherUserId);
        header.put("activity_id", activityId);
        ServerResponseTopTen serverResponseTopTen = requestWithParams(header, CampusApiPaths.telecomUserRealtimeInfo, null, ServerResponseTopTen.class);
        TelecomUser telecomUser = null;
        if (serverResponseTopTen != null) {
            telecomUser = serverResponseTopTen.telecomUser;
        }
        return telecomUser;
    }

    /**
     * Uses the same header set as loadTelecomUser but targets the realtime-count endpoint, reading
     * the same telecomUser field.
     */
    public TelecomUser loadTelecomUserBrief(String activityId, String otherUserId) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("other_user_id", otherUserId);
        header.put("activity_id", activityId);
        ServerResponseTopTen serverResponseTopTen = requestWithParams(header, CampusApiPaths.telecomUserRealtimeCount, null, ServerResponseTopTen.class);
        TelecomUser telecomUser = null;
        if (serverResponseTopTen != null) {
            telecomUser = serverResponseTopTen.telecomUser;
        }
        return telecomUser;
    }

    /**
     * Follows or updates a follow and reports the outcome as a two-slot array instead of throwing:
     * slot 0 holds "true" or "false", slot 1 a message or null. The activity_id argument goes in
     * the other_user_id header, and activity_name is sent as the activity_id field.
     */
    public String[] requestActivity(String activity_id, boolean action, String activity_name) {
        // Starts as "false" with no message, which is what any exception not matched below leaves
        // in place.
        String[] requestResultMessage = new String[]{String.valueOf(false), null};
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("other_user_id", activity_id);
        List<FormField> parameters = new ArrayList<FormField>();
        FormField namePart = new StringFormField();
        namePart.setName("activity_id");
        namePart.setBody(activity_name);
        parameters.add(namePart);
        ServerResponse fullServerResponse;
        try {
            // action true selects the follow endpoint, and false selects the follow-update
            // endpoint.
            ApiEndpoint uri = action ? CampusApiPaths.followUser : CampusApiPaths.followUserUpdate;
            fullServerResponse = postJson(headers, uri, null, parameters, ServerResponse.class);
            // On success, slot 0 becomes "true" and slot 1 receives the response text from the
            // server.
            requestResultMessage[0] = String.valueOf(true);
            requestResultMessage[1] = fullServerResponse.response;
        } catch (Exception e) {
            e.printStackTrace();
            // A server-reported error leaves slot 1 null; only the status check below can flip
            // slot 0.
            if (e instanceof ServerResponseException) {
                ServerResponseException serverResponseException = (ServerResponseException) e;
                // error code 656 still counts as success
                if (String.valueOf(656).equals(serverResponseException.getStatusMessage())) {
                    requestResultMessage[0] = String.valueOf(true);
                }
            } else if (e instanceof ConnectException || e instanceof ResponseCodeException) {
                // Connection failures and response-code failures keep slot 0 "false" and put the
                // localized network-error string in slot 1.
                requestResultMessage[1] = BaseApplication.getInstance().getString(R.string.network_error_try_later);
            }
        }
        return requestResultMessage;
    }

    /**
     * The arguments are mapped to other fields: userId fills the activity_id header, after becomes
     * index, and activityId becomes type, with limit fixed at 24. isFollow true picks the activity
     * follow list, and false picks the activity user list.
     */
    public TelecomUsers loadUsersByType(boolean isFollow, String after, String before, String userId, String activityId) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("activity_id", userId);

        List<FormField> formFields = new ArrayList<FormField>();

        FormField formFieldIndex = new StringFormField();
        formFieldIndex.setName("index");
        formFieldIndex.setBody(after);
        formFields.add(formFieldIndex);

        FormField formFieldLimit = new StringFormField();
        formFieldLimit.setName("limit");
        formFieldLimit.setBody(String.valueOf(24));
        formFields.add(formFieldLimit);

        FormField formFieldFlag = new StringFormField();
        formFieldFlag.setName("type");
        formFieldFlag.setBody(activityId);
        formFields.add(formFieldFlag);

        ApiEndpoint uri = isFollow ? CampusApiPaths.activityFollows : CampusApiPaths.activityUsers;
        ServerResponseTopTen serverResponseTopTen = requestWithParams(header, uri, formFields, ServerResponseTopTen.class);
        TelecomUsers telecomUsers = null;
        if (serverResponseTopTen != null) {
            telecomUsers = serverResponseTopTen.telecomUsers;
        }
        return telecomUsers;
    }

    /**
     * Targets the same user-list endpoint as loadUsers but always adds query_flag 1 and takes its
     * type from userId. after becomes index, and before is sent as activity_id only when
     * non-empty. Unlike loadUsers, it never sets the before cursor on the result.
     */
    public TelecomUsers loadUsersQueryFlag(String after, String before, String userId) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> formFields = new ArrayList<FormField>();
        FormField formFieldAfter = new StringFormField();
        formFieldAfter.setName("index");
        formFieldAfter.setBody(after);
        formFields.add(formFieldAfter);
        FormField formFieldLimit = new StringFormField();
        formFieldLimit.setName("limit");
        formFieldLimit.setBody(String.valueOf(24));
        formFields.add(formFieldLimit);
        if (!TextUtils.isEmpty(before)) {
            FormField formFieldAreaCode = new StringFormField();
            formFieldAreaCode.setName("activity_id");
            formFieldAreaCode.setBody(before);
            formFields.add(formFieldAreaCode);
        }
        FormField formFieldFlag = new StringFormField();
        formFieldFlag.setName("query_flag");
        formFieldFlag.setBody(String.valueOf(1));
        formFields.add(formFieldFlag);
        FormField formFieldType = new StringFormField();
        formFieldType.setName("type");
        formFieldType.setBody(userId);
        formFields.add(formFieldType);
        ServerResponseTopTen serverResponseTopTen = requestWithParams(header, CampusApiPaths.USER_LIST, formFields, ServerResponseTopTen.class);
        TelecomUsers telecomUsers = null;
        if (serverResponseTopTen != null) {
            telecomUsers = serverResponseTopTen.telecomUsers;
        }
        return telecomUsers;
    }

    /**
     * Posts messageId in a header and activityId as a form field to the title-song endpoint.
     * Returns true when postJson yields any response and false on null; exceptions reach the
     * caller.
     */
    public boolean setTitleSong(String messageId, String activityId) throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("message_id", messageId);
        List<FormField> parameters = new ArrayList<FormField>();
        FormField namePart = new StringFormField();
        namePart.setName("activity_id");
        namePart.setBody(activityId);
        parameters.add(namePart);
        ServerResponse serverResponse = postJson(headers, CampusApiPaths.musicTitleSong, null, parameters, ServerResponse.class);
        return serverResponse != null;
    }

    /**
     * Returns the raw response string from the user-type endpoint, or "-1" when the helper returns
     * null. A non-null response whose response field is null still yields null.
     */
    public String getActivityResponse(String activityId) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("activity_id", activityId);
        BaseServerResponse serverResponse = requestWithParams(header, CampusApiPaths.userType, null, BaseServerResponse.class);
        if (serverResponse == null) {
            return String.valueOf(-1);
        }
        return serverResponse.response;
    }

    /**
     * Follows the same mapping as loadUsersByType on the activity-works endpoint: userId fills the
     * activity_id header, after becomes index, activityId becomes type, and limit is 24. Returns
     * null when the response or its myspace field is null.
     */
    public Myspace loadSpaceByType(String after, String before, String userId, String activityId) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("activity_id", userId);
        List<FormField> formFields = new ArrayList<FormField>();
        FormField formFieldIndex = new StringFormField();
        formFieldIndex.setName("index");
        formFieldIndex.setBody(after);
        formFields.add(formFieldIndex);
        FormField formFieldLimit = new StringFormField();
        formFieldLimit.setName("limit");
        formFieldLimit.setBody(String.valueOf(24));
        formFields.add(formFieldLimit);
        FormField formFieldFlag = new StringFormField();
        formFieldFlag.setName("type");
        formFieldFlag.setBody(activityId);
        formFields.add(formFieldFlag);
        ServerResponseSpace serverResponseSpace = requestWithParams(header, CampusApiPaths.activityWorks, formFields, ServerResponseSpace.class);
        Myspace myspace = null;
        if (serverResponseSpace != null && serverResponseSpace.myspace != null) {
            myspace = serverResponseSpace.myspace;
        }
        return myspace;
    }

    /**
     * Fetches share data using headers only, with no form fields. Returns the shareInfo field, or
     * null when the response or that field is missing.
     */
    public ShareInfo loadShareInfo(String userId, String activityId) throws Exception {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("other_user_id", userId);
        header.put("activity_id", activityId);
        ServerResponseTopTen serverResponseTopTen = requestWithParams(header, CampusApiPaths.SHARE_INFO, null, ServerResponseTopTen.class);
        ShareInfo shareInfo = null;
        if (serverResponseTopTen != null && serverResponseTopTen.shareInfo != null) {
            shareInfo = serverResponseTopTen.shareInfo;
        }
        return shareInfo;
    }
}
