/*
 * Shows a translucent full-screen menu of publishing options that fly out of the cancel button and
 * back into it, and turns each choice into a send activity or an image upload. show() rebuilds the
 * views and posts the entrance animation. dismiss() runs a chain of cancel-icon animations whose
 * last step closes the dialog. Tapping video or PK hides the other options and slides that one
 * into place with a Runnable that reposts itself every 17 ms for 250 ms, using the animEndTime and
 * margin fields it shares with the expand methods. The static launchers fill in an Intent and
 * start it for result with request code 52, while the photo-sharing options go through a
 * MediaPickPresenter whose single-file callback builds a SpaceMessage and submits it to
 * UploadManager.
 */
package com.teltano.loochadroid.campuscloud.appui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.ContentLoader;
import com.teltano.presenter.MediaPickPresenter;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActRecordVideo;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMusicSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewsSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSetChallengeSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusVideoSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusVoiceSend;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens three ways: clicks from every option view, the end of the final show-icon animation
 * (which closes the dialog), and file callbacks from the MediaPickPresenter created in initViews.
 */
public class PublishDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener,
		ContentLoader.ContentLoadListener {

	/**
	 * Kept for launching activities; when fragment is null, startSendActivity casts this to
	 * Activity, so it must be one in that case.
	 */
	private Context context;
	private View backgroundView;
	private View picturePublishView;
	private View takePhotoView;
	private View videoOptionView;
	private View musicOptionView;
	private View bollOptionView;
	private View pkOptionView;
	private View sharePhotosView;
	private View takePhotosView;
	private View homepageTitleView;
	private View photowallTitleView;
	private ImageView cancelButton;
	private Animation showAnimation;
	private Animation hideAnimation;
	private Animation pushUpAnimation; 
	/**
	 * Set true by the constructor and cleared by the first initViews, so the presenter is built
	 * and registered only once per dialog even though initViews runs on every show().
	 */
	private boolean ready;
	/**
	 * 背景按钮动画执行时是否收起PK选项界面
	 */
	private boolean pkExpanded = false;

	/**
	 * Set once the video option has expanded; dismissWithAnimation then animates only that option
	 * out, because the others are already invisible.
	 */
	private boolean videoExpanded = false;
	private LinearLayout videoAreaLayout;
	private TextView videoTextView;
	private LinearLayout pkAreaLayout;
	private TextView pkTextView;
	private MediaPickPresenter publishPresenter;
	private BasePresenter publishListener;
	/**
	 * Passed to every launcher; a null value makes startSendActivity start the activity from the
	 * context instead.
	 */
	private Fragment fragment;
	
	/**
	 * Loads the three shared Animation objects once. showAnimation and hideAnimation also become
	 * children of every per-view enter and exit set. publishListener may be null.
	 */
	public PublishDialog(Context context, BasePresenter publishListener) {
		super(context, R.style.CustomDialog_Translucent);
		this.publishListener = publishListener;
		this.context = context;
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_show_out);
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_hide_off);
		pushUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_type_push_up_fade);
		setReady(true);
	}

	
	
	/**
	 * Does nothing beyond the superclass; the content view is set in initViews, which show()
	 * calls.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * setContentView inflates fresh views on every call, so the visibility changes and
	 * setClickable(false) from an earlier session don't carry over, and every field below is
	 * rebound.
	 */
	private void initViews() {
		setContentView(R.layout.layout_publish_dialog);
		backgroundView = findViewById(R.id.id_background);
		picturePublishView = findViewById(R.id.id_publish_picture);
		takePhotoView = findViewById(R.id.id_publish_take_photo);
		videoOptionView = findViewById(R.id.id_publish_video);
		musicOptionView = findViewById(R.id.id_publish_music);
		bollOptionView = findViewById(R.id.id_publish_boll);
		pkOptionView = findViewById(R.id.id_publish_pk);
		sharePhotosView = findViewById(R.id.id_share_photos);
		takePhotosView = findViewById(R.id.id_take_photos);
		videoTextView = (TextView) findViewById(R.id.id_publish_video_text);
		videoAreaLayout = (LinearLayout) findViewById(R.id.id_publish_video_area);
		pkTextView = (TextView) findViewById(R.id.id_publish_pk_text);
		pkAreaLayout = (LinearLayout) findViewById(R.id.id_publish_pk_area);
		
		homepageTitleView = findViewById(R.id.id_share_homepage_title);
		photowallTitleView = findViewById(R.id.id_share_photowall_title);
		
		cancelButton = (ImageView) findViewById(R.id.id_publish_cancel);

		// Sub-options inside the expandable video and PK areas are only wired for clicks, not kept
		// in fields.
		View videoMicroView = findViewById(R.id.id_publish_video_micro);
		View videoSelectView = findViewById(R.id.id_publish_video_select);
		View videoTakeView = findViewById(R.id.id_publish_video_take);
		View pkPictureView = findViewById(R.id.id_publish_pk_picture);
		View pkTakePhotoView = findViewById(R.id.id_publish_pk_take_photo);
		View pkVideoView = findViewById(R.id.id_publish_pk_video);
		View pkMusicView = findViewById(R.id.id_publish_pk_music);
		
		picturePublishView.setOnClickListener(this);
		takePhotoView.setOnClickListener(this);
		videoOptionView.setOnClickListener(this);
		musicOptionView.setOnClickListener(this);
		bollOptionView.setOnClickListener(this);
		pkOptionView.setOnClickListener(this);
		
		sharePhotosView.setOnClickListener(this);
		takePhotosView.setOnClickListener(this);
		videoMicroView.setOnClickListener(this);
		videoSelectView.setOnClickListener(this);
		videoTakeView.setOnClickListener(this);
		pkPictureView.setOnClickListener(this);
		pkTakePhotoView.setOnClickListener(this);
		pkVideoView.setOnClickListener(this);
		pkMusicView.setOnClickListener(this);		
		cancelButton.setOnClickListener(this);
		// Starts with the "show" icon; the entrance animation swaps it for the cancel icon while
		// the button is shrunk to zero.
		cancelButton.setBackgroundResource(0);
		cancelButton.setImageResource(R.drawable.show);

		// Guards presenter creation so a dialog shown several times doesn't add a second
		// sub-presenter to publishListener.
		if (isReady()) {
			setReady(false);
			publishPresenter = new MediaPickPresenter<>();
			publishPresenter.setContext(context);
			if (publishListener != null) {
				// Registers the picker with the caller's presenter when one was given; with a null
				// listener the picker stands alone.
				publishListener.addSubPresenter(publishPresenter);
			}
			// Makes this dialog receive the picker's onFileSelected/onFilesSelected callbacks.
			publishPresenter.setFileListener(this);

		}
	}

	/**
	 * Synchronized, so ready reads and writes are atomic with respect to other callers.
	 */
	public synchronized boolean isReady() {
		return ready;
	}

	public synchronized void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * initViews must come before super.show() so the content exists. The animation is posted to
	 * backgroundView so it runs after layout, when getX/getY return real positions for
	 * createEnterAnimation's offsets.
	 */
	@Override
	public void show() {
		initViews();
		super.show();
		backgroundView.post(new Runnable() {

			@Override
			public void run() {
				playEntranceAnimation();
			}
		});
	}

	/**
	 * Doesn't close at once: it stops any pending PK expansion frame and starts the exit chain,
	 * which ends in dismissImmediately about 400 ms later.
	 */
	@Override
	public void dismiss() {
		pkOptionView.removeCallbacks(pkAnimator);
		dismissWithAnimation();
	}
	
	/**
	 * Closes with no animation. Used by onClick and by onAnimationEnd at the end of the exit
	 * chain.
	 */
	public void dismissImmediately() {
		pkOptionView.removeCallbacks(pkAnimator);
		super.dismiss();
	}

	/**
	 * View.getX/getY, used by the enter and exit sets, exist only from this API level; on older
	 * devices only the background and the cancel button animate.
	 */
	private boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Swaps the cancel icon, fades the background in, and makes each option grow out of the cancel
	 * button's position.
	 */
	private void playEntranceAnimation() {
		shrinkAndSwitchToCancelIcon();
		backgroundView.startAnimation(showAnimation);
		if (isHoneycombOrLater()) {
			picturePublishView.startAnimation(createEnterAnimation(picturePublishView));
			takePhotoView.startAnimation(createEnterAnimation(takePhotoView));
			videoOptionView.startAnimation(createEnterAnimation(videoOptionView));
			musicOptionView.startAnimation(createEnterAnimation(musicOptionView));
			bollOptionView.startAnimation(createEnterAnimation(bollOptionView));
			pkOptionView.startAnimation(createEnterAnimation(pkOptionView));
			
			sharePhotosView.startAnimation(createEnterAnimation(sharePhotosView));
			takePhotosView.startAnimation(createEnterAnimation(takePhotosView));
			
			homepageTitleView.startAnimation(createEnterAnimation(homepageTitleView));
			photowallTitleView.startAnimation(createEnterAnimation(photowallTitleView));
		}
	}

	/**
	 * Closing order: shrinkAndSwitchToShowIcon (200 ms) → growShowButton (200 ms) → onAnimationEnd
	 * → dismissImmediately. The option animations run alongside the icon chain.
	 */
	public void dismissWithAnimation() {
		shrinkAndSwitchToShowIcon();

		// When the background's hide animation finishes, every view is set GONE so none of them
		// reappears between the end of its view animation and the close of the dialog.
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				backgroundView.setVisibility(View.GONE);
				picturePublishView.setVisibility(View.GONE);
				takePhotoView.setVisibility(View.GONE);
				videoOptionView.setVisibility(View.GONE);
				musicOptionView.setVisibility(View.GONE);
				bollOptionView.setVisibility(View.GONE);
				pkOptionView.setVisibility(View.GONE);
				
				sharePhotosView.setVisibility(View.GONE);
				takePhotosView.setVisibility(View.GONE);
				
				homepageTitleView.setVisibility(View.GONE);
				photowallTitleView.setVisibility(View.GONE);
			}
		});
		backgroundView.startAnimation(hideAnimation);
		
		// An expanded option has moved through its margins and the rest are invisible, so it just
		// plays the plain hide animation instead of flying back to the cancel button.
		if(pkExpanded) {
			pkOptionView.startAnimation(AnimationUtils.loadAnimation(getContext(),
					  R.anim.anim_hide_off));
		}
		else if(videoExpanded) {
			videoOptionView.startAnimation(AnimationUtils.loadAnimation(getContext(),
					  R.anim.anim_hide_off));
		}
		
		else if (isHoneycombOrLater()) {
			picturePublishView.startAnimation(createExitAnimation(picturePublishView));
			takePhotoView.startAnimation(createExitAnimation(takePhotoView));
			videoOptionView.startAnimation(createExitAnimation(videoOptionView));
			musicOptionView.startAnimation(createExitAnimation(musicOptionView));
			bollOptionView.startAnimation(createExitAnimation(bollOptionView));
			pkOptionView.startAnimation(createExitAnimation(pkOptionView));
			
			sharePhotosView.startAnimation(createExitAnimation(sharePhotosView));
			takePhotosView.startAnimation(createExitAnimation(takePhotosView));
			
			homepageTitleView.startAnimation(createExitAnimation(homepageTitleView));
			photowallTitleView.startAnimation(createExitAnimation(photowallTitleView));
		}
	}

	/**
	 * First half of a two-step icon swap: scale 1→0 while turning -360°→-180° about the centre
	 * over 200 ms. The image is replaced at scale zero, so the change is never seen, and
	 * growCancelButton finishes the turn.
	 */
	private void shrinkAndSwitchToCancelIcon() {
		ScaleAnimation shrinkAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		RotateAnimation rotateAnimation = new RotateAnimation(-360.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AnimationSet shrinkAndRotateAnimation = new AnimationSet(true);
		shrinkAndRotateAnimation.setInterpolator(new LinearInterpolator());
		shrinkAndRotateAnimation.addAnimation(shrinkAnimation);
		shrinkAndRotateAnimation.addAnimation(rotateAnimation);
		shrinkAndRotateAnimation.setDuration(200);
		shrinkAndRotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				cancelButton.setImageResource(R.drawable.ic_publish_cancel);
				growCancelButton();
			}
		});
		cancelButton.startAnimation(shrinkAndRotateAnimation);
	}

	/**
	 * Second half: scale 0→1 and -180°→0° over 200 ms, giving 400 ms and 360° in total with the
	 * new cancel icon.
	 */
	private void growCancelButton() {
		ScaleAnimation growAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		RotateAnimation rotateAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AnimationSet growWithRotate = new AnimationSet(true);
		growWithRotate.setInterpolator(new LinearInterpolator());
		growWithRotate.addAnimation(growAnimation);
		growWithRotate.addAnimation(rotateAnimation);
		growWithRotate.setDuration(200);
		cancelButton.startAnimation(growWithRotate);
	}

	/**
	 * Same shrink-and-turn as the entrance, but it swaps back to the "show" icon and hands off to
	 * growShowButton, which ends the dialog.
	 */
	private void shrinkAndSwitchToShowIcon() {
		ScaleAnimation shrinkAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		RotateAnimation rotateAnimation = new RotateAnimation(-360.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AnimationSet shrinkAndRotateAnimation = new AnimationSet(true);
		shrinkAndRotateAnimation.setInterpolator(new LinearInterpolator());
		shrinkAndRotateAnimation.addAnimation(shrinkAnimation);
		shrinkAndRotateAnimation.addAnimation(rotateAnimation);
		shrinkAndRotateAnimation.setDuration(200);
		shrinkAndRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				cancelButton.setImageResource(R.drawable.show);
				growShowButton();
			}
		});
		cancelButton.startAnimation(shrinkAndRotateAnimation);
	}

	/**
	 * The only animation whose listener is the dialog itself, so its end fires onAnimationEnd and
	 * closes the dialog.
	 */
	private void growShowButton() {
		ScaleAnimation growAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		RotateAnimation rotateAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AnimationSet growWithRotate = new AnimationSet(true);
		growWithRotate.setInterpolator(new LinearInterpolator());
		growWithRotate.addAnimation(growAnimation);
		growWithRotate.addAnimation(rotateAnimation);
		growWithRotate.setDuration(200);
		growWithRotate.setAnimationListener(this);
		cancelButton.startAnimation(growWithRotate);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Reached only from growShowButton's set; a listener set on any other animation here would
	 * close the dialog too.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		dismissImmediately();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * The bound-mobile check for the four PK sub-options runs before the view is disabled, so the
	 * tapped view stays clickable for a retry after binding.
	 */
	@Override
	public void onClick(View v) {
		if ((v.getId() == R.id.id_publish_pk_picture
				|| v.getId() == R.id.id_publish_pk_take_photo
				|| v.getId() == R.id.id_publish_pk_video
				|| v.getId() == R.id.id_publish_pk_music)
				&& !AppHelper.isMobileBound()) {
			ToastHelper.showToast(getContext(), getContext().getString(R.string.need_bind_mobile), 0, 1);
			AppHelper.startBindActivity();
			return;
		}

		// Disables the tapped view so repeated taps during the launch or expand animation are
		// ignored.
		v.setClickable(false);
		// The cancel button skips every branch and reaches dismissImmediately directly, closing
		// without the exit animation.
		if (v.getId() != R.id.id_publish_cancel) {
			// Video and PK return early and leave the dialog open to show their sub-options; the
			// flag is set after expanding so a later dismiss animates only that option.
			if (v.getId() == R.id.id_publish_video) {
				expandVideoOption();
				videoExpanded = true;
				return;
			}
			if (v.getId() == R.id.id_publish_pk) {
				expandPkOption();
				pkExpanded = true;
				return;
			}
			
			// Video recording goes through CampusActivityManager.startIfAllowed rather than the
			// send launchers.
			if (v.getId() == R.id.id_publish_video_micro) {
				Intent intent = new Intent(context, ActRecordVideo.class);
				CampusActivityManager.startIfAllowed(context, intent);
			}
			else if(v.getId() == R.id.id_publish_video_select) {
			    launchVideoSend(context, fragment, false);
			}
			else if(v.getId() == R.id.id_publish_video_take) {
				 launchVideoSend(context, fragment, true);
			}
			else if(v.getId() == R.id.id_publish_pk_picture) {
				// The number is the PK extra type: 4 yields an image or camera selection, 7 none,
				// 5 music, per launchChallengeSend.
				launchChallengeSend(context, fragment, 4, false);
			}
			else if(v.getId() == R.id.id_publish_pk_take_photo) {
				launchChallengeSend(context, fragment, 4, true);
			}
			else if(v.getId() == R.id.id_publish_pk_video) {
				launchChallengeSend(context, fragment, 7, true);
			}
			else if(v.getId() == R.id.id_publish_pk_music) {
				launchChallengeSend(context, fragment, 5, true);
			}
			else {
		    
			 // The push-up animation is started, but dismissImmediately runs later in the same
			 // call.
			 v.startAnimation(pushUpAnimation);		
				switch (v.getId()) {
				case R.id.id_publish_picture :
					 PublishDialog.launchVoiceSend(context, fragment, false);
					 break;
				case R.id.id_publish_take_photo :
				 	 PublishDialog.launchVoiceSend(context, fragment, true);
				 	 break;
				case R.id.id_publish_music :
				 	 PublishDialog.launchMusicSend(context, fragment);
				 	 break;
				case R.id.id_publish_boll :
				 	 // Starts the news sender in mode 0 with message type "14" and no selection,
				 	 // so space owner and space type take launchSendWithBundle's defaults.
				 	 PublishDialog.launchSend(context, fragment, ActCampusNewsSend.class, 0, null, null, String.valueOf(14), null);
				 	 break;
				 	 
				case R.id.id_share_photos :
					// The dialog was set as this presenter's file listener in initViews;
					// onFileSelected below handles a single reported file.
					publishPresenter.pickImages(1);
					break;
				case R.id.id_take_photos :
					publishPresenter.takePhoto();
					break;
			} 
			}
		}
		// Every branch that doesn't return ends here, so launching an activity or starting a pick
		// always closes the dialog.
		dismissImmediately();
	}

	/**
	 * 创建推送效果到用户界面.
	 *
	 * @param view
	 *            需要创建推送效果的界面
	 * @return 效果的集合
	 */
	@SuppressLint("NewApi")
    private Animation createEnterAnimation(View view) {
		// The translation starts at the cancel button's offset from the view and ends at 0.
		// Example: cancel at x=500 and view at x=100 give sx=400, so the view begins 400 px to the
		// right, over the button, and slides home while growing from its centre.
		ScaleAnimation growAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		float sx = cancelButton.getX() - view.getX();
		float sy = cancelButton.getY() - view.getY();
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, sx,
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, sy, Animation.ABSOLUTE, 0f);
		AnimationSet growWithRotate = new AnimationSet(true);
		growWithRotate.setInterpolator(new DecelerateInterpolator());
		growWithRotate.addAnimation(growAnimation);
		growWithRotate.addAnimation(translateAnimation);
		// The shared showAnimation is added as a child. setDuration(200) on the set applies 200 ms
		// to every child, including this one, and the shared decelerate interpolator eases them
		// all.
		growWithRotate.addAnimation(showAnimation);
		growWithRotate.setDuration(200);
		return growWithRotate;
	}

	@SuppressLint("NewApi")
	private Animation createExitAnimation(View view) {
		// Mirror of createEnterAnimation: shrinks from full size while moving from 0 to the cancel
		// button's offset, with an accelerate interpolator and the shared hideAnimation added as a
		// child.
		ScaleAnimation shrinkAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		float sx = cancelButton.getX() - view.getX();
		float sy = cancelButton.getY() - view.getY();
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, sx, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, sy);
		AnimationSet shrinkWithRotate = new AnimationSet(true);
		shrinkWithRotate.setInterpolator(new AccelerateInterpolator());
		shrinkWithRotate.addAnimation(shrinkAnimation);
		shrinkWithRotate.addAnimation(translateAnimation);
		shrinkWithRotate.addAnimation(hideAnimation);
		shrinkWithRotate.setDuration(200);
		return shrinkWithRotate;
	}
 
	/**
	 * 点击视频展开后的动画执行者
	 */
	private Runnable videoAnimator = new Runnable() {
 	 
		@Override
		public void run() {
			// Casting to RelativeLayout.LayoutParams depends on expandVideoOption having installed
			// that type first. p is the fraction of the 250 ms still left, running from about 1
			// toward 0.
			LayoutParams mlp = (LayoutParams) videoOptionView
					.getLayoutParams();

			long currTime = System.currentTimeMillis();
			if (animEndTime > currTime) { 
				double p = (double) (animEndTime - currTime) / (double) 250;
				 
				// As p falls, the side margins shrink to 0 so the MATCH_PARENT view widens to full
				// width. The top goes from topMargin − marginStep (the original top) down to
				// topMargin. Example: top 300 and step 30 give topMargin 330; p=0.5 yields 315.
				int targetLeft = (int)(startLeft * p); 
				int targetRight = (int)(startRight * p); 
				int targetTop = (int)(topMargin - marginStep * p); 
				
				mlp.setMargins(targetLeft, targetTop, targetRight, 0);
				videoOptionView.requestLayout();
				// Reposting every 17 ms gives about 60 frames per second, roughly 15 frames over
				// the 250 ms.
				videoOptionView.postDelayed(videoAnimator, 17);
			} else {
				// The last frame sets the exact target so truncation from the int casts leaves no
				// residue. Only then is the sub-option area shown and its layout animation
				// started.
				int targetTop = topMargin;
				mlp.setMargins(0, targetTop, 0, 0);
				videoOptionView.requestLayout();
				videoAreaLayout.setVisibility(View.VISIBLE);
				videoAreaLayout.startLayoutAnimation();
			}
		}
	};
	/**
	 * PK点击展开后的动画执行者
	 */
	private Runnable pkAnimator = new Runnable() {
		 
		@Override
		public void run() {
			// Same frame loop as videoAnimator, but the top starts at topMargin + marginStep (the
			// original top) and rises to topMargin, moving the PK option upward instead of down.
			LayoutParams mlp = (LayoutParams) pkOptionView
					.getLayoutParams();

			long currTime = System.currentTimeMillis();
			if (animEndTime > currTime) { 
				double p = (double) (animEndTime - currTime) / (double) 250;
				 
				int targetLeft = (int)(startLeft * p); 
				int targetRight = (int)(startRight * p); 
				int targetTop = (int)(topMargin + marginStep * p); 
				
				mlp.setMargins(targetLeft, targetTop, targetRight, 0);
				pkOptionView.requestLayout();
				pkOptionView.postDelayed(pkAnimator, 17);
			} else {
				int targetTop = topMargin;
				mlp.setMargins(0, targetTop, 0, 0);
				pkOptionView.requestLayout();
				pkAreaLayout.setVisibility(View.VISIBLE);
				pkAreaLayout.startLayoutAnimation();
			}
		}
	};
	
	/**
	 * Shared by both expand methods and both animators. Each expand overwrites these values before
	 * posting its own runnable.
	 */
	private long animEndTime = 0;
	private int startLeft = 0, startRight = 0, marginStep = 0, topMargin = 0;
	
	/**
	 * Hides every other option, enlarges and darkens the video label, then prepares the margins
	 * that videoAnimator interpolates.
	 */
	private void expandVideoOption() {
		picturePublishView.setVisibility(View.INVISIBLE);
		takePhotoView.setVisibility(View.INVISIBLE);
		pkOptionView.setVisibility(View.INVISIBLE);
		musicOptionView.setVisibility(View.INVISIBLE);
		bollOptionView.setVisibility(View.INVISIBLE);
		sharePhotosView.setVisibility(View.INVISIBLE);
		takePhotosView.setVisibility(View.INVISIBLE);
		homepageTitleView.setVisibility(View.INVISIBLE);
		photowallTitleView.setVisibility(View.INVISIBLE);

		videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		videoTextView.setTextColor(0xFF000000);

		Resources r = getContext().getResources();
		
		// startLeft and startRight are the gaps from the option to the background's left and right
		// edges, so the first frame keeps the view where it was before it widens.
		startLeft = videoOptionView.getLeft();
		
		startRight = backgroundView.getWidth() - videoOptionView.getRight();
		
		int imgLen = r.getDimensionPixelSize(R.dimen.dimen_circle);
		int textHeight = r.getDimensionPixelSize(R.dimen.dimen_publish_pk_text_height);
		
		// Travel is three text heights plus one circle, and a quarter of that is used. Example:
		// textHeight 20 and imgLen 60 give 120, marginStep 30, and a final top 30 px below the
		// current one.
		int marginMaxMargin = textHeight * 3 + imgLen;
		
		marginStep = marginMaxMargin / 4;
		
		topMargin = videoOptionView.getTop() + marginStep;

		// New params are MATCH_PARENT with margins equal to the current bounds, so swapping them
		// in causes no visible jump, and the animator's cast finds this type.
		LayoutParams mlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mlp.setMargins(startLeft, videoOptionView.getTop(), startRight, 0);

		videoOptionView.setLayoutParams(mlp);
		videoOptionView.requestLayout();
	
		// Sets the end time 250 ms ahead; the first frame runs 17 ms later, at p of about 0.93.
		animEndTime = System.currentTimeMillis() + 250;
 	 
		videoOptionView.postDelayed(videoAnimator, 17);
	}
	/**
	 * 点击pk之后紧缩事件
	 */
	private void expandPkOption() {
		picturePublishView.setVisibility(View.INVISIBLE);
		takePhotoView.setVisibility(View.INVISIBLE);
		videoOptionView.setVisibility(View.INVISIBLE);
		musicOptionView.setVisibility(View.INVISIBLE);
		bollOptionView.setVisibility(View.INVISIBLE);
		sharePhotosView.setVisibility(View.INVISIBLE);
		takePhotosView.setVisibility(View.INVISIBLE);
		homepageTitleView.setVisibility(View.INVISIBLE);
		photowallTitleView.setVisibility(View.INVISIBLE);

		pkTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		pkTextView.setTextColor(0xFF000000);

		Resources r = getContext().getResources();
		
		// Same set-up as expandVideoOption, but with four text heights of travel and a target
		// above the current top. Example: textHeight 20 and imgLen 60 give 140, marginStep 35, so
		// the option rises 35 px.
		startLeft = pkOptionView.getLeft();
		
		startRight = backgroundView.getWidth() - pkOptionView.getRight();
		
		int imgLen = r.getDimensionPixelSize(R.dimen.dimen_circle);
		int textHeight = r.getDimensionPixelSize(R.dimen.dimen_publish_pk_text_height);
		
		int marginMaxMargin = textHeight * 4 + imgLen;
		
		marginStep = marginMaxMargin / 4;
		
		topMargin = pkOptionView.getTop() - marginStep;

		LayoutParams mlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mlp.setMargins(startLeft, pkOptionView.getTop(), startRight, 0);

		pkOptionView.setLayoutParams(mlp);
		pkOptionView.requestLayout();
	
		animEndTime = System.currentTimeMillis() + 250;
 	 
		pkOptionView.postDelayed(pkAnimator, 17);
	}

	 /**
	  * Picture and camera both open the voice sender in mode 0; only the send_selection value
	  * differs.
	  */
	 public static void launchVoiceSend(Context context,Fragment fragment,boolean isTakePhoto){
		 String selection = "selection_image";
		 if(isTakePhoto)
		   selection = "selection_camera";
		 PublishDialog.launchSend(context, fragment,ActCampusVoiceSend.class,0, null,null,null,selection);
	 }
  
	 /**
	  * Music uses mode 0 with selection "selection_music" and default owner, space type and
	  * message type.
	  */
	 public static void launchMusicSend(Context context,Fragment fragment){
	   PublishDialog.launchSend(context, fragment,ActCampusMusicSend.class,0, null,null,null,"selection_music");
	 }

	 /**
	  * isTake picks "selection_take_video" instead of "selection_video". In mode 8,
	  * startSendActivity gives the take-video value the fallback title.
	  */
	 public static void launchVideoSend(Context context,Fragment fragment, boolean isTake){
	 	String videoSelection = "selection_video";
		if(isTake)	 
	      videoSelection = "selection_take_video";
	  	PublishDialog.launchSend(context, fragment,ActCampusVideoSend.class,0,null,null,null,videoSelection);
	  	}
	 
	 /**
	  * Convenience form of launchSendWithBundle with no extra bundle.
	  */
	 public static void launchSend(Context context,Fragment fragment,Class<?> cls,int mode,String spaceOwerId,String spaceType,String messageType , String selectionString){
		 	launchSendWithBundle(context, fragment, cls, mode, spaceOwerId, spaceType, messageType, null , selectionString);
	 }
	 
	/**
	 * Null arguments fall back to defaults: the owner becomes the logged-in user, and space and
	 * message type become "0". The optional bundle is merged last, so its keys replace any extra
	 * with the same name set above.
	 */
	public static void launchSendWithBundle(Context context, Fragment fragment, Class<?> cls, int mode, String spaceOwerId, String spaceType, String messageType, Bundle bundle,String selectionString) {
		Intent intent = new Intent(context,cls);
		intent.putExtra("user_avater", LoochaSettings.getCurrentUser().avatar);
		intent.putExtra("user_name", LoochaSettings.getCurrentUser().name);
		if (selectionString != null){
			intent.putExtra("send_selection", selectionString);
		}
		String owner = spaceOwerId == null ? LoochaSettings.getLoginUserId() : spaceOwerId;
		intent.putExtra("space_owner_id", owner);
		spaceType = spaceType == null ? String.valueOf(0) : spaceType;
		intent.putExtra("space_type", spaceType);
		messageType = messageType == null ? String.valueOf(0) : messageType;
		intent.putExtra("message_type", messageType);
		intent.putExtra("enterprise_id", "1");
		if (bundle != null){
			intent.putExtras(bundle);
		}
		PublishDialog.startSendActivity(context, fragment, intent, mode);
	}

	/**
	 * Always opens the challenge sender in mode 0 for the logged-in user with message type "4000".
	 * extraType 6 behaves like 4 (image or camera by fromcamera), 5 selects music, and any other
	 * value, such as 7, leaves send_selection unset.
	 */
	public static void launchChallengeSend(Context context, Fragment fragment, int extraType, boolean fromcamera) {
		Intent intent = new Intent(context, ActCampusSetChallengeSend.class);
		intent.putExtra("user_avater", LoochaSettings.getCurrentUser().avatar);
		intent.putExtra("user_name", LoochaSettings.getCurrentUser().name);
		String selection = null;
		switch (extraType) {
		case 5:
			selection = "selection_music";
			break;
		case 4:
		case 6:
			if (fromcamera) {
				selection = "selection_camera";
			} else {
				selection = "selection_image";
			}
			break;
		default:
			break;
		}
        if(selection!= null)
		intent.putExtra("send_selection", selection);
		String owner = LoochaSettings.getLoginUserId();
		intent.putExtra("space_owner_id", owner);
		String spaceType = String.valueOf(0);
		intent.putExtra("space_type", spaceType);
		String messageType = String.valueOf(4000);
		intent.putExtra("message_type", messageType);
		intent.putExtra("enterprise_id", "1");
		intent.putExtra("is_set_challenge", true);
		intent.putExtra("pk_extra_type", extraType);
		startSendActivity(context, fragment, intent, 0);
	}
	 
	 /**
	 * @param intent the caller pass ti to
	 * @param mode dialog mode this activity is working
	 */
	public static void startSendActivity(Context context,Fragment fragment, Intent intent,int mode) {
		// mode 1 adds a fixed title. mode 8 derives the title from send_selection and so requires
		// that extra; unmatched values such as "selection_take_video" get the young_share title.
		// Any other mode adds no title.
		intent.putExtra("dialogType", mode);
		Resources resources = BaseApplication.getInstance().getResources();
		if(1 == mode){
			String titleContent = resources.getString(R.string.str_campus_the_youth_olypic_games_home_title);
			intent.putExtra("title", titleContent);
		}else if(8 == mode){
			if(intent.getStringExtra("send_selection").equals("selection_image")){
				String theme = resources.getString(R.string.photo_gallery_show);
				intent.putExtra("title", theme);
			}else if(intent.getStringExtra("send_selection").equals("selection_camera")){
				String theme = resources.getString(R.string.publish_take_photo);
				intent.putExtra("title", theme);
			}else if(intent.getStringExtra("send_selection").equals("selection_video")){
				String theme = resources.getString(R.string.file_video_show);
				intent.putExtra("title", theme);
				// Only the gallery-video case in mode 8 adds need_pick_or_take=false.
				intent.putExtra("need_pick_or_take", false);
			}else if(intent.getStringExtra("send_selection").equals("selection_music")){
				String theme = resources.getString(R.string.file_music_show);
				intent.putExtra("title", theme);
			}else {
				String theme = resources.getString(R.string.young_share);
				intent.putExtra("title", theme);
			}
		}
		intent.putExtra("new_send",true);
		// Results come back with request code 52 to the fragment when given, otherwise to the
		// context, which must then be an Activity.
		if(fragment != null){
			fragment.startActivityForResult(intent, 52);
		}else{
			((Activity)context).startActivityForResult(intent, 52);
		}
		
	}

	/**
	 * Multi-file results from the picker are ignored.
	 */
	@Override
	public void onFilesSelected(List<SyncFileCache> images) {
		
	}

	/**
	 * Wraps the single picked file in a one-item list and submits a SpaceMessage for it. Space
	 * type "4", message type "1603", the school group as owner, enterprise "1", version "1" and an
	 * empty Content are fixed here.
	 */
	@Override
	public void onFileSelected(SyncFileCache image) {
        List<Object> datas = new ArrayList<>();
        datas.add(image);
        SpaceMessage entity = new SpaceMessage();
        entity.setSpace_type(String.valueOf(4));
        entity.setMessage_type(String.valueOf(1603));
        entity.setOwner(CampusPreferences.getSchoolGroupId());
        entity.setEnterprise_id("1");
        Content content = new Content();
        entity.setContent(content);
        entity.version = String.valueOf(1);
        UploadManager.getInstance().submit(entity, datas, null);
	}
}
