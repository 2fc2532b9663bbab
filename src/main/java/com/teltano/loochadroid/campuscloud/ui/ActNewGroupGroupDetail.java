/*
 * Shows a group's details through NewGroupGroupDetailControl, set up from the optional extras
 * "group", "group_Id", "notice", "is_owner_invate" and "add_position". The activity is the
 * control's finish listener. A normal finish returns the passed group as the result. A finish
 * requested by the control returns a "need_close" flag instead.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.ui.controls.NewGroupGroupDetailControl;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActNewGroupGroupDetail extends SlidingContentActivity implements NewGroupGroupDetailControl.OnActivityFinishListener {
	protected NewGroupGroupDetailControl detailControl;
	private Group group;
	private String groupId;
	private Notice notice;
	private boolean isOwnerInvite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.new_group_detail);

		Intent intent = getIntent();
		if(intent.hasExtra("group")){
			group = (Group)intent.getSerializableExtra("group");
		}
		if(intent.hasExtra("group_Id")){
			groupId = intent.getStringExtra("group_Id");
		}
		if(intent.hasExtra("notice")){
			notice = (Notice)intent.getSerializableExtra("notice");
		}
		// The key is spelled "is_owner_invate", and senders must use the same spelling; a missing
		// extra leaves the flag false.
		if (intent.hasExtra("is_owner_invate")) {
			isOwnerInvite = intent.getBooleanExtra("is_owner_invate",false);
		}
		// Defaults to false when the extra is absent.
		boolean isShowEmptyView = getIntent().getBooleanExtra("add_position",false);
		detailControl = new NewGroupGroupDetailControl(this);
		detailControl.setGroup(group);
		detailControl.setGroupId(groupId);
		detailControl.setNotice(notice);
		detailControl.setIsOwnerInvite(isOwnerInvite);
		detailControl.setOnActivityFinishListener(this);
		detailControl.inflateContent(this);
		setBody(detailControl);
		// The "add_position" extra asks for the location picker, opened only after the content
		// has been inflated.
		if(isShowEmptyView){
			detailControl.openLocationPicker();
		}
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(detailControl.getPresenter());
	}

	@Override
	public void finish() {
		// The result is set only when a group object came in with the intent; with only "group_Id"
		// there is no result data.
		if(group!=null){
			Intent intent = new Intent();
			intent.putExtra("group",group);
			setResult(RESULT_OK,intent);
		}
		super.finish();
	}
	@Override
	public void onFinish(boolean refresh) {
		Intent intent = new Intent();
		// The flag is the string "1", not a boolean.
		intent.putExtra("need_close","1");
		setResult(RESULT_OK,intent);
		super.finish();
	}
}
