/*
 * Shows one contestant's profile inside an activity and drives its actions: a photo carousel,
 * name, school, vote and judge counts, counted tabs, and follow, vote, judge-comment, invite and
 * share. bindActivity stores the activity and singer ids and starts a judge-state load. The base
 * class's async update, keyed by token 1361 and the TOPTEN_DETAIL_UPDATE uri with selection args
 * activityId then singerId, hands a TelecomUser to onUpdateResult. That method stores the user and
 * redraws everything through beginLeftSwitch. Most actions run background tasks whose results
 * change the shared telecomUser and then call beginLeftSwitch or updateTabCounts again.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.callback.DefaultShareManager;
import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateMyJudge;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.dao.ActivityJudgeDao;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInvite;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateHome;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateParticipant;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplateVote;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor4;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.TimeSlotProcessor;
import com.teltano.loochadroid.provider.processor.space.TelecomProcessor;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView.PhotoItem;
import com.teltano.loochadroid.ui.controls.tasks.JudgeStateTask;
import com.teltano.loochadroid.ui.controls.tasks.StringTemplateLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TemplateContestantControl extends AbstractAsyncControl implements View.OnClickListener,ShareCallback,
		StringTemplateLoader.Listener,JudgeStateTask.JudgeListener, PhotoChangeLoadableImageView.OnPhotoChangeListener {
	/**
	 * Stays "0" until setPlayerInfo replaces it.
	 */
	protected String sourceTag = "0";

	private View inviteView;
	/**
	 * Only stores the listener. inflateContent passes the stored value to the tab group once, so a
	 * listener set after inflation never reaches the radio group.
	 */
	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener checkChangeListener) {
		this.checkedChangeListener = checkChangeListener;
	}
	public RadioGroup.OnCheckedChangeListener checkedChangeListener;
	/**
	 * May be null; every call site checks it first.
	 */
	public MainMusicListener musicListener;
	public void setOnMainMusicListener(MainMusicListener listener){
		this.musicListener = listener;
	}
	/**
	 * onMusicMessageChanged and onActivityTypeChanged fire from onUpdateResult with the fields of
	 * each newly delivered user. onUpdated fires after a successful follow toggle.
	 */
	public interface MainMusicListener {
		void onUpdated();
		void onMusicMessageChanged(String music_message_id);
		void onActivityTypeChanged(String activity_type);
	}
	protected PhotoChangeLoadableImageView photoView;
	protected TextView judgeView;
	/**
	 * Index of the item picked in the invite list, 0 to 4. onPageLoaded reads it later: 4 shares
	 * to a WeChat session, and the other non-contact indexes become the tab_index of the
	 * bind-accounts screen.
	 */
	protected int inviteChannel;
	protected View remindView;
	protected TextView declarationText;
	/**
	 * Chooses which upload counter TelecomUser reads and bumps. It is also passed on as the
	 * template of new space messages and as the "_template" extra.
	 */
	protected int templateType;
	protected UserAvatarView avatarView;
	protected TextView nameText;
	protected TextView collegeText;
	protected TextView departText;
	protected TextView voteCountText;
	protected View careView;
	protected View commentView;
	protected TextView voteView;
	/**
	 * Created in both constructors so startShare can always read its status. startShare replaces
	 * it once it has finished.
	 */
	private ShareInfoTask shareInfoTask;
	protected ImageView shareImageView;
	protected ImageView playView;
	protected RadioButton giftTab;
	protected View emptyView;
	protected View giftImageView;
	protected RadioGroup tabGroup;
	/**
	 * Builds the share task up front, because startShare reads its status and shareInfo without a
	 * null check.
	 */
	public TemplateContestantControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		shareInfoTask = new ShareInfoTask();
	}

	public TemplateContestantControl(Context context) {
		super(context);
		shareInfoTask = new ShareInfoTask();
	}

	public void setTemplate(int template) {
		this.templateType = template;
	}

	@Override
	protected boolean usesContentUpdate() {
		return false;
	}

	/**
	 * Kept so loadPhotos can skip starting a second load while one is still pending.
	 */
	protected PhotoListTask photoListTask;
	/**
	 * The ids stored here feed every request this control makes, so call this before any of them.
	 * It also creates judgeLoader, which the judge path of onClick and showSupportDialog read
	 * directly.
	 */
	public void bindActivity(String activityId, String singerId) {
		this.activityId = activityId;
		this.singerId = singerId;
		judgeLoader = new JudgeStateTask(this);
		judgeLoader.execute(2,activityId);
	}

	/**
	 * A voter id set here takes precedence, because setTelecomUser fills voterId only while it is
	 * blank.
	 */
	public void setPlayerInfo(String sourceTag, String voterId) {
		this.sourceTag = sourceTag;
		this.voterId = voterId;
	}

	public String getActivityId() {
		return activityId;
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_learn_pa_contestant;
	}
	/**
	 * A static task that holds the control only through a WeakReference, so a pending load does
	 * not keep the view alive. In the background it loads the singer's space for the activity and
	 * turns files of type 3 into photo items from their uri, and files of type 5 into items from
	 * their sub_uri.
	 */
	public static class PhotoListTask extends BaseAsyncTask<Void, Void, List<PhotoItem>> {

		@Override
		protected List<PhotoItem> doInBackground(Void... params) {

			// Stays null when the space is null or has no messages, or on any exception.
			// onPostExecute then leaves the photo view untouched.
			List<PhotoItem> photoList = null;

			try {
				// Falls back to an empty activity id when the control has already been collected.
				String activityId = "";
				if(controlRef!=null&&controlRef.get()!=null)
					activityId = controlRef.get().getActivityId();
				Myspace myspace = TelecomProcessor.getInstance().loadSpaceAll(null, "1", activityId, userId);
				if (myspace != null && !myspace.getList().isEmpty()) {
					photoList = new ArrayList<PhotoItem>();
					for (SpaceMessage message : myspace.getList()) {

						List<SyncFile> files = null;
						// Files are filtered only while the control is still alive. Otherwise
						// files stays null and the message is skipped.
						if(controlRef!=null&&controlRef.get()!=null)
							files = SpaceMessageProcessor4.filterFilesByType(message, new int[]{3, 5});
						if (files == null) {
							continue;
						}
						for (SyncFile file : files) {
							// Types are compared as strings. For example, a file with type "5"
							// yields PhotoItem(sub_uri, 5), which onPhotoChanged later marks with
							// the play icon.
							if (TextUtils.equals(file.type, String.valueOf(3))) {
								photoList.add(new PhotoItem(file.uri, Integer.valueOf(file.type)));
							} else if (TextUtils.equals(file.type, String.valueOf(5))) {
								photoList.add(new PhotoItem(file.sub_uri, Integer.valueOf(file.type)));
							}
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return photoList;

		}

		@Override
		protected void onPostExecute(List<PhotoItem> photoList) {
			// Null means failure or no messages. A list left empty because no file matched still
			// reaches setPhotos as an empty array.
			if (photoList == null) {
				return;
			}
			if(controlRef!=null&&controlRef.get()!=null)
				controlRef.get().photoView.setPhotos(photoList.toArray(new PhotoItem[photoList.size()]));
		}
		/**************弱引用***********************/
		private WeakReference<TemplateContestantControl> controlRef;
		/**
		 * 存放用户ID
		 */
		private String userId;
		/**
		 * 构造函数
		 * @param control  TemplateContestantControl对象
		 * @param userId  用户ID
		 */
		public PhotoListTask(TemplateContestantControl control,String userId) {
			controlRef = new WeakReference<TemplateContestantControl>(control);
			this.userId = userId;
		}
}
	@Override
	public void inflateContent(Context context) {
		// The base inflation must run first so the layout exists before the findViewById calls
		// below.
		super.inflateContent(context);
		inviteView = findViewById(R.id.id_top_ten_edit_invite);
		photoView = (PhotoChangeLoadableImageView) findViewById(R.id.id_top_ten_contestant_photo);
		judgeView = (TextView)findViewById(R.id.id_top_ten_contestant_judge);
		remindView = findViewById(R.id.id_top_ten_contestant_remind);
		declarationText = (TextView) findViewById(R.id.id_top_ten_declaration);
		avatarView = (UserAvatarView) findViewById(R.id.id_top_ten_contestant_avatar);
		nameText = (TextView) findViewById(R.id.id_top_ten_contestant_name);
		collegeText = (TextView) findViewById(R.id.id_top_ten_contestant_college);
		departText = (TextView) findViewById(R.id.id_top_ten_contestant_depart);
		voteCountText = (TextView) findViewById(R.id.id_top_ten_contestant_vote_count);
		careView = findViewById(R.id.id_top_ten_care);
		commentView = findViewById(R.id.id_top_ten_comment);
		voteView = (TextView) findViewById(R.id.id_top_ten_vote);
		tabGroup = (RadioGroup) findViewById(R.id.id_top_ten_tab_list_tab);
		emptyView = findViewById(R.id.id_text_space_log_empty);
		// The helper skips nulls, so any of these views may be absent from the layout.
		setOnClickListener(inviteView, judgeView, photoView, voteView, careView, commentView);
		// Hands over whatever listener is stored at this moment. A later
		// setOnCheckedChangeListener has no effect on the group.
		tabGroup.setOnCheckedChangeListener(checkedChangeListener);
		// Starts the photo load with the singerId set at this point.
		loadPhotos();
		shareImageView = (ImageView) findViewById(R.id.id_top_ten_tab_list_share);
		shareImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		playView = (ImageView) findViewById(R.id.id_top_ten_play);
		// Each photo change toggles the play icon through onPhotoChanged.
		photoView.setOnPhotoChangeListener(this);
		// Every tab starts at a count of "0" until updateTabCounts writes the real numbers.
		setTabLabel((RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_list_upload), R.string.learn_pa_upload_list, "0");
		setTabLabel((RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_list_fans), R.string.learn_pa_fans_list, "0");
		giftTab = (RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_list_gift);
		setTabLabel(giftTab, R.string.learn_pa_gift_list, "0");
		giftImageView = tabGroup.findViewById(R.id.id_top_ten_tab_list_gift_img);
		setTabLabel((RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_List_comment), R.string.learn_pa_comment_list, "0");
	}


	/**
	 * Attaches this control as click listener to each non-null view, so onClick dispatches on the
	 * view id.
	 */
	protected void setOnClickListener(View ... views){
		for(View view:views){
			if(view!=null)
				view.setOnClickListener(this);
		}
	}
	protected String activityId;
	protected String singerId;
	protected String voterId;
	protected TelecomUser telecomUser;
	protected StringTemplateLoader templateLoader;
	/**
	 * A null user is ignored and the previous one kept. voterId is taken from activity_user_id
	 * only when still blank.
	 */
	public void setTelecomUser(TelecomUser telecomUser) {
		if (telecomUser != null) {
			this.telecomUser = telecomUser;
			if (StringUtils.isBlank(this.voterId))
				voterId = telecomUser.activity_user_id;
		}
	}
	/**
	 * Does nothing before inflation has found the tab group.
	 */
	public void setChecked(int checked){
		if(tabGroup!=null){
			tabGroup.check(checked);
		}
	}

	/**
	 * Redraws the whole profile from telecomUser and does nothing while no user is loaded. The
	 * update result, the follow result and the leave and upload increments all call it again, so
	 * each redraw must be safe to repeat.
	 */
	public void beginLeftSwitch() {
		if (telecomUser != null) {
			tabGroup.setVisibility(View.VISIBLE);
			careView.setClickable(true);
			commentView.setClickable(true);
			declarationText.setText(telecomUser.declaration);
			// The gift tab and its image appear only when bit 0x400000 of the parsed attribute is
			// set. For example, attribute "4194304" sets exactly that bit and shows both, while
			// "0" hides them.
			boolean needVerify = (ValueParser.parseInt(telecomUser.attribute) & 0x400000) != 0;
			if(needVerify){
				giftTab.setVisibility(View.VISIBLE);
				giftImageView.setVisibility(View.VISIBLE);
			}else{
				giftTab.setVisibility(View.GONE);
				giftImageView.setVisibility(View.GONE);
			}
			if(telecomUser.entity!=null){
				avatarView.setCacheUser(new FriendCache(telecomUser.entity.getId(), telecomUser.entity.getName(), telecomUser.entity.getAvatar()));
				// A non-empty name from the friend processor wins over the entity's own name.
				String friendName = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(telecomUser.entity.getId());
				if(!TextUtils.isEmpty(friendName)) {
					nameText.setText(friendName);
				}else {
					nameText.setText(telecomUser.entity.getName());
				}
				if((Activity)getContext() instanceof ActCampusTemplateParticipant){
					// When the shown user is the logged-in user, the participant screen's title
					// reads as the personal home. Otherwise it reads as that user's home, with an
					// empty name if the entity has none.
					if(TextUtils.equals(telecomUser.entity.getId(), LoochaSettings.getLoginUserId())){
						((ActCampusTemplateParticipant)getContext()).getPageControl().setTitleText(R.string.personal_home);
					}else {
						((ActCampusTemplateParticipant)getContext()).getPageControl().setTitleText(getContext().getString(R.string.user_home,telecomUser.entity.name!=null?telecomUser.entity.name:""));
					}
				}
				CampusHelper.applyVerifyName(nameText,telecomUser.entity.getId());
			}
			// Gender "1" puts the boy icon to the right of the name and "2" the girl icon. Any
			// other value leaves the existing drawables in place.
			if(String.valueOf(1).equals(telecomUser.gender)) {
				nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
			}else if(String.valueOf(2).equals(telecomUser.gender)){
				nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
			}
			collegeText.setText(telecomUser.school_name);
			// A blank department leaves whatever text the view already had.
			if(!StringUtils.isBlank(telecomUser.depart_name)) {
				departText.setText(telecomUser.depart_name);
			}
			int drawable;
			// follow_flag counts as followed only when it equals "true". Level "4" switches to the
			// final-stage icons: for example, level "4" with follow_flag "true" picks
			// ic_fllow_it_final, and the label below becomes already_second_win.
			boolean hasAttention = String.valueOf(true).equals(telecomUser.follow_flag);
			drawable = hasAttention ? R.drawable.ic_already_care : R.drawable.ic_fllow_it_b;
			drawable = TextUtils.equals(telecomUser.level, String.valueOf(4)) ? hasAttention ? R.drawable.ic_fllow_it_final : R.drawable.ic_fllow_it_final_b : drawable;
			Drawable drawable1 = getContext().getResources().getDrawable(drawable);
			// setCompoundDrawables uses the drawable's bounds as given, so they are set to the
			// intrinsic size first or the icon would not show at its natural size.
			drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
			((TextView)careView).setCompoundDrawables(null,drawable1,null,null);
			if(!TextUtils.equals(telecomUser.level, String.valueOf(4))) {
				((TextView)careView).setText(hasAttention ? R.string.top_ten_has_attention : R.string.learn_pa_empty_btn_fans);
			} else {
				((TextView)careView).setText(hasAttention ? R.string.already_second_win : R.string.second_win);
			}


			if (voteView != null) {
				voteView.setVisibility(View.VISIBLE);
				// judgeFlag "0" labels the button as vote. Any other flag labels it as judge,
				// matching the branches in onClick.
				voteView.setText(TextUtils.equals(telecomUser.judgeFlag, String.valueOf(0))? R.string.learn_pa_vote : R.string.learn_pa_judge);
			}

			// Round values that cannot be parsed count as 1. With activity_round 1 the remind icon
			// is hidden whatever the round.
			int round = ValueParser.parseInt(telecomUser.round, 1);
			int activity_round = ValueParser.parseInt(telecomUser.activity_round, 1);
			updateRemindIcon(remindView, round, activity_round);

			if (voteCountText != null) {
				// An empty server count shows "0". Otherwise the server value is written only
				// while the view is empty or shows the count template with no argument or with
				// "0", so a non-zero count already on screen is kept.
				if(TextUtils.isEmpty(telecomUser.vote_count)){
					setVoteCount("0");
				}else{
					voteCountText.setVisibility(View.VISIBLE);
					if(TextUtils.isEmpty(voteCountText.getText().toString()) || getContext().getString(R.string.learn_pa_vote_count).equals(voteCountText.getText().toString()) ||
							getContext().getString(R.string.learn_pa_vote_count, "0").equals(voteCountText.getText().toString())){
						setVoteCount(telecomUser.vote_count);
					}
				}
			}
			// A count of zero or an unparseable value shows 0 but leaves visibility unchanged.
			// increaseJudgeCount reveals the view on the first increment.
			int countJudge = ValueParser.parseInt(telecomUser.judgedCount);
			if(countJudge>0){
				judgeView.setVisibility(View.VISIBLE);
				judgeView.setText(getResources().getString(R.string.judge_support_count,countJudge));
			}else{
				judgeView.setText(getResources().getString(R.string.judge_support_count,0));
			}
			updateTabCounts();
		}
	}
	/**
	 * Rewrites all four tab labels from telecomUser. An empty leave, gift or follow count shows
	 * "0", and the upload count depends on templateType.
	 */
	public void updateTabCounts(){
		if(telecomUser!=null){
			RadioButton upload = (RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_list_upload);
			RadioButton comment = (RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_List_comment);
			RadioButton gift = (RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_list_gift);
			RadioButton fans = (RadioButton)tabGroup.findViewById(R.id.id_top_ten_tab_list_fans);
			setTabLabel(upload, R.string.learn_pa_upload_list, String.valueOf(telecomUser.getUploadCount(templateType)));
			if(!TextUtils.isEmpty(telecomUser.leave_count)) {
				setTabLabel(comment, R.string.learn_pa_comment_list, telecomUser.leave_count);
			}else{
				setTabLabel(comment, R.string.learn_pa_comment_list, String.valueOf(0));
			}
			if(!TextUtils.isEmpty(telecomUser.gift_count)) {
				setTabLabel(gift, R.string.learn_pa_gift_list, telecomUser.gift_count);
			}else{
				setTabLabel(gift,R.string.learn_pa_gift_list,String.valueOf(0));
			}
			if(!TextUtils.isEmpty(telecomUser.follow_count)){
				setTabLabel(fans, R.string.learn_pa_fans_list, telecomUser.follow_count);
			}else{
				setTabLabel(fans,R.string.learn_pa_fans_list, String.valueOf(0));
			}
		}
	}
	/**
	 * Needs a loaded user. It adds one to the parsed leave_count, stores the result back as a
	 * string and redraws.
	 */
	public void addLeaveCount(){
		int leave = ValueParser.parseInt(telecomUser.leave_count) + 1;
		telecomUser.leave_count = String.valueOf(leave);
		beginLeftSwitch();
	}
	/**
	 * Needs a loaded user. It bumps the upload counter for the current template and redraws.
	 */
	public void addUploadCount(){
		telecomUser.plusUploadCount(templateType);
		beginLeftSwitch();
	}
	/**
	 * With total 1 the icon is hidden. Otherwise an earlier round shows the eliminate icon and the
	 * last round the promotion icon: round 2 of 3 shows eliminate, and round 3 of 3 shows
	 * promotion.
	 */
	public static void updateRemindIcon(View remindView,int round,int total){
		if(total==1) {
			remindView.setVisibility(GONE);
		}else {
			remindView.setVisibility(VISIBLE);
			remindView.setBackgroundResource(round<total?R.drawable.ic_eliminate:R.drawable.ic_promotion);
		}

	}
	/**
	 * Shown: the screen's resume reaches this through TemplateParticipantControl.onHide, and the
	 * contestant (TOPTEN_DETAIL_UPDATE) is loaded, as AbstractControl.onHide loads its first page.
	 */
	@Override
	public void onHide() {
		loadFirstPage();
	}

	@Override
	public void onShow() {
		// Restarts the photo carousel and drops any invite template page still loading.
		super.onShow();
		if(photoView!=null)
			photoView.startLoop();
		if(templateLoader!=null)
			templateLoader.cancel();
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1361;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.TOPTEN_DETAIL_UPDATE;
	}

	@Override
	public void clearSelectionArgs() {
		// The query arguments are exactly activityId then singerId, so bindActivity must run first
		// or nulls are added.
		selectionArgs.clear();
		selectionArgs.add(activityId);
		selectionArgs.add(singerId);
	}

	@Override
	protected void onUpdateResult(Object result) {
		super.onUpdateResult(result);
		if(result instanceof TelecomUser){
			setTelecomUser((TelecomUser) result);
			beginLeftSwitch();
			if(musicListener!=null){
				musicListener.onMusicMessageChanged(((TelecomUser)result).music_message_id);
				musicListener.onActivityTypeChanged(((TelecomUser)result).activity_type);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Opening the invite list needs a network. Without one only a toast is shown.
		if (v.getId() == R.id.id_top_ten_edit_invite){
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastHelper.showToast(getContext(), getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later),
						Toast.LENGTH_SHORT);
			}
			else {
				showInviteDialog(getContext().getString(R.string.top_ten_invite_fans));
			}
		}else if(v.getId() == R.id.id_top_ten_contestant_photo){
			// Opens the photo wall editor with a freshly built message template for the singer.
			if(telecomUser!=null){
				SpaceMessage spaceMessage = getNewSpaceMessage();
				Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
				intent.putExtra("userId", singerId);
				intent.putExtra("space_message", spaceMessage);
				intent.putExtra("title", getResources().getString(R.string.profile_photo_wall_titled));
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
		}else if(v.getId() == R.id.id_top_ten_care) {
			// Following requires login. A logged-in click with a loaded user starts a FollowTask.
			if (!LoochaSettings.isLoggedIn()) {
				CampusActivityManager.startLogin(getContext());
			}
			else if(telecomUser!=null) {
				FollowTask task = new FollowTask();
				task.execute(2,new String[0]);
			}
		}else if(v.getId() == R.id.id_top_ten_comment) {
			openComment();
		}else if(v.getId() == R.id.id_top_ten_vote){
			// Login is checked first. Flag "1" opens the judge support dialog before any
			// mobile-binding check. For the other flags a bound mobile is required, after which
			// "0" opens voting and "2" only reports that the judge already commented.
			if(telecomUser!=null){
				if (!LoochaSettings.isLoggedIn()) {
					CampusActivityManager.startLogin(getContext());
				} else if(TextUtils.equals(telecomUser.judgeFlag, String.valueOf(1))) {
					// The spinner covers an unfinished judge-state load. showSupportDialog
					// dismisses it and shows the dialog only once state exists.
					if(judgeLoader.getStatus() != BaseAsyncTask.Status.FINISHED){
						getProgressDialog().show();
					}
					showSupportDialog();
					// With no state and no dialog on screen, a new load is started. onJudged then
					// calls showSupportDialog again, since the call above has already built
					// supportDialog.
					if (judgeLoader.getJudgeState() == null && !supportDialog.isShowing())
						reloadJudge();
				}else if(!AppHelper.isMobileBound()){
					ToastHelper.showToast(getContext(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
					AppHelper.startBindActivity();
				}else if(TextUtils.equals(telecomUser.judgeFlag, String.valueOf(0))){
					openVote();
				}else if(TextUtils.equals(telecomUser.judgeFlag, String.valueOf(2))){
					ToastHelper.showToast(getContext(),R.string.judge_commented,Toast.LENGTH_SHORT, 1);
				}
			}
		}else if(v.getId() == R.id.id_top_ten_contestant_judge){
			Intent intent = new Intent(getContext(), ActTemplateMyJudge.class);
			intent.putExtra("activity_id", activityId);
			intent.putExtra("singer_id", singerId);
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}else if(v.getId() == R.id.btn_cancel) {
			supportDialog.cancel();
		}else if(v.getId() == R.id.btn_confirm){
			// A comment that is blank after trimming is rejected. Otherwise any earlier comment
			// task is cancelled before the new one starts, and the dialog is closed. The task
			// reads the edit text in the background after the dialog has closed.
			if (!TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
				cancelCommentTask();
				commentTask = new CommentTask();
				commentTask.execute();
				supportDialog.cancel();
			} else {
				ToastHelper.showToast(getContext(), R.string.comment_not_null,Toast.LENGTH_SHORT, 1);
			}
		}
	}
	/**
	 * Replaces judgeLoader, so showSupportDialog afterwards reads the new task's state.
	 */
	public void reloadJudge(){
		judgeLoader = new JudgeStateTask(this);
		judgeLoader.execute(2,activityId);
	}

	/**
	 * Opens the activity's home screen and then finishes the hosting screen, so the context must
	 * be an Activity.
	 */
	public void openTemplateHome(){
		if(telecomUser!=null){
			Intent intent = new Intent();
			intent.setClass(getContext(), ActCampusTemplateHome.class);
			intent.putExtra("title", telecomUser.show_name);
			intent.putExtra("type", telecomUser.activity_type);
			intent.putExtra("_template", templateType);
			intent.putExtra("activity_id", activityId);
			intent.putExtra("back", true);
			CampusActivityManager.startIfAllowed(getContext(), intent);
			((Activity) getContext()).finish();
		}
	}

	/**
	 * Type 1 shows the upload text with no button. 2 is for comments, 4 for gifts and 8 for fans;
	 * any other type keeps the previous texts. Type 4 reads telecomUser, so a user must be loaded.
	 * The button listener is replaced on every call.
	 */
	public void showEmptyState(boolean state,int type){
		emptyView.setVisibility(state?View.VISIBLE:View.GONE);
		TextView textView = (TextView)emptyView.findViewById(R.id.empty_detail);
		TextView button = (TextView)emptyView.findViewById(R.id.id_campus_activity_to_signup);
		switch (type){
		case 1:
			textView.setText(R.string.learn_pa_empty_upload);
			button.setVisibility(View.GONE);
			break;
		case 2:
			textView.setText(R.string.learn_pa_empty_comment);
			button.setText(R.string.learn_pa_empty_btn_comment);
			button.setVisibility(View.VISIBLE);
			break;
		case 4:
			// A non-voting flag shows the short gift text and makes the button invisible, but
			// still keeps its space in the layout.
			if(!TextUtils.equals(telecomUser.judgeFlag, String.valueOf(0))){
				textView.setText(R.string.learn_pa_empty_gift_small);
				button.setVisibility(View.INVISIBLE);
			}else {
				textView.setText(R.string.learn_pa_empty_gift);
				button.setText(R.string.learn_pa_empty_btn_gift);
				button.setVisibility(View.VISIBLE);
			}
			break;
		case 8:
			textView.setText(R.string.learn_pa_empty_fans);
			button.setText(R.string.learn_pa_empty_btn_fans);
			button.setVisibility(View.VISIBLE);
			break;
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the button actions: 2 comments, 4 votes, and 8 follows after a login
				// check. Type 1 has no case because its button is gone.
				switch (type){
				case 2:
					openComment();
					break;
				case 4:
					openVote();
					break;
				case 8:
					if (!LoochaSettings.isLoggedIn()) {
						CampusActivityManager.startLogin(getContext());
					}
					else if(telecomUser!=null) {
						FollowTask task = new FollowTask();
						task.execute(2,new String[0]);
					}
					break;
				}

			}

		});
	}
	/**
	 * Needs a loaded user, since the owner is taken from activity_type. The message is an
	 * empty-content template tied to this activity and template, with multi-message "210, 212".
	 */
	protected SpaceMessage getNewSpaceMessage(){
		SpaceMessage spaceMessage = new SpaceMessage();
		spaceMessage.setSpace_type(String.valueOf(0));
		spaceMessage.setOwner(telecomUser.activity_type);
		spaceMessage.setActivityId(activityId);
		Content content = new Content();
		spaceMessage.setContent(content);
		spaceMessage.setTemplate(templateType);
		spaceMessage.setMultiMessage(String.valueOf(210)+", "+String.valueOf(212));
		return spaceMessage;
	}
	/**
	 * Does nothing unless a user is loaded and both singerId and activityId are non-blank. The
	 * gift vote screen receives the same attribute-bit flag that beginLeftSwitch uses for the gift
	 * tab.
	 */
	void openVote(){
		if (telecomUser != null) {
			boolean needVerify = (ValueParser.parseInt(telecomUser.attribute) & 0x400000) != 0;
			if(!StringUtils.isBlank(singerId) && !StringUtils.isBlank(activityId)) {
				AdapterTemplateVote.startGiftVote(getContext(), singerId, activityId, voterId, needVerify);
			}
		}
	}
	private void showInviteDialog(String title){
		// The loader is created once and reused by every later invite.
		if(templateLoader==null)
			templateLoader = new StringTemplateLoader(this);
		CustomDialog.Builder builder = new CustomDialog.Builder(getContext()).setTitle(title).setListItems(new String[]{
				getContext().getString(R.string.top_ten_invite_fans_contact),
				getContext().getString(R.string.top_ten_invite_fans_tencent),
				getContext().getString(R.string.top_ten_invite_fans_sina),
				getContext().getString(R.string.top_ten_invite_fans_renren),
				getContext().getString(R.string.top_ten_invite_fans_weichat),
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int index) {
				// Items are indexed 0 to 4 in list order: contact, Tencent, Sina, Renren, WeChat.
				inviteChannel = index;
				shareInvite(index);
			}
		});
		builder.create().show();
	}
	/**
	 * The contact invite (index 0) asks for page type 2 when the viewer is the singer and 4
	 * otherwise; the other channels ask for 1 or 3. For example, the singer picking WeChat
	 * requests type 1, and onPageLoaded then shares to WeChat because inviteChannel is 4.
	 */
	protected void shareInvite(int which) {
		if (telecomUser == null)
			return;
		boolean isLoginUser = (LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(singerId));
		if (which == 0) {
			templateLoader.loadPage(telecomUser.activity_type, isLoginUser ? 2 : 4);
		}
		else {
			templateLoader.loadPage(telecomUser.activity_type, isLoginUser ? 1 : 3);
		}
	}

	private CustomProgressDialog loadingDialog;
	/**
	 * The dialog is created once and reused, with only its message changed per call.
	 */
	private void showLoading(int messageId) {
		if (loadingDialog == null) {
			loadingDialog = new CustomProgressDialog(getContext());
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		loadingDialog.setMessageRes(messageId);
		loadingDialog.show();
	}

	@Override
	public void hideLoading() {
		// Closes this control's own loading dialog after the base class's hiding.
		super.hideLoading();
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
	protected void loadPhotos() {
		// A new load starts only when none exists or the previous one has finished. A pending load
		// is left to complete.
		if (photoListTask == null || photoListTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
			photoListTask = new PhotoListTask(this,singerId);
			photoListTask.execute(2);

		}
	}
	@Override
	public void onPhotoChanged(PhotoItem item) {
		// Only type 5 items, the ones built from sub_uri, show the play icon.
		if (item != null && item.type == 5) {
			playView.setVisibility(View.VISIBLE);
		} else {
			playView.setVisibility(View.GONE);
		}
	}
	/**
	 * Fetches a brief user record and copies its counts into the current telecomUser. The result
	 * is dropped when either is null. A new vote_count is copied only when non-empty.
	 */
	class TelecomUserTask extends BaseAsyncTask<String, Void, TelecomUser>{
		@Override
		protected TelecomUser doInBackground(String... params) {
			TelecomUser telecomUser = null;
			try {
				telecomUser = TelecomProcessor.getInstance().loadTelecomUserBrief(activityId, singerId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return telecomUser;
		}

		@Override
		protected void onPostExecute(TelecomUser tUser) {
			if(tUser!=null&&telecomUser!=null){
				telecomUser.music_count = tUser.music_count;
				telecomUser.image_count = tUser.image_count;
				telecomUser.video_count = tUser.video_count;

				telecomUser.follow_count = tUser.follow_count;
				telecomUser.leave_count = tUser.leave_count;
				telecomUser.gift_count = tUser.gift_count;
				if(!TextUtils.isEmpty(tUser.vote_count))
					telecomUser.vote_count = tUser.vote_count;
				// Only the tab labels are refreshed. The vote count text is not redrawn here.
				updateTabCounts();
			}
		}
	}
	/**
	 * Each call starts a separate task. Overlapping calls simply write the counts in turn.
	 */
	public void loadUserCounts(){
		TelecomUserTask telecomUserTask = new TelecomUserTask();
		telecomUserTask.execute(2,new String[0]);
	}
	public Context getViewContext() {
		return getContext();
	}
	@Override
	public void onPageLoaded(int type, String content, Object tag) {
		String msg = null;
		try {
			// Any exception here, including one from a missing user or entity, falls back to the
			// unsubstituted page text.
			msg = content.replace("{friend_name}", telecomUser.entity.getName());
		} catch (Exception e) {
			e.printStackTrace();
			msg = content;
		}

		// Types 2 and 4 come from the contact invite in shareInvite and open the contact invite
		// screen.
		if (type == 4 || type == 2) {
			Intent intent = new Intent(getContext(), ActCampusInvite.class);
			intent.putExtra("title", getContext().getString(R.string.top_ten_invite_fans_contact));
			intent.putExtra("invite_message", msg);
			getContext().startActivity(intent);
		}
		else {
			// Index 4 shares directly to a WeChat session. Indexes 1 to 3 open the bind-accounts
			// screen on the tab of the same index.
			if (inviteChannel == 4) {
				HashSet<String> networks = new HashSet<String>();
				networks.add("WeiChatSession");
				DefaultShareManager.getInstance().share(msg, null, msg, msg, null, networks, null,
						true, false, false, null, null, 1, this);
			}
			else {
				Intent intent = new Intent(getContext(), ActCampusBindAccountsRelation.class);
				intent.putExtra("title", getResources().getString(R.string.top_ten_invite_fans_third));
				intent.putExtra("tab_index", inviteChannel);
				intent.putExtra("type","20");
				intent.putExtra("invite_message", msg);
				CampusActivityManager.startIfAllowed(getContext(),intent);
			}

		}
	}
	/**
	 * Opens the compose screen for a leave-message post in the singer's space, tagged with this
	 * activity.
	 */
	private void openComment() {
		Intent intent = new Intent(getContext(), ActLoochaSContentSend.class);
		intent.putExtra("space_owner_id", singerId);
		intent.putExtra("space_type", String.valueOf(0));
		intent.putExtra("message_type", String.valueOf(204));
		intent.putExtra("enterprise_id", "1");
		intent.putExtra("space_title", getResources().getString(R.string.leave_message));
		intent.putExtra("_activities_info", activityId);
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}
	/**
	 * Toggles following of the singer. The requested state is the opposite of the current
	 * follow_flag. handleFollowResult computes it again from the unchanged flag, so both agree
	 * unless the flag changes in between.
	 */
	class FollowTask extends BaseAsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {
			showLoading(R.string.send_bind_mobile_info);
		}

		@Override
		protected String[] doInBackground(String... params) {
			boolean follow = !String.valueOf(true).equals(telecomUser.follow_flag);
			return TelecomProcessor.getInstance().requestActivity(singerId, follow,activityId);
		}

		/**
		 * results[0] equal to "true" means success, and results[1] then carries the new follow
		 * count if non-blank. On failure results[1] is the message shown, or a generic failure
		 * text when blank. Toasts use the application context.
		 */
		protected void handleFollowResult(String[] results) {
			hideLoading();
			Context context = BaseApplication.getInstance();
			boolean next = !String.valueOf(true).equals(telecomUser.follow_flag);
			if (String.valueOf(true).equals(results[0])) {
				telecomUser.follow_flag = String.valueOf(next);
				if(!StringUtils.isBlank(results[1]))
					telecomUser.follow_count = results[1];
				beginLeftSwitch();
				if(musicListener!=null)
					musicListener.onUpdated();
				if (!TextUtils.equals(telecomUser.level, String.valueOf(4))) {
					ToastHelper.showToast(context, next ? R.string.top_ten_attention_success : R.string.top_ten_unattention,Toast.LENGTH_SHORT, 1);
				}
				else {
					ToastHelper.showToast(context, next ? R.string.top_ten_has_second : R.string.top_ten_unsecond,Toast.LENGTH_SHORT, 1);
				}

			} else {
				ToastHelper.showToast(context, StringUtils.isBlank(results[1])? context.getString(R.string.operation_fail):results[1],Toast.LENGTH_SHORT, 1);
			}
		}

		@Override
		protected void onPostExecute(String[] results) {
			handleFollowResult(results);
		}

	}
	/**
	 * The text size shrinks as the count grows: more than 7 characters gives 10dip, 6 or 7 give
	 * 11, 4 or 5 give 12, and 3 or fewer give 13. For example, "12345" has length 5 and gets
	 * 12dip.
	 */
	protected void setVoteCount(String count) {
		int length = count.length();
		if (length > 7) {
			voteCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		} else if (length > 5) {
			voteCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		} else if (length > 3) {
			voteCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		} else {
			voteCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		}
		voteCountText.setText(getContext().getString(R.string.learn_pa_vote_count, count));
	}
	/**
	 * Recovers the shown number by dropping the last character of the text, which assumes the
	 * count template ends with exactly one character after the number. For example, a 4-character
	 * text starting "128" plus 3 gives 131. A parse failure counts as 0.
	 */
	public void addVoteCount(int count){
		if(voteCountText!=null){
			String countV = voteCountText.getText().toString();
			int vote = 0;
			try {
				vote = ValueParser.parseInt(countV.substring(0,countV.length()-1));
			} catch (Exception e) {
			}
			setVoteCount(String.valueOf(vote+count));
		}
	}
	/**
	 * Recovers the number by dropping the last five characters of the judge text, which assumes
	 * that template has exactly five characters after the number. Going up from 0 also reveals the
	 * view.
	 */
	private void increaseJudgeCount(){
		if(judgeView != null){
			String op = judgeView.getText().toString();
			int temp = ValueParser.parseInt(op.substring(0,op.length() - 5));
			if(temp == 0){
				judgeView.setVisibility(View.VISIBLE);
			}
			judgeView.setText(getResources().getString(R.string.judge_support_count,String.valueOf(++temp)));
		}
	}
	/**
	 * 设置标签
	 * @param button
	 * @param resId
	 * @param count
	 */
	public static void setTabLabel(RadioButton button,int resId,String count){
		// The last count.length() characters are shrunk to 68.5%, which assumes the formatted
		// label ends with the count. For example, count "12" shrinks just those two digits.
		String stringValue = BaseApplication.getInstance().getString(resId, count);
		SpannableString s = new SpannableString(stringValue);
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.685f);
		s.setSpan(sizeSpan, stringValue.length()-count.length(), stringValue.length(), 0);
		button.setText(s);
	}
	/***********************support********************************/
	//dialog
	private CustomDialog supportDialog;
	//输入
	private EditText commentEdit;
	//确定按钮
	private TextView confirmButton;
	//取消按钮
	private TextView cancelButton;
	//字数
	private TextView limitText;
	//警告
	private TextView alertText;
	//票数
	private TextView countText;
	//显示
	protected  View supportView;
	//评论task
	private CommentTask commentTask;

	private JudgeStateTask judgeLoader;
	/**
	 * Builds the support dialog once. It fills and shows the dialog only when judgeLoader already
	 * holds a state; otherwise it returns without showing anything and leaves any spinner up.
	 */
	public void showSupportDialog(){
		if(supportDialog == null){
			supportView = LayoutInflater.from(getContext()).inflate(R.layout.layout_support_view,null);
			alertText = (TextView)supportView.findViewById(R.id.id_alert_info);
			countText = (TextView)supportView.findViewById(R.id.id_count_info);
			commentEdit = (EditText)supportView.findViewById(R.id.id_comment_info);
			limitText = (TextView)supportView.findViewById(R.id.id_comment_limit);
			cancelButton = (TextView)supportView.findViewById(R.id.btn_cancel);
			confirmButton = (TextView)supportView.findViewById(R.id.btn_confirm);
			confirmButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			commentEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					limitText.setText(getContext().getString(R.string.judge_comment_limit,String.valueOf(s.toString().length())));
				}
			});
			supportDialog = new CustomDialog.Builder(getContext()).setTitleIcon(R.drawable.ic_dialog_support).setTitleRes(R.string.support_player).setContentViewWithMargin(supportView).create();
			supportDialog.setCanceledOnTouchOutside(false);
		}
		ActivityJudgeState state = judgeLoader.getJudgeState();
		if(state!=null){
			String alert_info = "<small><font color=\"#fe5858\">"+getResources().getString(R.string.alert_info_for_judge_up,state.promote)+"</font></small>";
			// A zero promotion value, in any of these four spellings, removes the promotion line
			// from the alert.
			if("0".equals(state.promote)||"0%".equals(state.promote)||"0.0%".equals(state.promote)||"0.00%".equals(state.promote)){
				alert_info ="";
			}
			String alert = getResources().getString(R.string.alert_info_for_judge,alert_info,state.supportLimit);
			alertText.setText(Html.fromHtml(alert));
			String  input= getResources().getString(R.string.input_something);
			SpannableString ss = new SpannableString(input);
			ForegroundColorSpan span = new ForegroundColorSpan(0xFFFE5858);
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.85f);
			// From index 8 to the end the hint is red and 85% size, which assumes input_something
			// has at least 8 characters.
			ss.setSpan(span,8,input.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(sizeSpan,8,input.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			commentEdit.setHint(ss);
			countText.setText(getResources().getString(R.string.comment_player_count,state.supportedCount));
			getProgressDialog().dismiss();
			supportDialog.show();
		}
	}

	private CustomProgressDialog progressDialog;

	/**
	 * One lazily created spinner, shared by the judge-state wait and the comment submission.
	 */
	protected CustomProgressDialog getProgressDialog(){
		if(progressDialog == null){
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(CustomProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getContext().getString(R.string.str_campus_handling));
		}
		return progressDialog;
	}
	private void cancelCommentTask(){
		// Cancels with interrupt if the task is still active. The field is cleared in every case
		// so the next submission starts a fresh task.
		if(commentTask != null&&!commentTask.isCancelled()){
			commentTask.cancel(true);
		}
		commentTask = null;
	}
	/**
	 * Submits the judge comment. Exceptions become status strings: "-2" on a connect failure, "-1"
	 * on a response-code error, or the server error's own code.
	 */
	public class CommentTask extends AsyncTask<Void,Void,BaseServerResponse>{

		@Override
		protected void onPreExecute() {
			getProgressDialog().show();
		}

		@Override
		protected BaseServerResponse doInBackground(Void... params) {
			BaseServerResponse response = null;
			try {
				response = ProcessorRegistry.getProcessor(ActivityJudgeDao.class).submitComment(activityId,singerId,commentEdit.getText().toString());
			} catch (ConnectException e) {
				e.printStackTrace();
				response = new BaseServerResponse();
				response.setStatus("-2");
			} catch (ResponseCodeException e) {
				e.printStackTrace();
				response = new BaseServerResponse();
				response.setStatus("-1");
			} catch (ServerResponseException e) {
				e.printStackTrace();
				response = new BaseServerResponse();
				response.setStatus(String.valueOf(e.getCode()));
			}

			return response;
		}

		@Override
		protected void onPostExecute(BaseServerResponse response) {
			getProgressDialog().dismiss();
			int msgId = R.string.toast_send_friend_request_fail;
			// An unparseable status counts as -1. Codes not listed below keep the fallback
			// message.
			int code = ValueParser.parseInt(response.getStatus(),-1);
			switch (code){
				case 0:{
					msgId = R.string.comment_success;
					// Success marks the judge as having commented, so the next vote click takes
					// the already-commented branch. The vote count comes from the response body,
					// and the judge count goes up by one.
					telecomUser.judgeFlag = String.valueOf(2);
					setVoteCount(response.response);
					increaseJudgeCount();
				}
					break;
				case 6:{
					msgId = R.string.judges_sign_up_params_error;
				}
					break;
				case 65:{
					msgId = R.string.singer_not_this_activity;
				}
					break;
				case 1002:{
					msgId = R.string.include_illege_word;
				}
					break;
				case 3504:{
					msgId = R.string.judge_commented;
				}
					break;
				case 3506:{
					msgId = R.string.not_enroll_judege;
				}
					break;
				case 3507:{
					msgId = R.string.judge_info_checking;
				}
					break;
				case 3509:{
					msgId = R.string.judge_info_refused;
				}
					break;
				case 3510:{
					msgId = R.string.judge_not_this_activity;
				}
					break;
				case 3517:{
					msgId = R.string.judge_qualification_delete;
				}
					break;
				case 3523:{
					msgId = R.string.judge_comment_limit_out;
				}
					break;
			}
			// A connect failure gets the network error toast instead of the mapped message.
			if(code == -2)
				ToastHelper.showToast(getContext(), getContext().getString(com.teltano.loochadroid.R.string.network_error_failed), Toast.LENGTH_SHORT);
			else
				ToastHelper.showToast(getContext(), getContext().getString(msgId), Toast.LENGTH_SHORT, 1);
		}
	}

	@Override
	public void onComplete(String result, Object args) {

	}

	@Override
	public void onFailed(String error, int status) {

	}

	/**
	 * The JudgeListener callback. It refreshes the dialog only after an earlier vote click has
	 * built it.
	 */
	@Override
	public void onJudged(int totalSupported) {
		if(supportDialog != null){
			showSupportDialog();
		}
	}


	/**
	 * Loads share info for the singer and activity. The result string is "0" on success, "-1" when
	 * no info comes back, the server's code on a server error, or "-3" for any other exception.
	 * The loaded info stays in shareInfo so startShare can reuse it.
	 */
	class ShareInfoTask extends AsyncTask<String,Void,String>{
		private String activityId;
		private String singerId;
		private ShareInfo shareInfo;
		@Override
		protected String doInBackground(String... params) {
			String result = String.valueOf(0);
			try {
				shareInfo = TelecomProcessor.getInstance().loadShareInfo(singerId,activityId);
				if (shareInfo==null){
					result =  String.valueOf(-1);
				}
			} catch (Exception e) {
				if(e instanceof ServerResponseException){
				    result =  String.valueOf(((ServerResponseException)e).getCode());
				}else {
					result = String.valueOf(-3);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String aBoolean) {
			super.onPostExecute(aBoolean);
			if(!TextUtils.isEmpty(aBoolean)){
                // Code 0 opens the share dialog. 70001 and 70002 have their own toasts, and
                // anything else, including -1 and -3, gets the generic share error.
                switch (ValueParser.parseInt(aBoolean,-1)){
                    case 0:
                        showShare(shareInfo);
                        break;
                    case 70001:
						ToastHelper.showToast(getContext(),R.string.activity_template_not_exist,Toast.LENGTH_SHORT, 1);
						break;
                    case 70002:
                        ToastHelper.showToast(getContext(),R.string.singer_not_this_activity,Toast.LENGTH_SHORT, 1);
                        break;
                    default:
                        ToastHelper.showToast(getContext(),R.string.get_share_user_error,Toast.LENGTH_SHORT, 1);
                }
			}else {
                ToastHelper.showToast(getContext(),R.string.get_share_user_error,Toast.LENGTH_SHORT, 1);
            }
		}

		public void setSingerId(String singerId) {
			this.singerId = singerId;
		}

		public void setActivityId(String activityId) {
			this.activityId = activityId;
		}
	}
	public void startShare(){
		// Without a network only a toast appears. Without cached info a load starts if none is
		// running and both ids are set. Otherwise the cached info is shown straight away.
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			ToastHelper.showToast(getContext(), com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT, 0);
		} else if (shareInfoTask.shareInfo == null) {
			// an AsyncTask runs only once, so a failed request needs a fresh task
			if (shareInfoTask.getStatus() == AsyncTask.Status.FINISHED) {
				shareInfoTask = new ShareInfoTask();
			}
			if (shareInfoTask.getStatus() != AsyncTask.Status.RUNNING && !TextUtils.isEmpty(activityId) && !TextUtils.isEmpty(singerId)) {
				shareInfoTask.setActivityId(activityId);
				shareInfoTask.setSingerId(singerId);
				shareInfoTask.execute();
			}
		} else {
			showShare(shareInfoTask.shareInfo);
		}
	}
	public void showShare(ShareInfo shareInfo){
		// Needs a loaded user with an entity. Otherwise only the share error toast appears.
		if (telecomUser != null && telecomUser.entity != null) {
			String shareIcon = ShareDialog.getShareImagePath(getContext());
			final ShareDialog dialog = new ShareDialog(getContext(), 4);
			dialog.setShareType(2);
			dialog.setProcessor(new ShareCallback() {

				@Override
				public void onFailed(String error, int status) {

				}

				@Override
				public void onComplete(String result, Object args) {
					// Each platform name maps to a statistics mode: Sina 1, Tecent 10, RenRen 100,
					// and both WeChat names 1000. Other names send nothing.
					if ("Sina".equals(result)) {
						sendShareStat(1);
					} else if ("Tecent".equals(result)) {
						sendShareStat(10);
					} else if ("RenRen".equals(result)) {
						sendShareStat(100);
					} else if ("WeiChat".equals(result) || "WeiChatSession".equals(result)) {
						sendShareStat(1000);
					}
				}
			});
			dialog.reset();
			dialog.setShowTitle(true);
			// The name placeholder in title and desc is replaced in place on the cached object, so
			// later shares see already-substituted text.
			shareInfo.title = shareInfo.title.replace(getContext().getString(R.string.share_name_replace), telecomUser.entity.name);
			shareInfo.desc = shareInfo.desc.replace(getContext().getString(R.string.share_name_replace), telecomUser.entity.name);
			dialog.setShareData(shareInfo.title, shareInfo.desc, shareInfo.link, shareIcon, false);
			shareInfo.count = telecomUser.follow_count;
			dialog.setShareInfo(shareInfo);
			dialog.setUserEntity(new UserEntity(telecomUser.entity.id, telecomUser.entity.name ,telecomUser.entity.avatar));
			dialog.show();
			// Bit 2 marks an image, 0x10 a link and 1 text. The flags are set only for the parts
			// that are actually present.
			int flag = 0;

			if (!TextUtils.isEmpty(shareIcon)) {
				dialog.setImagePaths(shareIcon);
				flag |= 2;
			}

			if (!TextUtils.isEmpty(shareInfo.link)) {
				dialog.setShareUrl(shareInfo.link);
				flag |= 0x10;
			}

			if (!TextUtils.isEmpty(shareInfo.desc) || !TextUtils.isEmpty(shareInfo.title)) {
				dialog.setShareText(null, shareInfo.title, shareInfo.desc);
				flag |= 1;
			}

			// with image, link and text all set, only link and text are shared
			dialog.setFlags(flag == 19 ? 17 : flag);
		}else {
			ToastHelper.showToast(getContext(),R.string.get_share_user_error,Toast.LENGTH_SHORT, 1);
		}
	}

	/**
	 * 发送分享统计
	 * @param mode
	 */
	public void sendShareStat(final int mode){
		// An activity id that cannot be parsed becomes -1. In that case, or with mode 0, no
		// request is sent. Otherwise the sync runs on the TaskExecutor, and its failures are only
		// logged.
		final long id = ValueParser.parseLong(activityId, -1L);
		if (mode != 0 && id != -1) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						//分享完成后发送一次请求
						ProcessorRegistry.getProcessor(TimeSlotProcessor.class).syncTimeSlot(id, 3,mode);
					} catch (ConnectException e) {
						e.printStackTrace();
					} catch (ServerResponseException e) {
						e.printStackTrace();
					} catch (ResponseCodeException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
