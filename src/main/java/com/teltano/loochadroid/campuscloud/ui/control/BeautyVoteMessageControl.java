/*
 * Expandable-height list control for one beauty-contest message, with a vote button and a comment
 * button below the list. Rows come from AdapterBeautyVoteMessage, queried with the message type,
 * group id and publisher id set by the owner. The vote button's state comes from the vote record
 * VoteSubmitTask keeps for the activity; setRecordId, setVoteEnable, inflateContent and the vote
 * callback each recompute it. Tapping vote runs a VoteSubmitTask that calls back here. Tapping
 * comment opens the comment sender screen with this message's ids.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterBeautyVoteMessage;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.controls.AbstractControlExpandHeight;
import com.teltano.loochadroid.ui.controls.tasks.VoteSubmitTask;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StringUtils;

public class BeautyVoteMessageControl extends AbstractControlExpandHeight implements View.OnClickListener,VoteSubmitTask.VoteCallback {
	private String messageType;
	private String activityId;
	private String recordId;
	private String messageId;
	private String groupId;
	private String publisherId;
	private boolean voteEnabled;
	private AdapterBeautyVoteMessage adapter;
	private TextView voteButton;
	private TextView commentButton;

	public BeautyVoteMessageControl(Context context) {
		super(context);
	}

	public BeautyVoteMessageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean shouldAutoLoad() {
		return false;
	}

	public void setActivityId(String activityId){
		this.activityId=activityId;
	}

	/**
	 * Only recordId and the vote-enabled flag refresh the button. The other setters just store
	 * values used by the next query or tap.
	 */
	public void setRecordId(String recordId) {
		this.recordId=recordId;
		updateVoteButton();
	}

	public void setMessageId(String messageId){
		this.messageId=messageId;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setVoteEnable(boolean voteEnabled){
		this.voteEnabled = voteEnabled;
		updateVoteButton();
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_beauty_content_control_expand_height;
	}

	@Override
	protected ListView getListView() {
		// Padding is cleared on every call, so the list sits flush inside this control.
		ListView listView = super.getListView();
		listView.setPadding(0, 0, 0, 0);
		return listView;
	}

	@Override
	public CheckableCursorAdapter getLoadContentAdapter() {
		// Created lazily and then reused, so repeated calls return the same adapter.
		if (adapter == null) {
			adapter = new AdapterBeautyVoteMessage(getContext());
		}
		return adapter;
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.grid_v_space));
		// The buttons must be looked up before updateVoteButton and setCommentButton run, since
		// both do nothing while these fields are null.
		voteButton = (TextView) findViewById(R.id.id_beauty_vote_btn);
		commentButton = (TextView) findViewById(R.id.id_beauty_comment_btn);
		voteButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		// Runs before any setter may have been called; if voteEnabled or recordId is not yet set,
		// the button is hidden until a setter or vote callback runs this check again.
		updateVoteButton();
		// Passing null gives the plain comment label with no count.
		this.setCommentButton(null);
	}

	@Override
	protected void applyDivider(){
		listView.setDivider(getDividerDrawable());
	}

	@Override
	public int getAsyncQueryToken() {
		return 91013;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.BEAUTY_DETAIL_QUERY;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 91014;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.BEAUTY_DETAIL_UPDATE;
	}

	@Override
	public void clearSelectionArgs() {
		// The three arguments are always added in this fixed order after clearing. An id that was
		// never set is added as null.
		selectionArgs.clear();
		selectionArgs.add(messageType);
		selectionArgs.add(groupId);
		selectionArgs.add(publisherId);
	}

	private void updateVoteButton(){
		if(voteButton!=null){
			// The button is hidden whenever voting is disabled or no record id is known.
			if (!voteEnabled || StringUtils.isBlank(recordId)) {
				voteButton.setVisibility(View.GONE);
				return;
			}
			boolean hasVoted = false;
			// A logged-out user always sees the enabled vote state. hasVoted is true when the
			// activity's stored vote record contains recordId as text. A voted button is then
			// disabled, relabeled and recolored.
			if (LoochaSettings.isLoggedIn()) {
				String votes = VoteSubmitTask.getVoteRecord(activityId);
				if (StringUtils.isBlank(votes)) {
					hasVoted = false;
				} else {
					hasVoted = votes.contains(recordId);
				}
			}
			voteButton.setVisibility(View.VISIBLE);
			voteButton.setEnabled(!hasVoted);
			voteButton.setText(hasVoted ? R.string.str_young_has_vote : R.string.str_young_vote);
			voteButton.setTextColor(getResources().getColor(hasVoted?R.color.color_login_out_pressed:R.color.white));
		}
	}

	private void setCommentButton(String number) {
		if(commentButton!=null){
			String txt = getResources().getString(R.string.comment);
			// For example, number "5" yields the comment label, a space and "5". Null or blank
			// yields the label alone.
			if (!StringUtils.isBlank(number)) {
				txt = txt + " " + number;
			}
			commentButton.setText(txt);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.id_beauty_vote_btn){
			// The task reports back through onVoteFinished, which rereads the stored record to
			// update the button.
			new VoteSubmitTask(activityId, recordId, this).execute(2, new String[0]);
		}else if(v.getId()==R.id.id_beauty_comment_btn){
			startCommentSend();
		}
	}

	public void startCommentSend(){
		// The extras carry the group id as space owner, the message type, and the message id as
		// space id. The screen is launched through CampusActivityManager.startIfAllowed.
		Intent intent = new Intent();
		intent.setClass(getContext(), ActCampusCCommentSend.class);
		intent.putExtra("space_owner_id", groupId);
		intent.putExtra("message_type", messageType);
		intent.putExtra("space_type", String.valueOf(4));
		intent.putExtra("space_id", messageId);
		intent.putExtra("enterprise_id","1");
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}

	@Override
	public void onVoteFinished(String activityId,String recordId,String result,boolean isSuccess) {
		updateVoteButton();
	}

	@Override
	protected Drawable getDividerDrawable() {
		return getContext().getResources().getDrawable(R.drawable.ic_act_cut_line);
	}
}
