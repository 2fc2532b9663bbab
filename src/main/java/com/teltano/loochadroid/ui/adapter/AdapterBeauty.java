/*
 * Shows a grid of vote entries from a cursor. Each cell has an image, a name, a school and, when
 * canVote is set, a vote button whose look depends on whether the activity's vote record contains
 * the row's id. createItemHolder finds the views once per cell and makes this adapter the click
 * listener for both the cell and its button. bindView2 fills the holder and tags both views with
 * the cursor position. onClick reads that tag back and either opens the detail screen or starts a
 * VoteSubmitTask, and the task's callback rebinds every cell so the button states are recomputed.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityVoteMessageDetail;
import com.teltano.loochadroid.ui.controls.download.SquareLoadableImageView;
import com.teltano.loochadroid.ui.controls.tasks.VoteSubmitTask;
import com.teltano.loochadroid.utils.StringUtils;

public class AdapterBeauty extends AbstractGridAdapter implements View.OnClickListener,VoteSubmitTask.VoteCallback{

	/**
	 * Not read while binding; it is only forwarded to the detail screen as the "group_Id" extra.
	 */
	public String groupId;
	private String logTag = AdapterBeauty.class.getSimpleName();
	/**
	 * Controls whether bindView2 shows the vote button, and is also forwarded to the detail
	 * screen; showFlag is only forwarded.
	 */
	public boolean canVote = false;
	public boolean showFlag = false;
	/**封装的Holder类，方便取View对象**/
	public static class BeautyViewHolder extends AbstractGridAdapter.ItemHolder{
		public View itemView2;
		public SquareLoadableImageView image;
		public TextView nameView;
		public TextView schoolView;
		public TextView voteButton;
	}

	@Override
	public ItemHolder createItemHolder(Context context, Cursor cursor, View convertView) {
		return createHolder(context,cursor,convertView);
	}

	@Override
	public void bindItemHolder(ItemHolder holder, Context context, Cursor cursor) {
		bindView2((BeautyViewHolder) holder, context, cursor);
	}

	public AdapterBeauty(Context context) {
		super(context, R.layout.campus_beauty_grid_item);
	}
	
	@Override
	public int notifySelectionChanged(){
		return 3;
	}
	
	@Override
	public int getExtraPadding() {
		// Integer result, e.g. an itemSpacing of 5 gives 10.
		return 2*itemSpacing;
	}
	
	public BeautyViewHolder createHolder(Context context, Cursor cursor,View view) {
		BeautyViewHolder holder = new BeautyViewHolder();
		holder.itemView2 = view.findViewById(R.id.id_beauty_item);
		holder.image = (SquareLoadableImageView) view.findViewById(R.id.id_beauty_image);
		holder.nameView = (TextView) view.findViewById(R.id.id_vote_name);
		holder.schoolView = (TextView) view.findViewById(R.id.id_vote_school);
		holder.voteButton = (TextView) view.findViewById(R.id.id_vote);
		// One adapter instance handles clicks for every cell and button, so onClick tells them
		// apart by view id and finds the row through the position tag.
		holder.itemView2.setOnClickListener(this);
		holder.voteButton.setOnClickListener(this);
		return holder;
	}
	
	@SuppressWarnings("deprecation")
	public void bindView2(BeautyViewHolder holder, Context context,Cursor cursor) {
		String activityId = cursor.getString(cursor.getColumnIndex("_activity_id"));
		String recordId = cursor.getString(cursor.getColumnIndex("_id"));
		String imageUrl = cursor.getString(cursor.getColumnIndex("_url"));
		String userName = cursor.getString(cursor.getColumnIndex("_user_name"));
		String schoolName = cursor.getString(cursor.getColumnIndex("_schoolname"));
		int voteCount = cursor.getInt(cursor.getColumnIndex("_vote_count"));
		cursor.getInt(cursor.getColumnIndex("_gender"));
		holder.itemView2.setVisibility(View.VISIBLE);
		// Both branches call loadImage, so a recycled cell always gets a new source; a null or
		// blank URL is passed as the empty string.
		if(!StringUtils.isBlank(imageUrl)) {
			holder.image.loadImage(imageUrl);
		}else {
			holder.image.loadImage("");
		}
		holder.nameView.setText(userName);
		holder.schoolView.setText(schoolName);
		if(canVote){
			holder.voteButton.setVisibility(View.VISIBLE);
			boolean isVoted = false;
			// When nobody is logged in, isVoted stays false and the active vote button is shown.
			if(LoochaSettings.isLoggedIn()){
				String votedRecord = VoteSubmitTask.getVoteRecord(activityId);
				if (StringUtils.isBlank(votedRecord)){
					isVoted = false;
				}else{
					// A substring test on the record string stored for this activity.
					isVoted = votedRecord.contains(recordId);
				}
			}
			// If the row is not voted yet, the button is a clickable vote label; once voted, it
			// shows the vote count and stops taking clicks.
			if(!isVoted){
				holder.voteButton.setBackgroundResource(R.drawable.bg_button_vote);
				holder.voteButton.setTextColor(Color.WHITE);
				holder.voteButton.setText(getContext().getString(R.string.str_young_vote));
				holder.voteButton.setClickable(true);
			}else{
				holder.voteButton.setBackgroundResource(R.drawable.bg_voted);
				holder.voteButton.setTextColor(Color.BLACK);
				holder.voteButton.setText(String.valueOf(voteCount));
				holder.voteButton.setClickable(false);
			}
		}else{
			holder.voteButton.setVisibility(View.GONE);
		}
		// The position is stored under a key from a different R class, and onClick must read it
		// with the same key.
		int position = cursor.getPosition();
		holder.itemView2.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(position));
		holder.voteButton.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(position));
	}
	
	@Override
	public void onClick(View v) {
		// The tag is unboxed, so only views tagged by bindView2 can reach this method.
		int position = (Integer)v.getTag(com.teltano.loochadroid.R.id.position);
		switch(v.getId()){
		case R.id.id_beauty_item:
			openDetail(position);
			break;
		case R.id.id_vote:
			submitVote(position);
			break;
		}
	}

	private void openDetail(int position){
		Cursor cursor = getCursor();
		// moveToPosition returns false when the position is out of range, for example after a swap
		// to a shorter cursor, and then nothing opens.
		if (null != cursor && cursor.moveToPosition(position)) {
			String activityId = cursor.getString(cursor.getColumnIndex("_activity_id"));
			String recordId = cursor.getString(cursor.getColumnIndex("_id"));
			// The "_departname" column is sent as the space id and "_user_id" as the space owner
			// id.
			String spaceId = cursor.getString(cursor.getColumnIndex("_departname"));
			String spaceOwnerId = cursor.getString(cursor.getColumnIndex("_user_id"));
			String userName = cursor.getString(cursor.getColumnIndex("_user_name"));
			Intent intent = new Intent(getContext(), ActCampusActivityVoteMessageDetail.class);
			intent.putExtra("space_id", spaceId);
			intent.putExtra("space_owner_id", spaceOwnerId);
			intent.putExtra("group_Id", groupId);
			intent.putExtra("_activities_info",activityId);
			intent.putExtra("title", userName);
			intent.putExtra("record_id", recordId);
			intent.putExtra("can_vote", canVote);
			intent.putExtra("flag_show", showFlag);
			startResultActivity(intent, 48);
		}
	}

	private void submitVote(int position){
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		String recordId = cursor.getString(cursor.getColumnIndex("_id"));
		String activityId = cursor.getString(cursor.getColumnIndex("_activity_id"));
		// If either id is blank, the method returns quietly and no task is started.
		if(StringUtils.isBlank(recordId)||StringUtils.isBlank(activityId)){
			return;
		}
		VoteSubmitTask task = new VoteSubmitTask(activityId, recordId, this);
		task.execute(2, new String[0]);
	}

	@Override
	public void onVoteFinished(String activityId,String recordId, String message, boolean success) {
		// Runs whether the vote succeeded or not, so every visible button re-reads the vote
		// record.
		notifyDataSetChanged();
	}
}
