/*
 * Base activity that adds app-wide behaviour around the sliding frame. A broadcast ending in
 * ExitApplication finishes it. While it is attached to a window, a toast broadcast is shown, if
 * the activity is resumed, as a loading, info or alert dialog according to its mode. A lazily
 * built background view is shown while the panel slides and hidden when it closes. Back from a
 * notification returns to ActNewMain.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Field;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.alert.AlertMessage;
import com.teltano.loochadroid.alert.PopupDismisser;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.SlidingBackgroundContentView;
import com.teltano.loochadroid.ui.SlidingFrameActivity;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.InfoAlertDialog;
import com.teltano.mvp.view.MessageView;

public class SlidingContentActivity<P extends BasePresenter<? extends Context, ? extends MessageView>> extends SlidingFrameActivity<P>{
	/**
	 * Each dialog is built on first use and then reused with new text.
	 */
	private CustomDialog alertDialog;
	private InfoAlertDialog infoDialog;
	private Handler handler;
	private PopupDismisser popup;
	private BroadcastReceiver exitReceiver;
	private BroadcastReceiver toastReceiver;
	private AlertMessage loadingDialog2;
	/**
	 * Overwritten by every toast broadcast, even when nothing is shown.
	 */
	private String toastMessage;
	private int toastMode;
	private int toastDuration;
	final AlertMessage.Style loadingStyle = AlertMessage.DEFAULT_STYLE;
	/**
	 * Set in onResume and cleared in onPause. While it is false, toast broadcasts are dropped.
	 */
	private boolean resumed;
	/**
	 * Hides the popup with an animation, but only if it exists and is showing.
	 */
	private Runnable hidePopupTask = new Runnable() {
		@Override
		public void run() {
			if(popup != null && popup.isShowing()){
				popup.hideWithAnimation(R.anim.anim_map_pop_list_hide,true);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so it lives for the whole activity
		// lifetime.
		if (this.exitReceiver == null){
            this.exitReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent){
					SlidingContentActivity.this.finish();
                }
            };
            IntentFilter filter = new IntentFilter();
            // The action carries the app's package name, so only broadcasts naming this package
            // reach the receiver.
            filter.addAction(this.getApplicationContext().getPackageName()+ ".ExitApplication");
            registerReceiver(this.exitReceiver, filter);
        }
		Intent intent = getIntent();
		if(intent != null){
			// Read by onBackPressed. It defaults to false when the extra is absent.
			fromNotice = intent.getBooleanExtra("is_from_notice",false);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(handler == null) {
			handler = new Handler();
		}
		// The receiver object is built once and reused. It is registered on every attach and
		// unregistered on every detach, which keeps the two calls paired.
		if (this.toastReceiver == null)
        {
            this.toastReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    SlidingContentActivity.this.toastMessage =intent.getStringExtra(BroadcastActions.toastTextExtra);
					// A missing type defaults to 0, so the message appears as the loading dialog.
					SlidingContentActivity.this.toastMode = intent.getIntExtra(BroadcastActions.toastTypeExtra, 0);
					SlidingContentActivity.this.toastDuration = intent.getIntExtra(BroadcastActions.toastPriorityExtra, 0);
					// The message is shown only while the activity is resumed and the text is
					// non-empty.
					if(resumed && !TextUtils.isEmpty(SlidingContentActivity.this.toastMessage)) {
                        showToastByMode(SlidingContentActivity.this, SlidingContentActivity.this.toastMessage, SlidingContentActivity.this.toastDuration);
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(this.getApplicationContext().getPackageName()+ ".CampusToast");
		registerReceiver(this.toastReceiver, filter);
	}

	@Override
	public void onDetachedFromWindow() {
		if (this.toastReceiver != null)
			unregisterReceiver(this.toastReceiver);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
		// A background view is built only on demand. If none exists and nobody is logged in, the
		// sliding pane is closed.
		if(contentView == null && !LoochaSettings.isLoggedIn()) {
			closeSlidingPane();
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		if (this.exitReceiver != null)
			unregisterReceiver(this.exitReceiver);
		super.onDestroy();
	}

	SlidingBackgroundContentView contentView;
	@Override
	protected View createBackgroundContentView() {
		// Built only once. The translucency check and top padding therefore use the state at first
		// creation, so setTranslucentStatus must be called before that.
		if(contentView == null) {
			contentView = new SlidingBackgroundContentView(this);
			// On KitKat and later with a translucent status bar, the content is pushed down by the
			// status bar height so it is not drawn under the bar.
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isTranslucent()) {
				contentView.setContentTopPadding(true, getStatusBarHeight2());
			}
		}
		return contentView;
	}

	@Override
	public void onBackPressed() {
		if(CampusActivityManager.isJumpEnabled()) {
			super.onBackPressed();
		} else{
			// A screen opened from a notification may have nothing below it. It starts ActNewMain
			// instead, and CLEAR_TOP removes any activities above an existing ActNewMain instance.
			if(fromNotice){
				Intent intent = new Intent(this,ActNewMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else {
				super.onBackPressed();
			}
		}
	}

	private void showToastByMode(Activity activity, String message, int duration)
	{
		// Mode 0 is the loading dialog, 1 the info dialog and 2 the alert dialog; any other value
		// shows nothing. Only mode 0 uses duration, passing it on as a priority.
		switch (this.toastMode)
		{
			case 0:
				showLoadingDialog(activity, message, duration);
				break;
			case 1:
				showInfoDialog(activity, message);
				break;
			case 2:
                showAlertDialog(activity, message);
                break;
		}
	}

	private void showAlertDialog(Activity activity, String message){
		if (alertDialog == null){
			// The dialog is tied to the activity passed the first time it is built.
			alertDialog = new CustomDialog
                            .Builder(activity)
                            .setTitleRes(R.string.alert_title)
                            .setPositiveButtonRes(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int
                                    which) {
                                dialog.dismiss();
                            }
                        }).create();
		}
		alertDialog.setContentText(message);
		alertDialog.show();
	}

	private void showLoadingDialog(Activity activity, String message, int duration){
		if (loadingDialog2 == null){
			// It is created with the first message. Later calls replace the text through setText3
			// and the priority through setPriority.
			loadingDialog2 = AlertMessage.makeText(activity,
					message,
					loadingStyle);
		}
        loadingDialog2.setText3(message);
        loadingDialog2.setPriority(duration);
		loadingDialog2.show();
	}

	private void showInfoDialog(Activity activity, String message){
		if(infoDialog == null){
			infoDialog = new InfoAlertDialog(activity, R.style.AlertDialog);
		}
		infoDialog.setMessage(message);
		infoDialog.show();
	}

	// Reads the status bar height from the platform's internal dimension resources.
	public int getStatusBarHeight2() {
		// Stays 0 when any reflective step fails. The exception is printed rather than thrown.
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The field's value is a resource id, which getDimensionPixelSize turns into pixels.
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	protected boolean fromNotice = false;
	@Override
	public void setPresenter(P presenter) {
		super.setPresenter(presenter);
		if(contentView != null) {
			getPresenter().addSubPresenter(contentView.getPresenter());
		}
	}

	@Override
	public void setNavigationType(NavigationImageButton.NavigationType type) {
		super.setNavigationType(type);
		// The avatar is set only when profile information is cached; otherwise the parent's image
		// stays.
		if(CampusPreferences.getCachedInfo() != null){
			setAvatar(CampusPreferences.getCachedInfo().avatar);
		}
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// The background view is made visible as soon as sliding starts, so it is there behind the
		// moving panel.
		super.onPanelSlide(panel, slideOffset);
		if(contentView != null){
			contentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean translucentStatus = false;

	public void setTranslucentStatus(boolean translucentStatus) {
		this.translucentStatus = translucentStatus;
	}

	@Override
	public boolean isTranslucent() {
		// Either this flag or the parent's own translucency is enough for the status-bar padding.
		return translucentStatus || super.isTranslucent();
	}

	/**
	 * Mode 0 shows the body alone, without the head region; any other mode shows the head.
	 */
	public void setFrameMode(int mode) {
		setHeaderHidden(mode == 0);
	}

	/**
	 * An overlay screen shows the one below it through its transparent window and foreground.
	 */
	public void setOverlayStyle(boolean overlay) {
		// Passing false changes nothing, so an earlier transparent style stays.
		if (overlay) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setForegroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * A short message as a toast, in ToastHelper's order of arguments.
	 */
	public void showMessage(CharSequence message, int priority, int duration) {
		// A null message is shown as the text "null", because String.valueOf turns a null
		// reference into that string.
		ToastHelper.showToast(this, String.valueOf(message), priority, duration);
	}

	/**
	 * A screen in dialog mode shows only the dialog its presenter opens, over the screen below.
	 */
	public void setDialogMode(boolean dialog) {
		// Passing false leaves the current style and frame mode as they are.
		if (dialog) {
			setOverlayStyle(true);
			setFrameMode(0);
		}
	}

	/**
	 * A transparent head lets the body run full screen under it, as setHeadShadowEnabled does,
	 * without the shadow.
	 */
	public void setTransparentHead(boolean transparent) {
		// Passing false leaves the head unchanged.
		if (transparent) {
			setHeadShadowEnabled(true);
			setHeadBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * For a screen with no body of its own: shows the loading prompt until the presenter's
	 * message or hideLoading replaces it.
	 */
	public void loadContent() {
		setTitle3(null);
	}

	@Override
	public void onPanelClosed(View panel) {
		// Hidden again once the panel is closed, so it is not drawn behind the content.
		super.onPanelClosed(panel);
		if(contentView != null){
			contentView.setVisibility(View.GONE);
		}
	}
}
