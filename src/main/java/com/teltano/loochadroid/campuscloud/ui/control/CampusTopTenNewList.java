/*
 * Shows a pull-up-to-load list of users for one activity, fetched page by page from
 * CampusDataProvider.URI_TOP_TEN_NEW under a header image chosen by the type. The host sets the
 * activity id, type and round before the adapter is built, because setupAdapter copies the round
 * only once. Each request carries the local page counter, the activity id and the type. Each
 * TelecomUsers response moves the counter on and is merged into the accumulated users before the
 * adapter is refilled.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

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

public class CampusTopTenNewList extends AbstractControlPullToRefresh {

    /**
     * Page sent with the next request. It grows with each page and is reset to 0 when the base
     * class signals a fresh load.
     */
    private int pageIndex = 0;
    /**
     * Accumulated responses that fillAdapter renders; null until the first response is merged.
     */
    private TelecomUsers users;
    private AdapterTopTenPop adapter;
    private String type;
    private String activityId;
    private int template;
    private int activityRound;

    public CampusTopTenNewList(Context context) {
        super(context);
    }

    public CampusTopTenNewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
    public void setActivityRound(int activityRound){
        this.activityRound = activityRound;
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
            // The path is built when the header is requested, so a null type gives
            // "/telecom/null/new.png"; set the type first.
            loadableBigImageView.loadImage("/telecom/" + type+ "/new.png");
            return loadableBigImageView;

    }

    @Override
    protected void setupAdapter() {
        if (adapter == null) {
            adapter = new AdapterTopTenPop(getContext());
            // Mode 1 and the round are applied only when the adapter is first created, so a later
            // setActivityRound call does not reach an existing adapter.
            adapter.setMode(1);
            adapter.setCategory(activityRound);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected int getAsyncUpdateToken() {
        // Token 1346 differs from the 1345, 1343 and 1342 returned by the other controls in this
        // package.
        return 1346;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusDataProvider.URI_TOP_TEN_NEW;
    }

    @Override
    public void clearSelectionArgs() {
        selectionArgs.clear();
        if ("0".equals(super.pageIndex)) {
            pageIndex = 0;
        }
        // Argument order is page, activity id, type, unlike CampusTopTenVoteControl, which puts
        // the activity id first; keep it in step with whatever reads URI_TOP_TEN_NEW.
        selectionArgs.add(String.valueOf(pageIndex));
        selectionArgs.add(activityId);
        selectionArgs.add(type);
    }

    @Override
    protected void onUpdateResult(Object data) {
        super.onUpdateResult(data);
        if(data instanceof TelecomUsers) {
            TelecomUsers telecomUsers = (TelecomUsers) data;
            // The counter advances unless getAll() is the string "true". For example, page 0
            // answering "false" makes the next pull ask for page 1. Once "true" arrives the
            // counter stops, so a further pull asks for the same page again.
            if(!String.valueOf(true).equals(telecomUsers.getAll())) {
                pageIndex++;
            }
            // A super.pageIndex of "0" replaces the list; any other value merges the new rows into
            // the existing ones.
            users = mergeCollections(users, telecomUsers, "0".equals(super.pageIndex));
            fillAdapter(users, adapter);
        }
    }

}
