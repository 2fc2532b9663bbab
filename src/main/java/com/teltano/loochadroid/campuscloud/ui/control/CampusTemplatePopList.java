/*
 * Shows a pull-up-to-load ranking list for one activity and type, and switches between two feeds
 * by rankMode. Mode 1 uses the fans URI and token with adapter list type 2. Any other mode uses
 * the popularity URI and token, and only mode 0 sets list type 0. Paging follows the index and
 * limit that the server returned in the previous result, kept in currentUsers, rather than a local
 * counter. Each result is merged into currentUsers and pushed to the adapter.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterTemplatePop;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.utils.StringUtils;

public class CampusTemplatePopList extends AbstractControlPullToRefresh {
	public CampusTemplatePopList(Context context) {
		super(context);
	}

	public CampusTemplatePopList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private AdapterTemplatePop adapter;
	private String activityId;
	private String type;
	private int template;
	private TelecomUsers currentUsers;
	private int rankMode = 0;
	/**
	 * Applies the new mode to an existing adapter at once; if the adapter is not built yet,
	 * setupAdapter picks the mode up later. The new activityId is read only on the next load.
	 */
	public void setModeAndActivity(int mode,String activityId) {
		this.rankMode = mode;
		if (adapter != null) {
			if (rankMode == 0) {
				adapter.setListType(0);
				adapter.notifyDataSetChanged();
			} else if (rankMode == 1) {
				adapter.setListType(2);
				adapter.notifyDataSetChanged();
			}
		}
		this.activityId=activityId;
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
	protected void setupAdapter() {
		if (adapter == null) {
			adapter = new AdapterTemplatePop(getContext());
			if (rankMode == 0) {
				adapter.setListType(0);
				adapter.notifyDataSetChanged();
			} else if (rankMode == 1) {
				adapter.setListType(2);
				adapter.notifyDataSetChanged();
			}
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	protected int getAsyncUpdateToken() {
		// The token and URI follow the same rankMode test, so mode 1 switches both together and
		// every other value falls back to the popularity feed.
		return rankMode == 1 ? 1348 : 1345;
	}
	@Override
	protected Uri getAsyncUpdateUri() {
		return rankMode == 1 ? CampusUris.TOPTEN_FANS_LIST_UPDATE : CampusUris.TOPTEN_POP_LIST_UPDATE;
	}

	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		// Starts from offset "0" with limit "24" on a first-page load, before any result exists,
		// or when the last result had a blank index. Otherwise it continues from the returned
		// index and limit. The argument order is offset, limit, activityId, type.
		if(String.valueOf(0).equals(pageIndex) || currentUsers == null || StringUtils.isBlank(currentUsers.getIndex())){
			selectionArgs.add(String.valueOf(0));
			selectionArgs.add(String.valueOf(24));
		} else {
			selectionArgs.add(currentUsers.getIndex());
			selectionArgs.add(currentUsers.getLimit());
		}
		selectionArgs.add(activityId);
		selectionArgs.add(type);
	}

	@Override
	protected void onUpdateResult(Object result) {
		super.onUpdateResult(result);
		if (result instanceof TelecomUsers) {
			TelecomUsers users = (TelecomUsers) result;
			currentUsers = mergeCollections(currentUsers, users, String.valueOf(0).equals(pageIndex));
			fillAdapter(currentUsers, adapter);
		}
	}

	public void setType(String type) {
		this.type = type;
	}
	public void setTemplate(int template) {
		this.template = template;
	}
}
