/*
 * Shows the vote list of one activity in a pull-up-to-load list, under a cached header that holds
 * the activity logo and a bar of entry buttons. The buttons open the sign-up, ranking, newest,
 * detail, comment, player and result screens. setActivityInfo, setActivityState and the other
 * setters must run before the content is inflated, because the header, the adapter and a
 * JudgeStateTask read those fields when they are built. Bit flags in the activity state and the
 * level decide which buttons show, and the judge task's answer decides whether the adapter hides
 * voting. Pages are counted in pageIndex3 and merged into currentUsers, which the vote and comment
 * buttons need before they act.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusClassGroupSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUp;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateNewList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePopList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateVote;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplateVote;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.controls.tasks.JudgeStateTask;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ValueParser;

public class CampusTemplateVoteControl extends AbstractControlPullToRefresh implements JudgeStateTask.JudgeListener {
	public CampusTemplateVoteControl(Context context) {
		super(context);
	}

	public CampusTemplateVoteControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private int activityRound;
	public void setActivityRound(int activityRound){
		this.activityRound=activityRound;
	}
	private String type;
	private String activityTitle;
	private int template;
	public void setType(String type) {
		this.type = type;
	}
	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}
	public void setTemplate(int template) {
		this.template = template;
	}

	public void setShowFlowerAndKiss(boolean showFlowerAndKiss) {
		this.showFlowerAndKiss = showFlowerAndKiss;
	}

	@Override
	protected void showLoading() {

	}
	private View activityBar;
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
	private View  commentDivider;
	private View playerButton;
	private View playerDivider;
	private View resultButton;
	private View resultDivider;
	

	/**
	 * Passed to the adapter on every setupAdapter call and forwarded to the vote screen.
	 */
	protected boolean showFlowerAndKiss;
	@Override
	public void inflateContent(Context context) {
		// The header button fields are set only in getHeadView, so the header must already be
		// built when the two update calls below run. updateRankButtons comes second because
		// updateHeaderButtons forces the rank and new buttons visible.
		super.inflateContent(context);
		// Zeroes only the list's top padding and keeps its left, right and bottom values.
		listView.setPadding(listView.getPaddingLeft(), 0, listView.getPaddingRight(), listView.getPaddingBottom());
		updateHeaderButtons(activityState);
		updateRankButtons();
		
	}

	private AdapterTemplateVote adapter;

	@Override
	protected void setupAdapter() {
		super.setupAdapter();
		// Built once with the activity id, group id, level, round count and type current at that
		// time, so later setter calls do not reach it.
		if (adapter == null) {
			adapter = new AdapterTemplateVote(getContext());
			adapter.setDisplayInfo(activityId,groupId,level);
			adapter.setTotalRounds(activityRound);
			adapter.setRecordId(type);
		}
		// The flower-and-kiss flag, by contrast, is reapplied on every call.
		adapter.setFlowerAndKissEnabled(showFlowerAndKiss);
		// A fresh judge task starts on each call. Its answer arrives in onJudged, which needs the
		// adapter, and the adapter exists by this point.
		judgeHelper = new JudgeStateTask(this);
		judgeHelper.execute(2,new String[]{activityId});
		listView.setAdapter(adapter);
	}

	@Override
	protected boolean usesContentUpdate() {
		return false;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1342;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.TOPTEN_VOTE_UPDATE;
	}

	private LoadableBigImageView logoImage;
	private View headView;
	@Override
	public View getHeadView() {
		// Built once and cached. logoPic must be set before the first call, since the image load
		// starts here.
		if (headView == null) {
			headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_vote_header,
					null);
			logoImage = (LoadableBigImageView) headView.findViewById(R.id.id_campus_activity_logo);
			logoImage.setOnClickListener(this);
			logoImage.loadImage(logoPic);
			activityBar = headView.findViewById(R.id.id_campus_activity_bar);
			applyButton = activityBar.findViewById(R.id.id_top_ten_header_btn_apply);
			applyDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_apply_divider);
			voteButton = activityBar.findViewById(R.id.id_top_ten_header_btn_vote);
			voteDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_vote_divider);
			newButton = activityBar.findViewById(R.id.id_top_ten_header_btn_new);
			rankButton = activityBar.findViewById(R.id.id_top_ten_header_btn_rank);
			rankDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_rank_divider);
			detailButton = activityBar.findViewById(R.id.id_top_ten_header_btn_detail);
			detailDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_detail_divider);
			commentButton = activityBar.findViewById(R.id.id_top_ten_header_btn_comment);
			commentDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_comment_divider);
			playerButton = activityBar.findViewById(R.id.id_top_ten_header_btn_player);
			playerDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_player_divider);
			resultButton = activityBar.findViewById(R.id.id_top_ten_header_btn_result);
			resultDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_result_divider);
			applyButton.setOnClickListener(this);
			voteButton.setOnClickListener(this);
			newButton.setOnClickListener(this);
			rankButton.setOnClickListener(this);
			detailButton.setOnClickListener(this);
			commentButton.setOnClickListener(this);
			playerButton.setOnClickListener(this);
			resultButton.setOnClickListener(this);
			// The bar stays hidden until updateHeaderButtons first runs.
			activityBar.setVisibility(View.GONE);
		}
		return headView;
	}

	
	@Override
	public void onClick(View v) {
		// Dispatches by view id, and any id not matched here goes to the base class handler.
		if (v.getId() == R.id.id_campus_activity_logo) {
			openVoteDesc();
		} else if (v.getId() == R.id.id_top_ten_header_btn_apply) {
			openSignUp();
		} else if (v.getId() == R.id.id_top_ten_header_btn_comment) {
			openComment();
		} else if (v.getId() == R.id.id_top_ten_header_btn_detail) {
			openDetail();
		} else if (v.getId() == R.id.id_top_ten_header_btn_vote) {
			openVote();
		} else if (v.getId() == R.id.id_top_ten_header_btn_player) {
			openPlayers();
		} else if (v.getId() == R.id.id_top_ten_header_btn_result) {
			openResult();
		} else if (v.getId() == R.id.id_top_ten_header_btn_rank) {
			openRank();
		} else if (v.getId() == R.id.id_top_ten_header_btn_new) {
			openNew();
		} else if (v.getId() == R.id.id_campus_activity_logo) {
			Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
			intent.putExtra("activity_id", activityId);
			intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.VOTEDESC);
			getContext().startActivity(intent);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Started for a result with request code 2000, which onActivityResult3 watches for. The cast
	 * requires the control's context to be an Activity.
	 */
	private void openSignUp() {
		Intent intent = new Intent(getContext(), ActCampusTemplateActivitySignUp.class);
		intent.putExtra("_activities_info", activityId);
		intent.putExtra("type", type);
		intent.putExtra("activity_title", activityTitle);
		intent.putExtra("_template", template);
		CampusActivityManager.startForResultIfAllowed((Activity)getContext(),intent, 2000);
	}

	private void openVote() {
		// Does nothing until a first result has loaded, since comment_count is read from it.
		if(currentUsers != null){
			Intent intent = new Intent(getContext(), ActCampusTemplateVote.class);
			intent.putExtra("lottery_pic", logoPic);
			intent.putExtra("_activities_info", activityId);
			intent.putExtra("level", level);
			intent.putExtra("group_Id", groupId);
			intent.putExtra("show_flower_and_kiss", showFlowerAndKiss);
			intent.putExtra("comment_count", currentUsers.comment_count);
			intent.putExtra("type", type);
			intent.putExtra("activity_title", activityTitle);
			intent.putExtra("_template", template);
			intent.putExtra("title", getContext().getString(R.string.learn_pa_vote_title));
			CampusActivityManager.startIfAllowed(getContext(),intent);
		}
	}

	private void openComment() {
		// Also does nothing until a first result has loaded.
		if(currentUsers != null){
			Intent intent = new Intent(getContext(), ActCampusClassGroupSpace.class);
			intent.putExtra("space_title", getResources().getString(R.string.str_young_title));
			intent.putExtra("lottery_pic", logoPic);
			intent.putExtra("activity_id", activityId);
			intent.putExtra("group_Id", groupId);
			intent.putExtra("title", getContext().getString(R.string.str_campus_publish_comment_title));
			intent.putExtra("sub_title", getContext().getString(R.string.campus_young_comment));
			CampusActivityManager.startIfAllowed(getContext(),intent);
		}
	}

	private void openPlayers() {
		Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
		intent.putExtra("_activities_info", activityId);
		intent.putExtra("_template", template);
		intent.putExtra("userId", LoochaSettings.getLoginUserId());
		intent.putExtra("group_Id", groupId);
		CampusActivityManager.startIfAllowed(getContext(),intent);
	}
	
	/**
	 * The result, detail and vote-description screens are started directly, without the
	 * CampusActivityManager check that the other entries use.
	 */
	private void openResult() {
		Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.RESULT);
		getContext().startActivity(intent);
	}
	
	private void openDetail() {
		Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("title", getContext().getString(R.string.top_ten_desc));
		intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.DETAIL);
		getContext().startActivity(intent);
	}

	private void openVoteDesc() {
		Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.VOTEDESC);
		intent.putExtra("type", type);
		getContext().startActivity(intent);
	}
	
	private void openRank() {
		Intent intent = new Intent(getContext(), ActCampusTemplatePopList.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("type", type);
		intent.putExtra("_template", template);
		intent.putExtra("title", getContext().getString(R.string.str_mine_plus_ranking));
		CampusActivityManager.startIfAllowed(getContext(),intent);
	}
	private void openNew() {
		Intent intent = new Intent(getContext(), ActCampusTemplateNewList.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("type", type);
		intent.putExtra("_template", template);
		intent.putExtra("title", getContext().getString(R.string.learn_pa_news));
		CampusActivityManager.startIfAllowed(getContext(),intent);
	}
	
	private TelecomUsers currentUsers;

	@Override
	public void clearSelectionArgs() {
		// The argument order here is activityId, page, type, while the newest list puts the page
		// first.
		selectionArgs.clear();
		selectionArgs.add(activityId);
		// A first-page load, where pageIndex equals "0", resets the counter, so the first load
		// always sends page "0".
		if(String.valueOf(0).equals(pageIndex))
			pageIndex3=0;
		selectionArgs.add(String.valueOf(pageIndex3));
		selectionArgs.add(type);
	}
	@Override
	protected boolean showEmpty2() {
		return false;
	}
	@Override
	protected int getDividerHeight() {
		return 5;
	}
	
	private int pageIndex3 = 0;
	@Override
	protected void onUpdateResult(Object result) {
		super.onUpdateResult(result);
		if (result instanceof TelecomUsers) {
			TelecomUsers users = (TelecomUsers) result;
			// A result whose getAll() is not "true" raises pageIndex3, for example from 0 to 1 for
			// the next pull. A result with "true" leaves the counter where it is.
			if (!String.valueOf(true).equals(users.getAll())) {
				pageIndex3++;
			}
			currentUsers = mergeCollections(currentUsers, users, String.valueOf(0).equals(pageIndex));
			fillAdapter(currentUsers, adapter);
		}
	}
	
	private  String activityId,groupId;
	private  int level ;
	private  int activityState;
	/**
	 * Stores the ids, level and logo that the adapter, header and judge task read when they are
	 * built, so call it before inflation.
	 */
	public void setActivityInfo(String activityId,String groupId,int level,String logoPic) {
		this.activityId=activityId;
		this.groupId=groupId;
		this.level=level;
		this.logoPic=logoPic;
	}
	private String logoPic;
	

	public TelecomUsers getCurrentTelecomUsers() {
		return currentUsers;
	}
	/**
	 * Read by inflateContent for the first header layout, and by onActivityResult3, which skips
	 * its update when the value is -1.
	 */
	public void setActivityState(int activityState) {
		this.activityState=activityState;
	}
	
	@Override
	public void onActivityResult3(int requestCode, int resultCode, Intent data) {
		// Acts only on a successful return from sign-up (request 2000) while activityState is not
		// -1, and only once list data has loaded. The bits come from the loaded data's state, not
		// from activityState.
		if(2000==requestCode&&resultCode==Activity.RESULT_OK&&activityState!=-1){
			// Example: a loaded state that parses to 13 (bits 1, 4 and 8) becomes 12, which hides
			// apply and keeps results and players.
			if (getCurrentTelecomUsers() != null) {
				// Masking with ~1 clears the apply bit after sign-up and keeps the other state bits.
				updateHeaderButtons(ValueParser.parseInt(getCurrentTelecomUsers().state) & (~1));
			}
		}
	}

	private JudgeStateTask judgeHelper;
	/**
	 * Shows the bar and sets each button with its divider, forcing detail, new, rank and comment
	 * visible. Example: state 5 shows apply and results, and hides players and vote.
	 */
	public void updateHeaderButtons(int state) {
		activityBar.setVisibility(View.VISIBLE);
		applyButton.setVisibility((state & 1) != 0 ? View.VISIBLE : View.GONE);
		applyDivider.setVisibility((state & 1) != 0 ? View.VISIBLE : View.GONE);
		voteButton.setVisibility(View.GONE);
		voteDivider.setVisibility(View.GONE);
		detailButton.setVisibility(View.VISIBLE);
		detailDivider.setVisibility(View.VISIBLE);
		newButton.setVisibility(View.VISIBLE);
		rankButton.setVisibility(View.VISIBLE);
		rankDivider.setVisibility(View.VISIBLE);
		commentButton.setVisibility(View.VISIBLE);
		commentDivider.setVisibility(View.VISIBLE);
		// Bit 1 of the state shows the apply entry, bit 8 the players entry and bit 4 the results
		// entry; vote is always hidden here, on the vote list itself.
		playerButton.setVisibility((state & 8) != 0 ? View.VISIBLE : View.GONE);
		playerDivider.setVisibility((state & 8) != 0 ? View.VISIBLE : View.GONE);
		resultButton.setVisibility((state & 4) != 0 ? View.VISIBLE : View.GONE);
		resultDivider.setVisibility((state & 4) != 0 ? View.VISIBLE : View.GONE);
	}
	public void updateRankButtons() {
		// Level 1 shows the new entry and hides rank with its divider, and any other level does
		// the reverse. The new button has no divider to toggle.
		boolean shouldShowRank = level != 1;
		rankButton.setVisibility(shouldShowRank ? View.VISIBLE : View.GONE);
		rankDivider.setVisibility(shouldShowRank ? View.VISIBLE : View.GONE);
		newButton.setVisibility(shouldShowRank ? View.GONE : View.VISIBLE);
	}
	

	@Override
	public void onJudged(int type) {
		// The type argument is not read, and the verdict comes from the task's own judge state. A
		// null judge state leaves the adapter's vote setting as it was.
		ActivityJudgeState judgeState= judgeHelper.getJudgeState();
		if (judgeState!=null) {
			// A verifyState that parses to 2 hides voting in the adapter, and any other value
			// shows it.
			if (ValueParser.parseInt(judgeState.verifyState)!=2) {
				adapter.setVoteHidden(false);
			} else {
				adapter.setVoteHidden(true);
			}
		} 
	}
}
