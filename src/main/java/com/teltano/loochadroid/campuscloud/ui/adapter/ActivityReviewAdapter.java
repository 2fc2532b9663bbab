/*
 * Binds ActivityReviewInfo records to ListView rows that show name, gender icon, area name, a
 * templated message and avatar. Data enters through addItems, and getView fills recycled rows
 * through a ViewHolder. Taps on a row body pass the record to the AdVisibilityListener given at
 * construction.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfo;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityReviewAdapter extends BaseAdapter implements View.OnClickListener {
	private List<ActivityReviewInfo> items = new ArrayList<ActivityReviewInfo>();
	private Context context;
	private AdVisibilityListener listener;

	public ActivityReviewAdapter(Context context, AdVisibilityListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Null input is ignored. With isAddToHead false the list is replaced. With true the new
	 * records are appended after the existing ones, not placed before them.
	 */
	public void addItems(List<ActivityReviewInfo> items, boolean isAddToHead) {
		if (null != items) {
			if (!isAddToHead) {
				this.items.clear();
			}
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no view to recycle. Its child views are cached
		// in a ViewHolder set as the tag, which the else branch reads back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_template_all_singer_comment_item, null);

			viewHolder.itemBody = convertView.findViewById(R.id.id_item_body);

			viewHolder.name = (VerifyNameTextView) convertView
					.findViewById(R.id.id_name);

			viewHolder.gender = (ImageView) convertView
					.findViewById(R.id.id_gender);

			viewHolder.content = (TextView) convertView
					.findViewById(R.id.id_content);

			viewHolder.work = (TextView) convertView.findViewById(R.id.id_work);

			viewHolder.avatar = (UserAvatarView) convertView
					.findViewById(R.id.id_avatar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ActivityReviewInfo item = items.get(position);

		viewHolder.name.setName(item.name);
		// Gender is compared as text: "1" selects the blue boy icon and "2" the red girl icon. Any
		// other value, null included, sets no image.
		if (String.valueOf(1).equals(item.gender)) {
			viewHolder.gender.setImageResource(R.drawable.ic_boy_blue);
		} else if (String.valueOf(2).equals(item.gender)) {
			viewHolder.gender.setImageResource(R.drawable.ic_girl_red);
		}
		viewHolder.work.setText(item.areaName);

		// The message is placed into the judge_comment_msg template. The first five characters of
		// the result are then colored with a fixed ARGB color, so the formatted text must be at
		// least five characters long for setSpan to accept the range.
		String content = context.getString(R.string.judge_comment_msg,
				item.message);
		SpannableString builder = new SpannableString(content);

		builder.setSpan(new ForegroundColorSpan(0xFF7FCFF2), 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.content.setText(builder);

		viewHolder.avatar.setAvatar(item.avatar);

		// The record is stored on the clickable body so onClick can hand it to the listener.
		viewHolder.itemBody.setTag(R.id.id_key, item);
		viewHolder.itemBody.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only the body view registers this adapter, so this check passes for every click the
		// adapter receives. The listener gets the body id and the stored record.
		if (v.getId() == R.id.id_item_body) {
			if (null != listener)
				listener.onItemAction(v.getId(), v.getTag(R.id.id_key));
		}
	}

	static class ViewHolder {
		View itemBody;
		VerifyNameTextView name;
		ImageView gender;
		TextView work;
		TextView content;
		UserAvatarView avatar;
	}
}
