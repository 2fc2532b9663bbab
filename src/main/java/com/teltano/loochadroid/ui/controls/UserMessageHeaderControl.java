/*
 * Fills a user header with the cached profile: avatar, name, gender icon, level, honorary title
 * and credit. inflateContent looks up the child views and then calls beginLeftSwitch once to copy
 * values from CampusPreferences.getCachedInfo(). Without a cached profile, the views keep their
 * layout defaults. Admin campus accounts get the launcher icon and the admin's name instead of
 * their own avatar and nickname. The public setLevel and setTitle can refresh single fields later,
 * but only after inflateContent has assigned the view fields.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class UserMessageHeaderControl extends AbstractAsyncControl {
	private LevelView levelView;
	private UserAvatarLoadableImageView avatarView;
	private TextView nameView;
	private ImageView genderView;
	private TextView titleView;
	private TextView creditView;
	
	public UserMessageHeaderControl(Context context) {
		super(context);
	}

	public UserMessageHeaderControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		this.avatarView = (UserAvatarLoadableImageView) findViewById(R.id.id_loocha_item_avatar);
		this.nameView = (TextView) findViewById(R.id.id_loocha_item_name);
		this.genderView = (ImageView) findViewById(R.id.id_loocha_item_sex);
		this.levelView = (LevelView) findViewById(R.id.id_campus_level_view);
		this.titleView = (TextView) findViewById(R.id.id_campus_title);
		this.creditView = (TextView) findViewById(R.id.id_campus_credit);
		// Must follow the findViewById calls, because it writes into those fields.
		beginLeftSwitch();
	}
	
	
	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_user_message_header;
	}

	protected void beginLeftSwitch(){
		ProfileCache cache = CampusPreferences.getCachedInfo();
		if(cache != null) {
			String userAvatar = cache.avatar;
			String schoolName = cache.schoolName;
			String nickName = cache.name;
			// For an admin campus id, the remote avatar is not loaded, and the shown name is
			// replaced by the admin profile's name.
			if (LoochaSettings.isAdminCampus(cache.userId)){
				this.avatarView.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher);
				nickName = LoochaSettings.getCampusAdmin().name;
			}else{
				this.avatarView.loadImage(userAvatar);
			}
			this.nameView.setText(nickName);
			// Runs after setText, so the view already holds the chosen name when it is passed in.
			CampusHelper.applyVerifyName(this.nameView, cache.userId);
			setGender(cache.gender);
			setLevel(cache.level);
			setTitle(cache.honoraryTitle);
			setCredit(cache.credit);
		}
	}

	private void setGender(int gendor){
		// Made visible first, so a view hidden by an earlier unknown value reappears. 1 shows the
		// boy icon, 2 the girl icon, and any other value hides the icon while keeping its space
		// (INVISIBLE, not GONE).
		this.genderView.setVisibility(View.VISIBLE);
		if(1 == gendor){
			this.genderView.setImageResource(R.drawable.ic_boy_blue);
		}else if(2 == gendor){
			this.genderView.setImageResource(R.drawable.ic_girl_red);
		}else{
			this.genderView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setLevel(String level){
		try{
			// A non-numeric or null level throws NumberFormatException, which is caught, leaving
			// the level view unchanged; "5" sets level 5.
			this.levelView.setLevel(Integer.parseInt(level));
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	public void setTitle(String title){
		// When the title counts as blank, the view keeps whatever text it already had.
		if(!StringUtils.isBlank(title)){
			this.titleView.setText(title);	
		}
	}

	private void setCredit(String points) {
		// Shown exactly as given, with no number formatting.
		this.creditView.setText(points);
		
	}
}
