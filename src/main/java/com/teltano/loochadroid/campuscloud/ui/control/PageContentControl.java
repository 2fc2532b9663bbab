/*
 * A page container that inflates a layout with a head area and a body area, finds its optional
 * title, menu, tab and navigation views, and exposes helpers that pass calls on to them. Body
 * content goes into bodyLayout, and the most recently added body view becomes contentView. A
 * double tap on the head container is passed to that view when it implements HeadDoubleTapHandler.
 * Subclasses change the layout through getInflateLayout and can run one-time setup through
 * onInitialized, which ensureInitialized triggers.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.callback.HeadDoubleTapHandler;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.ui.view.PopupMenu;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.ui.view.TitleTabBar;

import eu.masconsult.blurview.library.LinearLayoutWithBluredBackground;

/**
 * 
 * @Description 页面控件
 *              
 */
public class PageContentControl extends RelativeLayout {
	protected InputMethodManager inputMethodManager;

	private RelativeLayout bodyLayout;
    private LinearLayoutWithBluredBackground headContainer;
    private TitleTabBar titleTabBar;
    public PopupMenu popupMenu;
	public TitleMenu titleMenu;
    private NavigationImageButton navigationButton;
    public View headView;
    private View contentView ;
    private boolean initialized = false;
    /**
     * Always returns true so the double tap counts as handled; it does nothing if the body view
     * does not implement HeadDoubleTapHandler.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(contentView != null && contentView instanceof HeadDoubleTapHandler) {
                ((HeadDoubleTapHandler) contentView).onHeadDoubleTap();
            }
            return true;
        }
    };
    private GestureDetectorCompat gestureDetector;

    public PageContentControl(Context context) {
		super(context);
        // initViews runs from each constructor. A subclass's getInflateLayout override therefore
        // runs before that subclass's own fields are set, so it must not depend on them.
        initViews();
	}
	public PageContentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews();
	}
	public PageContentControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
	}

	protected void initViews(){
        // The layout is attached straight to this view, so the ids below are looked up inside it.
        // Views missing from a given layout come back null.
        LayoutInflater.from(getContext()).inflate(getInflateLayout(), this, true);
        gestureDetector = new GestureDetectorCompat(getContext(),gestureListener);
        headView = this.findViewById(R.id.id_page_content_control_head);
        bodyLayout = (RelativeLayout) this.findViewById(R.id.id_page_content_control_body);
        popupMenu = (PopupMenu) this.findViewById(R.id.popup_menu);
        navigationButton = (NavigationImageButton) this.findViewById(R.id.navigation_image_button);
        titleMenu = (TitleMenu) this.findViewById(R.id.text_image_title);
        titleTabBar = (TitleTabBar) this.findViewById(R.id.id_title_tab_bar);
        headContainer = (LinearLayoutWithBluredBackground) this.findViewById(R.id.id_page_content_control_head_container);
        // The touch listener returns true for every event, so the detector sees the whole gesture
        // from the first touch, which double-tap detection needs. Clicks on views underneath the
        // head container no longer pass through.
        if(headContainer != null){
            headContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
    public void ensureInitialized(){
        // The flag is set before onInitialized runs, so a nested call to ensureInitialized from
        // inside it does not run the setup twice.
        if(!initialized) {
            initialized = true;
            onInitialized();
        }
    }
    protected void onInitialized(){};
    protected int getStatusBarColor(){
        return R.color.transparent;
    }
    /**
     * Subclasses can override this to choose which view counts as the top of the page.
     */
    protected View getTopViewInLayout(){
        return headContainer;
    }
    protected int getInflateLayout(){
        return R.layout.layout_page_content_control;
    }

    public void setPopupMenuOnItemClickListener(PopupMenu.OnMenuItemSelectedListener onItemSelectedListener) {
        if(popupMenu != null){
            popupMenu.setPopupMenuOnItemClickListener(onItemSelectedListener);
        }
	}

	public void addBody(View bodyView){
        addBodyView(bodyView);
	}
    public void addBodyContent(View bodyView){
        addBodyView(bodyView);
    }
    public void addBodyChild(View bodyView){
        addBodyView(bodyView);
    }
    public void addBodyView(View bodyView){
        // The view is skipped if it is null or already a child of bodyLayout. It is added at full
        // size, and it becomes the double-tap target.
        if(bodyView != null && bodyLayout.indexOfChild(bodyView) <= -1){
            contentView = bodyView;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bodyLayout.addView(bodyView, layoutParams);
        }
    }
    public void addBodyWithRelativeParams(View bodyView,RelativeLayout.LayoutParams layoutParams){
        if(bodyView != null && bodyLayout.indexOfChild(bodyView) <= -1){
            contentView = bodyView;
            bodyLayout.addView(bodyView,layoutParams);
        }
    }
    /**
     * These LinearLayout params are handed to a RelativeLayout, so LinearLayout-only settings such
     * as weight have no effect.
     */
    public void addBodyWithLinearParams(View bodyView,LinearLayout.LayoutParams layoutParams){
        if(bodyView != null && bodyLayout.indexOfChild(bodyView) <= -1){
            contentView = bodyView;
            bodyLayout.addView(bodyView,layoutParams);
        }
    }

    public void addPopupMenuItem(int resId, String itemText) {
        if(popupMenu != null){
            popupMenu.addTextItem(resId, itemText);
        }
	}
    public void addPopupMenuIconItem(int resIdDefault,String itemText, int iconResIdDefault,int iconResIdPressed){
        if(popupMenu != null){
            popupMenu.addTextItemWithIcons(resIdDefault,itemText,iconResIdDefault, iconResIdPressed);
        }
    }

    public void setTitleMenuOnItemClickListener(
            TitleMenu.TitleMenuListener titleMenuListener) {
        if(titleMenu != null) {
            titleMenu.setTitleMenuOnItemClickListener(titleMenuListener);
        }
	}



    public void showMenuButton() {
        if(popupMenu != null){
            popupMenu.setVisibility(View.VISIBLE);
        }
    }

    public void clearPopupMenu() {
        if(popupMenu != null){
            popupMenu.clearItems();
        }
	}

    /**
     * Unlike the guarded helpers, these call popupMenu directly, so the layout must contain the
     * popup menu.
     */
    public void setPopupMenuDrawableUp(int resId){
        popupMenu.setMenuButtonDrawableUp(resId);
	}

    public void setPopupMenuDrawableDown(int resId){
        popupMenu.setMenuButtonDrawableDown(resId);
    }

    public void showTitleTabBar(){
        if(titleTabBar != null) {
            titleTabBar.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleTabBarOnItemClickListener(TitleTabBar.OnItemClickListener onItemClickListener){
        if(titleTabBar != null){
            titleTabBar.setTitleTabBarOnItemClickListener(onItemClickListener);
        }
    }

    public void addTitleTab(int resId,String text){
        if(titleTabBar != null) {
            titleTabBar.addTab(resId, text);
        }
    }

    /**
     * Each call also switches the whole tab bar to the sub-title style with item backgrounds and
     * the title-bar checked color, not just the new tab.
     */
    public void addSubTitleTab(final int resId, final String text){
        if(titleTabBar != null) {
            titleTabBar.addTab(resId, text);
            titleTabBar.setTabType(TitleTabBar.TabType.SUB_TITLE_TAB_BAR);
            titleTabBar.setIfItemHasBg(true);
            titleTabBar.setItemTextColorChecked(getResources().getColor(R.color.theme_color_title_bar));
        }
    }

    /**
     * These tab helpers have no null check, so they need a layout that contains the title tab bar.
     */
    public void selectTitleTab(int resourceId) {
        titleTabBar.selectTab(resourceId);
    }

    public void setTabNoticeVisible(int resId, boolean visible) {
        titleTabBar.setTabNoticeVisible(resId, visible);
	}

    public boolean hasTabNotice(int resId) {
        return titleTabBar.hasNotice(resId);
	}

    public void setNavigationType(NavigationImageButton.NavigationType navigationType) {
        if(navigationButton != null){
            navigationButton.setNavigationType(navigationType);
        }
    }

    public void setTitleText(int resId){
        if(titleMenu != null){
            titleMenu.setTitleText(getContext().getString(resId));
        }
    }

    public void setTitleText(CharSequence title){
        if(titleMenu != null){
            titleMenu.setTitleText(title);
        }
    }

    public void setHeadBackground(int resId) {
        headView.setBackgroundResource(resId);
    }

    /**
     * Replaces everything in the head container with the single given view; the layout must
     * contain headContainer.
     */
    public void setHeadView(View view){
        headContainer.removeAllViews();
        headContainer.addView(view);
    }

    public void onHeadViewAttached(View view){

    }

    public void hideSoftInput(){
        // Uses the head view's window token, so it only has an effect while this control is
        // attached to a window.
        inputMethodManager.hideSoftInputFromWindow(headView.getWindowToken(), 0);
    }

    public void showSoftInput(View view) {
        // The view is made focusable and given focus before the keyboard is forced up, so typed
        // input goes to it.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
