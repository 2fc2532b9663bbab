/*
 * Shows a pull-up-to-load list of the newest entries for one activity and type, under an image
 * whose path is built from the type. Paging uses its own counter, pageIndex2, not the base class's
 * pageIndex. clearSelectionArgs sends the counter as the first query argument, and onUpdateResult
 * advances it after each result, merges the page into currentUsers and refills the adapter. The
 * setters should run before the adapter and header are built, since both read the fields once at
 * that time.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterTemplatePop;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;

public class CampusTemplateNewList extends AbstractControlPullToRefresh {
	private String activityId;
	private int activityRound;
	private String type;
	private int template;

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setActivityRound(int activityRound) {
		this.activityRound = activityRound;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public void setTemplate(int template) {
		this.template = template;
	}

	public CampusTemplateNewList(Context context) {
		super(context);
	}

	public CampusTemplateNewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void showLoading() {

	}

	@Override
	protected boolean showEmpty2() {
		return false;
	}

	@Override
	protected boolean usesContentUpdate() {
		return false;
	}

	@Override
	public View getHeadView() {
		LoadableBigImageView logoImage = (LoadableBigImageView) LayoutInflater.from(getContext()).inflate(R.layout.page_logo_image, null);
		// The path is built from type when the header is requested, so setType must come before
		// this.
		logoImage.loadImage("/telecom/"+type+"/new.png");
		return logoImage;
	}

	private TelecomUsers currentUsers;
	private int pageIndex2 = 0;
	private AdapterTemplatePop adapter;
	@Override
	protected void setupAdapter() {
		// The adapter is made only once, so a later setActivityRound does not reach its display
		// mode.
		if (adapter == null) {
			adapter = new AdapterTemplatePop(getContext());
			adapter.setListType(1);
			adapter.setDisplayMode(activityRound);
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1346;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.TOPTEN_NEW_LIST_UPDATE;
	}

	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		// A first-page load, where pageIndex equals "0", restarts the counter. Example: the first
		// load sends "0", a result whose getAll() is not "true" moves the counter to 1, and the
		// next pull sends "1".
		if (String.valueOf(0).equals(pageIndex)) {
			pageIndex2 = 0;
		}
		selectionArgs.add(String.valueOf(pageIndex2));
		selectionArgs.add(activityId);
		selectionArgs.add(type);
	}

	@Override
	protected void onUpdateResult(Object result) {
		super.onUpdateResult(result);
		if (result instanceof TelecomUsers) {
			TelecomUsers users = (TelecomUsers) result;
			// When getAll() is "true" the counter stays put, so a further pull asks for the same
			// page again.
			if (!String.valueOf(true).equals(users.getAll())) {
				pageIndex2++;
			}
			currentUsers = mergeCollections(currentUsers, users, String.valueOf(0).equals(pageIndex));
			fillAdapter(currentUsers, adapter);
		}
	}
}
