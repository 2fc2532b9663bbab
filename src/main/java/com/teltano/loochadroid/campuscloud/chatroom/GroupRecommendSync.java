/*
 * Downloads the group recommendations for the logged-in user's default enterprise and passes them,
 * wrapped in a PagedList, to the registered DataFetchProcessor for loading. When the response or
 * its groupRecommends part is missing, nothing is passed on and the call returns quietly.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.PagedList;
import com.teltano.loochadroid.campuscloud.dao.SyncDao;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.campus.GroupRecommend;
import com.teltano.loochadroid.provider.processor.DataFetchProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步群推荐
 */
public class GroupRecommendSync implements SyncDao {
    @Override
    public void syncAll() throws ConnectException, ResponseCodeException, ServerResponseException {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("enterprise_id",LoochaSettings.getDefaultEnterprise());
        ServerResponseCampusActivity response = EntityProcessor2.requestWithParams(params, CampusApiPaths.enterpriseGroupRecommend, null, ServerResponseCampusActivity.class);
        if (response != null && response.groupRecommends != null) {
            PagedList<GroupRecommend> value = new PagedList<>();
            // The two tokens carry the user id and the GroupRecommend class name rather than
            // paging positions, and loadEntities receives them unchanged along with the groups
            // list.
            value.nextToken = LoochaSettings.getLoginUserId();
            value.prevToken = GroupRecommend.class.getName();
            value.items =response.groupRecommends.groups;
            // Apart from the PagedList, only the "false" string and 0 are given; every other
            // argument is null.
            ProcessorRegistry.getProcessor(DataFetchProcessor.class).loadEntities(value, null
                    , null, null, "false", 0, null);
        }
    }
}
