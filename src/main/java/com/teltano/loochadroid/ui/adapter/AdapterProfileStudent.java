/*
 * Binds a cursor of student profiles to rows that show an avatar, a display name, a college, a
 * gender icon and a friend marker. A row tap is forwarded to the row's avatar view, so the row
 * reacts the same way as a tap on the avatar. Friendship is looked up on each bind through the
 * registered FriendProcessor2, and each row is tagged with its cursor position.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class AdapterProfileStudent extends CheckableCursorAdapter {

	private String logTag = AdapterGroups.class.getSimpleName();

	public AdapterProfileStudent(Context context) {
		super(context, R.layout.layout_campus_profile_student_item);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View itemView	= super.newView(context, cursor, parent);

		// The holder is read from the row's tag when the click happens, not when the listener is
		// created, so setting the tag after this listener causes no problem.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StudentViewHolder holder = (StudentViewHolder) itemView.getTag();
				holder.avatarView.performClick();
			}
		});

		StudentViewHolder holder = new StudentViewHolder();
		holder.avatarView = (UserAvatarView) itemView.findViewById(R.id.id_loocha_item_avatar);
		holder.nameView = (TextView) itemView.findViewById(R.id.id_loocha_item_name);
		holder.schoolView = (TextView) itemView.findViewById(R.id.id_loocha_item_school);
		holder.genderIcon = (TextView) itemView.findViewById(R.id.id_gender);
		holder.friendIcon = (TextView) itemView.findViewById(R.id.id_friend);
		
		itemView.setTag(holder);

		return itemView;
	}

	@Override
    public void bindView(View view, Context context, Cursor cursor) {
        StudentViewHolder holder = (StudentViewHolder) view.getTag();
        String _avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
        String _name = cursor.getString(cursor.getColumnIndex("_name"));
        String _user_id = cursor.getString(cursor.getColumnIndex("_user_id"));
        String _college = cursor.getString(cursor.getColumnIndex("_college"));
		String _gender = cursor.getString(cursor.getColumnIndex("_gender"));
		// The position is stored under a separate tag key, so it does not replace the
		// StudentViewHolder kept as the row's plain tag.
		view.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
		FriendCache user = new FriendCache(_user_id, _name, _avatar);
        holder.avatarView.setCacheUser(user);
        if (ProcessorRegistry.getProcessor(FriendProcessor2.class)
                .isFriend(_user_id)) {
			holder.friendIcon.setVisibility(View.VISIBLE);
		} else {
			holder.friendIcon.setVisibility(View.GONE);
		}
		// Gender 1 puts the blue boy icon below the text and gender 2 the red girl icon. Any other
		// number clears the icon, and so does a null or non-numeric value whose parse throws.
		// Clearing it means a reused row never keeps the previous row's icon.
		try {
			if(1 == Integer.valueOf(_gender)){
				holder.genderIcon.setCompoundDrawablesWithIntrinsicBounds( 0, 0,0, R.drawable.ic_boy_blue);
			}else if(2 == Integer.valueOf(_gender)){
				holder.genderIcon.setCompoundDrawablesWithIntrinsicBounds( 0, 0,0, R.drawable.ic_girl_red);
			}else{
				holder.genderIcon.setCompoundDrawablesWithIntrinsicBounds( 0, 0,0, 0);
			}
		} catch (Exception e) {
			holder.genderIcon.setCompoundDrawablesWithIntrinsicBounds( 0, 0,0, 0);
		}

		// A blank name or college hides its view with INVISIBLE rather than GONE, so the row keeps
		// its layout space. A present name is shown as the FriendCache display name and then
		// passed, with the user id, to CampusHelper.applyVerifyName.
		if (StringUtils.isBlank(_name)) {
			holder.nameView.setVisibility(View.INVISIBLE);
		} else {
			holder.nameView.setVisibility(View.VISIBLE);
			FriendCache identify = new FriendCache(_user_id, _name,_avatar);
			holder.nameView.setText(identify.getDisplayName());
			CampusHelper.applyVerifyName(holder.nameView, _user_id);
		}
		if (StringUtils.isBlank(_college)) {
			holder.schoolView.setVisibility(View.INVISIBLE);
		} else {
			holder.schoolView.setVisibility(View.VISIBLE);
			holder.schoolView.setText(_college);
		}
	}

    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

	public static class StudentViewHolder {
        public UserAvatarView avatarView;
		public TextView nameView;
		public TextView schoolView;
		TextView friendIcon;
		TextView genderIcon;
	}
}
