/*
 * Hosts a SpaceDoubleCommentControl for one space message. onCreate reads the ids, flowId and
 * image size from the intent, then builds the control, sets it as the body and registers its
 * presenter under a new BasePresenter. On back, it returns flowId with the praise, comment and
 * share counts as the result, but only when the control holds compete data.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.cachebean.CompeteCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.SpaceDoubleCommentControl;
import com.teltano.presenter.BasePresenter;

public class ActCampusSpaceDouble extends SlidingContentActivity {
	private int flowId;
	private String spaceOwnerId;
	private String spaceId;
	private int imageWidth;
	private int imageHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the base setup already uses it.
		setTheme(R.style.WhiteBgTheme);
		Intent intent = getIntent();
		if (intent.hasExtra("space_id")) {
			this.spaceId = intent.getStringExtra("space_id");
		}
		if (intent.hasExtra("space_owner_id")) {
			this.spaceOwnerId = intent.getStringExtra("space_owner_id");
		}
		if (intent.hasExtra("flowId")) {
			this.flowId = intent.getIntExtra("flowId", 0);
		}
		if(intent.hasExtra("image_width")){
			this.imageWidth = intent.getIntExtra("image_width", 0);
		}
		if(intent.hasExtra("image_height")){
			this.imageHeight = intent.getIntExtra("image_height", 0);
		}
		super.onCreate(savedInstanceState);
		// The control is created only after super.onCreate; its ids and image size are set before
		// inflateContent.
		spaceDoubleControl = new SpaceDoubleCommentControl(this);
		setBody(spaceDoubleControl);
		spaceDoubleControl.setSpaceMessageId(this.spaceId);
		spaceDoubleControl.setSpaceOwnerId(this.spaceOwnerId);
		spaceDoubleControl.setImageSize(this.imageWidth, this.imageHeight);
		spaceDoubleControl.inflateContent(this);
		setTitleResId(R.string.double_space);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(spaceDoubleControl.getPresenter());
	}
	
	@Override
	public void onBackPressed() {
		if(spaceDoubleControl != null){
			Intent intent = new Intent();
			intent.putExtra("flowId", flowId);
			CompeteCache compteCache = spaceDoubleControl.getCompeteRelatedData();
			// Without compete data no result is set, so the caller gets the default result and
			// flowId is not delivered.
			if(compteCache != null){
				// Counts travel as strings, e.g. a praiseCount of 12 becomes "12".
				intent.putExtra("praise_count", String.valueOf(compteCache.praiseCount));
				intent.putExtra("comment_count", String.valueOf(compteCache.commentCount));
				intent.putExtra("share_count", String.valueOf(compteCache.shareCount));
				setResult(RESULT_OK, intent);
			}
		}
		super.onBackPressed();
	}
	
	/**
	 * This field is declared here but assigned in onCreate, so it is null before that.
	 */
	private SpaceDoubleCommentControl spaceDoubleControl;
}
