/*
 * Shows a pull-up-to-load ranking list of users for one activity from
 * CampusDataProvider.URI_TOP_TEN_POP, under a header image chosen by the type. It keeps no page
 * counter of its own. The paging position and size for each request come from the index and limit
 * carried by the accumulated TelecomUsers. Each response is merged into users and the adapter is
 * refilled from the result.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import com.teltano.loochadroid.utils.StringUtil;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.CampusDataProvider;
import com.teltano.loochadroid.ui.adapter.AdapterTopTenPop;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.utils.StringUtils;

public class CampusTopTenPopList extends AbstractControlPullToRefresh {

    private AdapterTopTenPop adapter;
    private String activityId;
    private String type;
    private int template;
    /**
     * Accumulated responses; its index and limit drive the next request, and null means the first
     * page is requested.
     */
    private TelecomUsers users;

    public CampusTopTenPopList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CampusTopTenPopList(Context context) {
        super(context);
    }
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
    public void setType(String type){
        this.type = type;
    }
    public void setTemplate(int template){
        this.template = template;
    }
    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    protected void showLoading() {

    }

    @Override
    protected boolean usesContentUpdate() {
        return false;
    }
    @Override
    public View getHeadView(){
        LoadableBigImageView loadableBigImageView = (LoadableBigImageView)LayoutInflater.from(getContext()).inflate(R.layout.page_logo_image,null);
        // Uses rank.png under the type's folder, so the type must be set before the header is
        // built.
        loadableBigImageView.loadImage("/telecom/" + type + "/rank.png");
        return loadableBigImageView;
    }
    @Override
    protected void setupAdapter() {
        if(adapter==null) {
            adapter = new AdapterTopTenPop(this.getContext());
            // The same adapter class renders both lists: mode 0 here, mode 1 in
            // CampusTopTenNewList. No category is set.
            adapter.setMode(0);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1345;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusDataProvider.URI_TOP_TEN_POP;
    }

    @Override
    public void clearSelectionArgs() {
        selectionArgs.clear();
        // The fixed first-page values "0" and 24 are used when the base pageIndex equals "0", when
        // no response has been kept yet, or when the kept users has an empty index. Otherwise the
        // index and limit strings from the kept users are sent as they are.
        if(String.valueOf(0).equals(pageIndex) || users == null || StringUtil.isEmpty(users.getIndex())) {
            selectionArgs.add("0");
            selectionArgs.add(String.valueOf(24));
        } else {
            selectionArgs.add(users.getIndex());
            selectionArgs.add(users.getLimit());
        }
        // The activity id and type always follow the two paging values, giving four arguments in
        // total.
        selectionArgs.add(activityId);
        selectionArgs.add(type);

    }

    @Override
    protected void onUpdateResult(Object data) {
        super.onUpdateResult(data);
        if(data instanceof TelecomUsers) {
            // The third argument is true only when the base pageIndex equals "0".
            users = mergeCollections(users, (TelecomUsers) data, "0".equals(pageIndex));
            fillAdapter(users, adapter);
        }
    }

}
