/*
 * Gift store page built on CommdityRecommendControl, with its presenter attached under a
 * BasePresenter. One popup item opens the level and credit rules page.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.CommdityRecommendControl;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusLevelMgr extends SlidingContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommdityRecommendControl gift = new CommdityRecommendControl(this);
        setBody(gift);
        gift.attachActivity(this);
        setTitleResId(R.string.gift_store);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(gift.getPresenter());
        addPopupItem(R.id.id_more, getString(R.string.help), 0, 0);
    }

    @Override
    public void onMenuItemSelected2(int menuItemId) {
        Intent intent = new Intent(this, ActCampusPkRuleLink.class);
        intent.putExtra("title", getString(R.string.my_level_credit));
        intent.putExtra("intent_url", "rules/grade.html");
        startActivity(intent);
    }
}
