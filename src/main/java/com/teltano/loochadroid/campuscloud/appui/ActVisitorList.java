package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;

/**
 * The recent visitors of a space: the praise list in its "visitor" mode. The space owner comes in
 * the extra "space_owner_id", as for the praise list.
 */
public class ActVisitorList extends ActPraiseList {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPresenter().setMode("visitor");
        setTitleResId(R.string.space_visitor);
    }
}
