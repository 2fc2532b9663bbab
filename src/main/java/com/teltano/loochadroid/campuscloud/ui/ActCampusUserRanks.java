/*
 * Shows the weekly ranking page around a UserRankControl and offers a rules dialog from the help
 * menu item. The starting tab comes from the "rank_tab" extra, given either as an int or as a
 * string, and a header double tap refreshes the list.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.UserRankControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.presenter.BasePresenter;

/**
 * @ClassName: ActCampusUserRanks
 * @Description: 排行榜页面
 */
public class ActCampusUserRanks extends SlidingContentActivity {

	private UserRankControl rankControl;
	private CustomDialog rulesDialog;
	private int rankTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// The int extra is tried first, and -1 means none was given, so the string form is
			// then parsed with 0 as its fallback. For example, a string "2" selects tab 2.
			rankTab = intent.getIntExtra("rank_tab", -1);
			if (rankTab == -1) {
				rankTab = ValueParser.parseInt(intent.getStringExtra("rank_tab"), 0);
			}
		}
		setTitleResId(R.string.top_week_rank);
		rankControl = new UserRankControl(this);
		setBody(rankControl);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(rankControl.getPresenter());

		// The tab is selected after the control is set as the body and its presenter is attached.
		rankControl.setSelectedTabId(rankTab);
		
	}

	/**
	 * Builds the rules dialog once and reuses it afterwards; its confirm button only dismisses it.
	 */
	private CustomDialog onRetry() {
		if (rulesDialog == null) {
			View content = LayoutInflater.from(this).inflate(R.layout.layout_message_rank_regular, null);
			rulesDialog = new CustomDialog.Builder(this).setTitleRes(R.string.message_rank_notice)
					.setTitleIcon(R.drawable.transparent)
					.setContentViewWithMargin(content).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
		}
		return rulesDialog;
	}

	@Override
	public void onMenuItemSelected2(int featureId) {
		switch (featureId) {
		case R.id.id_space_message_item_help:
			onRetry().show();
			break;
		}
	}
	
	@Override
	protected void onHeadDoubleTap() {
		rankControl.onRefresh();
	}
}
