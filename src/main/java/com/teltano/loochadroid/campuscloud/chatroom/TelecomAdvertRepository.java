/*
 * Fetches telecom advert and advert-picture lists from the campus API and passes them to the
 * registered DataFetchProcessor, returning how many items arrived. A third call posts a job id and
 * returns the server's reply text. Each call sends the login user id as user_id through
 * EntityProcessor2's static request helpers. The advert fetch reads the last time and out values
 * from SyncTimesManager under a key tied to user and app version. It sends those values back, then
 * hands the server's new values to loadEntities together with that key and manager.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.PagedList;
import com.teltano.loochadroid.campuscloud.dao.CounterDao;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.TelecomPicInfo;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.provider.processor.DataFetchProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncTimesManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TelecomAdvertRepository implements CounterDao{
    @Override
    public int countItems() throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        int size = 0;

        String time = "1", out = "1";
        final SyncTimesManager syncTimesManager = SyncTimesManager.getInstance();
        // The key includes the user id and the app version code, so a different user or a new
        // version code finds no stored pair and sends time and out as "1".
        String key = "queryTelecomPwdAdverInfo_v3_" + LoochaSettings.getLoginUserId()
                + "_"
                + AppHelper.getVersionCode(BaseApplication.getInstance());
        Pair<String, String> lastedTimes = SyncTimesManager.getInstance().parseKey(key);
        if (lastedTimes != null) {
            time = lastedTimes.first;
            // Missing or empty stored values fall back to "1".
            time = TextUtils.isEmpty(time) ? "1" : time;
            out = lastedTimes.second;
            out = TextUtils.isEmpty(out) ? "1" : out;
        }
        // Form fields: platform=1, v=2, plus the time and out markers.
        List<FormField> formFields = new ArrayList<FormField>();
        StringFormField stringFormField = new StringFormField();
        stringFormField.setName("platform");
        stringFormField.setBody("1");
        formFields.add(stringFormField);

        stringFormField = new StringFormField();
        stringFormField.setName("v");
        stringFormField.setBody("2");
        formFields.add(stringFormField);
        stringFormField = new StringFormField();

        stringFormField.setName("time");
        stringFormField.setBody(time);
        formFields.add(stringFormField);

        stringFormField = new StringFormField();
        stringFormField.setName("out");
        stringFormField.setBody(out);
        formFields.add(stringFormField);

        ServerResponseCampusActivity serverResponseCampusActivity = EntityProcessor2.requestWithParams(params, CampusApiPaths.telecomAdvert, formFields, ServerResponseCampusActivity.class);
        if (serverResponseCampusActivity != null
                && serverResponseCampusActivity.telecomAdverts != null) {
            // Items go into a PagedList whose tokens hold the login user id and the entity class
            // name, and loadEntities receives them with the list.
            PagedList<TelecomPwdAdvertInfo> list = new PagedList<>();
            list.nextToken = LoochaSettings.getLoginUserId();
            list.prevToken = TelecomPwdAdvertInfo.class.getName();
            list.items = serverResponseCampusActivity.telecomAdverts.adverts;
            // isLatest is "true" only when the server's time equals the one sent. For example,
            // sending "1" and getting 1 gives "true", while getting 1500 gives "false".
            String isLatest = (!TextUtils.equals(time, String.valueOf(serverResponseCampusActivity.telecomAdverts.time)))
                    ? "false" : "true";
            // The server's new time and out, as strings, are handed to loadEntities along with the
            // key and SyncTimesManager.
            ProcessorRegistry.getProcessor(DataFetchProcessor.class).loadEntities(list, key, String.valueOf(serverResponseCampusActivity.telecomAdverts.time),
                    String.valueOf(serverResponseCampusActivity.telecomAdverts.out), isLatest, 0, syncTimesManager);
            // Returns 0 when the advert list is null, although loadEntities has already been
            // called with it.
            size = serverResponseCampusActivity.telecomAdverts.adverts != null ? serverResponseCampusActivity.telecomAdverts.adverts.size() : 0;
        }
        return size;
    }

    @Override
    public String fetchItemName(String itemId) throws ConnectException, ResponseCodeException, ServerResponseException {
        String notice = null;
        // A blank id returns null without a request. Otherwise the id is posted as the job form
        // field and the reply text is returned.
        if (!StringUtils.isBlank(itemId)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", LoochaSettings.getLoginUserId());
            List<FormField> fields = new ArrayList<FormField>();
            StringFormField job = new StringFormField();
            job.setName("job");
            job.setBody(itemId);
            fields.add(job);
            BaseServerResponse response = EntityProcessor2.requestServer(params, ApiEndpoint.TelecomAdvertJobCreate, (Object)null, fields, BaseServerResponse.class);
            notice = response.response;
        }
        return notice;
    }

    @Override
    public int countPending() throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        int size = 0;
        ServerResponseCampusActivity serverResponseCampusActivity = EntityProcessor2.requestWithParams(params,CampusApiPaths.telecomAdvertPic,null,ServerResponseCampusActivity.class);
        if (serverResponseCampusActivity != null  && serverResponseCampusActivity.telecomPicInfos != null) {
            PagedList<TelecomPicInfo> list = new PagedList<TelecomPicInfo>();
            list.nextToken = LoochaSettings.getLoginUserId();
            list.prevToken = TelecomPicInfo.class.getName();
            list.items = serverResponseCampusActivity.telecomPicInfos.infos;
            // Pictures are loaded with no sync key, times or manager and with isLatest "false". No
            // time values are sent, so each call requests the full set.
            ProcessorRegistry.getProcessor(DataFetchProcessor.class).loadEntities(list, null, null, null, "false", 0, null);
             // A null or empty info list counts as 0.
             size = ( serverResponseCampusActivity.telecomPicInfos.infos == null || serverResponseCampusActivity.telecomPicInfos.infos.size() == 0) ? 0 : serverResponseCampusActivity.telecomPicInfos.infos.size();
        }
        return size;
    }


}
