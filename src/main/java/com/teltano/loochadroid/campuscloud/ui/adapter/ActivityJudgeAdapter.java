/*
 * Binds a list of ActivityJudgeComment records to ListView rows, each showing name, job, message,
 * avatar and a relative time. The owner feeds data through addItems, and the list calls getCount
 * and getView. Taps on a row body go to the AdVisibilityListener given at construction, together
 * with the tapped comment.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeComment;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.List;

public class ActivityJudgeAdapter extends BaseAdapter implements View.OnClickListener {
	private List<ActivityJudgeComment> items = new ArrayList<ActivityJudgeComment>();
	private Context context;
	private AdVisibilityListener listener;

	public ActivityJudgeAdapter(Context context, AdVisibilityListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	/**
	 * A null list is ignored and triggers no refresh. When isAddToHead is false, the held items
	 * are replaced. When it is true, the new items are appended after the existing ones: three
	 * held items plus two new ones give five, with the new ones last.
	 */
	public void addItems(List<ActivityJudgeComment> items, boolean isAddToHead) {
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
		// A row is inflated only when there is no view to recycle. The ViewHolder stored as the
		// view's tag keeps the child views, so a reused row skips the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_template_all_judge_comment_item, null);

			viewHolder.itemBody = convertView.findViewById(R.id.id_item_body);

			viewHolder.name = (VerifyNameTextView) convertView
					.findViewById(R.id.id_name);

			viewHolder.work = (TextView) convertView.findViewById(R.id.id_work);

			viewHolder.content = (TextView) convertView
					.findViewById(R.id.id_content);

			viewHolder.time = (TextView) convertView.findViewById(R.id.id_time);

			viewHolder.avatar = (UserAvatarView) convertView
					.findViewById(R.id.id_avatar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ActivityJudgeComment item = items.get(position);

		viewHolder.name.setName(item.name);
		viewHolder.work.setText(item.job);
		viewHolder.content.setText(item.message);

		viewHolder.avatar.setAvatar(item.avatar);

		// The stored time text is parsed to a long and then formatted relative to now by
		// DateUtils2.
		viewHolder.time.setText(DateUtils2.formatRelativeTime(context, ValueParser.parseLong(item.time)));

		// Storing the item on the clickable body lets onClick hand the exact comment to the
		// listener without knowing the row position.
		viewHolder.itemBody.setTag(R.id.id_key, item);
		viewHolder.itemBody.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only the row body registers this adapter as its click listener. The listener receives
		// that view's id and the comment stored under id_key.
		if (v.getId() == R.id.id_item_body) {
			if (null != listener)
				listener.onItemAction(v.getId(), v.getTag(R.id.id_key));
		}
	}

	static class ViewHolder {
		View itemBody;
		VerifyNameTextView name;
		TextView work;
		TextView content;
		UserAvatarView avatar;
		TextView time;
	}
}
