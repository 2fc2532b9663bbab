/*
 * Secondary page where the user picks a group tag through NewGroupDetailTagControl, which is
 * created once on the first showLoading call. Picking a tag returns it under "tag" with RESULT_OK
 * and closes the page. Resume, pause and destroy call the control's onHide, pause and onShow.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.ui.controls.NewGroupDetailTagControl;

public class ActNewGroupTag extends SecondaryPageActivity implements NewGroupDetailTagControl.OnGroupTagSelectListener {
	private NewGroupDetailTagControl tagControl;
	@Override
	protected View applyExitAnimation() {
		getPageControl().setTitleText(R.string.new_group_tags);
		return null;
	}

	@Override
	protected void showLoading() {
		// Creates and adds the control only once, however many times showLoading is called.
		if(tagControl == null){
			tagControl = new NewGroupDetailTagControl(this);
			tagControl.inflateContent(this);
			tagControl.setOnGroupTagSelectListener(this);
			addPageView(tagControl);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(tagControl != null){
			tagControl.onHide();
		}
	}

	@Override
	protected void onPause() {
		// The control is paused before super.onPause, while on resume the control is called after
		// super.
		if(tagControl != null){
			tagControl.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(tagControl != null){
			tagControl.onShow();
		}
		super.onDestroy();
	}

	@Override
	public void onTagSelected(GroupOwnTag tag) {
		Intent intent = new Intent();
		// The selected GroupOwnTag is put into the result intent as an extra under "tag".
		intent.putExtra("tag",tag);
		setResult(RESULT_OK,intent);
		finish();
	}
}
