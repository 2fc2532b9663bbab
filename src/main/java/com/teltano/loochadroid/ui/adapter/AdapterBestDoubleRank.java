/*
 * Shows a ranking of two-person entries, a champion and a challenger, from a cursor. There are two
 * row layouts. The first three positions use a large layout with a combined challenge image and a
 * rank title; later positions use a normal layout with two thumbnails and an optional rank marker.
 * getItemViewType picks the layout from the position alone, and both newView and bindView call it,
 * so each holder has only the fields of its own type. Each bound row is tagged with its position,
 * and onClick moves the cursor there and opens the space screen with the space id, the champion id
 * and the first image's size.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDouble;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.controls.download.ChallengeImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusHelper;

public class AdapterBestDoubleRank extends AbstractCampusAdapter 
	implements View.OnClickListener{

	public AdapterBestDoubleRank(Context context) {
		// This class's newView inflates its own layouts per row type and does not use the layout
		// id passed up here.
		super(context, -1);
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0 to 2 give type 0 and every later position type 1. getViewTypeCount must stay
		// at 2 so recycled views are only reused for rows of the same type.
		if(position<3){
			return 0;
		}else{
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	class DoubleRankViewHolder{
		ChallengeImageView challengeImage;
		LoadableImageView thumbnail1;
		LoadableImageView thumbnail2;
		VerifyNameTextView name1View;
		VerifyNameTextView name2View;
		AvatarHolder avatar1;
		AvatarHolder avatar2;
		TextView rankTitle;
		TextView rankNumber;
		View rankLevelRegion;
		TextView rankLevel;
		View rankRegion;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Depends on the cursor already sitting on the row being created, because the type is
		// derived from its position.
		int position = cursor.getPosition();
		int itemType = getItemViewType(position);
		View convertView = null;
		int layoutId = -1;
		switch(itemType){
		case 0:
			layoutId = R.layout.layout_best_double_post_item_large;
			break;
		case 1:
			layoutId = R.layout.layout_best_double_post_item_normal;
			break;
		}
		if(layoutId==-1){
			return convertView;
		}
		convertView = LayoutInflater.from(context).inflate(layoutId,null);
		DoubleRankViewHolder holder = new DoubleRankViewHolder();
		// Only the image fields of this row type are filled; the others stay null, so bindView
		// must touch only fields of the same type.
		switch(itemType){
		case 0:
			holder.challengeImage = (ChallengeImageView) convertView.findViewById(R.id.id_image_show);
			break;
		case 1:
			holder.thumbnail1 = (LoadableImageView) convertView.findViewById(R.id.id_message_item_thumb_1);
			holder.thumbnail2 = (LoadableImageView) convertView.findViewById(R.id.id_message_item_thumb_2);
			break;
		}
		holder.name1View = (VerifyNameTextView) convertView.findViewById(R.id.id_name_1);
		holder.name2View = (VerifyNameTextView) convertView.findViewById(R.id.id_name_2);
		holder.avatar1 = new AvatarHolder(R.id.id_avatar_1, convertView);
		holder.avatar2 = new AvatarHolder(R.id.id_avatar_2, convertView);
		holder.rankNumber = (TextView)convertView.findViewById(R.id.id_rank_number);
		holder.rankRegion = convertView.findViewById(R.id.id_my_university_right_region);
		// rankTitle exists only in large rows, and rankLevelRegion and rankLevel only in normal
		// rows.
		if(itemType==0){
			holder.rankTitle = (TextView)convertView.findViewById(R.id.id_message_rank_image);
		}else{
			holder.rankLevelRegion = convertView.findViewById(R.id.id_rank_level_region);
			holder.rankLevel = (TextView)convertView.findViewById(R.id.id_rank_level);
		}
		convertView.setTag(holder);
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		int itemType = getItemViewType(cursor.getPosition());
		if(convertView==null){
			return;
		}
		// The holder was stored as the untagged view tag in newView. The position below goes under
		// a separate key so the two don't overwrite each other.
		DoubleRankViewHolder holder = (DoubleRankViewHolder)convertView.getTag();
		String championName = cursor.getString(cursor.getColumnIndex("_champion_name"));
		String championAvatar = cursor.getString(cursor.getColumnIndex("_champion_avatar"));
		String championId = cursor.getString(cursor.getColumnIndex("_champion_id"));
		String challengerName = cursor.getString(cursor.getColumnIndex("_challenger_name"));
		String challengerAvatar = cursor.getString(cursor.getColumnIndex("_challenger_avatar"));
		String challengerId = cursor.getString(cursor.getColumnIndex("_challenger_id"));
		String imageUrl1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
		String imageUrl2 = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
		int imageWidth1 = cursor.getInt(cursor.getColumnIndex("_thumb_1_width"));
		int imageHeight1 = cursor.getInt(cursor.getColumnIndex("_thumb_1_height"));
		int imageWidth2 = cursor.getInt(cursor.getColumnIndex("_thumb_2_width"));
		int imageHeight2 = cursor.getInt(cursor.getColumnIndex("_thumb_2_height"));
		String totalScore = cursor.getString(cursor.getColumnIndex("_total_score"));
		// The large layout gets both images with their sizes and a minimum height given as a
		// dimension resource id; the normal layout loads plain thumbnails by URL.
		if (itemType == 0) {
			holder.challengeImage.loadRightImage(imageUrl2, imageWidth2, imageHeight2);
			holder.challengeImage.loadLeftImage(imageUrl1, imageWidth1, imageHeight1);
            holder.challengeImage.setMinViewHeight(R.dimen.dimen_6_dp);
		}else{
			holder.thumbnail1.loadImage(imageUrl1);
			holder.thumbnail2.loadImage(imageUrl2);
		}
		holder.name1View.setNameOrFallback(championName,championId);
		CampusHelper.applyVerifyName(holder.name1View, championId);
		holder.name2View.setNameOrFallback(challengerName,challengerId);
		CampusHelper.applyVerifyName(holder.name2View, challengerId);
		holder.avatar1.setUser(championAvatar, championName, championId);
		holder.avatar2.setUser(challengerAvatar, challengerName, challengerId);
		holder.rankNumber.setText(totalScore);

	    int position = cursor.getPosition();
	    convertView.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(position));
	    // Positions 0 to 2 are always type 0, so rankTitle is present here; each of the top three
	    // gets its own title string and background color.
	    if(position == 0){
	    	holder.rankTitle.setText(R.string.str_campus_rank_number1);
	    	holder.rankRegion.setBackgroundResource(R.color.bg_rank_number1);
	    }else if(position == 1){
	    	holder.rankTitle.setText(R.string.str_campus_rank_number2);
	    	holder.rankRegion.setBackgroundResource(R.color.bg_rank_number2);
	    }else if(position == 2){
	    	holder.rankTitle.setText(R.string.str_campus_rank_number3);
	    	holder.rankRegion.setBackgroundResource(R.color.bg_rank_number3);
	    }else{
	    	// A marker shows every tenth rank up to 90. Position 9 shows "10", 19 shows "20" and
	    	// 89 shows "90", while 99 fails the bound. Other normal rows set the region invisible
	    	// so a recycled view does not keep an old marker.
	    	if(position%10==9&&position<90){
	    		holder.rankLevelRegion.setVisibility(View.VISIBLE);
	    		holder.rankLevel.setText(String.valueOf(position+1));
	    	}else{
	    		holder.rankLevelRegion.setVisibility(View.INVISIBLE);
	    	}
	    }
	}

	@Override
	public void onClick(View v) {
		// The tag set in bindView is read back; if the cursor is null or no longer has this
		// position, nothing opens.
		int position = (Integer)v.getTag(com.teltano.loochadroid.R.id.position);
		Cursor cursor = getCursor();
		if (null != cursor && cursor.moveToPosition(position)) {
			String spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
			// The champion's id is sent as the space owner, and only the first thumbnail's width
			// and height are passed on.
			String spaceOwnerId = cursor.getString(cursor.getColumnIndex("_champion_id"));
			int imageWidth1 = cursor.getInt(cursor.getColumnIndex("_thumb_1_width"));
			int imageHeight1 = cursor.getInt(cursor.getColumnIndex("_thumb_1_height"));
			Intent intent = new Intent(getContext(), ActCampusSpaceDouble.class);
			intent.putExtra("space_id", spaceId);
			intent.putExtra("space_owner_id", spaceOwnerId);
			intent.putExtra("image_width", imageWidth1);
		    intent.putExtra("image_height", imageHeight1);
			getContext().startActivity(intent);
		}
	}
}
