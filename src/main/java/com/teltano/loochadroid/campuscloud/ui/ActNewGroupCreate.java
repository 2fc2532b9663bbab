/*
 * Hosts the group-creation form held by NewGroupCreateControl, optionally preset with the "tag"
 * extra. The control's presenter becomes a sub-presenter of a plain BasePresenter. The form's
 * state is written under the "group" key when the instance is saved and handed back to the control
 * on restore.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.NewGroupCreateControl;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true, needProfile = true)
public class ActNewGroupCreate extends SlidingContentActivity{
	protected  NewGroupCreateControl groupCreateControl ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.new_group_create_title);
		groupCreateControl = new NewGroupCreateControl(this);
		// The control inflates its content before it is set as the body.
		groupCreateControl.inflateContent(this);
		setBody(groupCreateControl);

		if(getIntent().hasExtra("tag")){
			groupCreateControl.setGroupTag(getIntent().getStringExtra("tag"));
		}
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(groupCreateControl.getPresenter());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(groupCreateControl != null){
			// The control's save bundle is stored as a Serializable under "group".
			outState.putSerializable("group", groupCreateControl.getSaveBundle());
		}else{
			return;
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The control gets the saved bundle before the base class restores its views.
		groupCreateControl.loadState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}
}
