/*
 * The steps run in order: the group type is read first, the base activity is set up next, and the
 * edit control is added last. The title comes from the intent when setTitleBar runs through
 * applyExitAnimation.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.ui.controls.sends.SpaceContentDialogEditControl;

/**
 * Publishes a space message (a post to a space, a group space, or a leave message): an edit control
 * on a secondary page, titled by the "space_title" extra. The extras that EditMessageActivity reads
 * ("space_owner_id", "space_type", "message_type", ...) say where the message goes; "group_type"
 * is handed to the edit control.
 */
@ActivityConfig(needLogin = true)
public class ActLoochaSContentSend extends EditMessageActivity {

	protected String groupType;
	protected View[] toolViews;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		if (getIntent() != null) {
			// Read before super.initActivity so that groupType is set when initEditControl passes
			// it to the new control.
			groupType = getIntent().getStringExtra("group_type");
		}
		super.initActivity(savedInstanceState);
		// The edit control is in place before EditMessageActivity applies the extras to it.
		initEditControl();
	}

	@Override
	protected View applyExitAnimation() {
		return createTitleView();
	}

	protected View createTitleView() {
		String title = getIntent() != null ? getIntent().getStringExtra("space_title") : null;
		// A missing or empty title leaves the title bar text as it was.
		if (!TextUtils.isEmpty(title)) {
			getTitleBar().setTitleText(title);
		}
		return null;
	}

	protected void initEditControl() {
		// Builds the control only while none is set, so a control already present is kept and a
		// second call adds no second view.
		if (editControl == null) {
			SpaceContentDialogEditControl edit = new SpaceContentDialogEditControl(this);
			edit.setGroupType(groupType);
			editControl = edit;
			addEditView(editControl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * The hook that decides where the edit view goes; by default it fills the linear page body.
	 */
	protected void addEditView(View view, LinearLayout.LayoutParams layoutParams) {
		addLinearPageView(view, layoutParams);
	}
}
