/*
 * Shows the messages of one vote entry as a list. Every row shows the message text, indented and
 * run through mention and emoji span parsing, plus a photo grid queried by publisher, flag and
 * photo count. Only the row at cursor position 0 shows the publisher block: avatar, name, school,
 * and a gender icon and constellation read from a JSON info column. newView builds a holder for
 * each new row view, stores it as the view's tag and adds it to a list. onDataLoaded then calls
 * onShow on each listed photo grid and empties the list.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.constellation.Constellation;
import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.ui.controls.PhotoGridControl;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterBeautyVoteMessage extends CheckableCursorAdapter {

	public AdapterBeautyVoteMessage(Context context) {
		super(context, R.layout.beauty_vote_message_item);
	}

	public static class VoteMessageViewHolder{
		public View userInfoGroup;
	    public UserAvatarView avatar;
	    public TextView schoolView;
	    public TextView nameView;
	    public TextView constellationView;
	    public TextView headText;
	    public PhotoGridControl photoGrid;
	}

	/**
	 * Holds the rows created since the last onDataLoaded, so their photo grids can be shown once
	 * data arrives.
	 */
	private List<VoteMessageViewHolder> holders = new ArrayList<>();
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = super.newView(context, cursor, parent);
		VoteMessageViewHolder holder = new VoteMessageViewHolder();
		holder.userInfoGroup = convertView.findViewById(R.id.id_space_message_user_info_group);
		holder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_space_message_item_avatar);
		holder.nameView = (TextView) convertView.findViewById(R.id.id_space_message_item_name);
        holder.schoolView = (TextView) convertView.findViewById(R.id.id_space_message_item_school);
		holder.constellationView = (TextView) convertView.findViewById(R.id.id_space_message_item_constellation);
		holder.headText = (TextView)convertView.findViewById(R.id.id_head_text);
        holder.photoGrid = (PhotoGridControl)convertView.findViewById(R.id.id_item_grid_view);
        // Inflated once per row view, not on each bind, so later binds reuse the grid's content
        // and only change its query.
        holder.photoGrid.inflateContent(context);
	    convertView.setTag(holder);
		if(!holders.contains(holder)){
			holders.add(holder);
		}
		convertView.setClickable(true);
		return convertView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder comes from the tag set in newView, so this only works on views created by
		// this adapter.
		VoteMessageViewHolder holder = (VoteMessageViewHolder)view.getTag();
		cursor.getString(cursor.getColumnIndex("_space_id"));
		String userId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		String userName = cursor.getString(cursor.getColumnIndex("_publisher_name"));
	  	String flag = cursor.getString(cursor.getColumnIndex("_flag"));
		String content = cursor.getString(cursor.getColumnIndex("_text_message"));
		int thumbnailCount = cursor.getInt(cursor.getColumnIndex("_photo_count"));
		int position = cursor.getPosition();
	     // Views are recycled, so rows other than the first must hide the user block again instead
	     // of leaving it as they were.
	     if(position==0){
	    	holder.userInfoGroup.setVisibility(View.VISIBLE);
	    	String avatar  = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
		    String schoolName = cursor.getString(cursor.getColumnIndex("_college"));
		    // getColumnIndex returns -1 when the cursor has no such column, and then the gender
		    // and constellation are not set.
		    int infoColum = cursor.getColumnIndex("_message_info_buf");
		     if(infoColum!=-1) {
				 String infoJson = cursor.getString(infoColum);
				 if(!StringUtils.isBlank(infoJson)){
					 // Any exception is swallowed, such as bad JSON, or a missing or non-numeric
					 // key 50 making parseLong throw. The gender icon may already be set when the
					 // constellation fails.
					 try {
						 SpaceMessageContent spaceMessageContent = JsonSerializer.fromJsonString(infoJson, SpaceMessageContent.class);
						 if(spaceMessageContent!=null&&spaceMessageContent.messageInfo!=null){
							 Map<Integer,String> infoMap = spaceMessageContent.messageInfo;
							 // key 51 holds the gender, key 50 the time the constellation is derived from
							 String sexTag = infoMap.get(51);
							 Drawable sexDrawable = null;
							 // A tag of "1" gives the boy icon and "2" the girl icon; any other
							 // value leaves the drawable null, which removes the right-hand icon.
							 if(String.valueOf(1).equals(sexTag)){
								 sexDrawable = getContext().getResources().getDrawable(R.drawable.ic_boy_blue);
							 }else if(String.valueOf(2).equals(sexTag)){
								 sexDrawable = getContext().getResources().getDrawable(R.drawable.ic_girl_red);
							 }
							 holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, sexDrawable, null);
							 String constellationTag = infoMap.get(50);
							 Constellation constellation = Constellation.fromTime(Long.parseLong(constellationTag));
							 holder.constellationView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(constellation.getIconRes()),null,null,null);
							 holder.constellationView.setText(constellation.getName());
						 }
					 }catch(Exception ex){
					 }
				 }
			 }
			 holder.avatar.setCacheUser(new FriendCache(userId,userName,avatar));
			 holder.nameView.setText(userName);
			 holder.schoolView.setText(schoolName);
	     }else{
	    	holder.userInfoGroup.setVisibility(View.GONE);
	     }
		// Only null hides the text; an empty message still shows the four-space indent.
		if(content==null){
			holder.headText.setVisibility(View.GONE);
		}else{
			final String preStr = "    ";
			// The indent is added before parsing, so the mention and emoji spans are computed on
			// the prefixed string, and the emoji parser gets that same string.
			content = preStr+content;
			SpannableString contentSpan = MentionParser.toSpannable(content);
			SpannableString testText = EmojiSpanParser.parse(contentSpan,content,context);
			 // When emoji parsing yields nothing, the plain prefixed text is shown instead,
			 // without mention spans.
			 if(testText!=null) {
				holder.headText.setText(testText);
				holder.headText.setVisibility(View.VISIBLE);
			 }else{
				holder.headText.setVisibility(View.VISIBLE);
				holder.headText.setText(content);
			 }
		}
		// The query parameters are reset on every bind because the grid belongs to a recycled
		// view; the grid is tagged with the cursor position.
		holder.photoGrid.setTag(position);
		holder.photoGrid.setQueryParams(userId, flag,thumbnailCount);
		holder.photoGrid.setPublisher(userName);
	}

	/**
	 * Notifies the photo grids of all created rows and drops the holder list.
	 */
	@Override
	public void onDataLoaded(){
		// The base class runs first; after this, rows created later are tracked again for the next
		// load.
		super.onDataLoaded();
		// After this runs the list is empty, so rows created later are tracked for the next load.
		for(VoteMessageViewHolder holder:holders){
			holder.photoGrid.onShow();
		}
		holders.clear();
		holders = new ArrayList<>();
	}
}
