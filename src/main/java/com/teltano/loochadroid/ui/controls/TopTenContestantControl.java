/*
 * Shows one contestant's profile in a campus voting activity: a photo and video carousel, avatar,
 * name, school, vote count, round badge and counts on the four list tabs, plus buttons to follow,
 * leave a message, vote and invite fans. inflateContent binds the views and starts LoadPhotosTask.
 * The async query on TOP_TEN_CONTESTANT_URI, with activityId and userId as arguments, delivers a
 * TelecomUser to onUpdateResult, which stores it, calls bindUser and notifies the MusicListener.
 * FollowTask and the invite flow (dialog, startInvite, StringTemplateLoader, onPageLoaded) read
 * that cached TelecomUser. setActivityInfo and setOnCheckedChangeListener must run before
 * inflateContent, because inflateContent reads both at that point.
 */
package com.teltano.loochadroid.ui.controls;

import com.teltano.loochadroid.utils.StringUtil;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheChatUser;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInvite;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenGiftVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenHome;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplateVote;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.provider.CampusDataProvider;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor4;
import com.teltano.loochadroid.provider.processor.space.TelecomProcessor;
import com.teltano.loochadroid.ui.controls.tasks.StringTemplateLoader;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click handler for the profile buttons, as the invite loader's callback through
 * onPageLoaded, and as the carousel's listener through onPhotoChanged.
 */
public class TopTenContestantControl extends AbstractAsyncControl implements View.OnClickListener, StringTemplateLoader.Listener, PhotoChangeLoadableImageView.OnPhotoChangeListener {

	protected RadioGroup tabGroup;
	protected PhotoChangeLoadableImageView photoView;
	protected UserAvatarView avatarView;
	protected ImageView shareButton;
	protected ImageView playButton;
	protected TextView nameView, departView, collegeView, voteCountView;
	protected View careButton, commentButton;
	protected TextView declarationView;
	protected View remindView;
	protected View voteButton;
	protected String activityId;//活动ID
	protected String userId;//被拉票的用户ID
	protected String activityUserId;//活动用户ID
	protected String listType = "0";
	/**
	 * Passed to getUploadCount for the upload tab, to the photo wall draft and to the top-ten home
	 * screen.
	 */
	protected int template;
	/**
	 * Null until the first query result arrives, so the follow, photo, invite and home actions
	 * check it and do nothing while it is missing.
	 */
	protected TelecomUser telecomUser;
	protected View emptyView;
	public RadioGroup.OnCheckedChangeListener checkedChangeListener;
	public MusicListener musicListener;
	/**
	 * Kept so that startLoadTask starts no second photo load while this one has not finished.
	 */
	protected LoadPhotosTask loadTask;
	/**
	 * Created on the first invite dialog, then reused for every later invite; onDestroy cancels
	 * it.
	 */
	protected StringTemplateLoader inviteSender;
	/**
	 * The list position last picked in the invite dialog, forwarded as tab_index when the
	 * third-party screen opens.
	 */
	protected int tabIndex;
	private CustomProgressDialog progressDialog;
	private View inviteEditView;
	/**
	 * After each TelecomUser result, onMusicChanged gets music_message_id and
	 * onActivityTypeChanged gets activity_type. onRefresh fires only after a successful follow
	 * change.
	 */
	public interface MusicListener {
		public void onMusicChanged(String name);
		public void onActivityTypeChanged(String type);
		public void onRefresh();
	}

	public TopTenContestantControl(Context context) {
		super(context);
	}

	public TopTenContestantControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener checkedChangeListener){
		this.checkedChangeListener = checkedChangeListener;
	}

	public void setOnMainMusicListener(MusicListener musicListener){
		this.musicListener = musicListener;
	}

	public void setTemplate(int _template) {
		this.template = _template;
	}

	/**
	 * Both ids feed the query arguments and the photo load. userId is also dereferenced directly
	 * in the avatar branch of onClick, so it must not be null there.
	 */
	public void setActivityInfo(String activityId, String userId) {
		this.activityId = activityId;
		this.userId = userId;
	}

	/**
	 * An activityUserId set here wins, because setTelecomUser copies the user's value only when
	 * this field is blank.
	 */
	public void setListTypeAndUser(String listType, String activityUserId) {
		this.listType = listType;
		this.activityUserId = activityUserId;
	}
	public String getActivityId() {
		return this.activityId;
	}

	@Override
	protected boolean usesContentUpdate() {
		return false;
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_learn_pa_contestant;
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		inviteEditView = findViewById(R.id.id_top_ten_edit_invite);
		photoView = (PhotoChangeLoadableImageView) findViewById(R.id.id_top_ten_contestant_photo);
		remindView = findViewById(R.id.id_top_ten_contestant_remind);
		declarationView = (TextView) findViewById(R.id.id_top_ten_declaration);
		avatarView = (UserAvatarView) findViewById(R.id.id_top_ten_contestant_avatar);
		nameView = (TextView) findViewById(R.id.id_top_ten_contestant_name);
		collegeView = (TextView) findViewById(R.id.id_top_ten_contestant_college);
		departView = (TextView) findViewById(R.id.id_top_ten_contestant_depart);
		voteCountView = (TextView) findViewById(R.id.id_top_ten_contestant_vote_count);
		careButton = findViewById(R.id.id_top_ten_care);
		commentButton = findViewById(R.id.id_top_ten_comment);
		voteButton = findViewById(R.id.id_top_ten_vote);
		tabGroup = (RadioGroup) findViewById(R.id.id_top_ten_tab_list_tab);
		emptyView = findViewById(R.id.id_text_space_log_empty);
		// The helper skips null views, so this line is safe to run on a layout that lacks some of
		// these buttons.
		setOnClickListener(inviteEditView,photoView, voteButton, careButton, commentButton);
		// The listener is read once here, so setOnCheckedChangeListener must be called before
		// inflateContent; setting it later does not reach the tab group.
		tabGroup.setOnCheckedChangeListener(checkedChangeListener);
		// LoadPhotosTask captures userId when it is built, so the photos belong to whatever userId
		// is set at this moment.
		startLoadTask();
		shareButton = (ImageView) findViewById(R.id.id_top_ten_tab_list_share);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		playButton = (ImageView) findViewById(R.id.id_top_ten_play);
		photoView.setOnPhotoChangeListener(this);
		// Placeholder labels with a count of 0 until bindUser relabels each tab with its own
		// string and the real count.
		TemplateContestantControl.setTabLabel((RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_list_upload),R.string.learn_pa_upload_list,"0");
		TemplateContestantControl.setTabLabel((RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_list_fans),R.string.learn_pa_fans_list,"0");
		TemplateContestantControl.setTabLabel((RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_list_gift),R.string.learn_pa_upload_list,"0");
		TemplateContestantControl.setTabLabel((RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_List_comment),R.string.learn_pa_upload_list,"0");
	}

	protected void setOnClickListener(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	/**
	 * A null user is ignored, so the previous user and its bindings stay in place.
	 */
	public void setTelecomUser(TelecomUser user) {
		if (user != null) {
			this.telecomUser = user;
			if (StringUtils.isBlank(activityUserId)) {
				activityUserId = user.activity_user_id;
			}
		}
	}

	/**
	 * Does nothing until a TelecomUser is stored. Calling it again after FollowTask changes
	 * follow_flag or follow_count refreshes the care button and the fans tab.
	 */
	public void bindUser() {
		if (telecomUser != null) {
			careButton.setClickable(true);
			commentButton.setClickable(true);
			declarationView.setText(telecomUser.declaration);
			if (telecomUser.entity != null) {
				CacheUser user = new CacheUser(telecomUser.entity.getId(), telecomUser.entity.getName(), telecomUser.entity.getAvatar());
				avatarView.setCacheUser(user);
				nameView.setText(user.getDisplayName());
				CampusHelper.applyVerifyName(nameView, telecomUser.entity.getId());
			}
			// gender "1" gets the boy icon and "2" the girl icon. Any other value leaves the
			// name's right drawable as it was.
			if (String.valueOf(1).equals(telecomUser.gender)) {
				nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
			} else if (String.valueOf(2).equals(telecomUser.gender)) {
				nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
			}
			collegeView.setText(telecomUser.school_name);
			if (!StringUtils.isBlank(telecomUser.depart_name)) {
				departView.setText(telecomUser.depart_name);
			}
			// Only the exact string "true" counts as followed, so null or any other text shows the
			// follow action.
			boolean followFlag = String.valueOf(true).equals(telecomUser.follow_flag);
			int resId = !followFlag ? R.drawable.ic_fllow_it_b : R.drawable.ic_already_care;
			Drawable drawable = getContext().getResources().getDrawable(resId);
			// Bounds are set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
			// variant, draws using the drawable's own bounds.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			((TextView) careButton).setCompoundDrawables(null, drawable, null, null);
			((TextView) careButton).setText(!followFlag ? R.string.learn_pa_empty_btn_fans : R.string.top_ten_has_attention);

			if (voteButton != null) {
				voteButton.setVisibility(View.VISIBLE);
			}
			// Both rounds fall back to 1 when unparseable. For example, activity_round "3" with
			// round "1" shows the eliminate badge, while activity_round "1" hides the badge.
			int round	= ValueParser.parseInt(telecomUser.round, 1);
			int activityRound = ValueParser.parseInt(telecomUser.activity_round, 1);
			applyRoundStatus(remindView, round, activityRound);
			if(voteCountView != null){
				// An empty or null count shows "0" but leaves the view's visibility unchanged. A
				// real count also forces the view visible.
				if(TextUtils.isEmpty(telecomUser.vote_count)){
					setVoteCount("0");
				}else{
					voteCountView.setVisibility(View.VISIBLE);
					setVoteCount(telecomUser.vote_count);
				}
			}

			RadioButton upload = (RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_list_upload);
			RadioButton leave = (RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_List_comment);
			RadioButton gift = (RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_list_gift);
			RadioButton fans = (RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_list_fans);

			TemplateContestantControl.setTabLabel(upload,R.string.learn_pa_upload_list,String.valueOf(telecomUser.getUploadCount(template)));
			if(!TextUtils.isEmpty(telecomUser.leave_count))
				TemplateContestantControl.setTabLabel(leave,R.string.learn_pa_comment_list,telecomUser.leave_count);
			else
				TemplateContestantControl.setTabLabel(leave,R.string.learn_pa_comment_list,"0");
			if(!TextUtils.isEmpty(telecomUser.gift_count))
				TemplateContestantControl.setTabLabel(gift,R.string.learn_pa_gift_list, telecomUser.gift_count);
			else
				TemplateContestantControl.setTabLabel(gift,R.string.learn_pa_gift_list,"0");
			if(!TextUtils.isEmpty(telecomUser.follow_count))
				TemplateContestantControl.setTabLabel(fans,R.string.learn_pa_fans_list,telecomUser.follow_count);
			else
				TemplateContestantControl.setTabLabel(fans,R.string.learn_pa_fans_list,"0");
		}
	}

	/**
	 * Shrinks the text as the digits grow. Over 7 characters gives 10dip, 6–7 gives 11, 4–5 gives
	 * 12, and up to 3 gives 13; for example "123456" is 6 characters, so it renders at 11dip.
	 * count must be non-null.
	 */
	protected void setVoteCount(String count) {
		int countLength = count.length();
		if(countLength > 7){
			voteCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		}else if(countLength > 5){
			voteCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		}else if(countLength > 3){
			voteCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}else{
			voteCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		}
		voteCountView.setText(getContext().getString(R.string.learn_pa_vote_count, count));
	}

	/**
	 * A max of 1 hides the badge. Otherwise cur < max shows the eliminate badge and anything else
	 * the promotion badge; for example cur 2 of max 3 shows eliminate, and cur 3 of max 3 shows
	 * promotion.
	 */
	public static void applyRoundStatus(View target, int cur, int max) {
		if (max == 1) {
			target.setVisibility(View.GONE);
		} else {
			target.setVisibility(View.VISIBLE);
			target.setBackgroundResource(cur < max ? R.drawable.ic_eliminate : R.drawable.ic_promotion);
		}
	}

	/**
	 * Releases the carousel, stops any invite template still loading, and clears the gift vote
	 * screen's static cache.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (photoView != null) {
			photoView.release();
		}
		if(inviteSender != null)
			inviteSender.cancel();
		ActCampusTopTenGiftVote.clearCache();
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1361;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusDataProvider.TOP_TEN_CONTESTANT_URI;
	}

	/**
	 * Rebuilds the query arguments in a fixed order, activityId first and then userId, each time
	 * the base class asks.
	 */
	@Override
	public void clearSelectionArgs() {
		this.selectionArgs.clear();
		this.selectionArgs.add(activityId);
		this.selectionArgs.add(userId);
	}

	/**
	 * Only a TelecomUser result is bound here; any other data type goes to the base class alone.
	 */
	@Override
	protected void onUpdateResult(Object data) {
		super.onUpdateResult(data);
		if (data instanceof TelecomUser) {
			setTelecomUser((TelecomUser) data);
			bindUser();
			if (musicListener != null) {
				TelecomUser user = (TelecomUser) data;
				musicListener.onMusicChanged(user.music_message_id);
				musicListener.onActivityTypeChanged(user.activity_type);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes each tap by the id of the view that was clicked.
		if(R.id.id_top_ten_edit_invite == v.getId()){
			showInviteDialog(getContext().getString(R.string.top_ten_invite_fans));
		}else if (v.getId() == R.id.id_top_ten_contestant_avatar) {
			// Your own space opens with no extras. Another user's space needs the loaded entity
			// for the chat user's name and avatar.
			if (userId.equals(LoochaSettings.getLoginUserId())) {
				Intent intent = new Intent(getContext(), ActUserSpace.class);
				getContext().startActivity(intent);
			} else {
				if(telecomUser != null && telecomUser.entity != null){
					CacheChatUser chatUser = new CacheChatUser(userId, telecomUser.entity.getName(),
							telecomUser.entity.getAvatar());
					Intent personal = new Intent();
					personal.setClass(getContext(), ActUserSpace.class);
					personal.putExtra("chat_friend", chatUser);
					CampusActivityManager.startIfAllowed(getContext(), personal);
				}
			}
		} else if (v.getId() == R.id.id_top_ten_contestant_photo) {// 相册留言
			// Opens the photo wall editor with a fresh draft message owned by this contestant.
			if (telecomUser != null) {
				SpaceMessage newItem = getNewSpaceMessage();
				Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
				intent.putExtra("userId", userId);
				intent.putExtra("space_message", newItem);
				intent.putExtra("title", getResources().getString(R.string.profile_photo_wall_titled));
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
		} else if (v.getId() == R.id.id_top_ten_care) {
			// Follow and vote send a logged-out user to the login screen instead.
			if (!LoochaSettings.isLoggedIn()) {
				CampusActivityManager.startLogin(getContext());
			} else if (telecomUser != null) {
				new FollowTask().execute(2, new String[0]);
			}
		} else if (v.getId() == R.id.id_top_ten_comment) {
			openLeaveMessage();
		}else if (v.getId() == R.id.id_top_ten_vote) {
			if (!LoochaSettings.isLoggedIn()) {
				CampusActivityManager.startLogin(getContext());
			} else {
				openVote();
			}
		}
	}

	/**
	 * Opens the activity's home screen with this user's title, type and template, then finishes
	 * the hosting screen. The context must be an Activity, or the cast fails.
	 */
	public void openTopTenHome() {
		if (telecomUser != null) {
			Intent intent = new Intent();
			intent.setClass(getContext(), ActCampusTopTenHome.class);
			intent.putExtra("title", telecomUser.show_name);
			intent.putExtra("type", telecomUser.activity_type);
			intent.putExtra("_template", template);
			intent.putExtra("activity_id", activityId);
			intent.putExtra("back",true);
			CampusActivityManager.startIfAllowed(getContext(), intent);
			((Activity)getContext()).finish();
		}
	}

	/**
	 * Type 1 sets only the detail text and its button does nothing when clicked. Types 2, 4 and 8
	 * also relabel the button and map it to leave message, vote and follow. Any other type keeps
	 * the previous texts. The button is shown even when the empty view is hidden.
	 */
	public void showEmptyView(boolean show, final int type) {
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		TextView textView = (TextView) emptyView.findViewById(R.id.empty_detail);
		TextView toSubmit = (TextView) emptyView.findViewById(R.id.id_campus_activity_to_signup);
		switch (type) {
			case 1:
				textView.setText(R.string.learn_pa_empty_upload);
				break;
			case 2:
				textView.setText(R.string.learn_pa_empty_comment);
				toSubmit.setText(R.string.learn_pa_empty_btn_comment);
				break;
			case 4:
				textView.setText(R.string.learn_pa_empty_gift);
				toSubmit.setText(R.string.learn_pa_empty_btn_gift);
				break;
			case 8:
				textView.setText(R.string.learn_pa_empty_fans);
				toSubmit.setText(R.string.learn_pa_empty_btn_fans);
				break;
			default:
				break;
		}
		toSubmit.setVisibility(View.VISIBLE);
		toSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
					case 2:
						openLeaveMessage();
						break;
					case 4:
						openVote();
						break;
					case 8:
						if (!LoochaSettings.isLoggedIn()) {
							CampusActivityManager.startLogin(getContext());
						} else if (telecomUser != null) {
							new FollowTask().execute(2, new String[0]);
						}
						break;
				}
			}
		});
	}

	/**
	 * Builds an empty draft in the contestant's space, tagged with this activity and template, for
	 * the photo wall editor.
	 */
	protected SpaceMessage getNewSpaceMessage() {
		SpaceMessage newItem = new SpaceMessage();
		newItem.setSpace_type(String.valueOf(0));
		newItem.setOwner(userId);
		newItem.setActivityId(activityId);
		newItem.setContent(new Content());
		newItem.setTemplate(template);
		newItem.setMultiMessage(String.valueOf(200) + ", " + String.valueOf(205));
		return newItem;
	}

	/**
	 * Toggles the follow state: the request asks for the opposite of the current follow_flag. The
	 * result array holds the success flag at index 0 and, at index 1, either the new follow count
	 * or an error text.
	 */
	class FollowTask extends BaseAsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {
			showProgress(R.string.send_bind_mobile_info);
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Runs off the UI thread but reads telecomUser, which onClick checked was non-null
			// before starting the task.
			return TelecomProcessor.getInstance().requestActivity(userId, !String.valueOf(true).equals(telecomUser.follow_flag), activityId);
		}

		protected void onFollowResult(String[] result) {
			hideProgress();
			// The application context lets the toast show even if this view's context is gone by
			// the time the request returns.
			Context context = BaseApplication.getInstance();
			// Computed from the flag as it was before this update, so it names the action just
			// requested. For example, "false" gives isFollow true, and on success the flag becomes
			// "true" and the toast says followed.
			boolean isFollow = !String.valueOf(true).equals(telecomUser.follow_flag);
			// A blank index 1 keeps the old follow count on success. On failure it falls back to
			// the generic operation-failed text.
			if (String.valueOf(true).equals(result[0])) {
				telecomUser.follow_flag = String.valueOf(isFollow);
				if (!StringUtils.isBlank(result[1])) {
					telecomUser.follow_count = result[1];
				}
				bindUser();
				if (musicListener != null) {
					musicListener.onRefresh();
				}
				ToastHelper.showToast(context, isFollow ? R.string.top_ten_has_attention : R.string.top_ten_unattention, Toast.LENGTH_SHORT);
			} else {
				ToastHelper.showToast(context, StringUtils.isBlank(result[1]) ? context.getString(R.string.operation_fail) : result[1]
						, Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected void onPostExecute(String[] results) {
			onFollowResult(results);
		}
	}

	/**
	 * Silently does nothing unless both userId and activityId are set.
	 */
	void openVote() {
		if (StringUtils.isBlank(userId) || StringUtils.isBlank(activityId))
			return;
		// true is the gift vote screen's own default for the flower and kiss options.
		AdapterTemplateVote.startGiftVote(getContext(),userId,activityId,activityUserId, true);
	}

	/**
	 * The sender is created once and reused; onDestroy releases it.
	 */
	private void showInviteDialog(String title){
		if (inviteSender == null)
			inviteSender = new StringTemplateLoader(this);

		new CustomDialog.Builder(getContext())
				.setTitle(title)
				.setListItems(new String[]{
						getContext().getString(R.string.top_ten_invite_fans_contact),
						getContext().getString(R.string.top_ten_invite_fans_tencent)
						,getContext().getString(R.string.top_ten_invite_fans_sina)
						,getContext().getString(R.string.top_ten_invite_fans_renren)
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						// Saved before startInvite so onPageLoaded can forward the chosen list
						// position. Position 0 is contacts; the other three positions are
						// third-party accounts.
						tabIndex = position;
						startInvite(position);
					}
				}).create().show();

	}

	/**
	 * Invite codes: contacts are 2 for yourself and 4 for someone else; third party is 1 for
	 * yourself and 3 for someone else. Does nothing until telecomUser is loaded.
	 */
	protected void startInvite(int position) {
		if (telecomUser == null)
			return;
		boolean isSelf = LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(userId);
		if (position == 0) {//通讯录
			inviteSender.loadPage(telecomUser.activity_type,isSelf ? 2 : 4);
		} else {// 第三方
			inviteSender.loadPage(telecomUser.activity_type,isSelf ? 1 : 3);
		}
	}

	/**
	 * One dialog is created lazily and reused, with only its message changing between calls.
	 */
	private void showProgress(int resId) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		progressDialog.setMessageRes(resId);
		progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * A new task starts only when none exists or the last one has finished; a pending or running
	 * load is left alone.
	 */
	protected void startLoadTask() {
		if (loadTask == null || loadTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
			loadTask = new LoadPhotosTask(this, userId);
			loadTask.execute(2, new Void[0]);
		}
	}

	/**
	 * Used by LoadPhotosTask to pick which messages to load when no activityId is set.
	 */
	public int getMessageType() { return 200; }

	/**
	 * true lets the carousel include type 5 files as well as type 3.
	 */
	public boolean isPhotoEnabled() { return true; }

	public Context getViewContext() { return getContext(); }

	/**
	 * Holds the control through a WeakReference, so a pending load keeps no strong reference to
	 * the control. Every use re-checks get() for null.
	 */
	public static class LoadPhotosTask extends BaseAsyncTask<Void, Void, List<PhotoChangeLoadableImageView.PhotoItem>> {

		private WeakReference<TopTenContestantControl> control;
		private String userId;

		public LoadPhotosTask(TopTenContestantControl control, String userId) {
			this.control = new WeakReference<TopTenContestantControl>(control);
			this.userId = userId;
		}

		@Override
		protected List<PhotoChangeLoadableImageView.PhotoItem> doInBackground(Void... params) {
			List<PhotoChangeLoadableImageView.PhotoItem> photos = null;
			try {
				int messageType = 200;
				// If the control is already gone these defaults apply, and the empty activityId
				// routes the load to loadMessageSpace.
				String activityId = "";
				if (control != null && control.get() != null) {
					messageType = control.get().getMessageType();
					activityId = control.get().getActivityId();
				}
				Myspace myspace;
				if(!TextUtils.isEmpty(activityId))
					myspace = TelecomProcessor.getInstance().loadSpaceAll(null, "1", activityId, userId);
				else
					myspace = TelecomProcessor.getInstance().loadMessageSpace(null, "1", userId, String.valueOf(messageType));
				// A null or empty space leaves photos null, so onPostExecute leaves the carousel
				// untouched.
				if(myspace != null && !myspace.getList().isEmpty()){
					photos = new ArrayList<>();
					for(SpaceMessage info : myspace.getList()){
						List<SyncFile> files = null;
						if (control != null && control.get() != null && control.get().isPhotoEnabled()) {
							// images and videos
							files = SpaceMessageProcessor4.filterFilesByType(info, new int[] {
									3,
									5 });
						} else {
							files = SpaceMessageProcessor4.filterFilesByType(info, new int[] {
									3 });
						}
						if(files != null && !files.isEmpty()){
							for(SyncFile file : files){
								// Type 3 files use uri and type 5 files use sub_uri. Files of any
								// other type are dropped.
								if(TextUtils.equals(file.type, String.valueOf(3))){
									photos.add(new PhotoChangeLoadableImageView.PhotoItem(file.uri, 3));
								}else if(TextUtils.equals(file.type, String.valueOf(5))){
									photos.add(new PhotoChangeLoadableImageView.PhotoItem(file.sub_uri, 5));
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return photos;
		}
		@Override
		protected void onPostExecute(List<PhotoChangeLoadableImageView.PhotoItem> photos) {
			// A non-null but empty list still reaches setPhotos as a zero-length array.
			if (photos != null && control != null && control.get() != null) {
				PhotoChangeLoadableImageView.PhotoItem[] items = new PhotoChangeLoadableImageView.PhotoItem[photos.size()];
				photos.toArray(items);
				control.get().photoView.setPhotos(items);
			}
		}
	}

	@Override
	public void onPageLoaded(int position, String message, Object extraData) {
		// If the user, its entity or the message is missing, the caught exception leaves message
		// as received.
		try {
			message = message.replace("{friend_name}", telecomUser.entity.getName());
		}catch (Exception ex){
			ex.printStackTrace();
		}
		// 2 and 4 are the contacts codes (see startInvite). Every other code goes
		// to the third-party accounts screen.
		if (position == 2 || position == 4) {// 手机通讯录
			// The contacts screen starts directly, while the third-party screen goes through
			// startIfAllowed.
			Intent intent = new Intent(getContext(), ActCampusInvite.class);
			intent.putExtra("title", getContext().getString(R.string.top_ten_invite_fans_contact));
			intent.putExtra("invite_message", message);
			getContext().startActivity(intent);
		} else {// 第三方
			Intent intent = new Intent(getContext(), ActCampusBindAccountsRelation.class);
			intent.putExtra("title", getResources().getString(R.string.top_ten_invite_fans_third));
			intent.putExtra("tab_index", tabIndex);
			// The third-party screen receives type "20" along with the tab index saved by the
			// invite dialog.
			intent.putExtra("type", "20");
			intent.putExtra("invite_message", message);
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}

	@Override
	public void onPhotoChanged(PhotoChangeLoadableImageView.PhotoItem photo) {
		// show the play button only for videos
		if (photo != null && photo.type == 5) {
			playButton.setVisibility(View.VISIBLE);
		} else {
			playButton.setVisibility(View.GONE);
		}
	}


	/**
	 * Opens the composer for a message in this contestant's space, tagged with the activity.
	 * Unlike follow and vote, no login check runs here.
	 */
	private void openLeaveMessage(){
		Intent intent = new Intent(getContext(), ActLoochaSContentSend.class);
		intent.putExtra("space_owner_id", userId);
		intent.putExtra("space_type", String.valueOf(0));
		intent.putExtra("message_type", String.valueOf(202));
		intent.putExtra("enterprise_id", "1");
		intent.putExtra("space_title", getResources().getString(R.string.leave_message));
		intent.putExtra("_activities_info", activityId);
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}
}
