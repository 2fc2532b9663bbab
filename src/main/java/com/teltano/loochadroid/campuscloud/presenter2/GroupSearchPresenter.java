/*
 * Searches groups by keyword, one page at a time, and loads the group's own tags for the view on
 * start. setHint stores a new keyword and refreshes. loadData searches at the current pageIndex,
 * and onResponse advances pageIndex or sets it to -1 once the server reports that every page has
 * been loaded, after which further page requests return null. Latitude and longitude from the
 * starting intent, when both are present, go with every search. GroupOwnTagsLoader fetches tags in
 * the background and passes the names of enabled tags to showTags.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.HintPresenter;
import com.teltano.loochadroid.campuscloud.view.GroupCursorView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.model.server.campus.GroupOwnTags;
import com.teltano.loochadroid.provider.processor.GroupCacheProcessor;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class GroupSearchPresenter extends PagedListPresenter<GroupCursorView> implements HintPresenter<GroupCursorView> {

    /**
     * The next page to request: 0 for the first page, raised by one after each delivered page, and
     * -1 after the last.
     */
    private int pageIndex = 0;
    private String keyword;
    private String latitude;
    private String longitude;
    /**
     * The server's "all" flag from the latest page, used only in the check in onResponse.
     */
    private String allFlag;
    @Override
    public void onFirstStart() {
        super.onFirstStart();
        if (getContext().getIntent() != null) {
            Intent intent = getContext().getIntent();
            // Both extras are needed. Their keys differ in case, "Latitude" and "longitude", and
            // must match the sender's keys exactly.
            if (intent.hasExtra("Latitude") && intent.hasExtra("longitude")) {
                latitude = intent.getStringExtra("Latitude");
                longitude = intent.getStringExtra("longitude");
            }
        }
        // Tag loading starts here, independent of any keyword search.
        restartLoader(R.id.id_group, null, new GroupOwnTagsLoader(getContext(), GroupSearchPresenter.this));
    }

    @Override
    public void setHint(String text) {
        // Setting the same text again does nothing; a changed keyword restarts from page 0.
        if (!TextUtils.equals(keyword, text)) {
            keyword = text;
            pageIndex = 0;
            refreshData();
        }
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        Groups groups = null;
        // With no keyword, no request is sent and the result is null.
        if(TextUtils.isEmpty(keyword)){
            return groups;
        }
        // -1 marks that all pages have been loaded
        if( pageIndex == -1 && !TextUtils.equals("0", getRefreshMode())){
            return groups;
        }
        try{
            // Refresh mode "0" restarts from page 0 even after pageIndex has reached -1, because
            // the check above lets that mode through.
            if(getRefreshMode().equals("0")){
                pageIndex = 0;
            }
            // The page index is sent as a string, together with Group.LEAGUE_VERIFY_GROUP as a
            // string and the optional coordinates.
            groups = GroupCacheProcessor.getInstance().searchGroups(pageIndex+"", keyword, Group.LEAGUE_VERIFY_GROUP+"",latitude,longitude);
        } catch (Exception e) {
            // The three known exception types are rethrown as new instances that carry the same
            // code, message and response. Any other exception is printed and null is returned.
            if (e instanceof ConnectException)
                throw new java.net.ConnectException();
            else if (e instanceof ResponseCodeException) {
                ResponseCodeException re = (ResponseCodeException) e;
                int code = re.getCode();
                throw new ResponseCodeException(code);
            } else if (e instanceof ServerResponseException) {
                ServerResponseException se = (ServerResponseException) e;
                String message = se.getStatusMessage();
                int statusCode = se.getCode();
                BaseServerResponse response = se.getResponse();
                throw new ServerResponseException(message, statusCode, response);
            } else
                e.printStackTrace();
        }
        return groups;
    }

    @Override
    public void onResponse(HttpResult<Object> result) {
        // Handles only status "0" with an entity. Example: at pageIndex 0, a page with all "false"
        // moves pageIndex to 1, while all "true" sets it to -1.
        String sCode = result.getStatusCode();
        if (sCode.equals("0") && result != null) {
            if (result.getEntity() != null) {
                Groups groups = (Groups) result.getEntity();
                pageIndex++;
                allFlag = ((Groups) result.getEntity()).getAll();
                if(StringUtils.equalsOrBothBlank(allFlag,"true")){
                    pageIndex = -1;
                }
                // A refresh in mode "0" passes false to showGroups, and later pages pass true.
                if (TextUtils.equals("0", getRefreshMode())) {
                    getView().showGroups(groups.getList(), false);
                } else {
                    getView().showGroups(groups.getList(), true);
                }
            }
        }
    }

    static class GroupOwnTagsLoader extends AsyncPresenterLoader {

        public GroupOwnTagsLoader(Context context, GroupSearchPresenter p) {
            super(context, p);
        }

        /**
         * Result of this loader instance's previous fetch; its after value is where the next fetch
         * starts.
         */
        private GroupOwnTags tags;

        @Override
        public Object loadInBackground() {
            return queryOwnTags();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onOwnTagsLoaded(loader, (GroupOwnTags) data);
        }

        /**
         * Fetches up to 500 tags, starting from "0" on the first call or from the previous
         * result's after value. A failure is printed and null is returned.
         */
        public GroupOwnTags queryOwnTags() {
            GroupOwnTags result = null;
            try {
                if (tags != null)
                    result = GroupProcessor.getInstance().fetchGroupOwnTags(tags.getAfter(), 500);
                else
                    result = GroupProcessor.getInstance().fetchGroupOwnTags("0", 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public void onOwnTagsLoaded(Loader<GroupOwnTags> loader, GroupOwnTags result) {
            tags = result;
            List<String> list = null;
            // When there is no result or no tag list, list stays null and showTags receives null.
            if (tags != null && tags.getList() != null) {
                list = new ArrayList<String>(tags.getList().size());
            }
            if (tags != null && tags.getList() != null) {
                for (GroupOwnTag tag : tags.getList()) {
                    // Only tags whose disabled value is the string "false" are kept.
                    if(tag.getDisabled().equals("false")){
                        list.add(tag.name);
                    }
                }
            }
            if (getPresenter() != null) {
                GroupSearchPresenter presenter = (GroupSearchPresenter) getPresenter();
                // The loader is destroyed before the names are shown.
                presenter.destroyLoader(loader.getId());
                presenter.showTags(list);
            }
        }
    }

    private void showTags(List<String> list) {
        getView().showNames(list);
    }

}
