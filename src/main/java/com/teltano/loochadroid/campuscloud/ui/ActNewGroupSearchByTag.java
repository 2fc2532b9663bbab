/*
 * Secondary page that lists groups for one tag through NewGroupSearchByTagControl. The control is
 * created on the first showLoading call with the "tag" extra and added as a page view.
 * applyExitAnimation sets the title to the tag, or to the generic group-search title when there is
 * no tag. Lifecycle calls go to the control: resume calls onHide, pause calls pause, and destroy
 * calls onShow.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.NewGroupSearchByTagControl;

public class ActNewGroupSearchByTag extends SecondaryPageActivity{

    private NewGroupSearchByTagControl searchByTagControl;

    @Override
    protected void showLoading() {
        // Later calls reuse the control and only make it visible again.
        if(searchByTagControl == null){
            searchByTagControl = new NewGroupSearchByTagControl(this);
            if(getIntent()!=null && getIntent().hasExtra("tag")){
                // Without a "tag" extra, no search tag is set on the control.
                searchByTagControl.setSearchTag(getIntent().getStringExtra("tag"));
            }
            searchByTagControl.inflateContent(this);
            addPageView(searchByTagControl);
        }
        searchByTagControl.setVisibility(View.VISIBLE);
    }

    @Override
    protected View applyExitAnimation() {
        if(getIntent() != null && getIntent().hasExtra("tag")){
            getPageControl().setTitleText(getIntent().getStringExtra("tag"));
        }else{
            getPageControl().setTitleText(R.string.group_search);
        }
        // The title is set as a side effect here, and no view is returned.
        return null;
    }

    @Override
    protected void onDestroy() {
        // The control may not exist yet if showLoading never ran, so each lifecycle hook checks
        // for null.
        if(searchByTagControl != null){
            searchByTagControl.onShow();
        }
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        if(searchByTagControl != null){
            searchByTagControl.onHide();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(searchByTagControl != null){
            searchByTagControl.pause();
        }
    }
}
