/*
 * Shows a school's campus hall feed as a pull-to-refresh list, with a post header that opens the
 * composer for that school. The query is filtered by school, message type and user id through
 * clearSelectionArgs. setSchool and setUserId send paging back to the first page when the filter
 * changes. The list adapter is created lazily and is registered as a music-playback listener
 * during inflation. The visibility and pause callbacks switch its notifications on and off.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceMessageCampusHall;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StringUtils;

public class CampusHallControl extends AbstractControlPullToRefresh {
	protected int messageType = 0;
	private String title;
	private School school;
	private String userId;
	private AdapterSpaceMessageCampusHall campusHallAdapter;
	private View postView;
	private String jumpTitle;

	public CampusHallControl(Context context, String title) {
		super(context);
		this.title = title;
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		listView.setHeaderDividersEnabled(false);
		// Registers the adapter as a playback listener, and is skipped when no music service
		// instance exists.
		if (MusicService.getInstance() != null) {
			MusicService.getInstance().addStateListener(campusHallAdapter);
		}
	}

	@Override
	protected Drawable getDividerDrawable() {
		return new ColorDrawable(getContext().getResources().getColor(R.color.space_message_divider));
	}

	@Override
	protected int getDividerHeight() {
		return 1;
	}

	@Override
	public CheckableCursorAdapter getLoadContentAdapter() {
		if (campusHallAdapter == null) {
			campusHallAdapter = new AdapterSpaceMessageCampusHall(getContext(), R.layout.layout_space_message_item_act);
			campusHallAdapter.setTitle(jumpTitle);
		}
		return campusHallAdapter;
	}

	@Override
	public void clearSelectionArgs() {
		super.clearSelectionArgs();
		if (!StringUtils.isBlank(userId)) {
			selectionArgs.add(null);
		} else {
			selectionArgs.add(school != null ? school.group_id : null);
		}

		selectionArgs.add(String.valueOf(getMessageType()));
		selectionArgs.add(userId);
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3301;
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
	public Uri getAsyncUpdateUri() {
		return ContentUris2.campusSpaceUpdateUri;
	}

	/**
	 * Paging restarts at "0" when the school is cleared or replaced by a different one. Setting
	 * the first school, when the previous one was null, keeps the current page.
	 */
	public void setSchool(School school) {
		if (school != null) {
			if (this.school != null && !this.school.equals(school)) {
				pageIndex = "0";
			}
		} else {
			pageIndex = "0";
		}
		this.school = school;
	}

	/**
	 * Any non-blank user id restarts paging, even one equal to the current id.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		if (!StringUtils.isBlank(userId)) {
			pageIndex = "0";
		}
	}

	@Override
	public void onShow() {
		if (MusicService.getInstance() != null) {
			MusicService.getInstance().removeStateListener(campusHallAdapter);
		}
		super.onShow();
	}

	@Override
	public void onHide() {
		super.onHide();
		if (campusHallAdapter != null) {
			campusHallAdapter.enableNotifications();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (campusHallAdapter != null) {
			campusHallAdapter.disableNotifications();
		}
	}

	@Override
	public View getHeadView() {
		// The header is built on first request and reused afterwards.
		if (postView == null) {
			postView = getPostView();
		}
		return postView;
	}

	@Override
	protected boolean showEmpty2() {
		return false;
	}

	private View getPostView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_space_post, null);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a school there is no owner id to post to, so the tap does nothing.
				if (school != null) {
					Intent intent = new Intent(getContext(), ActLoochaSContentSend.class);
					// Falls back to the default hall title when none was given. The space type is
					// fixed at 4, and the message type follows the current filter.
					intent.putExtra("space_title", StringUtils.isBlank(title) ? getResources().getString(R.string.str_campus_hall_title) : title);
					intent.putExtra("space_owner_id", school.group_id);
					intent.putExtra("space_type", String.valueOf(4));
					intent.putExtra("message_type", String.valueOf(getMessageType()));
					intent.putExtra("enterprise_id", "1");
					CampusActivityManager.startIfAllowed(getContext(), intent);
				}
			}
		});

		return view;
	}

	public void setJumpTitle(String title) {
		this.jumpTitle = title;
	}
}
