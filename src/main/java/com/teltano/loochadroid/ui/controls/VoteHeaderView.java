/*
 * Builds the hall header by stacking a clickable logo image above the base class's own header.
 * setActivityInfo must run before getHeadView, because the logo URL is loaded when the header is
 * built. The activity id is read at click time, and the click opens ActCampusActivityLink with
 * that id and the VOTEDESC link type.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;

public class VoteHeaderView extends CampusHallControl {

	private  String activityId;
	private String logoUrl;
	public VoteHeaderView(Context context,String tag) {
		super(context,tag);
	}

	public void setActivityInfo(String id, String logoUrl) {
		activityId = id;
		this.logoUrl = logoUrl;
	}

	@Override
	public View getHeadView() {
		// Inflated with no parent, so the layout's root params are dropped and the LinearLayout's
		// default params apply when it is added below.
		LoadableBigImageView headView = (LoadableBigImageView)LayoutInflater.from(getContext()).inflate(R.layout.page_logo_image,null);
		headView.loadImage(logoUrl);
		headView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),ActCampusActivityLink.class);
				// Read on each click, so a later setActivityInfo changes the target without
				// rebuilding the header.
				intent.putExtra("activity_id", activityId);
				intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.VOTEDESC);
				getContext().startActivity(intent);
			}
		});
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// This top margin separates the base header from the logo above it.
		contentParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.list_padding);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(headView);
		layout.addView(super.getHeadView(),contentParams);
		return layout;
	}
}
