/*
 * Shows a class group's space. The page's look depends on whether a title extra was given. A blank
 * title gives a GroupSpaceMessageControl whose group type is 202 or 201, depending on
 * AppConfig.supportsFeature. A non-blank title gives a CampusHallControl, or a VoteHeaderView when
 * both an activity id and a lottery picture are present, set to message type 1706 with a School
 * carrying the group id. Lifecycle calls are passed to whichever control exists: onHide on resume,
 * pause on pause, and onShow on destroy. A friend-picker result with request code 19 starts a
 * background GroupInviteTask that posts the invitations and reports the outcome in a toast.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.ui.controls.CampusHallControl;
import com.teltano.loochadroid.ui.controls.GroupSpaceMessageControl;
import com.teltano.loochadroid.ui.controls.VoteHeaderView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级好友空间
 * 
 */
public class ActCampusClassGroupSpace extends SecondaryPageActivity {

	/**
	 * Log tag, used for the warning when the group id is missing.
	 */
	private String tag = ActCampusClassGroupSpace.class.getSimpleName();
	private GroupSpaceMessageControl groupSpaceControl;
	private CampusHallControl groupSpaceMessageControl;
	private String groupId;
	private String title;
	private String spaceTitle;
	private String subTitle;
	private String activityId;
	private String lotteryPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("title")) {
			title = intent.getStringExtra("title");
		}
		if (intent != null && intent.hasExtra("space_title")) {
			spaceTitle = intent.getStringExtra("space_title");
		}
		if (intent != null && intent.hasExtra("sub_title")) {
			subTitle = intent.getStringExtra("sub_title");
		}
		if (intent != null && intent.hasExtra("activity_id")) {
			activityId = intent.getStringExtra("activity_id");
		}
		if (intent != null && intent.hasExtra("lottery_pic")) {
			lotteryPic = intent.getStringExtra("lottery_pic");
		}
		// Without a group id, only the base onCreate runs and the activity finishes at once. Every
		// other lifecycle method here must therefore allow controls that were never built.
		if (intent != null && intent.hasExtra("group_Id")) {
			groupId = intent.getStringExtra("group_Id");
			super.onCreate(savedInstanceState);
		} else {
			AppLogger.warn(tag, "Has no group parameter");
			super.onCreateBase(savedInstanceState);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume calls onHide and onDestroy calls onShow, so these pairings must be kept
		// together when either is changed.
		if (groupSpaceControl != null)
			groupSpaceControl.onHide();
		if(null != groupSpaceMessageControl){
			groupSpaceMessageControl.onHide();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (groupSpaceControl != null)
			groupSpaceControl.pause();
		if(null != groupSpaceMessageControl){
			groupSpaceMessageControl.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (groupSpaceControl != null)
			groupSpaceControl.onShow();
		if(null != groupSpaceMessageControl ){
			groupSpaceMessageControl.onShow();
			// Only the hall control is cleared, because it is the one checked for null when
			// deciding whether to build it.
			groupSpaceMessageControl = null;
		}
		super.onDestroy();
	}

	@Override
	protected View applyExitAnimation() {
		// Sets the page title: a blank title falls back to the class_hall string. No extra view is
		// returned.
		if (StringUtils.isBlank(title)) {
			getPageControl().setTitleText(R.string.class_hall);
		} else {
			getPageControl().setTitleText(title);
		}
		return null;
	}

	@Override
	protected void showLoading() {
		// A blank title selects the message control. A non-blank one selects the hall or vote
		// control.
		if (StringUtils.isBlank(title)) {
			if (groupSpaceControl == null) {
				groupSpaceControl = new GroupSpaceMessageControl(this, StringUtils.isBlank(spaceTitle) ? getResources().getString(R.string.str_class_title) : spaceTitle);
				groupSpaceControl.setJumpTitle(StringUtils.isBlank(subTitle) ? getString(R.string.class_hall) : subTitle);
				groupSpaceControl.inflateContent(this);
				groupSpaceControl.setSpaceOwnerId(groupId);
				// A null AppConfig instance is treated the same as an unsupported feature, giving
				// group type 201.
				if(AppConfig.getInstance() != null &&AppConfig.getInstance().supportsFeature()) {
					groupSpaceControl.setGroupType(String.valueOf(202));
				}else{
					groupSpaceControl.setGroupType(String.valueOf(201));
				}
				groupSpaceControl.onHide();
				addPageView(groupSpaceControl);
			}
		} else {
           if(null == groupSpaceMessageControl){
               // Both ids must be non-blank for the vote header. For example, an activity id with
               // a blank lottery picture still yields a CampusHallControl, which receives
               // spaceTitle as given, even when it is blank.
               if(StringUtils.isBlank(activityId) || StringUtils.isBlank(lotteryPic)){
                   groupSpaceMessageControl = new CampusHallControl(this,spaceTitle);
               }else{
                   groupSpaceMessageControl = new VoteHeaderView(this,StringUtils.isBlank(spaceTitle) ? getResources().getString(R.string.str_class_title) : spaceTitle);
                   ((VoteHeaderView)groupSpaceMessageControl).setActivityInfo(activityId,lotteryPic);
               }
            groupSpaceMessageControl.setJumpTitle(StringUtils.isBlank(subTitle) ? getString(R.string.class_hall) : subTitle);
       		groupSpaceMessageControl.inflateContent(this);
            groupSpaceMessageControl.setMessageType(1706);
			School school = new School();
			school.group_id = groupId;
			// The School object carries nothing but the group id.
			groupSpaceMessageControl.setSchool(school);
			groupSpaceMessageControl.setUserId(null);
			groupSpaceMessageControl.onHide();
			addPageView(groupSpaceMessageControl);
           }
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 19 with RESULT_OK is handled. A null data Intent or an empty or
		// missing friend list returns without any network call.
		if (resultCode == RESULT_OK && requestCode == 19) {
			if (data != null) {
				ArrayList<String> list = data.getStringArrayListExtra("chat_friend_list");
				if (list == null || list.isEmpty())
					return;
				// The enterprise id is fixed at "1" for invitations sent from this page.
				new GroupInviteTask(list, "1", groupId).execute();
			}
		}
	}

	/**
	 * Being a static nested class, the task holds no reference to the activity. It shows its toast
	 * through the application instance, so it can finish after the page has closed.
	 */
	private static class GroupInviteTask extends AsyncTask<Void, Void, Boolean> {

		private ArrayList<String> friends;
		private String enterpriseId;
		private String groupId;

		public GroupInviteTask(ArrayList<String> friends, String enterpriseId, String groupId) {
			this.friends = friends;
			this.enterpriseId = enterpriseId;
			this.groupId = groupId;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", LoochaSettings.getLoginUserId());
			// A blank enterprise id falls back to "1".
			if (StringUtils.isBlank(enterpriseId))
				enterpriseId = "1";
			params.put("enterprise_id", enterpriseId);
			params.put("group_id", groupId);
			RecordIDList content = new RecordIDList();
			if (friends != null) {
				// Each friend id becomes a RecordPair with only its server field set. A null
				// friend list posts an empty id list.
				for (String s : friends) {
					RecordPair recordPair = new RecordPair();
					recordPair.server = s;
					content.idList.add(recordPair);
				}
			}
			// Any exception from the post turns into a false result, which shows the network-error
			// toast instead of the sent toast.
			try {
				GroupProcessor.getInstance().postJson(params, ApiEndpoint.EnterpriseGroupUpdate, content);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// AsyncTask runs this on the UI thread, which is what allows the toast to be shown.
			showResult(result);
		}

		protected void showResult(Boolean result) {
			if (result) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.group_invition_sended), Toast.LENGTH_SHORT);
			} else {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.network_error_failed), Toast.LENGTH_SHORT);
			}
		}

	}

}
