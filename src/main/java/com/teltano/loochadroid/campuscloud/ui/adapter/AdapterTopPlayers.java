/*
 * Binds TelecomUser rows into a compact ranking item that shows avatar, name, gender icon and
 * school, and opens a template preview when a row is tapped. getView inflates a row only when no
 * recycled view is given, keeps its child views in a holder stored as the row's tag, and on every
 * bind writes the current position under R.id.position. The click listener is attached once at
 * inflation and reads that position tag, so a recycled row always opens the item it currently
 * shows.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;

public class AdapterTopPlayers extends ArrayAdapter<TelecomUser> {

	public AdapterTopPlayers(Context context) {
		this(context, R.layout.layout_campus_top_ten_players_item);
	}

	public AdapterTopPlayers(Context context, int resource) {
		// getView ignores this resource and always inflates the fixed top-ten players item layout.
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopPlayersViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_players_item, parent, false);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position tag is rewritten at the end of every getView call, so it holds
					// the latest binding rather than the position the row had when it was
					// inflated.
					int pos = (Integer) v.getTag(R.id.position);
					openTemplate(pos);
				}
			});
			holder = new TopPlayersViewHolder();
			holder.avatar = (UserAvatarLoadableImageView) convertView.findViewById(R.id.id_space_message_item_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.id_campus_top_ten_name);
			holder.gender = (ImageView) convertView.findViewById(R.id.id_campus_top_ten_gender);
			holder.schoolInfo = (TextView) convertView.findViewById(R.id.id_campus_top_ten_school_info);
		} else {
			holder = (TopPlayersViewHolder) convertView.getTag();
		}
		TelecomUser item = getItem(position);
		if (item != null) {
			holder.avatar.loadImage(item.entity.getAvatar());
			holder.name.setText(item.entity.getName());
			// Only a gender of exactly "1" selects the boy icon; any other value, null included,
			// gets the girl icon.
			if (String.valueOf(1).equals(item.gender)) {
				holder.gender.setImageResource(R.drawable.ic_boy_blue);
			} else {
				holder.gender.setImageResource(R.drawable.ic_girl_red);
			}
			holder.schoolInfo.setText(item.school_name);
		} else {
			holder.avatar.loadImage(null);
			holder.name.setText("");
			holder.gender.setImageResource(R.drawable.ic_boy_blue);
			holder.schoolInfo.setText("");
		}
		convertView.setTag(holder);
		convertView.setTag(R.id.position, position);

		return convertView;
	}

	private void openTemplate(int position) {
		TelecomUser item = getItem(position);
		if (item != null) {
			Intent mIntent = new Intent(getContext(), ActCampusTemplatePre.class);
			// The activity id comes from the item itself and the group is fixed to "0", whereas
			// the other adapters take both from setActivityInfo.
			mIntent.putExtra("_activities_info", item.activity_id);
			mIntent.putExtra("userId", item.entity.getId());
			mIntent.putExtra("group_Id", "0");
			mIntent.putExtra("record_id", item.activity_user_id);
			CampusActivityManager.startIfAllowed(getContext(), mIntent);
		}
	}

	private class TopPlayersViewHolder {
		UserAvatarLoadableImageView avatar;
		TextView name;
		ImageView gender;
		TextView schoolInfo;
	}
}
