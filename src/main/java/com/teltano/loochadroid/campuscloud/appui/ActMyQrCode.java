/*
 * Shows the user's profile card (avatar, name, intro and gender icon) together with a QR code
 * bitmap, both pushed in by a QRCodePresenter. The three popup menu items call the presenter's
 * stop, start and pause.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.TimerPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.QRCodePresenter;
import com.teltano.loochadroid.campuscloud.view.CardView;
import com.teltano.loochadroid.utils.StringUtils;

public class ActMyQrCode extends SlidingContentActivity<TimerPresenter<CardView>> implements CardView {

	private UserAvatarView avatar;

	private TextView nameText;

	private TextView introductionText;

	private ImageView qrCodeImage;

	private ImageView sexIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_my_qr_code);
		setTitleResId(R.string.my_qr_code);
		avatar = (UserAvatarView) findViewById(R.id.id_avatar);
		nameText = (TextView) findViewById(R.id.id_name);
		introductionText = (TextView) findViewById(R.id.id_introduction);
		qrCodeImage = (ImageView) findViewById(R.id.id_my_qr_code);
		sexIcon = (ImageView) findViewById(R.id.id_sex);
		addPopupItem(R.id.id_share,getString(R.string.share_qr_code));
		addPopupItem(R.id.id_save,getString(R.string.save_qr_code));
		addPopupItem(R.id.id_scan,getString(R.string.scan_qr_code));
		setPresenter(new QRCodePresenter());
	}

	@Override
	public void onMenuItemSelected2(int itemId) {
		// The mapping is share to stop, save to start and scan to pause.
		switch (itemId){
			case R.id.id_share:
				getPresenter().stop();
				break;
			case R.id.id_save:
				getPresenter().start();
				break;
			case R.id.id_scan:
				getPresenter().pause();
				break;
			default:break;
		}
	}

	@Override
	public void showCardInfo(ProfileCache cache) {
		// The campus admin account shows the app launcher icon instead of its avatar.
		if(LoochaSettings.isAdminCampus(cache.userId)){
			avatar.setImageResource(R.drawable.ic_launcher);
		}else{
			avatar.setAvatar(cache.avatar);
		}

		// Cuts the name to 12 bytes and adds the one-character ellipsis resource when it is cut.
		nameText.setText(StringUtils.truncateBytes(cache.name, 12, getResources().getString(R.string.one_char_with_three_dot), false));
		introductionText.setText(cache.introduction);
		// 1: male, 2: female
		if (cache.gender == 1) {
			// Any other gender value leaves the icon as it was.
			sexIcon.setImageResource(R.drawable.ic_boy_blue);
		} else if (cache.gender == 2) {
			sexIcon.setImageResource(R.drawable.ic_girl_red);
		}
	}

	@Override
	public void showAvatar(Bitmap bitmap) {
		// Despite the method name, this bitmap fills the QR code image view, not the avatar.
		this.qrCodeImage.setImageBitmap(bitmap);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the view's reference to the QR bitmap when the screen is destroyed.
		this.qrCodeImage.setImageBitmap(null);
	}
}
