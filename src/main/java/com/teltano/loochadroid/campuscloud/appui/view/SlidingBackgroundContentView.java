/*
 * Renders the profile side panel of a sliding pane: avatar, name, level, title and score for a
 * logged-in user, or login and register entries when there is no profile. A CampusProfilePresenter
 * drives it through the LevelView3 callbacks and receives clicks as the clicked view's id. Setup
 * also registers a receiver for the login-success broadcast, which refreshes the online status
 * icon the same way opening the panel does. Opening the panel and loading the cache call
 * startStatistic, while closing the panel and refreshing call stopStatistic.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter2.CampusProfilePresenter;
import com.teltano.loochadroid.campuscloud.presenter.IndexedView;
import com.teltano.loochadroid.campuscloud.view.LevelView3;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.processor.VerifiedUserProcessor;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

public class SlidingBackgroundContentView extends BaseLayout<IndexedView<LevelView3>> implements View.OnClickListener, LevelView3,
		HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener {
	private UserAvatarView avatarView;
	private VerifyNameTextView nameView;
	private LevelView levelView;
	private TextView designationView;
	private TextView levelUpView;
	private TextView totalScoresView;
	private TextView qrcodeView;
	private View dividerView;
	private TextView realNameView;
	private TextView userInfoView;
	private TextView settingView;
	private TextView loginView;
	private TextView registerView;
	private ImageView onlineStatusView;

	public SlidingBackgroundContentView(Context context) {
		super(context);
		showEmpty2();
	}

	public SlidingBackgroundContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		showEmpty2();
	}

	public SlidingBackgroundContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		showEmpty2();
	}

	/**
	 * Inflates the layout and binds its views; each entry of clickableViews must exist in the
	 * layout, since listeners are set without a null check. The receiver registered here is
	 * unregistered in onShow.
	 */
	private void showEmpty2() {
		inflate(getContext(), R.layout.layout_sliding_base_background, this);
		avatarView = (UserAvatarView) this.findViewById(R.id.id_avatar);
		nameView = (VerifyNameTextView) this.findViewById(R.id.id_name);
		levelView = (LevelView) this.findViewById(R.id.id_level_area);
		designationView = (TextView) this.findViewById(R.id.id_designation);
		levelUpView = (TextView) this.findViewById(R.id.id_level_up);
		totalScoresView = (TextView) this.findViewById(R.id.id_total_scores);
		qrcodeView = (TextView) this.findViewById(R.id.id_qrcode);
		dividerView = this.findViewById(R.id.id_divider_2);
		realNameView = (TextView) this.findViewById(R.id.id_real_name);
		userInfoView = (TextView) this.findViewById(R.id.id_user_info);
		settingView = (TextView) this.findViewById(R.id.id_setting);
		loginView = (TextView) this.findViewById(R.id.id_login);
		registerView = (TextView) this.findViewById(R.id.id_register);
		onlineStatusView = (ImageView) this.findViewById(R.id.id_online_status);
		View clickableViews[] = new View[] { avatarView, qrcodeView, realNameView, userInfoView, settingView, loginView, registerView, levelUpView };
		for (View view : clickableViews) {
			view.setOnClickListener(this);
		}
		setPresenter(new CampusProfilePresenter());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.loginSuccessAction);
		getContext().registerReceiver(userReceiver, intentFilter);
	}

	@Override
	public void showLevelInfo(ProfileCache info) {
		// A null profile means no user: only the default avatar, settings, login and register stay
		// visible.
		if (info == null) {
			avatarView.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.GONE);
			levelView.setVisibility(View.GONE);
			designationView.setVisibility(View.GONE);
			levelUpView.setVisibility(View.GONE);
			totalScoresView.setVisibility(View.GONE);
			qrcodeView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			realNameView.setVisibility(View.GONE);
			userInfoView.setVisibility(View.GONE);
			settingView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.VISIBLE);
			registerView.setVisibility(View.VISIBLE);
			avatarView.setImageResource(R.drawable.ic_face_avatar);
		} else {
			avatarView.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
			levelView.setVisibility(View.VISIBLE);
			designationView.setVisibility(View.VISIBLE);
			totalScoresView.setVisibility(View.VISIBLE);
			qrcodeView.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
			// A campus verify state of 2 hides the real-name entry; any other state shows it.
			if (LoochaSettings.getCampusVerifyState() == 2) {
				realNameView.setVisibility(View.GONE);
			} else {
				realNameView.setVisibility(View.VISIBLE);
			}
			userInfoView.setVisibility(View.VISIBLE);
			settingView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.GONE);
			registerView.setVisibility(View.GONE);
			nameView.setNameOrFallback(info.name, info.userId);
			String nickName;
			String avatar;
			nameView.setVerifyName(VerifiedUserProcessor.getInstance().isVerified(LoochaSettings.getLoginUserId()));
			// With a current user, its name becomes the nickname and a non-empty profile avatar
			// wins over the user's avatar; without one, both come from the profile.
			if (LoochaSettings.getCurrentUser() != null) {
				nickName = LoochaSettings.getCurrentUser().name;
				avatar = !TextUtils.isEmpty(info.avatar) ? info.avatar : LoochaSettings.getCurrentUser().avatar;
			} else {
				nickName = info.name;
				avatar = info.avatar;
			}
			avatarView.setCacheUser(new FriendCache(LoochaSettings.getLoginUserId(), nickName, avatar));
			// The level is parsed without a catch here, so a non-empty level must be numeric;
			// setLevel catches the same error instead.
			if (!TextUtils.isEmpty(info.level)) {
				levelView.setLevel(Integer.parseInt(info.level));
			}
		}
	}

	private BroadcastReceiver userReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only login-success broadcasts are handled; when logged in the icon shows the current
			// mode, otherwise it is hidden but keeps its space.
			if (TextUtils.equals(intent.getAction(), BroadcastActions.loginSuccessAction)) {
				if (LoochaSettings.isLoggedIn()) {
					onlineStatusView.setVisibility(View.VISIBLE);
					beginLeftSwitch();
				} else {
					onlineStatusView.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	@Override
	public void beginLeftSwitch() {
		// Compares the stored mode string with the ONLINE constant's name; any other value, null
		// included, gets the invisible icon.
		if (TextUtils.equals(LoochaSettings.onlineMode, PushToTalkPresence.LoochaOnlineMode.ONLINE.toString())) {
			onlineStatusView.setImageResource(R.drawable.ic_online);
		} else {
			onlineStatusView.setImageResource(R.drawable.ic_invisible);
		}
	}

	/**
	 * Only the top padding changes; the other sides are always 0.
	 */
	public void setContentTopPadding(boolean enablePadding, int topPadding) {
		if (enablePadding) {
			setPadding(0, topPadding, 0, 0);
		} else {
			setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public void setLevelTitle(String title) {
		// A blank title leaves the previous title in place.
		if (!StringUtils.isBlank(title)) {
			designationView.setText(title);
		}
	}

	@Override
	public void setLevelUpClickable(boolean clickable) {
		// Toggles tap handling only; setLevelupEnabled controls visibility.
		levelUpView.setClickable(clickable);
	}

	@Override
	public void setLevelupEnabled(boolean enabled) {
		levelUpView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setLevel(String value) {
		try {
			levelView.setLevel(Integer.parseInt(value));
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void setLevelUp(CreditManage model) {
		int nextLevelCredit;
		int addCreditSum;
		boolean enabled = false;
		if (model != null) {
			addCreditSum = ValueParser.parseInt(model.add_credit_sum);
			nextLevelCredit = ValueParser.parseInt(model.next_level_credit);
		} else {
			// Without a model the cached profile is parsed; if it is null or a value is not a
			// number, nextLevelCredit falls back to 0 and addCreditSum keeps 0 or its parsed
			// value.
			ProfileCache profile = CampusPreferences.getCachedInfo();
			addCreditSum = 0;
			try {
				addCreditSum = Integer.valueOf(profile.addCreditSum);
				nextLevelCredit = Integer.valueOf(profile.nextLevelCredit);
			} catch (Exception ex) {
				nextLevelCredit = 0;
			}
		}
		// A sum of -1 becomes nextLevelCredit. Examples: add 150 and next 120 enable level-up; add
		// -1 and next 120 give 120 >= 120 and enable it; a sum of 0 never does.
		if (addCreditSum == -1) {
			addCreditSum = nextLevelCredit;
		}
		int levelUpCreditSum = addCreditSum;
		if (!(levelUpCreditSum == 0) && levelUpCreditSum >= nextLevelCredit) {
			enabled = true;
		}
		setLevelupEnabled(enabled);
	}

	@Override
	public void showRealtimeInfo(StudentRealtimeInfo model) {
		// model must be non-null. Unlike setLevelTitle, an empty title or score clears its text
		// here.
		if (!TextUtils.isEmpty(model.level)) {
			levelView.setLevel(Integer.parseInt(model.level));
		}
		if (!TextUtils.isEmpty(model.honorary_title)) {
			designationView.setText(model.honorary_title);
		} else {
			designationView.setText("");
		}
		if (!TextUtils.isEmpty(model.credit_sum)) {
			totalScoresView.setText(model.credit_sum);
		} else {
			totalScoresView.setText("");
		}
	}

	@Override
	public void onHide() {
		super.onHide();
		if (avatarView != null) {
			avatarView.showEmpty2();
		}
	}

	@Override
	public void onClick(View view) {
		// The presenter picks the action from the id alone; the views that send clicks are those
		// in showEmpty2's clickableViews.
		getPresenter().onResult(view.getId());
	}

	@Override
	public void onPanelSlide(View view, float offset) {
	}

	@Override
	public void onPanelOpened(View view) {
		// Opening the panel re-checks login and updates the status icon the same way the login
		// receiver does.
		if(LoochaSettings.isLoggedIn()) {
			onlineStatusView.setVisibility(View.VISIBLE);
			beginLeftSwitch();
		} else {
			onlineStatusView.setVisibility(View.INVISIBLE);
		}
		startStatistic();
	}

	@Override
	public void onPanelClosed(View view) {
		stopStatistic();
	}

	@Override
	public void onCacheLoaded() {
		super.onCacheLoaded();
		startStatistic();
	}

	@Override
	public void refreshView() {
		super.refreshView();
		stopStatistic();
	}
	
	@Override
	public void onShow() {
		if(userReceiver != null) {
			getContext().unregisterReceiver(userReceiver);
		}
		super.onShow();
	};
}
