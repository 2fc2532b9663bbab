/*
 * Player search page. It reads an optional type from the intent before super.onCreate, sets the
 * given title or a default one, and uses a CampusTemplateSearchPlayers as the body. The search
 * view's presenter sits under a BasePresenter so the page's lifecycle reaches it.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplateSearchPlayers;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusTemplateSearch extends SlidingContentActivity {

	private CampusTemplateSearchPlayers searchPlayers;
	private String searchType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra("type")) {
			searchType = getIntent().getStringExtra("type");
		}
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		// A blank title falls back to the search-player string resource.
		if (!StringUtils.isBlank(title)) {
			setTitleText(title);
		} else {
			setTitleResId(R.string.learn_pa_search_player);
		}
		searchPlayers = new CampusTemplateSearchPlayers(this);
		// The type is null when the intent has no type extra.
		searchPlayers.setType(searchType);
		searchPlayers.inflateContent(this);
		setBody(searchPlayers);

		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(searchPlayers.getPresenter());
	}
}
