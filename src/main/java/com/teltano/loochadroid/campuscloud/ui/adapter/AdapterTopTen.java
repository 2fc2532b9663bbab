/*
 * Binds contestant rows for a top-ten list: avatar, name, gender, school or department, music
 * name, capped interaction counters, declaration, vote total, enroll time and a round status
 * marker. Callers configure it through setActivityInfo, which supplies the activity and group ids
 * sent when a row is tapped and the type that picks department or school, and through setStatus,
 * whose value goes with each item's round to TopTenContestantControl. Child views are cached in a
 * holder on the row's tag, and the bound position is stored under R.id.position so that the single
 * click listener opens the participant screen for the item currently shown.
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
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenParticipant;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.ui.controls.TopTenContestantControl;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdapterTopTen extends ArrayAdapter<TelecomUser> {
	/**
	 * When 1, rows show the department name instead of the school name; any other value shows the
	 * school.
	 */
	private int type;
	/**
	 * Read at bind time by getView, so a new value only reaches rows that are bound after it is
	 * set.
	 */
	private int status;
	private String groupId;
	private String activityId;
	/**
	 * Created on the first formatTime call and then reused for every row.
	 */
	private SimpleDateFormat dateFormat;

	public AdapterTopTen(Context context) {
		this(context, R.layout.layout_campus_learn_pa_item);
	}

	public AdapterTopTen(Context context, int resource) {
		super(context, resource);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopTenViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_learn_pa_item, parent, false);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag(R.id.position);
					openParticipant(pos);
				}
			});
			holder = new TopTenViewHolder();
			holder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_space_message_item_avatar);
			holder.contestantRemind = convertView.findViewById(R.id.id_top_ten_contestant_remind);
			holder.name = (TextView) convertView.findViewById(R.id.id_campus_top_ten_name);
			holder.gender = (ImageView) convertView.findViewById(R.id.id_campus_top_ten_gender);
			holder.schoolInfo = (TextView) convertView.findViewById(R.id.id_campus_top_ten_school_info);
			holder.musicName = (TextView) convertView.findViewById(R.id.id_campus_top_ten_music_name);
			holder.commentCount = (TextView) convertView.findViewById(R.id.id_campus_top_ten_comment_count);
			holder.giftCount = (TextView) convertView.findViewById(R.id.id_campus_top_ten_gift_count);
			holder.shareCount = (TextView) convertView.findViewById(R.id.id_campus_top_ten_share_count);
			holder.fansCount = (TextView) convertView.findViewById(R.id.id_campus_top_ten_fans_count);
			holder.desc = (TextView) convertView.findViewById(R.id.id_campus_top_ten_desc);
			holder.voteCount = (TextView) convertView.findViewById(R.id.id_campus_top_ten_vote_count);
			holder.time = (TextView) convertView.findViewById(R.id.id_campus_top_ten_time);
		} else {
			holder = (TopTenViewHolder) convertView.getTag();
		}
		TelecomUser item = getItem(position);
		if (item != null) {
			holder.avatar.setAvatar(item.entity.getAvatar());
			holder.avatar.setCacheUser(new CacheUser(item.entity.getId(), item.entity.getName(), item.entity.getAvatar()));
			holder.name.setText(item.entity.getName());
			if (String.valueOf(1).equals(item.gender)) {
				holder.gender.setImageResource(R.drawable.ic_boy_blue);
			} else {
				holder.gender.setImageResource(R.drawable.ic_girl_red);
			}
			if (type == 1) {
				holder.schoolInfo.setText(item.depart_name);
			} else {
				holder.schoolInfo.setText(item.school_name);
			}

			// The music name is shown with its media extension stripped.
			holder.musicName.setText(FileUtils.stripMediaExtension(item.music_name));
			holder.commentCount.setText(item.leave_count);
			holder.giftCount.setText(item.gift_count);
			holder.shareCount.setText(item.music_share_count);
			holder.fansCount.setText(item.follow_count);
			// The raw counts are parsed to ints so they can be capped. For example, a gift_count
			// of "1200" is shown as the gift label followed by "999+", while "42" stays "42".
			// These calls replace the plain text set just above.
			int commentCount = ValueParser.parseInt(item.leave_count);
			int giftCount = ValueParser.parseInt(item.gift_count);
			int musicCount = ValueParser.parseInt(item.music_share_count);
			int fansCount = ValueParser.parseInt(item.follow_count);
			setCountText(holder.commentCount, getContext().getString(R.string.comment) + " ", commentCount <= 999 ? String.valueOf(commentCount) : "999+");
			setCountText(holder.giftCount, getContext().getString(R.string.gift) + " ", giftCount <= 999 ? String.valueOf(giftCount) : "999+");
			setCountText(holder.shareCount, getContext().getString(R.string.comment) + " ", musicCount <= 999 ? String.valueOf(musicCount) : "999+");
			setCountText(holder.fansCount, getContext().getString(R.string.fans) + " ", fansCount <= 999 ? String.valueOf(fansCount) : "999+");
			holder.desc.setText(item.declaration);
			int voteCount = ValueParser.parseInt(item.vote_count);
			String vote = String.valueOf(voteCount);
			// large vote counts are shown in units of ten thousand
			if (voteCount > 9999) {
				vote = String.valueOf(voteCount / 10000) + getContext().getString(R.string.ten_thousand);
			}
			// The vote text goes in as the format argument of the top_ten_vote_count string.
			holder.voteCount.setText(getContext().getString(R.string.top_ten_vote_count, vote));
			// The time is only shown when positive; otherwise it is cleared.
			if (item.enroll_time > 0) {
				holder.time.setText(formatTime(item.enroll_time));
			} else {
				holder.time.setText("");
			}
			// With a music name, the music line shows and the school line becomes INVISIBLE, which
			// keeps its space in the layout; without one, the school line takes its place.
			if (!TextUtils.isEmpty(item.music_name)) {
				holder.musicName.setVisibility(View.VISIBLE);
				holder.schoolInfo.setVisibility(View.INVISIBLE);
			} else {
				holder.musicName.setVisibility(View.INVISIBLE);
				holder.schoolInfo.setVisibility(View.VISIBLE);
			}
			// The round is parsed with 1 as the second argument, and the result goes together with
			// the adapter-wide status to set up the remind view.
			int currentTurn = ValueParser.parseInt(item.round, 1);
			TopTenContestantControl.applyRoundStatus(holder.contestantRemind, currentTurn, status);
		} else {
			holder.avatar.setAvatar(null);
			holder.avatar.setCacheUser(null);
			holder.name.setText("");
			holder.gender.setImageResource(R.drawable.ic_boy_blue);
			holder.schoolInfo.setText("");
			holder.musicName.setText("");
			holder.commentCount.setText("");
			holder.giftCount.setText("");
			holder.shareCount.setText("");
			holder.fansCount.setText("");
			holder.desc.setText("");
			holder.voteCount.setText("");
		}
		convertView.setTag(holder);
		convertView.setTag(R.id.position, position);

		return convertView;
	}

	private void openParticipant(int position) {
		TelecomUser item = getItem(position);
		if (item != null) {
			Intent mIntent = new Intent(getContext(), ActCampusTopTenParticipant.class);
			// activityId and groupId come from setActivityInfo, so these extras are null until it
			// has been called.
			mIntent.putExtra("_activities_info", activityId);
			mIntent.putExtra("userId", item.entity.getId());
			mIntent.putExtra("group_Id", groupId);
			mIntent.putExtra("record_id", item.activity_user_id);
			CampusActivityManager.startIfAllowed(getContext(), mIntent);
		}
	}

	public void setActivityInfo(String activityId, String groupId, int type) {
		this.activityId = activityId;
		this.groupId = groupId;
		this.type = type;
	}

	/**
	 * The value is taken as milliseconds since the epoch and formatted as month-day hour:minute in
	 * the device's default time zone.
	 */
	public String formatTime(long time) {
		Date date = new Date(time);
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		}
		return dateFormat.format(date);
	}

	// label and value are drawn in different colours
	private void setCountText(TextView tv, String name, String value) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(name + value);
		// The label span runs from 0 to name.length() - 1, so it stops before the trailing space
		// that callers append, and the value span covers the rest. For name "ab " and value "12",
		// "ab" is coloured over indexes 0 to 2 and "12" over indexes 3 to 5. Both colours are read
		// from the application's resources, not from the adapter's context.
		ssb.setSpan(new ForegroundColorSpan(BaseApplication.getInstance().getResources().getColor(R.color.learn_pa_item_count_text_color)), 0, name.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(BaseApplication.getInstance().getResources().getColor(R.color.learn_pa_item_count_color)), name.length(), name.length() + value.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(ssb);
	}

	/**
	 * One instance is created per inflated row and stored as the row's default tag.
	 */
	private class TopTenViewHolder {
		UserAvatarView avatar;
		TextView name;
		ImageView gender;
		TextView schoolInfo;
		TextView musicName;
		TextView commentCount;
		TextView giftCount;
		TextView shareCount;
		TextView fansCount;
		TextView desc;
		TextView voteCount;
		TextView time;
		View contestantRemind;
	}
}
