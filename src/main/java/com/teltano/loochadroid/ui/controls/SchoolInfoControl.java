/*
 * Shows the message feed of a school's space in a pull-to-refresh list with a school header, and
 * the list can be pulled from both ends. The query uses the group id saved in CampusPreferences
 * until a result with request code 14 and RESULT_OK brings a School under the "school" extra, the
 * same extra SchoolControl sets. The control then drops the old rows and reloads from page "0".
 * The header's post button and the empty view's post button both open ActLoochaSContentSend with
 * identical extras. The feed adapter is added as a MusicService state listener when it is created
 * and removed in onShow.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.campuscloud.ui.view.SchoolInfoHeaderView;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceMessageCampusHall;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.util.CampusActivityManager;

public class SchoolInfoControl extends AbstractControlPullToRefresh {
	private SchoolInfoHeaderView headerView;
	private AdapterSpaceMessageCampusHall messageAdapter;
	private boolean firstLoad = true;
	private School school;

	public SchoolInfoControl(Context context) {
		super(context);
	}

	 public SchoolInfoControl(Context context, AttributeSet attrs){
	  super(context, attrs);
	 }
	 
	@Override
	protected View getEmptyView() {
		// A new empty view is inflated on each call.
		View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_data, null);
		ImageView emptyImageView = (ImageView) emptyView.findViewById(com.teltano.loochashareutil.R.id.id_empty);
		emptyImageView.setBackgroundResource(R.drawable.empty_schoolinfo);
		Button btn = (Button)emptyView.findViewById(R.id.id_post_msg);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ActLoochaSContentSend.class);
				intent.putExtra("space_title", "");
				// The post goes to the group saved in CampusPreferences, not to a school chosen
				// later.
				intent.putExtra("space_owner_id", CampusPreferences.getSchoolGroupId());
				intent.putExtra("space_type", String.valueOf(4));
				intent.putExtra("message_type", String.valueOf(0));
				intent.putExtra("enterprise_id", "1");
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
		});
		return emptyView;
	}

	@Override
	public View getHeadView() {
		// Created once; the post listener is attached only at creation.
		if (null == headerView) {
			headerView = new SchoolInfoHeaderView(getContext());
			headerView.setPostClickListener(postListener);
		}
		return headerView;
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_space_content_control_pull_to_refresh;
	}

	@Override
	protected int getListViewId() {
		return R.id.id_loocha_space_list;
	}

	@Override
	public void clearSelectionArgs() {
		// The base class sets its part of the list first; this adds the group id, "0" and null
		// after it, in that order.
		super.clearSelectionArgs();
		if (this.school == null){
			// With no school chosen yet, the group saved in CampusPreferences is used.
			selectionArgs.add(CampusPreferences.getSchoolGroupId());
		} else {
			selectionArgs.add(this.school.group_id);
		}
		selectionArgs.add(String.valueOf(0));
		selectionArgs.add(null);
	}

	@Override
	public int getAsyncQueryToken() {
		return 3401;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ContentUris2.campusSchoolSpaceQueryUri;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3301;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ContentUris2.campusSpaceUpdateUri;
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		// BOTH allows pulling at the top and at the bottom of the list.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	public CheckableCursorAdapter getLoadContentAdapter() {
		if (null == messageAdapter) {
			messageAdapter = new AdapterSpaceMessageCampusHall(getContext());
			messageAdapter.setThumbOverlayEnabled(true);
			// Registered once, when the adapter is first created; later calls return the same
			// adapter without registering again.
			MusicService.getInstance().addStateListener(messageAdapter);
		}
		return messageAdapter;
	}

	@Override
	public void onShow() {
		if (null != messageAdapter) {
			// The listener is removed before the base class handles onShow.
			MusicService.getInstance().removeStateListener(messageAdapter);
		}
		super.onShow();
	}

	/**
	 * Drops the messages of the school shown before, so none of them stay while the new school's
	 * load runs.
	 */
	private void clearData() {
		if (contentAdapter != null) {
			contentAdapter.changeCursor(null);
		}
		dataLoaded = false;
	}

	@Override
	public void onActivityResult3(int requestCode, int resultCode, Intent data) {
		if(requestCode == 14 && resultCode == Activity.RESULT_OK) {
			// The school is assigned before the reload, so clearSelectionArgs then uses its
			// group_id.
			school = (School) data.getSerializableExtra("school");
			// The old rows are dropped first, so the previous school's messages are gone before
			// the adapter is set up and page "0" is requested.
			clearData();
			setupAdapter();
			onHide();
			loadPage("0");
			resetMode();
			if (headerView != null) {
				// The header is updated only if it was created already.
				headerView.setSchool(school);
			}
		}else {if (headerView != null)
			headerView.onActivityResult(requestCode, resultCode, data);}
	}

	/**
	 * Opens the post composer with the same extras the empty view's button uses.
	 */
	private SchoolInfoHeaderView.PostClickListener postListener = new SchoolInfoHeaderView.PostClickListener(){
		@Override
		public void onPostClick() {
			Intent intent = new Intent(getContext(), ActLoochaSContentSend.class);
			intent.putExtra("space_title", "");
			intent.putExtra("space_owner_id", CampusPreferences.getSchoolGroupId());
			intent.putExtra("space_type", String.valueOf(4));
			intent.putExtra("message_type", String.valueOf(0));
			intent.putExtra("enterprise_id", "1");
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	};
}
