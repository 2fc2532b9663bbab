/*
 * Pull-to-refresh list of best works for an activity and type, paged in both directions. Each
 * update result that is a Myspace is merged into currentSpace and pushed into
 * AdapterTemplateBestWorks. The index and limit held in currentSpace drive the next page's query.
 * The adapter is registered as a MusicService state listener on setup and removed in onShow.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateBestWorks;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.utils.StringUtils;

public class BestWorksControl extends AbstractControlPullToRefresh {
	private AdapterTemplateBestWorks adapter;
	private String activityId;
	private String type;
	private Myspace currentSpace;

	public BestWorksControl(Context context) {
		super(context);
	}

	public BestWorksControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	protected void setupAdapter() {
		// The adapter survives repeated setup, but it is registered with MusicService again on
		// each call.
		if(adapter==null){
			adapter = new AdapterTemplateBestWorks(getContext());
		}
		MusicService.getInstance().addStateListener(adapter);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean shouldAutoLoad() {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1347;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.TELECOM_RANK_WORK;
	}

	/**
	 * Left empty, so this control shows no loading indicator of its own.
	 */
	@Override
	protected void showLoading() {

	}

	@Override
	protected boolean usesContentUpdate() {
		return false;
	}

	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		// On the first page, or when there is no cursor yet, the index is "0" and the limit "24".
		// Later pages reuse the index and limit of the last merged Myspace. Either way activityId
		// and type follow, giving for example ["0","24",activityId,type].
		if (!String.valueOf(0).equals(pageIndex) && currentSpace != null && !StringUtils.isBlank(currentSpace.getIndex())) {
			selectionArgs.add(currentSpace.getIndex());
			selectionArgs.add(currentSpace.getLimit());
		} else {
			selectionArgs.add(String.valueOf(0));
			selectionArgs.add(String.valueOf(24));
		}
		selectionArgs.add(activityId);
		selectionArgs.add(type);
	}

	@Override
	protected void onUpdateResult(Object data) {
		super.onUpdateResult(data);
		if(data instanceof Myspace){
			// On page "0" the flag passed to mergeCollections is true; any other page passes
			// false, so the result merges into the held space.
			currentSpace = mergeCollections(this.currentSpace, (Myspace)data, String.valueOf(0).equals(pageIndex));
			fillAdapter(currentSpace,adapter);
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		MusicService.getInstance().removeStateListener(adapter);
	}
}
