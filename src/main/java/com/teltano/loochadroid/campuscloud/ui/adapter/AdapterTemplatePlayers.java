/*
 * Binds TelecomUser players into rows showing an avatar, name, gender icon and area name. Tapping
 * a row builds an intent for ActCampusTemplatePre and hands it to
 * CampusActivityManager.startIfAllowed. Each row keeps a PlayersViewHolder and its current index
 * as tags, and the click listener reads that index back when the row is tapped.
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

/**
 * 参赛选手列表
 */
public class AdapterTemplatePlayers extends ArrayAdapter<TelecomUser> {
	
	public AdapterTemplatePlayers(Context context) {
        this(context,R.layout.layout_campus_top_ten_players_item);
	}

    /**
     * The layout given here only goes to the superclass; getView always inflates
     * layout_campus_top_ten_players_item, whatever this argument is.
     */
    public AdapterTemplatePlayers(Context context,int layout){
        super(context,layout);
    }

	@Override
	public View getView(int index, View convertView, ViewGroup root) {
		View view;
		PlayersViewHolder viewHolder;
		TelecomUser telecomUser;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_campus_top_ten_players_item, root, false);
			// The listener is attached once per inflated row and reads the position from the tag
			// when tapped, so a reused row opens the item it currently shows.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag(R.id.position);
					startPreview(position);
				}
			});
			viewHolder = new PlayersViewHolder();
			viewHolder.avatar = (UserAvatarLoadableImageView) view
					.findViewById(R.id.id_space_message_item_avatar);
			viewHolder.name = (TextView) view
					.findViewById(R.id.id_campus_top_ten_name);
			viewHolder.gender = (ImageView) view
					.findViewById(R.id.id_campus_top_ten_gender);
			viewHolder.school = (TextView) view
					.findViewById(R.id.id_campus_top_ten_school_info);
			
		}else{
			view = convertView;
			viewHolder = (PlayersViewHolder) convertView.getTag();
		}

		telecomUser = getItem(index);
		if (telecomUser != null) {
			viewHolder.avatar.loadImage(telecomUser.entity.getAvatar());
			viewHolder.name.setText(telecomUser.entity.getName());
			// A gender of "1" shows the boy icon; any other value, including null, shows the girl
			// icon.
			if (String.valueOf(1).equals(
					telecomUser.gender)) {
				viewHolder.gender.setImageResource(R.drawable.ic_boy_blue);
			} else {
				viewHolder.gender.setImageResource(R.drawable.ic_girl_red);
			}
			
			// The school view is filled from the player's area_name.
			viewHolder.school.setText(telecomUser.area_name);
			
		}else{
			// A null item clears the avatar, name and school and resets the gender icon, so a
			// reused row shows nothing from before.
			viewHolder.avatar.loadImage(null);
			viewHolder.name.setText("");
			viewHolder.gender.setImageResource(R.drawable.ic_boy_blue);
			viewHolder.school.setText("");
		}
		view.setTag(viewHolder);
		view.setTag(R.id.position, index);
		return view;
	}

    /**
     * 跳转预览
     */
    private void startPreview(int position) {
        // Unlike the contestant adapter, the activity id here comes from the player itself and the
        // group id is always "0". The intent goes to CampusActivityManager.startIfAllowed rather
        // than to startActivity.
        TelecomUser telecomUser = getItem(position);
        if(telecomUser != null){
            Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
            intent.putExtra("_activities_info", telecomUser.activity_id);
            intent.putExtra("userId", telecomUser.entity.getId());
            intent.putExtra("group_Id", "0");
            intent.putExtra("record_id", telecomUser.activity_user_id);
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }
    }
	
	private class PlayersViewHolder{
		UserAvatarLoadableImageView avatar;
		TextView name;
		ImageView gender;
		TextView school;
	}
}
