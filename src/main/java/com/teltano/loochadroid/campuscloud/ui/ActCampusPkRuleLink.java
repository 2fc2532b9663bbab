/*
 * Web page for rules. It loads the intent_url extra, or the pk rules path when that extra is blank
 * or missing, and shows the title extra or the pk rules string in the title bar.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusPkRuleLink extends WebContentActivity {

	private String url2 = null;
	private String title = null;

	@Override
	protected void onCreate(Bundle bundle) {
		if (getIntent() != null) {
			if (getIntent().hasExtra("intent_url")) {
				url2 = getIntent().getStringExtra("intent_url");
			}
			title = getIntent().getStringExtra("title");
		}
		// url2 is settled before super.onCreate, so a getUrl call made while the base class is
		// created already sees the final value.
		if (StringUtils.isBlank(url2)) {
			url2 = "/rules/pk/pk.html";
		}
		super.onCreate(bundle);
	}

	@Override
	protected View  applyExitAnimation() {
		if (!StringUtils.isBlank(title)){
			getTitleBar().setTitleText(title);
		}else {
			getTitleBar().setTitleText(R.string.pk_rules);
		}
		return null;
	}

	/**
	 * Passes url2 through HttpManager.toFullUrl, which expands paths such as the default rules
	 * path.
	 */
	@Override
	public String getUrl() {
		return HttpManager.toFullUrl(url2);
	}

}
