/*
 * Runs a pull-to-refresh shell whose data comes from its header control. loadPage asks the header
 * to fetch news, one request at a time, and the header's onNewsLoaded callback clears
 * requestingData and hides the loading view. Only pulling from the start is allowed.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class CampusPushClassifyControl extends AbstractControlPullToRefresh implements CampusPushClassifyHeadControl.LoadCompleteListener {

    private CampusPushClassifyHeadControl headControl;
    /**
     * Limits the loading indicator on cached loads to the time before the first news load
     * completes.
     */
    private boolean firstLoad = true;

    public CampusPushClassifyControl(Context context) {
        super(context);
    }

    @Override
    public View getHeadView() {
        // The header is built once and refreshed immediately, before the load listener is
        // attached.
        if (headControl == null) {
            headControl = new CampusPushClassifyHeadControl(getContext());
            headControl.initView(getContext());
            headControl.setClickable(true);
            headControl.refresh();
            headControl.setLoadCompleteListener(this);
        }
        return headControl;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    public void loadPage(String pageCount) {
        // requestingData blocks further fetches until onNewsLoaded clears it.
        if (!requestingData) {
            requestingData = true;
            if(headControl!=null) {
                headControl.fetchNews(false);
            }
        }
    }

    @Override
    public void onNewsLoaded() {
        hideLoading7();
        requestingData = false;
        firstLoad = false;
    }

    @Override
    public void onCacheLoaded() {
        // After the first news load, cached loads no longer show the loading indicator.
        if(firstLoad) {
            showLoading();
        }
    }
}
