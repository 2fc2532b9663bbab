/*
 * Builds a reusable activity frame on a sliding pane, where a foreground pane holds the head
 * region, title menu, popup menu and body, and an optional background pane sits behind it.
 * Subclasses fill the body with a view, a layout or a fragment. The first such fill (or the
 * one-argument showFragment) applies translucent status-bar padding once. The loading panel,
 * comment view, foot bar and custom foot bar are inflated from ViewStubs only when first used.
 * While the activity is started, content observers on four provider URIs show or hide the foot
 * bars. Panel slide events recolour the foreground and are passed on to the background content
 * view when it listens for them.
 */
package com.teltano.loochadroid.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.teltano.loochadroid.drawable.LoadingDrawable;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.MessageView;
import com.teltano.loochadroid.PresenterActivity;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CommentCache;
import com.teltano.loochadroid.cachebean.MessageCacheBean;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.dialog.OperationsDialog;
import com.teltano.loochadroid.ui.view.CommentView;
import com.teltano.loochadroid.ui.view.CustomerFootBar;
import com.teltano.loochadroid.ui.view.FootBar;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.ui.view.PopupMenu;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;

import eu.masconsult.blurview.library.RelativeLayoutWithBluredBackground;

import java.util.Collection;
import java.util.HashMap;

/**
 * P is the presenter type handed to PresenterActivity. Several of the listener callbacks below
 * have empty bodies or return false, so subclasses override the ones they need.
 */
public class SlidingFrameActivity<P extends BasePresenter<? extends Context,? extends MessageView>>
		extends PresenterActivity<P> implements MessageView,LoadMoreListener,OperationsDialog.ItemSelectListener,CommentView.CommentSendListener,FootBar.OnItemClickListener,
		HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener, PopupMenu.OnMenuItemSelectedListener, TitleMenu.TitleMenuListener {

	/**
	 * Root of the frame. When background content is enabled, backgroundPane is kept at child index
	 * 0, ahead of the foreground pane.
	 */
	protected HorizontalScrollSupportSlidingPaneLayout slidingPaneLayout;     // Sliding薄Pane
	protected LinearLayout headLayout;                                                         // 头部布局
	protected RelativeLayout foregroundPane;
	/**
	 * setHeadShadowEnabled changes this region's background and capture mode. By default it is
	 * also the view that gets status-bar padding.
	 */
	protected RelativeLayoutWithBluredBackground headRegion;
	protected RelativeLayout bodyRegion;
	protected PopupMenu popupMenu;
	protected NavigationImageButton navigationButton;
	/**
	 * Filled by setCustomTitleBar with full width and content height, and shown or hidden
	 * independently of the title menu.
	 */
	protected RelativeLayout customTitleBar; // 新添加的头部的View


  	/**
  	 * Gates only the URI-driven show and hide of the standard foot bar. The custom foot bar's URIs
  	 * are handled regardless of this flag.
  	 */
  	private boolean autoShowFootBar = true;// 底部 footer bar的实现
    /**
     * applyStatusBarStyle adds the status-bar height to the target's existing top padding, so
     * running it twice would push content down twice. This flag limits it to a single run per
     * activity.
     */
    private boolean statusBarApplied = false;
    protected void initStatusBarOnce() {
        if (!statusBarApplied) {
            statusBarApplied = true;
            applyStatusBarStyle();
        }
    }

    /**
     * Runs only on KitKat or later and when isTranslucent() holds. Example: a head with top
     * padding 8px and a 24px status bar ends with top padding 32px, so its content sits below the
     * translucent bar. The left, right and bottom padding are kept as they were.
     */
    protected void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isTranslucent()) {
            AppHelper.setTranslucentStatusBar(this, true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(getStatusBarColor());
            View statusBarTarget = getStatusBarTarget();
            if (statusBarTarget != null) {
                int translucentPl = statusBarTarget.getPaddingLeft();
                int translucentPr = statusBarTarget.getPaddingRight();
                int translucentPt = statusBarTarget.getPaddingTop();
                int translucentPb = statusBarTarget.getPaddingBottom();
                statusBarTarget.setPadding(translucentPl, translucentPt + AppHelper.getStatusBarHeight(SlidingFrameActivity.this), translucentPr, translucentPb);
            }
        }
    }

    /**
     * Colour resource used to tint the status bar. Subclasses override it; the default is
     * transparent.
     */
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    /**
     * Subclasses may return another view to receive the status-bar padding, or null to skip the
     * padding while keeping the tint.
     */
    protected View getStatusBarTarget(){
        return headRegion;
    }

    /**
     * Called from onCreate after setContentView, so every findViewById here resolves against
     * layout_sliding_frame. gestureListener is a field initializer, so it already exists when the
     * detector is built. The layout must contain navigation_image_button, because it is used
     * without a null check.
     */
    protected void initViews() {
		gestureDetector = new GestureDetectorCompat(this, gestureListener);
		slidingPaneLayout = (HorizontalScrollSupportSlidingPaneLayout) findViewById(R.id.sliding_pane_layout);
		backgroundPane = (FrameLayout) findViewById(R.id.background_pane);
		foregroundPane = (RelativeLayout) findViewById(R.id.foreground_pane);
		// A fully transparent fade colour means the pane does not dim while sliding. closePane
		// starts the frame with the foreground covering the background.
		slidingPaneLayout.setSliderFadeColor(0x00000000);
		slidingPaneLayout.setParallaxDistance(50);
		slidingPaneLayout.setPanelSlideListener(this);
		slidingPaneLayout.closePane();

		headRegion = (RelativeLayoutWithBluredBackground) findViewById(R.id.head_region);
		// Returning true consumes every touch on the head, so touches do not fall through to the
		// body below it. Only a double tap leads to an action, via onHeadDoubleTap.
		headRegion.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

        headLayout = (LinearLayout) findViewById(R.id.head);
		headLeftArea = (RelativeLayout) findViewById(R.id.head_left_area);
		headCenterArea = (RelativeLayout) findViewById(R.id.head_center_area);
		headRightArea = (RelativeLayout) findViewById(R.id.head_right_area);
		popupMenu = (PopupMenu) findViewById(R.id.popup_menu);
		if (popupMenu != null) {
			popupMenu.setPopupMenuOnItemClickListener(this);
		}
		navigationButton = (NavigationImageButton) findViewById(R.id.navigation_image_button);
		titleMenu = (TitleMenu) findViewById(R.id.text_image_title);
        if(titleMenu != null){
            titleMenu.setTitleMenuOnItemClickListener(this);
        }
        customTitleBar = (RelativeLayout) findViewById(R.id.id_customer_title_bar); // 自定义的头部添加
		navigationButton.setSlidingPaneLayout(slidingPaneLayout);
		if(headLayout != null){
	        headLayout.bringToFront();    // 放到前面
		}

		bodyRegion = (RelativeLayout) findViewById(R.id.body);
		// The overlay is attached to the window's content root rather than the frame, so it sits
		// above the whole sliding layout. createOverlayView is consulted only when hasOverlayView
		// returns true.
		if (hasOverlayView()) {
			overlayView = createOverlayView();
			if (overlayView != null) {
				ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
				if (contentParent != null) {
					contentParent.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					overlayView.bringToFront();
				}
			}
		}
		// The same activity serves as both the dialog's context and its item-select listener. The
		// showProgressDialog and showLoadingDialog methods depend on this instance.
		loadingDialog = new OperationsDialog(this,this);
	}

	private View loadingView;
	private TextView loadingText;

	/**
	 * A ViewStub can inflate only once and then leaves the hierarchy. After the first call
	 * loadingView is non-null and the stub is never looked up again. If the stub is absent, the
	 * panel is expected to be already inline as id_data_loading.
	 */
	private void initLoadingView() {
		if (loadingView == null) {
			ViewStub loadingStub = (ViewStub) findViewById(R.id.id_data_loading_stub);
			if (loadingStub != null) {
				loadingView = loadingStub.inflate();
			} else {
				loadingView = findViewById(R.id.id_data_loading);
			}
			loadingView.setClickable(false);
			loadingText = (TextView) loadingView.findViewById(R.id.id_loading_text);
		}
	}

	/**
	 * 显示加载中的提示
	 *
	 * @param title
	 */
	@Override
	public void setTitle3(String title) {
		// Shows the shared loading panel with a spinning drawable. A null or empty title falls
		// back to the default loading string.
		initLoadingView();
		if (!TextUtils.isEmpty(title)){
			loadingText.setText(title);
		}else{
			loadingText.setText(R.string.str_data_loading);
		}
		// A fresh drawable is created and started on each call and replaces whatever icon
		// showMessage cleared or an earlier call set.
		LoadingDrawable loadingDrawable = new LoadingDrawable(getResources(), R.drawable.ic_loading_circle_arrow);
		loadingText.setCompoundDrawablesWithIntrinsicBounds(loadingDrawable, null, null, null);
		loadingDrawable.start();
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示消息,用于错误或无数据的提示
	 *
	 * @param message
	 */
	@Override
	public void showMessage(String message) {
		// Reuses the loading panel for a static message. It removes the spinner drawable and falls
		// back to the no-data string when the message is null or empty.
		initLoadingView();
		if (!TextUtils.isEmpty(message)){
			loadingText.setText(message);
		}else{
			loadingText.setText(R.string.str_no_data);
		}
		loadingText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		// Does nothing if neither setTitle3 nor showMessage has ever inflated the panel.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void setForegroundColor(int color) {
		if (foregroundPane != null) {
			foregroundPane.setBackgroundColor(color);
		}
	}

	public void setForegroundResource(int resId) {
		if (foregroundPane != null) {
			foregroundPane.setBackgroundResource(resId);
		}
	}

	private FrameLayout backgroundPane;

	/**
	 * 设置背景区域
	 *
	 * @param backgroundContentEnabled
	 */
	public void setBackgroundContentEnabled(boolean backgroundContentEnabled) {
		// The indexOfChild check of -1 keeps backgroundPane from being added twice or removed when
		// absent. Index 0 places it first among the pane's children. The created view is kept in
		// backgroundContentView so the panel callbacks can forward to it.
		if (backgroundContentEnabled) {
			if (-1 == slidingPaneLayout.indexOfChild(backgroundPane)) {
				slidingPaneLayout.addView(backgroundPane, 0);
			}
			backgroundContentView = createBackgroundContentView();
			setBackgroundContentView(backgroundContentView);
			slidingPaneLayout.setEnabled(true);
		} else {
			if (-1 != slidingPaneLayout.indexOfChild(backgroundPane)) {
				slidingPaneLayout.removeView(backgroundPane);
			}
		}
	}

	protected View createBackgroundContentView() {
		return null;
	}

	/**
	 * 设置背景的View
	 *
	 * @param contentView
	 */
	@Deprecated
	public void setBackgroundContentView(View contentView) {
		// Fills the pane only while it is empty, so the first background view placed stays in
		// place on later calls.
		if(backgroundPane.getChildCount() == 0){
			replaceGroupContent(backgroundPane, contentView);
		}
	}

	/**
	 * 设置滑动框前景的View
	 *
	 * @param contentView
	 */
	@Deprecated
	public void setForgroundContentView(View contentView) {
		replaceGroupContent(foregroundPane, contentView);
	}

	private RelativeLayout headLeftArea;
	private RelativeLayout headCenterArea;
	private RelativeLayout headRightArea;
	/**
	 * 设置头部阴影效果
	 * @param headShadowEnabled
	 */
	public void setHeadShadowEnabled(boolean headShadowEnabled) {
		// Lets the body run under the head: its margins are zeroed and its BELOW rule is cleared
		// by passing anchor 0. The head is then brought to front so it draws over the body.
		// Passing false changes nothing.
		if (headShadowEnabled) {
			headRegion.setBackgroundResource(R.drawable.bg_anti_gradient_shadow);
			headRegion.setCaptureMode(-1);
			RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) bodyRegion.getLayoutParams();
			bodyParams.setMargins(0, 0, 0, 0);
			bodyParams.addRule(RelativeLayout.BELOW, 0);
			bodyRegion.requestLayout();
			headRegion.bringToFront();
		}
	}

	@Deprecated
	public void setHeadLeftArea(View view) {
		if (headLeftArea != null) {
			replaceGroupContent(headLeftArea, view);
		}
	}

	@Deprecated
	public void setHeadCenterArea(View view) {
		if (headCenterArea != null) {
			replaceGroupContent(headCenterArea, view);
		}
	}

	@Deprecated
	public void setHeadRightArea(View view) {
		if (headRightArea != null) {
			replaceGroupContent(headRightArea, view);
		}
	}

	/**
	 * Forwards to the navigation button when the layout has one. setAvatar below follows the same
	 * pattern.
	 */
	public void setNavigationType(NavigationImageButton.NavigationType navigationType) {
		if (navigationButton != null) {
			navigationButton.setNavigationType(navigationType);
		}
	}

	public void setAvatar(String avatarUri) {
		if (navigationButton != null) {
			navigationButton.setAvatar(avatarUri);
		}
	}

    private TitleMenu titleMenu;
    /**
     * 设置标题文字
     * @param resId
     */
	public void setTitleResId(int resId) {
        if (titleMenu != null) {
            titleMenu.setTitleText(getString(resId));
        }
	}

    /**
     * 标题栏
     * @param title
     */
	public void setTitleText(CharSequence title) {
        if (titleMenu != null) {
            titleMenu.setTitleText(title);
        }
	}

	/**
	 * Also mirrors the window title into the title menu, so both stay in step.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		setTitleText(title);
	}

    /**
     * 标题栏
     * @param title
     * @param resLeft
     * @param resRight
     */
    public void setTitleMenuText(CharSequence title,int resLeft,int resRight){
        if (titleMenu != null) {
            titleMenu.setTitleWithDrawables(title,resLeft,resRight);
        }
    }

	public void setHeadBackgroundColor(int color) {
		if (headRegion != null) {
			headRegion.setBackgroundColor(color);
		}
	}

    /**
     * May return null if the layout has no text_image_title. clearTitleMenu and the show, hide and
     * style methods below use titleMenu without a null check.
     */
    public TitleMenu getTitleMenu(){
        return titleMenu;
    }

    /**
     * 清除菜单项
     */
    public void clearTitleMenu(){
        titleMenu.clearItems();
    }

	@Override
	public boolean onMenuItemSelected(int itemId) {
		return false;
	}

	@Override
	public void onTitleClick(View view) {

	}

    /**
     * 显示菜单栏
     */
    public void showTitleMenu(){
        // The menu is made visible only if it has at least one child, so an empty menu stays
        // hidden.
        if(titleMenu.getVisibility()!= View.VISIBLE){
            if(titleMenu.getChildCount()>0) {
                titleMenu.setVisibility(View.VISIBLE);
                titleMenu.bringToFront();
            }
        }
    }

    /**
     * 隐藏菜单栏
     */
    public void hideTitleMenu(){
        if(View.GONE != titleMenu.getVisibility()){
            titleMenu.setVisibility(View.GONE);
        }
    }

    public void setTitleMenuTextColor(int color){
        titleMenu.setMenuButtonTextColor(color);
    }

    public void setTitleMenuTextStyle(int typeface){
        titleMenu.setMenuButtonTextStyle(typeface);
    }

	/**
	 * The popup methods with null checks do nothing when the layout lacks popup_menu. The drawable
	 * and disable setters below assume it exists.
	 */
	public void addPopupItem(int id, String title) {
		if (popupMenu != null) {
			popupMenu.addTextItem(id, title);
		}
	}

	public void addPopupItem(int id, String title, int leftDrawableUpId, int rightDrawableDownId) {
		if (popupMenu != null) {
			popupMenu.addTextItemWithIcons(id, title, leftDrawableUpId, rightDrawableDownId);
		}
	}

	public void removePopupItem(int id) {
		if (popupMenu != null) {
			popupMenu.removeItem(id);
		}
	}

	public void clearPopupMenu() {
		if (popupMenu != null) {
			popupMenu.clearItems();
		}
	}

	public void setPopupDrawableUp(int drawableId) {
		popupMenu.setMenuButtonDrawableUp(drawableId);
	}

	public void setPopupDrawableDown(int drawableId) {
		popupMenu.setMenuButtonDrawableDown(drawableId);
	}

	public void setPopupDisabled(boolean disabled) {
		popupMenu.setDisable(disabled);
	}

	@Override
	public void onMenuItemSelected2(int itemId) {

	}

	@Override
	public void onSendFinished(boolean hasCountUpdated) {

	}

	/**
	 * Lazily inflates the comment view. If a presenter is already set, the comment view's
	 * presenter is attached to it here. setPresenter covers the opposite order, when the comment
	 * view exists first.
	 */
	private synchronized CommentView getCommentView() {
		if (commentView == null) {
			ViewStub commentStub = (ViewStub) findViewById(R.id.id_view_stub_comment_view);
			if (commentStub != null) {
				commentView = (CommentView) commentStub.inflate();
			} else {
				commentView = (CommentView) findViewById(R.id.comment_view);
			}
			commentView.setOnCommentSendFinishListener(this);
			if (getPresenter() != null) {
				this.getPresenter().addSubPresenter(commentView.getPresenter());
			}
		}
		return commentView;
	}

	/**
	 * The foot bar starts GONE. It becomes visible through showFootBar and showBar, and
	 * footBarShown tracks that state.
	 */
	private synchronized FootBar getFootBar() {
		if (footBar == null) {
			ViewStub footStub = (ViewStub) findViewById(R.id.id_view_stub_foot);
			if (footStub != null) {
				footBar = (FootBar) footStub.inflate();
			} else {
				footBar = (FootBar) findViewById(R.id.foot);
			}
			if (footBar != null) {
				footBar.setVisibility(View.GONE);
				footBar.setOnFootBarOnItemClickListener(this);
			}
		}
		return footBar;
	}

	/**
	 * Same lazy pattern for the custom foot bar, which also starts GONE. It is shown only through
	 * showCustomFootBar.
	 */
	private synchronized CustomerFootBar getCustomerFootBar() {
		if (customFootBar == null) {
			ViewStub customStub = (ViewStub) findViewById(R.id.id_view_stub_custom_footbar);
			if (customStub != null) {
				customFootBar = (CustomerFootBar) customStub.inflate();
			} else {
				customFootBar = (CustomerFootBar) findViewById(R.id.customer_foot_bar);
			}
			if (customFootBar != null) {
				customFootBar.setVisibility(View.GONE);
			}
		}
		return customFootBar;
	}

	public void setCommentBarTouchDismissView(View view) {
		getCommentView().setTouchDismissView(view);
	}

	/**
	 * Inflates the comment view if needed, makes it visible, opens the editor for the given
	 * message and cache (with an optional reply target), then requests a fresh layout.
	 */
	public void showCommentView(MessageCacheBean messageCacheBean, CommentCache commentCache, Comment replyComment) {
		CommentView commentView = getCommentView();
		commentView.setVisibility(View.VISIBLE);
		commentView.showEditor(messageCacheBean, commentCache, replyComment);
		commentView.requestLayout();
	}

	/**
	 * Toggles the head layout, the custom title bar and the head region together. Each one is
	 * skipped when it is absent.
	 */
	public void setHeaderHidden(boolean hidden) {
		if (hidden) {
			if (headLayout != null) {
				headLayout.setVisibility(View.GONE);
			}
			if (customTitleBar != null){
				customTitleBar.setVisibility(View.GONE);
			}
			if (headRegion != null) {
				headRegion.setVisibility(View.GONE);
			}
		} else {
			if (headLayout != null) {
				headLayout.setVisibility(View.VISIBLE);
			}
			if (customTitleBar != null){
				customTitleBar.setVisibility(View.VISIBLE);
			}
			if (headRegion != null) {
				headRegion.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Replaces the body's children with one full-size view, then applies status-bar styling if it
	 * has not run yet.
	 */
	public void setBody(View contentView) {
		if (bodyRegion != null) {
			replaceGroupContent(bodyRegion, contentView);
            initStatusBarOnce();
		}
	}

	public void setBodyBackgroundColor(int color) {
		if (bodyRegion != null) {
			bodyRegion.setBackgroundColor(color);
		}
	}

	public void setContentPadding(int padding) {
		if (bodyRegion != null) {
			bodyRegion.setPadding(padding, padding, padding, padding);
		}
	}

	/** A floating page shows its body alone, without the frame's header. */
	public void setFloating(boolean floating) {
		setHeaderHidden(floating);
	}

	/** In fragment mode the body's fragment brings its own title bar, so the frame's is hidden. */
	public void setFragmentMode(boolean fragmentMode) {
		setHeaderHidden(fragmentMode);
	}

	/**
	 * Inflates the layout directly into the body after removing old children. Like setBody, it
	 * triggers the one-time status-bar styling.
	 */
	public void setBodyLayout(int layoutResId) {
		if (bodyRegion != null) {
			replaceGroupWithLayout(bodyRegion, layoutResId);
            initStatusBarOnce();
		}
	}

	private Fragment bodyFragment;

	/**
	 * Replaces the body without adding to the back stack. Only this overload triggers the
	 * status-bar styling; the others do not.
	 */
	public void showFragment(Fragment fragment) {
		showFragment(fragment, false, true);
        initStatusBarOnce();
	}

	public void showFragment(Fragment fragment, boolean addToBackStack, boolean replace) {
		showFragmentInContainer(R.id.body, fragment, addToBackStack, replace);
	}

	/**
	 * Does nothing for a null fragment. commit schedules the transaction rather than running it at
	 * once. bodyFragment records the last fragment passed in, even when the container is not the
	 * body.
	 */
	public void showFragmentInContainer(int container, Fragment fragment, boolean addToBackStack, boolean replace) {
		if (fragment != null) {
			android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (replace) {
				transaction.replace(container, fragment);
			} else {
				transaction.add(container, fragment);
			}
			if (addToBackStack) {
				transaction.addToBackStack(null);
			}
			transaction.commit();
			bodyFragment = fragment;
		}
	}

	protected View overlayView;

	/**
	 * Hook that must return true for createOverlayView to be called during initViews.
	 */
	public boolean hasOverlayView() {
		return false;
	}

	protected View createOverlayView() {
		return null;
	}

	private FootBar footBar;
	private CustomerFootBar customFootBar;
	/**
	 * Tracks the animated shown state separately from view visibility, so repeated show or hide
	 * calls do not replay the animation.
	 */
	private Boolean footBarShown = false;

	public void addFootBarItem(int id, int iconId, String iconUrl, int unreadCount) {
		FootBar footBar = getFootBar();
		if (footBar != null) {
			footBar.setItemIcon(id, iconId, iconUrl, unreadCount);
		}
	}

	/**
	 * Calling this inflates the foot bar stub if it has not been inflated yet. It returns true
	 * when there is no foot bar or it has no items.
	 */
	public boolean isFootBarEmpty() {
		FootBar footBar = getFootBar();
		return footBar == null || footBar.getChildCount() == 0;
	}

	/**
	 * Plays the flip-in animation and shows the bar only when it has items and is not already
	 * shown. For example, a second showFootBar in a row does nothing.
	 */
	public void showFootBar() {
        AppLogger.debug(getClass().getSimpleName(), new Object[]{"showFootBar"});
		FootBar footBar = getFootBar();
		if (footBar != null && !footBarShown && footBar.getChildCount() > 0) {
			footBarShown = true;
			footBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_foot_bar_bottom_flip_in));
			footBar.showBar();
		}
	}

	/**
	 * The mirror of showFootBar: it runs only while footBarShown is true, then plays the flip-out
	 * animation.
	 */
	public void hideFootBar() {
		FootBar footBar = getFootBar();
		if (footBar != null && footBarShown) {
			footBarShown = false;
			footBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_foot_bar_bottom_flip_out));
			footBar.hideBar();
		}
	}

	public boolean isAutoShowFootBar() {
		return autoShowFootBar;
	}

	@Override
	public void onItemClick3(int id) {

	}

	private OperationsDialog loadingDialog;

	/**
	 * Only sets the dialog title. Items are added with the three-argument overload, and the dialog
	 * appears only through showLoadingDialog.
	 */
	public void showProgressDialog(String title){
		loadingDialog.setTitle(title);
	}

	public void showProgressDialog(int itemId, String title, Object o) {
		loadingDialog.addItem(itemId,title,o);
	}

    public void showLoadingDialog(){
        loadingDialog.show();
    }

	/**
	 * Dismisses a visible dialog and builds a new one, so earlier titles and items are dropped.
	 */
	public void resetProgressDialog(){
		if (loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		loadingDialog = new OperationsDialog(this,this);
	}

	@Override
	public void onItemSelected(int which, Object o) {
	}

	/**
	 * Full width but content height, unlike replaceGroupContent, which matches the parent in both
	 * directions.
	 */
	public void setCustomTitleBar(View view) {
		if (customTitleBar != null){
			replaceGroupContentWithSize(customTitleBar,view,true,false);
		}
	}

	/**
	 * 显示自定义的头部
	 */
	public void showCustomTitleBar(){
		if(customTitleBar.getVisibility()!= View.VISIBLE){
			if(customTitleBar.getChildCount()>0) {
				customTitleBar.setVisibility(View.VISIBLE);
				customTitleBar.bringToFront();
			}
		}
	}

	/**
	 * 隐藏自定义的头部
	 */
	public void hideCustomTitleBar(){
		if(View.GONE != customTitleBar.getVisibility()){
			customTitleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces all content with one full-width, content-height view. It does not change
	 * visibility; showCustomFootBar does that.
	 */
	public void setCustomFootBar(View view) {
		CustomerFootBar customerFootBar = getCustomerFootBar();
		customerFootBar.removeAllViews();
		customerFootBar.addView(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public CustomerFootBar getCustomFootBar(){
		return getCustomerFootBar();
	}

	/**
	 * 显示自定义的底部栏
	 */
    public void showCustomFootBar() {
        AppLogger.debug(getClass().getSimpleName(), new Object[]{"showCustomerFootBar"});
		CustomerFootBar customerFootBar = getCustomerFootBar();
	    if ( customerFootBar.getVisibility() != View.VISIBLE){
		    if (customerFootBar.getChildCount() > 0){
		      customerFootBar.setVisibility(View.VISIBLE);
			    customerFootBar.bringToFront();

                if(bodyRegion != null){
                    RelativeLayout.LayoutParams bodyLayout = (RelativeLayout.LayoutParams) bodyRegion.getLayoutParams();
                    bodyLayout.setMargins(0,0,0,getResources().getDimensionPixelSize(R.dimen.dimen_main_footbar_display_height));
                    bodyRegion.requestLayout();
                }
		    }
	    }
    }

	public boolean isCustomFootBarShown(){
		return getCustomerFootBar().getVisibility() == View.VISIBLE;
	}

	/**
	 * 隐藏自定义的底部栏
	 */
    public void hideCustomFootBar() {
        AppLogger.debug(getClass().getSimpleName(), new Object[]{"hideCustomerFootBar"});
        CustomerFootBar customerFootBar = getCustomerFootBar();
        if (customerFootBar.getVisibility() == View.VISIBLE) {
            customerFootBar.setVisibility(View.GONE);

            if (bodyRegion != null) {
                RelativeLayout.LayoutParams bodyLayout = (RelativeLayout.LayoutParams) bodyRegion.getLayoutParams();
                bodyLayout.setMargins(0, 0, 0, 0);
                bodyRegion.invalidate();
            }
        }
    }

	public void setCustomFootBarTouchDismissView(View view) {
		getCustomerFootBar().setTouchDismissView(view);
	}


	private void replaceGroupContent(ViewGroup group, View contentView) {
		replaceGroupContentWithSize(group, contentView, true, true);
	}

	/**
	 * Does nothing if either argument is null, so passing a null view keeps the old content rather
	 * than clearing it.
	 */
	private void replaceGroupContentWithSize(ViewGroup group, View contentView, boolean matchParentWidth, boolean matchParentHeight) {
		if (group != null && contentView != null) {
			group.removeAllViews();
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(matchParentWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, matchParentHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
			group.addView(contentView, contentParams);
		}
	}

	private void replaceGroupWithLayout(ViewGroup bodyRegion, int layoutResId) {
		if (bodyRegion != null) {
			bodyRegion.removeAllViews();
			getLayoutInflater().inflate(layoutResId, bodyRegion);
		}
	}

    private View backgroundContentView;
	/**
	 * Attaches the navigation button's presenter and, if the comment view is already inflated, its
	 * presenter as sub-presenters. A comment view inflated later attaches itself in
	 * getCommentView.
	 */
	@Override
	public void setPresenter(P presenter){
		super.setPresenter(presenter);
		if (navigationButton != null) {
			presenter.addSubPresenter(navigationButton.getPresenter());
		}
		if (commentView != null) {
			this.getPresenter().addSubPresenter(commentView.getPresenter());
		}
	}

	private GestureDetectorCompat gestureDetector;

	private CommentView commentView;

	/**
	 * Opening and closing are skipped while the pane cannot slide, for example when its children
	 * fit side by side.
	 */
	public void closeSlidingPane(){
		if(slidingPaneLayout.isSlideable()){
			slidingPaneLayout.closePane();
		}
	}
	public void openSlidingPane(){
		if(slidingPaneLayout.isSlideable()){
			slidingPaneLayout.openPane();
		}
	}

	@Override
	public void hideKeyboard(){
		// Uses the body's window token. The body must exist and be attached to a window.
		inputMethodManager.hideSoftInputFromWindow(bodyRegion.getWindowToken(), 0);
	}

	/**
	 * Makes the view focusable and focused before asking for the keyboard. SHOW_FORCED requests
	 * the keyboard explicitly rather than implicitly.
	 */
	public void showSoftKeyboard(View view){
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Handles only double taps on the head region and forwards them to onHeadDoubleTap.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			onHeadDoubleTap();
			return true;
		}
	};

	protected boolean isEnterAnimationEnabled() {
		return true;
	}

	/**
	 * Must hold at least two entries, the enter animation for the incoming window and the exit
	 * animation for the outgoing one. getExitAnimations follows the same rule.
	 */
	protected int[] getEnterAnimations() {
		return new int[]{R.anim.anim_window_in, R.anim.anim_window_out};
	}

	protected boolean isExitAnimationEnabled() {
		return true;
	}

	protected int[] getExitAnimations() {
		return new int[]{R.anim.anim_window_close_in, R.anim.anim_window_close_out};
	}

	/**
	 * The order matters: initViews needs the content view, and onStart's observer registration
	 * needs the map that initObservers creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sliding_frame);
		initViews();
		applyEnterAnimation();
		initObservers();
	}

    /**
     * Called right after the activity starts, so the pending transition applies to this activity's
     * entrance.
     */
    private void applyEnterAnimation() {
		if (isEnterAnimationEnabled()) {
			int[] animations = getEnterAnimations();
			overridePendingTransition(animations[0], animations[1]);
		}
	}

	private void applyExitAnimation() {
		if (isExitAnimationEnabled()) {
			int[] animations = getExitAnimations();
			overridePendingTransition(animations[0], animations[1]);
		}
	}

	/**
	 * overridePendingTransition must follow super.finish to apply to the closing transition.
	 */
	@Override
	public void finish() {
		super.finish();
		applyExitAnimation();
	}

	/**
	 * Observers are registered each time the activity starts and removed on stop, so the foot bars
	 * react only while the activity is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		registerObserver(ProviderUris.URI_FOOT_BAR_SHOW);
		registerObserver(ProviderUris.URI_FOOT_BAR_HIDE);
		registerObserver(ProviderUris.URI_CUSTOMER_FOOT_BAR_SHOW);
		registerObserver(ProviderUris.URI_CUSTOMER_FOOT_BAR_HIDE);
	}

	@Override
	protected void onStop() {
		unregisterObservers();
		super.onStop();
	}

	/**
	 * The identity comparison works because each observer reports the same Uri instance it was
	 * registered with from ProviderUris, not a URI parsed from the notification. The standard foot
	 * bar respects autoShowFootBar; the custom one does not.
	 */
	private void onUriChanged(Uri uri) {
        AppLogger.debug(getClass().getSimpleName(), new Object[]{"onContentChange: ", uri});
		if (uri == ProviderUris.URI_FOOT_BAR_SHOW) {
			if (isAutoShowFootBar()) {
				showFootBar();
			}
		} else if (uri == ProviderUris.URI_FOOT_BAR_HIDE) {
			if (isAutoShowFootBar()) {
				hideFootBar();
			}
		} else if (uri == ProviderUris.URI_CUSTOMER_FOOT_BAR_SHOW) {
			showCustomFootBar();
		} else if (uri == ProviderUris.URI_CUSTOMER_FOOT_BAR_HIDE) {
			hideCustomFootBar();
		}
	}

	/**
	 * Maps each watched URI to its observer, so a URI is registered at most once per start.
	 */
	private HashMap<Uri, UriChangeObserver> observerMap;

	public void initObservers() {
		observerMap = new HashMap<Uri, UriChangeObserver>();
	}

	/**
	 * The Handler is bound to the calling thread, so onChange runs there. notifyForDescendants is
	 * false, so only changes to the exact URI are delivered.
	 */
	private void registerObserver(Uri uri) {
		if (!observerMap.containsKey(uri)) {
			UriChangeObserver observer = new UriChangeObserver(new Handler());
			observer.setUri(uri);
			observerMap.put(uri, observer);
			getContentResolver().registerContentObserver(uri, false, observer);
		}
	}

	/**
	 * Clearing the map lets the next onStart register fresh observers for the same URIs.
	 */
	private void unregisterObservers() {
		Collection<UriChangeObserver> observers = observerMap.values();
		ContentResolver contentResolver = getContentResolver();
		for (UriChangeObserver observer : observers) {
			contentResolver.unregisterContentObserver(observer);
		}
		observerMap.clear();
	}

	/**
	 * One instance per URI. It carries its URI because the single-argument onChange callback does
	 * not receive one.
	 */
	private class UriChangeObserver extends ContentObserver {
		private Uri uri;

		public UriChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			onUriChanged(uri);
		}

		public void setUri(Uri uri) {
			this.uri = uri;
		}
	}

    /**
     * Empty hook that subclasses override to react to a double tap on the head region.
     */
    protected void onHeadDoubleTap(){

    }

	/**
	 * Only redraws the head region when more data is requested.
	 */
	@Override
	public void onLoadMore() {
		if(headRegion != null){
			headRegion.invalidate();
		}
	}

	/**
	 * Gives the foreground the theme background while sliding, so the background pane does not
	 * show through it. The event is forwarded to the background content when that view implements
	 * the listener.
	 */
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
        foregroundPane.setBackgroundColor(getResources().getColor(R.color.theme_color_background));
        if(backgroundContentView instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener){
            ((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener)backgroundContentView).onPanelSlide(panel,slideOffset);
        }
	}

	@Override
	public void onPanelOpened(View panel) {
        if(backgroundContentView instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener){
            ((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener)backgroundContentView).onPanelOpened(panel);
        }
	}

	/**
	 * Restores a transparent foreground once the pane is closed, then forwards the event the same
	 * way.
	 */
	@Override
	public void onPanelClosed(View panel) {
        foregroundPane.setBackgroundColor(getResources().getColor(R.color.transparent));
        if(backgroundContentView instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener){
            ((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener)backgroundContentView).onPanelClosed(panel);
        }
	}

}
