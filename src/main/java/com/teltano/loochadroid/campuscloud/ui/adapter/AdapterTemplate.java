/*
 * Binds a list of TelecomUser contestants into rows of layout_campus_learn_pa_item and opens
 * ActCampusTemplateParticipant when a row is tapped. getView inflates or reuses a row and keeps
 * its child views in a TemplateViewHolder stored as the view's tag. It then fills those views from
 * the item at that index and stores the index under R.id.position, which onClick reads back to
 * find the item. Call setTemplateInfo and setRound before rows are bound or tapped: the display
 * mode, the current round and the launch extras come from those fields, which otherwise stay null
 * or zero.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateParticipant;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.ui.controls.TemplateContestantControl;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 参赛者列表
 */
public class AdapterTemplate extends ArrayAdapter<TelecomUser> implements View.OnClickListener {
	/**
	 * Passed unchanged as the "_activities_info" extra when a row is tapped; only setTemplateInfo
	 * assigns it.
	 */
	private String activityInfo;
	private String groupId;
	private int templateId;
	/**
	 * The round currently shown, compared with each contestant's own round to set the remind icon
	 * on the divider view.
	 */
	private int round;
	/**
	 * When 1, the school line shows the department name; any other value, including the default 0,
	 * shows the school name.
	 */
	private int displayMode;

	/**
	 * Created on the first call to formatTime and reused for every later row.
	 */
	private SimpleDateFormat dateFormat;

	public AdapterTemplate(Context context) {
		super(context, R.layout.layout_campus_learn_pa_item);
	}

    /**
     * The new value only reaches rows bound after this call, because the remind icon is set in
     * getView.
     */
    public void setRound(int value){
        round = value;
    }

	@Override
	public View getView(int index, View convertView, ViewGroup root) {
		View view;
		TemplateViewHolder viewHolder;
		TelecomUser telecomUser;
		// A new row looks up each child view once; a reused row takes its holder from the tag
		// written at the end of its previous bind. The click listener is attached only once per
		// row because it reads the position from the tag at tap time, not from a captured index.
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_campus_learn_pa_item, root, false);
			viewHolder = new TemplateViewHolder();
			viewHolder.avatar = (UserAvatarView) view
					.findViewById(R.id.id_space_message_item_avatar);
			viewHolder.divider = view.findViewById(R.id.id_top_ten_contestant_remind);
			viewHolder.name = (TextView) view
					.findViewById(R.id.id_campus_top_ten_name);
			viewHolder.gender = (ImageView) view
					.findViewById(R.id.id_campus_top_ten_gender);
			viewHolder.school = (TextView) view
					.findViewById(R.id.id_campus_top_ten_school_info);
			viewHolder.music = (TextView) view
					.findViewById(R.id.id_campus_top_ten_music_name);
			viewHolder.comment = (TextView) view
					.findViewById(R.id.id_campus_top_ten_comment_count);
			viewHolder.gift = (TextView) view
					.findViewById(R.id.id_campus_top_ten_gift_count);
			viewHolder.share = (TextView) view
					.findViewById(R.id.id_campus_top_ten_share_count);
			viewHolder.fans = (TextView) view
					.findViewById(R.id.id_campus_top_ten_fans_count);
			viewHolder.desc = (TextView) view
					.findViewById(R.id.id_campus_top_ten_desc);
			viewHolder.vote = (TextView) view
					.findViewById(R.id.id_campus_top_ten_vote_count);
            viewHolder.time = (TextView) view.findViewById(R.id.id_campus_top_ten_time);
			view.setOnClickListener(this);
		}else{
			view=convertView;
			viewHolder = (TemplateViewHolder) convertView.getTag();
		}

		telecomUser = getItem(index);
		if (telecomUser != null) {
			// The avatar view and the display name both come from this one FriendCache, built from
			// the contestant's id, name and avatar.
			FriendCache friend = new FriendCache(telecomUser.entity.getId(),telecomUser.entity.getName(), telecomUser.entity.getAvatar());
			viewHolder.avatar.setCacheUser(friend);
			viewHolder.name.setText(friend.getDisplayName());
			// A gender of "1" shows the boy icon; any other value, including null, shows the girl
			// icon.
			if (String.valueOf(1).equals(
					telecomUser.gender)) {
				viewHolder.gender.setImageResource(R.drawable.ic_boy_blue);
			} else {
				viewHolder.gender.setImageResource(R.drawable.ic_girl_red);
			}
			if (displayMode == 1) {
				viewHolder.school.setText(telecomUser.depart_name);
			} else {
				viewHolder.school.setText(telecomUser.school_name);
			}
			viewHolder.music.setText(FileUtils
					.stripMediaExtension(telecomUser.music_name));
			// Only one of the two lines is shown. With a music name, the school line becomes
			// INVISIBLE and still takes its space; without one, the music line is hidden instead.
			if (!TextUtils.isEmpty(telecomUser.music_name)) {
				viewHolder.music.setVisibility(View.VISIBLE);
				viewHolder.school.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.music.setVisibility(View.INVISIBLE);
				viewHolder.school.setVisibility(View.VISIBLE);
			}
			// These raw texts are replaced a few lines below by the styled text from setCountText.
			viewHolder.comment.setText(telecomUser.leave_count);
			viewHolder.gift.setText(telecomUser.gift_count);
			viewHolder.share.setText(telecomUser.music_share_count);
			viewHolder.fans.setText(telecomUser.follow_count);
			// Each count is capped for display: 999 shows as "999", and 1000 or more shows as
			// "999+".
			int commentCount=ValueParser.parseInt(telecomUser.leave_count);
			int giftCount=ValueParser.parseInt(telecomUser.gift_count);
			int shareCount=ValueParser.parseInt(telecomUser.music_share_count);
			int fansCount=ValueParser.parseInt(telecomUser.follow_count);
			setCountText(viewHolder.comment,getContext().getString(R.string.comment)+" ",commentCount <= 999 ?String.valueOf(commentCount):"999+");
			setCountText(viewHolder.gift,getContext().getString(R.string.gift)+" ",giftCount <=999 ?String.valueOf(giftCount):"999+");
			setCountText(viewHolder.share,getContext().getString(R.string.share)+" ",shareCount <= 999 ?String.valueOf(shareCount):"999+");
			setCountText(viewHolder.fans,getContext().getString(R.string.pop)+" ", fansCount <=999 ? String.valueOf(fansCount):"999+");
			viewHolder.desc.setText(telecomUser.declaration);
			int voteCount = ValueParser.parseInt(telecomUser.vote_count);
			String voteCountStr = String.valueOf(voteCount);
			// Votes above 9999 are shown in whole ten-thousands, rounded down, followed by the
			// ten_thousand string: 25300 becomes "2" plus that unit, while 9999 is shown in full.
			if(voteCount > 9999){
				voteCountStr = String.valueOf(voteCount / 10000) + getContext().getString(R.string.ten_thousand);
			}
			viewHolder.vote.setText(getContext().getString(R.string.top_ten_vote_count, voteCountStr));
            // An enroll_time of 0 or below skips setting the time view for this row.
            if(telecomUser.enroll_time > 0){
                viewHolder.time.setText(formatTime(telecomUser.enroll_time));
            }
            // The contestant's round is parsed with 1 as the second argument to parseInt. It is
            // passed together with the adapter's round to TemplateContestantControl, which sets
            // the divider's remind icon.
            int tempRound = ValueParser.parseInt(telecomUser.round,1);
            TemplateContestantControl.updateRemindIcon(viewHolder.divider,tempRound,round);
		}else{
			// A null item blanks every text, clears the avatar and resets the gender icon, so a
			// reused row shows nothing from its previous item.
			viewHolder.avatar.setAvatar(null);
			viewHolder.avatar.setCacheUser(null);
			viewHolder.name.setText("");
			viewHolder.gender.setImageResource(R.drawable.ic_boy_blue);
			viewHolder.school.setText("");
			viewHolder.music.setText("");
			viewHolder.comment.setText("");
			viewHolder.gift.setText("");
			viewHolder.share.setText("");
			viewHolder.fans.setText("");
			viewHolder.desc.setText("");
			viewHolder.vote.setText("");
		}
		// The holder and position are written on every bind, so the position tag always matches
		// the index this row now shows, which onClick depends on.
		view.setTag(viewHolder);
		view.setTag(R.id.position, index);
		return view;
	}

	@Override
	public void onClick(View v) {

		int position = (Integer) v.getTag(R.id.position);
		startParticipantActivity(position);
		
	}

	/**
	 * Nothing starts when getItem returns null. Otherwise the contestant's id and activity_user_id
	 * are sent along with the activity info, group id and template id set by setTemplateInfo.
	 */
	private void startParticipantActivity(int position) {
		TelecomUser telecomUser;
		Intent intent;
		telecomUser = getItem(position);
		if (telecomUser != null) {
			intent = new Intent(getContext(), ActCampusTemplateParticipant.class);
			intent.putExtra("_activities_info", activityInfo);
			intent.putExtra("userId", telecomUser.entity.getId());
			intent.putExtra("group_Id", groupId);
			intent.putExtra("record_id", telecomUser.activity_user_id);
			intent.putExtra("_template", templateId);
			getContext().startActivity(intent);
		}
	}
	
	public void setTemplateInfo(String activityInfo,String groupId,int displayMode,int templateId){
		this.activityInfo = activityInfo;
		this.groupId = groupId;
		this.templateId=templateId;
		this.displayMode = displayMode;
	}

    /**
     * Turns a millisecond timestamp into month-day hour:minute text, using the default locale and
     * the default time zone.
     */
    public String formatTime(long time) {
        Date date = new Date(time);
        if(null == dateFormat){
            dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        }
        return dateFormat.format(date);
    }

	private class TemplateViewHolder {
		UserAvatarView avatar;
		View divider;
		TextView name;
		ImageView gender;
		TextView school;
		TextView music;
		TextView comment;
		TextView gift;
		TextView share;
		TextView fans;
		TextView desc;
		TextView vote;
        TextView time;
	}

	/**
	 * The title ends with a space and the count follows it directly. The first span colors the
	 * title without that last space; the second colors the count. For example, title "Gift "
	 * (length 5) and text "12" give the title color over 0–4 and the count color over 5–7.
	 */
	private void setCountText(TextView control,String title,String text){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(title+text);
		builder.setSpan(new ForegroundColorSpan(BaseApplication.getInstance().getResources().getColor(R.color.learn_pa_item_count_text_color)), 0, title.length()-1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(BaseApplication.getInstance().getResources().getColor(R.color.learn_pa_item_count_color)), title.length(), title.length()+text.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		control.setText(builder);
	}

}
