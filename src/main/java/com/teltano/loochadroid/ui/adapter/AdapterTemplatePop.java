/*
 * Shows a ranked list of TelecomUser entries on a plain ArrayAdapter, with the rank being the list
 * position plus one. listType chooses what the row shows: types 0 and 2 show the rank and the
 * school, type 1 hides the rank and first shows the department, and the type also picks the
 * counter field and label. Rows keep a TopTenViewHolder in the plain tag and their position in a
 * keyed tag. A tap opens the template preview for that row's user.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ValueParser;

public class AdapterTemplatePop extends ArrayAdapter<TelecomUser> implements View.OnClickListener {
	/**
	 * 0 and 1 count votes and 2 counts followers; any other value uses the "get count" label with
	 * the vote count.
	 */
	protected int listType = 0;
	private int displayMode;

	public AdapterTemplatePop(Context context) {
		super(context, R.layout.layout_campus_learn_pa_pop_item, R.id.id_campus_top_ten_music_name);
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public void setDisplayMode(int mode) {
		this.displayMode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TopTenViewHolder viewHolder = (TopTenViewHolder) v.getTag();
		// The holder is built, and the whole row is registered as its own click target, only when
		// no holder exists yet.
		if (viewHolder == null) {
			viewHolder = new TopTenViewHolder();
			viewHolder.avatarView = (UserAvatarView) v.findViewById(R.id.id_space_message_item_avatar);
			viewHolder.remindView = v.findViewById(R.id.id_top_ten_contestant_remind);
			viewHolder.nameView = (TextView) v.findViewById(R.id.id_campus_top_ten_name);
			viewHolder.genderView = (ImageView) v.findViewById(R.id.id_campus_top_ten_gender);
			viewHolder.schoolInfoView = (TextView) v.findViewById(R.id.id_campus_top_ten_school_info);
			viewHolder.musicNameView = (TextView) v.findViewById(R.id.id_campus_top_ten_music_name);
			viewHolder.descView = (TextView) v.findViewById(R.id.id_campus_top_ten_desc);
			viewHolder.rankView = (TextView) v.findViewById(R.id.id_campus_top_ten_rank);
			viewHolder.voteCountView = (TextView) v.findViewById(R.id.id_campus_top_ten_vote_count);

			v.setOnClickListener(this);
			v.setTag(viewHolder);
		}
		TextView tvPop = (TextView) v.findViewById(R.id.id_campus_activity_pop_cout);
		if (listType == 0 || listType == 2) {
			viewHolder.rankView.setVisibility(View.VISIBLE);
			viewHolder.voteCountView.setVisibility(View.GONE);
		} else if (listType == 1) {
			viewHolder.rankView.setVisibility(View.GONE);
			viewHolder.voteCountView.setVisibility(View.GONE);
		}

		String name;
		TelecomUser template = getItem(position);
		if (template != null) {
			FriendCache user = new FriendCache(template.entity.getId(), template.entity.getName(), template.entity.getAvatar());
			viewHolder.avatarView.setCacheUser(user);

			name = user.getDisplayName();
			// Names over seven characters show their first seven plus "...".
			viewHolder.nameView.setText(name.length() > 7 ? name.substring(0, 7) + "..." : name);
			// Only the text "1" selects the boy icon; every other value, null included, selects
			// the girl icon.
			if (String.valueOf(1).equals(template.gender)) {
				viewHolder.genderView.setImageResource(R.drawable.ic_boy_blue);
			} else {
				viewHolder.genderView.setImageResource(R.drawable.ic_girl_red);
			}
			if (listType == 0 || listType == 2) {
				viewHolder.schoolInfoView.setText(template.school_name);
			} else if (listType == 1) {
				viewHolder.schoolInfoView.setText(template.depart_name);
			}
			viewHolder.musicNameView.setText(FileUtils.stripMediaExtension(template.music_name));
			// A music name, when present, takes the place of the school or department line.
			if (!TextUtils.isEmpty(template.music_name)) {
				viewHolder.musicNameView.setVisibility(View.VISIBLE);
				viewHolder.schoolInfoView.setVisibility(View.GONE);
			} else {
				viewHolder.musicNameView.setVisibility(View.GONE);
				viewHolder.schoolInfoView.setVisibility(View.VISIBLE);
			}
			viewHolder.descView.setText(template.declaration);

			// This text is replaced by the labelled counter further down for every non-null item.
			tvPop.setText(template.follow_count);
			int count = ValueParser.parseInt(template.vote_count);
			String strCount = String.valueOf(count);
			// Counts above 9999 use whole ten-thousand units, so 23456 shows as 2 followed by the
			// ten_thousand string.
			if (count > 9999) {
				strCount = String.valueOf(count / 10000) + getContext().getString(R.string.ten_thousand);
			}
			viewHolder.voteCountView.setText(getContext().getString(R.string.top_ten_vote_count, strCount));
			ValueParser.parseInt(template.round, 1);
			viewHolder.remindView.setVisibility(View.GONE);
		} else {
			// A null item clears the row so recycled views show no stale user.
			viewHolder.avatarView.setAvatar(null);
			viewHolder.avatarView.setCacheUser(null);
			viewHolder.nameView.setText("");
			viewHolder.genderView.setImageResource(R.drawable.ic_boy_blue);
			viewHolder.schoolInfoView.setText("");
			viewHolder.musicNameView.setText("");
			viewHolder.descView.setText("");
		}
		// The first three positions get their own rank colors, and every later one is grey.
		viewHolder.rankView.setText(String.valueOf(position + 1));
		switch (position) {
			case 0:
				viewHolder.rankView.setBackgroundColor(Color.parseColor("#31a3c8"));
				break;
			case 1:
				viewHolder.rankView.setBackgroundColor(Color.parseColor("#f2cf3f"));
				break;
			case 2:
				viewHolder.rankView.setBackgroundColor(Color.parseColor("#d76b6b"));
				break;
			default:
				viewHolder.rankView.setBackgroundColor(Color.parseColor("#c9c9c9"));
				break;
		}
		v.setTag(viewHolder);
		// onClick reads this tag from the row itself, because the root view is the click target.
		v.setTag(com.teltano.loochadroid.R.id.position, position);
		if (template != null) {
			// Replaces the school-or-department text set above with the school name, or with empty
			// text when there is none.
			viewHolder.schoolInfoView.setText(TextUtils.isEmpty(template.school_name) ? "" : template.school_name);
			String pop = template.vote_count;
			int labelId;
			if (listType == 0) {
				pop = template.vote_count;
				labelId = R.string.learn_pa_vote_count_tip;
			} else if (listType == 1) {
				pop = template.vote_count;
				labelId = R.string.learn_pa_vote_count_tip;
			} else if (listType == 2) {
				pop = template.follow_count;
				labelId = R.string.learn_pa_fans_count;
			} else {
				labelId = R.string.learn_pa_get_count;
			}
			// An empty count shows as the label followed by 0, and values over 999 show as "999+",
			// so 1500 becomes "999+".
			if (TextUtils.isEmpty(pop)) {
				tvPop.setText(getContext().getString(labelId) + " " + 0);
			} else {
				int popInt = ValueParser.parseInt(pop);
				pop = popInt > 999 ? "999+" : String.valueOf(popInt);
				tvPop.setText(getContext().getString(labelId) + " " + pop);
			}

		}
		return v;
	}

	/**
	 * Passes the user's activity id and user id to the preview screen and starts it only when
	 * CampusActivityManager allows.
	 */
	private void openTemplatePreview(int position) {
		TelecomUser user = getItem(position);
		if (user != null) {
			Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
			intent.putExtra("_activities_info", user.activity_id);
			intent.putExtra("userId", user.entity.getId());
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}

	@Override
	public void onClick(View v) {
		int positon = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
		openTemplatePreview(positon);
	}

	/**
	 * Caches the row's child views so each bind avoids repeated lookups.
	 */
	public static class TopTenViewHolder {
		public UserAvatarView avatarView;
		public View remindView;
		public TextView nameView;
		public ImageView genderView;
		public TextView schoolInfoView;
		public TextView musicNameView;
		public TextView descView;
		public TextView rankView;
		public TextView voteCountView;
	}

}
