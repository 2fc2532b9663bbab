/*
 * A pull-to-refresh list screen for one campus template activity. It pages the activity's entries
 * from an async update URI, merges each page into one TelecomUsers, and feeds the result to an
 * AdapterTemplate. It also builds a lazily inflated header with a logo, a zone switcher, search
 * and an action bar. A bit mask from the server's state field decides which header buttons appear,
 * and every button click becomes an Intent to another screen. Judge features use two background
 * tasks. JudgeStateTask reports the user's verify state through onJudged, and JudgeEnterTask
 * submits a request to enter as judge and shows a toast for the outcome.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateAllJudge;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateJudgePersonalDetail;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateJudgeSignUp;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateMyComment;
import com.teltano.loochadroid.campuscloud.dao.ActivityJudgeDao;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusClassGroupSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUp;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateNewList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePopList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateSearch;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateZoneSelect;
import com.teltano.loochadroid.campuscloud.ui.SecondaryPageActivity;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplate;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.SlidingFrameActivity;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.controls.tasks.JudgeStateTask;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.ValueParser;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

/**
 * Acts as the list control and the judge-state listener, so it can switch the header buttons once
 * the judge query returns.
 */
public class CampusTemplateControl extends AbstractControlPullToRefresh implements JudgeStateTask.JudgeListener{

	/**
	 * Holds every page loaded so far for the current activity. It is null until the first response
	 * arrives and is reset to null whenever the activity id changes.
	 */
	private TelecomUsers telecomUsers;
	private String activityId;
	private String activityGroupId;
	
	private String type;
	private String title;
	private int activityRound;
	private int template;

	private LoadableBigImageView logoImage;
	private TextView zoneName;
	private TextView searchPeopleView;

	private View emptyView;
	private TextView toSignupText;
	private View headView;
	private View actionBar;
	private View applyButton;
	private View applyDivider;
	private View voteButton;
	private View voteDivider;
	private View newButton;
	private View rankButton;
	private View rankDivider;
	private View detailButton;
	private View detailDivider;
	private View commentButton;
	private View commentDivider;
	private View playerButton;
	private View playerDivider;
	private View resultButton;
	private View resultDivider;
    private TextView zoneJudge;
    private View zoneSwitch;
    private View judgeCommentsButton;
    private View judgeCommentsDivider;
    private View judgeHomeButton;
    private View judgeHomeDivider;
    private JudgeStateTask judgeStateLoader;

	/**
	 * The last mask passed to applyStateFlags. -1 means no mask has been applied yet, which
	 * onActivityResult3 checks before recomputing it.
	 */
	private int stateFlags = -1;
	private boolean loaded = false;
	/**
	 * A weak reference to a page control; when it is set and still alive, setTopTenZone also
	 * pushes the zone title to it.
	 */
	private WeakReference<PageContentControl> pageContent;
	private CustomDialog judgeDialog;
    private CustomDialog signUpDialog;
    /**
     * Filled by onJudged; openMyComments and openJudgePersonalDetail refuse to start without it.
     */
    private String judgeId;
    /**
     * The row tapped in the sign-up dialog: 0 for player, 1 for judge, matching the order of the
     * dialog's list.
     */
    private int selectedIndex;

    public CampusTemplateControl(Context context) {
		super(context);
	}

	public CampusTemplateControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private AdapterTemplate adapter;

	/**
	 * Dropping the cached data forces the next clearSelectionArgs to send pageIndex instead of a
	 * cursor left over from the previous activity.
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
		this.telecomUsers = null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTemplate(int template){
		this.template = template;
	}

	@Override
	protected void setupAdapter() {
			adapter = new AdapterTemplate(getContext());
			listView.setAdapter(adapter);
	}
	@Override
	public int getInflateLayout() {
		return R.layout.layout_top_ten_home_view;
	}

	@Override
	protected boolean usesContentUpdate() {
		return false;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1341;
	}
	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.TOPTEN_HOME_UPDATE;
	}

	/**
	 * Builds the query arguments for each load as [cursor, activityId, type]. On the first page,
	 * or when nothing is cached yet, the cursor is pageIndex itself. On later pages it is
	 * telecomUsers.getBefore(). For example, pageIndex "0" with a null type gives ["0",
	 * activityId, "207"].
	 */
	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		if (!"0".equals(pageIndex) && telecomUsers != null) {
			   selectionArgs.add(telecomUsers.getBefore());
			   selectionArgs.add(activityId);
		} else {
			selectionArgs.add(pageIndex);
			selectionArgs.add(activityId);
		}
		// An empty or null type falls back to "207".
		if(!TextUtils.isEmpty(type)){
			selectionArgs.add(type);
		}else{
		    selectionArgs.add(String.valueOf(207));
		}
	}

	@Override
	protected boolean showEmpty2() {
		return false;
	}

	/**
	 * Inflates the header only once, caches every child view in fields and wires their clicks to
	 * onClick. The action bar starts hidden and only appears once applyStateFlags runs on the
	 * first page's state.
	 */
	@Override
	public View getHeadView() {
		if (headView == null) {
			headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_header, null);
			logoImage = (LoadableBigImageView) headView.findViewById(R.id.id_campus_activity_logo);
			logoImage.setOnClickListener(this);
			emptyView = headView.findViewById(R.id.id_campus_activity_empty);
			toSignupText = (TextView) headView.findViewById(R.id.id_campus_activity_to_signup);
			actionBar = headView.findViewById(R.id.id_campus_activity_bar);
			applyButton = actionBar.findViewById(R.id.id_top_ten_header_btn_apply);
			applyDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_apply_divider);
			voteButton = actionBar.findViewById(R.id.id_top_ten_header_btn_vote);
			voteDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_vote_divider);
			newButton = actionBar.findViewById(R.id.id_top_ten_header_btn_new);
			rankButton = actionBar.findViewById(R.id.id_top_ten_header_btn_rank);
			rankDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_rank_divider);
			detailButton = actionBar.findViewById(R.id.id_top_ten_header_btn_detail);
			detailDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_detail_divider);
			commentButton = actionBar.findViewById(R.id.id_top_ten_header_btn_comment);
			commentDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_comment_divider);
			playerButton = actionBar.findViewById(R.id.id_top_ten_header_btn_player);
			playerDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_player_divider);
			resultButton = actionBar.findViewById(R.id.id_top_ten_header_btn_result);
			resultDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_result_divider);

            judgeCommentsButton = actionBar.findViewById(R.id.id_top_ten_header_btn_judge_comments);
            judgeCommentsDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_judge_comments_divider);
            judgeHomeButton = actionBar.findViewById(R.id.id_top_ten_header_btn_judge_home);
            judgeHomeDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_judge_home_divider);


			// zoneSwitch is declared as View, so this cast only checks the type; no TextView
			// method is called on it.
			zoneSwitch = (TextView) headView.findViewById(R.id.id_top_ten_zone_switch);
			zoneName = (TextView) headView.findViewById(R.id.id_top_ten_zone_name);
            zoneJudge = (TextView) headView.findViewById(R.id.id_top_ten_zone_judge);
            zoneJudge.setOnClickListener(this);
			applyButton.setOnClickListener(this);
			voteButton.setOnClickListener(this);
			newButton.setOnClickListener(this);
			rankButton.setOnClickListener(this);
			detailButton.setOnClickListener(this);
			commentButton.setOnClickListener(this);
			playerButton.setOnClickListener(this);
			resultButton.setOnClickListener(this);
			toSignupText.setOnClickListener(this);

            judgeCommentsButton.setOnClickListener(this);
            judgeHomeButton.setOnClickListener(this);
			actionBar.setVisibility(View.GONE);
			// Opens the zone picker with request code 1; onActivityResult3 reads the chosen
			// activity_id back from it.
			zoneSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ActCampusTemplateZoneSelect.class);
					intent.putExtra("type", type);
					intent.putExtra("title", title);
					intent.putExtra("_template",template);
					((Activity) getContext()).startActivityForResult(intent, 1);
				}
			});
			searchPeopleView = (TextView) headView.findViewById(R.id.id_campus_activity_search_people);
			// The search screen receives the view's current text as its title, which is the search
			// hint set just below unless something else changed it.
			searchPeopleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = searchPeopleView.getText().toString();
					Intent intent = new Intent(getContext(), ActCampusTemplateSearch.class);
					intent.putExtra("type",type);
					intent.putExtra("title",title);
					CampusActivityManager.startIfAllowed(getContext(), intent);
				}
			});
			searchPeopleView.setText(R.string.top_ten_search_hint);
		}
		return headView;
	}

	/**
	 * Routes header clicks by view id; any id not listed falls through to the superclass handler.
	 */
	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.id_top_ten_zone_judge) {
            openAllJudges();
        }else if(v.getId() == R.id.id_campus_activity_logo){
			openDetail();
		}else if (v.getId() == R.id.id_top_ten_header_btn_apply) {
			if((stateFlags&0x1)!=0){
                if((stateFlags&0x40)!=0){
                    showSignUpDialog();
                }else {
                    openActivitySignUp();
                }
			} else if ((stateFlags & 0x40) != 0) {
                openJudgeSignUp();
            }else if((stateFlags&0x20)!=0){
                showJudgeDialog();
            }
		}else if(v.getId() == R.id.id_campus_activity_to_signup){
			if ((stateFlags & 0x1) != 0) {
				if ((stateFlags & 0x40) != 0) {
                    showSignUpDialog();
				} else {
					openActivitySignUp();
				}
			} else if ((stateFlags & 0x40) != 0) {
				openJudgeSignUp();
			}else if((stateFlags&0x20)!=0){
				showJudgeDialog();
			}
		} else if (v.getId() == R.id.id_top_ten_header_btn_comment) {
			openComments();
		} else if (v.getId() == R.id.id_top_ten_header_btn_detail) {
			openDetail();
		} else if (v.getId() == R.id.id_top_ten_header_btn_vote) {
			openVote();
		} else if (v.getId() == R.id.id_top_ten_header_btn_player) {
			openPreview();
		} else if (v.getId() == R.id.id_top_ten_header_btn_result) {
			openResult();
		} else if (v.getId() == R.id.id_top_ten_header_btn_rank) {
			openRanking();
		} else if (v.getId() == R.id.id_top_ten_header_btn_new) {
			openNews();
		} else if (v.getId() == R.id.id_top_ten_header_btn_judge_comments) {
            openMyComments();
        } else if (v.getId() == R.id.id_top_ten_header_btn_judge_home) {
            openJudgePersonalDetail();
        }else{
			super.onClick(v);
		}
	}

    /**
     * Shows an error toast and stops if no judge id has arrived from onJudged yet or the activity
     * id is empty.
     */
    private void openJudgePersonalDetail() {
        if(TextUtils.isEmpty(judgeId)||TextUtils.isEmpty(activityId)){
            ToastHelper.showToast(getContext(),R.string.kuaidi_error_msg,Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(getContext(), ActTemplateJudgePersonalDetail.class);
        intent.putExtra("activity_id",activityId);
        intent.putExtra("judge_id",judgeId);
        intent.putExtra("is_self",true);
        CampusActivityManager.startIfAllowed(getContext(),intent);
    }

    /**
     * Builds the dialog on first use and reuses it afterwards; picking a row records its index and
     * then cancels the dialog.
     */
    public void showSignUpDialog() {
        if(signUpDialog == null){
            signUpDialog = new CustomDialog.Builder(getContext())
                    .setIcon(R.drawable.ic_sign_up)
                    .setTitle(R.string.enroll_play)
                    .setListItems(new String[]{getContext().getString(R.string.enroll_player), getContext().getString(R.string.enroll_judge)}
                            , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedIndex = which;
                            onSignUpChoice();
                            dialog.cancel();
                        }
                    }).create();
        }
        signUpDialog.show();
    }

    /**
     * Any index other than 0 or 1 is ignored.
     */
    private void onSignUpChoice() {
        switch (selectedIndex){
            case 0:
                openActivitySignUp();
                break;
            case 1:
                openJudgeSignUp();
                break;
            default:break;
        }
    }

    private void openMyComments() {
        if(TextUtils.isEmpty(judgeId)||TextUtils.isEmpty(activityId)){
            ToastHelper.showToast(getContext(),R.string.kuaidi_error_msg,Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(getContext(), ActTemplateMyComment.class);
        intent.putExtra("activity_id",activityId);
        intent.putExtra("judge_id",judgeId);
        // Passes a new, empty ActivityReviewInfos.
        intent.putExtra("review_info",new ActivityReviewInfos());
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    private void openAllJudges() {
        Intent intent = new Intent(getContext(), ActTemplateAllJudge.class);
        intent.putExtra("activity_id", activityId);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    /**
     * Runs for each page that loads. Only a TelecomUsers result is handled; anything else just
     * hides the loading state. The round defaults to 1 when activity_round does not parse. The new
     * page is merged into the cached data, replacing it when pageIndex is "0".
     */
    @Override
	protected void onUpdateResult(Object data) {
		super.onUpdateResult(data);
		if (data instanceof TelecomUsers) {
			activityRound = ValueParser.parseInt(((TelecomUsers) data).activity_round, 1);
			adapter.setRound(activityRound);

			telecomUsers = mergeCollections(telecomUsers, (TelecomUsers) data, "0".equals(pageIndex));
			// After the merge, comment_count and state are overwritten with this response's
			// values, but only when the response actually carries them.
			if (data != null && !TextUtils.isEmpty(((TelecomUsers) data).comment_count)) {
				telecomUsers.comment_count = ((TelecomUsers) data).comment_count;
			}
			if (data != null && !TextUtils.isEmpty(((TelecomUsers) data).state)) {
				telecomUsers.state = ((TelecomUsers) data).state;
			}
			if (telecomUsers == null) {
				dataLoaded = false;
			} else {
				dataLoaded = true;
				// The activity and group ids are taken from the server data, so later screens use
				// the ids the server returned rather than the ones passed in through
				// setActivityId.
				activityId = telecomUsers.activity_id;
				activityGroupId = telecomUsers.activity_group_id;
				fillAdapter(telecomUsers, adapter);
				if (telecomUsers != null && "0".equals(pageIndex)) {
					adapter.setTemplateInfo(telecomUsers.activity_id, telecomUsers.activity_group_id, ValueParser.parseInt(telecomUsers.level),template);
				}

				// Header content (logo, zone title and button flags) is refreshed only from the
				// first page. Note that this local stateFlags is passed to applyStateFlags, which
				// stores it in the field.
				if (telecomUsers != null && "0".equals(pageIndex)) {
					int stateFlags = ValueParser.parseInt(telecomUsers.state);
					logoImage.loadImage(telecomUsers.ad_pic);
					setTopTenZone(telecomUsers.area_name);

					// The server reports getAll() as the text "true" when there is nothing more to
					// load.
					if (String.valueOf(true).equals(telecomUsers.getAll())) {
						updateRefreshMode();
					}
					applyStateFlags(stateFlags);
				}
				// Runs after applyStateFlags so the level rule has the final say over the rank and
				// new buttons, which applyStateFlags always shows.
				updateLevelButtons();
			}
		}
        hideLoading();
	}

	/**
	 * Request 2000 is the result of either sign-up screen. On success the mask is rebuilt from the
	 * cached state, bit 0x1 is cleared, and the result is ANDed with 0x8, leaving at most that one
	 * bit. For example, state 13 gives 13 & ~1 = 12, and 12 & 8 = 8, so only the player button
	 * stays. The host activity then finishes.
	 */
	@Override
	public void onActivityResult3(int requestCode, int resultCode, Intent data) {
		if (2000 == requestCode && resultCode == Activity.RESULT_OK) {
			if (stateFlags != -1 && this.getCurrentTelecomUsers() != null) {
				stateFlags = ValueParser.parseInt(this.getCurrentTelecomUsers().state);
				stateFlags &= ~0x1;
				stateFlags &= 0x8;
				applyStateFlags(stateFlags);
			}
			((Activity)getContext()).finish();
		}
		// Request 1 comes from the zone picker; a non-blank activity id triggers a reload for that
		// activity.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String activityId = data.getStringExtra("activity_id");
			if (!StringUtils.isBlank(activityId))
				setActivityChanged(activityId);
		}
	}

	/**
	 * Writes the zone name to the header. It also sets it as the title of the host activity when
	 * the host is one of the two known activity types, and of the referenced page control when one
	 * is present.
	 */
	private void setTopTenZone(String zoneName) {
		this.zoneName.setText(zoneName);
		if (getContext() instanceof SecondaryPageActivity) {
			((SecondaryPageActivity)getContext()).getPageControl().setTitleText(zoneName);
		} else if (getContext() instanceof SlidingFrameActivity) {
		 	((SlidingFrameActivity) getContext()).setTitle(zoneName);
		}
		if(pageContent != null && pageContent.get() != null){
			pageContent.get().setTitleText(zoneName);
		}
	}

	@Override
	protected int getDividerHeight() {
		return 5;
	}

	/**
	 * Both sign-up screens require a bound mobile number. Without one, a toast appears and the
	 * bind screen opens instead. Nothing happens before the first page has loaded, because
	 * telecomUsers is still null.
	 */
	private void openActivitySignUp(){
		if(!AppHelper.isMobileBound()){
			ToastHelper.showToast(getContext(), R.string.need_bind_mobile, 0, 1);
			AppHelper.startBindActivity();
			return;
		}
		if (telecomUsers != null) {
			Intent intent = new Intent(getContext(), ActCampusTemplateActivitySignUp.class);
			intent.putExtra("_activities_info",telecomUsers.activity_id);
			intent.putExtra("type", type);
			intent.putExtra("activity_title",title);
			intent.putExtra("_template",template);
			// Started for result with code 2000, which onActivityResult3 handles.
			CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, 2000);
		}
	}

    private void openJudgeSignUp(){
        if(!AppHelper.isMobileBound()){
            ToastHelper.showToast(getContext(), R.string.need_bind_mobile, 0, 1);
            AppHelper.startBindActivity();
            return;
        }
        if (telecomUsers != null) {
            Intent intent = new Intent(getContext(), ActTemplateJudgeSignUp.class);
            intent.putExtra("type", type);

            CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, 2000);
        }
    }

	/**
	 * Sends the vote screen everything it needs from the cached data. Bit 0x400000 of attribute
	 * sets show_flower_and_kiss. When level is not a number, the level extra is left out instead
	 * of failing.
	 */
	private void openVote(){
		if(telecomUsers != null ){
			Intent intent = new Intent(getContext(), ActCampusTemplateVote.class);
			intent.putExtra("lottery_pic", telecomUsers.lottery_pic);
			intent.putExtra("_activities_info",telecomUsers.activity_id);
			intent.putExtra("show_flower_and_kiss", (ValueParser.parseInt(telecomUsers.attribute) & 0x400000) != 0);
			intent.putExtra("activity_round", activityRound);
			intent.putExtra("type",type);
			intent.putExtra("_template",template);
			intent.putExtra("activity_title",title);
			try {
				intent.putExtra("level",Integer.parseInt(telecomUsers.level));
			} catch (NumberFormatException e){
			}
			intent.putExtra("group_Id", telecomUsers.activity_group_id);
			intent.putExtra("comment_count",telecomUsers.comment_count);
			intent.putExtra("state",ValueParser.parseInt(telecomUsers.state));
			intent.putExtra("title", getContext().getString(R.string.learn_pa_vote_title));
			CampusActivityManager.startIfAllowed(getContext(),intent);
		}
	}


	private void openComments(){

		if(telecomUsers != null ){
			Intent intent = new Intent(getContext(), ActCampusClassGroupSpace.class);
			intent.putExtra("lottery_pic", telecomUsers.lottery_pic);
			intent.putExtra("activity_id",telecomUsers.activity_id);
			intent.putExtra("space_title",getResources().getString(R.string.str_young_title));
			intent.putExtra("group_Id",telecomUsers.activity_group_id);
			intent.putExtra("title", getContext().getString(R.string.str_campus_publish_comment_title));
			intent.putExtra("sub_title", getContext().getString(R.string.campus_young_comment));
			CampusActivityManager.startIfAllowed(getContext(),intent);
		}
	}

	/**
	 * Uses the activity and group ids taken from the last loaded data, so the group id is null
	 * until a page has loaded.
	 */
	private void openPreview(){
		Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
		intent.putExtra("_activities_info",activityId);
		intent.putExtra("_template",template);
		intent.putExtra("userId", LoochaSettings.getLoginUserId());
		intent.putExtra("group_Id",activityGroupId);
		CampusActivityManager.startIfAllowed(getContext(),intent);
	}

	/**
	 * Unlike most other screens, this one and the detail screen are started directly rather than
	 * through CampusActivityManager.
	 */
	private void openResult(){
		Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.RESULT);
		getContext().startActivity(intent);
	}

	private void openDetail(){
		Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("title", getContext().getString(R.string.top_ten_desc));
		intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.DETAIL);
		getContext().startActivity(intent);
	}

	private void openRanking(){
		Intent intent = new Intent(getContext(), ActCampusTemplatePopList.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("type", type);
		intent.putExtra("_template",template);
		intent.putExtra("title",getContext().getString(R.string.str_mine_plus_ranking));

		CampusActivityManager.startIfAllowed(getContext(), intent);
	}

	private void openNews(){
		Intent intent = new Intent(getContext(), ActCampusTemplateNewList.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("activity_round", activityRound);
		intent.putExtra("type", type);
		intent.putExtra("_template", template);
		intent.putExtra("title", getContext().getString(R.string.learn_pa_news));
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}

	/**
	 * Does nothing when the id is unchanged. Otherwise it clears the cached data and reloads from
	 * page "0", so clearSelectionArgs sends the page index instead of an old cursor.
	 */
	public void setActivityChanged(String _activityId) {
		if (activityId != null && activityId.equals(_activityId))
			return;
		activityId = _activityId;
		telecomUsers = null;
		loadPage("0");
	}

	public TelecomUsers getCurrentTelecomUsers() {
		return telecomUsers;
	}

	/**
	 * Shows the action bar and sets each button from one bit. Apply appears for 0x1, 0x20 or 0x40,
	 * vote for 0x2, player for 0x8 and result for 0x4. News, rank and comments are always shown
	 * here. For example, 0x13 shows apply and vote, hides player and result, and shows the judge
	 * zone link with the detail button.
	 */
	public void applyStateFlags(int stateFlags) {
		this.stateFlags = stateFlags;
		actionBar.setVisibility(View.VISIBLE);

		boolean visible = (stateFlags & (0x1 | 0x20 | 0x40)) != 0;
		applyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		applyDivider.setVisibility(visible ? View.VISIBLE : View.GONE);

		visible = (stateFlags & 0x2) != 0;
		voteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		voteDivider.setVisibility(visible ? View.VISIBLE : View.GONE);


		newButton.setVisibility(View.VISIBLE);
		rankButton.setVisibility(View.VISIBLE);
		rankDivider.setVisibility(View.VISIBLE);
		commentButton.setVisibility(View.VISIBLE);
		commentDivider.setVisibility(View.VISIBLE);

		visible = (stateFlags & 0x8) != 0;
		playerButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		playerDivider.setVisibility(visible ? View.VISIBLE : View.GONE);

		visible = (stateFlags & 0x4) != 0;
		resultButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		resultDivider.setVisibility(visible ? View.VISIBLE : View.GONE);

		// Must run before the judge check because it reads the stateFlags field that was just set.
		// It also requires telecomUsers to be non-null.
		updateEmptyView();

        // Bit 0x10 shows the judge link. When none of 0x1, 0x20 or 0x40 is set, the user's judge
        // status is queried and onJudged picks the buttons later. Otherwise the judge buttons are
        // hidden and detail is shown.
        if ((stateFlags & 0x10) != 0) {
            zoneJudge.setVisibility(View.VISIBLE);
            boolean judged = (stateFlags & 0x1) != 0 ||
                    (stateFlags & 0x20) != 0 ||(stateFlags & 0x40) != 0;
            if(!judged){
                // Query whether the current user is a verified judge; the result arrives in onJudged
                judgeStateLoader = new JudgeStateTask(this);
                judgeStateLoader.execute(2, activityId);
            }else {
                judgeCommentsButton.setVisibility(View.GONE);
                judgeCommentsDivider.setVisibility(View.GONE);
                judgeHomeButton.setVisibility(View.GONE);
                judgeHomeDivider.setVisibility(View.GONE);

                detailButton.setVisibility(View.VISIBLE);
                detailDivider.setVisibility(View.VISIBLE);

            }
        } else {
            detailButton.setVisibility(View.VISIBLE);
            detailDivider.setVisibility(View.VISIBLE);
        }

    }



	/**
	 * The empty hint shows only when no entries are loaded and bit 0x1 is set, since the hint also
	 * works as a sign-up link.
	 */
	public void updateEmptyView() {
		if ((telecomUsers.getList() == null || telecomUsers.getList().isEmpty()) && (stateFlags & 0x1) != 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Level "1" shows news and hides ranking; any other level, including null, shows ranking and
	 * hides news. The news button has no divider to toggle.
	 */
	public void updateLevelButtons() {
		if (telecomUsers == null)
			return;
		boolean visible = !String.valueOf(1).equals(telecomUsers.level);
		rankButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		rankDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
		newButton.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Left empty, so this control never shows its own loading indicator.
	 */
	@Override
	protected void showLoading(){

	}

	/**
	 * Built on first use and reused. Confirming starts JudgeEnterTask only when an activity id is
	 * known; cancelling just closes the dialog.
	 */
	private void showJudgeDialog() {
		if (judgeDialog == null) {
			judgeDialog = new CustomDialog.Builder(getContext()).setTitle(R.string.reminder).setMessage(R.string.sure_enter_judge)
					.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.string_campus_confirm,new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!TextUtils.isEmpty(activityId)) {
								new JudgeEnterTask((Activity) getContext()).execute(2, activityId);
							}
						}
					}).create();
		}
		judgeDialog.show();
	}

    /**
     * Reads the judge state from the task that applyStateFlags started. Verify state 2 replaces
     * the detail button with the judge comments and judge home buttons. Any other state, or no
     * data at all, shows detail instead. Whenever data arrives, its id is stored as judgeId.
     */
    @Override
    public void onJudged(int result) {
        ActivityJudgeState data = judgeStateLoader.getJudgeState();
        if(data != null){
            judgeId = data.id;
            int state = ValueParser.parseInt(data.verifyState);
            if(state != 2){
                judgeCommentsButton.setVisibility(View.GONE);
                judgeCommentsDivider.setVisibility(View.GONE);
                judgeHomeButton.setVisibility(View.GONE);
                judgeHomeDivider.setVisibility(View.GONE);
                detailButton.setVisibility(View.VISIBLE);
                detailDivider.setVisibility(View.VISIBLE);

            }else {
                judgeCommentsButton.setVisibility(View.VISIBLE);
                judgeCommentsDivider.setVisibility(View.VISIBLE);
                judgeHomeButton.setVisibility(View.VISIBLE);
                judgeHomeDivider.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.GONE);
                detailDivider.setVisibility(View.GONE);
            }
        }else {
            detailButton.setVisibility(View.VISIBLE);
            detailDivider.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Static, and holding the activity only weakly, so a long request does not keep the screen
     * alive. The result toast uses the application context, so it can still show after the screen
     * is gone.
     */
    private static class JudgeEnterTask extends AsyncTaskHelper.BaseAsyncTask<String, Void, Integer> {

		private WeakReference<Activity> activityRef;

		public JudgeEnterTask(Activity act) {
			activityRef = new WeakReference<Activity>(act);
		}

		/**
		 * Returns 0 on success and -1 on connection or response-code errors. For a server error it
		 * returns the server's code, parsed as an int.
		 */
		@Override
		protected Integer doInBackground(String... params) {

			try {
				ProcessorRegistry.getProcessor(ActivityJudgeDao.class).enterJudge(params[0]);
				return 0;
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (ResponseCodeException e) {
				e.printStackTrace();
			} catch (ServerResponseException e) {
				e.printStackTrace();
				return ValueParser.parseInt(e.getCode());
			}

			return -1;
		}

		/**
		 * Maps the result code to a message string. Codes not listed keep the generic judge_error
		 * message.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			int msgId = R.string.judge_error;
			switch (result) {
				case -1:msgId = R.string.network_error_try_later;break;
				case 0:
					msgId = R.string.judge_enter_post;
					break;
				case 3512:
					msgId = R.string.judge_enter;
					break;
				case 3513:
					msgId = R.string.judge_done;
					break;
				case 3517:
					msgId = R.string.judge_has_cancel;
					break;
				case 3509:
					msgId = R.string.judge_not_verify;
					break;
				case 3506:
					msgId = R.string.judge_enroll_first;
					break;
				case 3502:
					msgId = R.string.judge_activity_out;
					break;
				case 3501:
					msgId = R.string.judge_out_member;
					break;
				case 3507:
					msgId = R.string.judge_verify;
					break;
				case 3519:
					msgId = R.string.judge_not_support;
					break;
				case 3524:
					msgId = R.string.un_enroll_time;
					break;
			default:break;
			}

			ToastHelper.showToast(BaseApplication.getInstance().getApplicationContext(), BaseApplication.getInstance().getString(msgId), 0, 1);

		}
	}


}
