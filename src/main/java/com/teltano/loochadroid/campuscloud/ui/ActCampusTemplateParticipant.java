/*
 * Shows one participant's entry in a campus template activity. onCreate copies the ids and
 * template from the intent before super.onCreate and registers this class name with
 * LoginNoticeProcessor. showLoading builds a TemplateParticipantControl once, with a music bar
 * pinned to the page bottom. applyExitAnimation picks the title and popup menu based on where the
 * page was opened, and onMenuItemSelected2 routes menu picks to the control. Results and lifecycle
 * calls are forwarded to the control.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.TemplateParticipantControl;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;

/**
 * 活动作品详情页
 */
public class ActCampusTemplateParticipant extends SecondaryPageActivity {

	protected String activityInfo;
	protected String userId;
	/**
	 * Default group filter used when no group_Id extra is present.
	 */
	protected String groupId = "0";
	protected String recordId;
	private TemplateParticipantControl control;
	protected int template;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra("_activities_info")) {
			activityInfo = getIntent().getStringExtra("_activities_info");
		}
		if (getIntent().hasExtra("userId")) {
			userId = getIntent().getStringExtra("userId");
		}
		if (getIntent().hasExtra("group_Id")) {
			groupId = getIntent().getStringExtra("group_Id");
		}
		if (getIntent().hasExtra("record_id")) {
			recordId = getIntent().getStringExtra("record_id");
		}

		// Template defaults to 0 here, unlike the 2 used by the list pages.
		template = getIntent().getIntExtra("_template", 0);
		super.onCreate(savedInstanceState);
		LoginNoticeProcessor.getInstance().registerActivity(ActCampusTemplateParticipant.class.getName());
	}

	@Override
	protected View applyExitAnimation() {
		boolean fromHome = getIntent().getBooleanExtra("from_activity_home", true);
		// When opened from the activity home (the default), the page shows the detail title with
		// only the share item. Otherwise the title tells the user's own entry from another user's,
		// and a space item is added before share.
		if (fromHome) {
			getPageControl().setTitleText(R.string.top_ten_info_detail);
			getPageControl().clearPopupMenu();
		} else {
			if (TextUtils.equals(userId, LoochaSettings.getLoginUserId())) {
				getPageControl().setTitleText(R.string.learn_pa_mine_detail);
			} else {
				getPageControl().setTitleText(R.string.learn_pa_other_detail);
			}
			getPageControl().clearPopupMenu();
			getPageControl().addPopupMenuItem(R.id.id_space, getString(R.string.ta_division));
		}
		getPageControl().addPopupMenuItem(R.id.id_share_user, getString(R.string.news_share));
		return null;
	}

	@Override
	public void onMenuItemSelected2(int menuId) {
		// Every menu action needs a network; without one, only a toast is shown.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, R.string.network_error_try_later, Toast.LENGTH_SHORT);
		} else if (menuId == R.id.id_space) {
			if (control != null) {
				control.openTemplateHome();
			}
		} else if (menuId == R.id.id_share_user) {// 分享操作
			control.fetchShareInfo();
		}
	}

	@Override
	protected void showLoading() {
		if (control == null) {
			// The view is inflated without a parent, so it has no layout params until it is added
			// to pageControl below.
			View musicView = LayoutInflater.from(this).inflate(R.layout.layout_music_area, null);
			MessageItemHolder itemHolder = new MessageItemHolder(-1, musicView, this);
			String activityType = getIntent().getStringExtra("activity_type");
			// A non-empty activity_type is parsed with Integer.valueOf, so a non-numeric value
			// throws NumberFormatException.
			if (TextUtils.isEmpty(activityType)) {
				control = new TemplateParticipantControl(this);
			} else {
				control = new TemplateParticipantControl(this, Integer.valueOf(activityType));
			}
			control.setParticipantIds(activityInfo, userId);
			control.setTemplate(template);
			control.setMusicViewHolder(itemHolder);
			control.inflateContent(this);
			control.setFilterParams(groupId, recordId);
			addPageBottom(control);

			// addView gives the music view its layout params, which are then switched to wrap
			// height and aligned to the parent bottom; the cast requires pageControl to produce
			// RelativeLayout params.
			pageControl.addView(musicView);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) musicView.getLayoutParams();
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Bottom padding is cleared so the music bar sits flush with the page bottom.
			pageControl.setPadding(pageControl.getPaddingLeft(), pageControl.getPaddingTop(), pageControl.getPaddingRight(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (control != null) {
			control.onActivityResult3(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (control != null) {
			control.onHide();
		}
	}

	@Override
	protected void onPause() {
		// Here super runs before the control is told, both in onPause and in onDestroy.
		super.onPause();
		if (control != null) {
			control.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (control != null) {
			control.onShow();
		}
	}
}
