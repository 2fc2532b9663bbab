/*
 * Base for secondary pages built around a PageContentControl. onCreate goes through initActivity,
 * which runs the ActCampusBase setup and inflates getLayoutId. It then wires the page control's
 * tab, menu and title listeners to this activity, simulates a click on the first registered
 * button, and hooks up keyboard tracking when a subclass names the layout and scroll view. Finally
 * it reads the back-check flag. Subclasses add views through the add methods, react to clicks in
 * handleViewClick, and can replace the layout, back handling and keyboard scrolling through the
 * protected hooks.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.control.PageContentControl;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.ui.controls.KeyboardListenRelativeLayout;
import com.teltano.loochadroid.ui.view.invalidate.Invalidatable;
import com.teltano.loochadroid.ui.view.PopupMenu;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.ui.view.TitleTabBar;
import com.teltano.loochadroid.util.CampusActivityManager;

public abstract class SecondaryPageActivity extends ActCampusBase implements
												View.OnClickListener,
												LoadMoreListener,
												PopupMenu.OnMenuItemSelectedListener,
												TitleMenu.TitleMenuListener,
                                                TitleTabBar.OnItemClickListener{

	protected PageContentControl pageControl;
	protected View[] buttons;
	protected KeyboardListenRelativeLayout keyboardLayout;
	protected KeyboardListenRelativeLayout.KeyboardStateListener keyboardListener;
    private boolean needBackCheck = true;

	/**
	 * Runs only the ActCampusBase onCreate, for subclasses that skip the page setup in
	 * initActivity.
	 */
	protected void onCreateBase(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Does not call super.onCreate directly; initActivity does. A subclass that overrides
		// initActivity must still reach super.onCreate, through super.initActivity or
		// onCreateBase.
		initActivity(savedInstanceState);
    }

	protected void initActivity(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		initContentView();
		// Runs after initContentView, so buttons set during content setup get their first click.
		// If none were set, it does nothing.
		showLoading();
		initKeyboardLayout();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Without the extra, back checking stays on; with it, the extra's value decides.
        if(getIntent()!=null && getIntent().hasExtra("need_back_check")) {
            needBackCheck = getIntent().getBooleanExtra("need_back_check", false);
        }
	}

	protected void initContentView() {
		setContentView(getLayoutId());
		initPageControl();
	}

	protected void initPageControl() {
		// The layout from getLayoutId must contain id_campus_secondary_page_control, because the
		// listener calls that follow dereference it.
		pageControl = (PageContentControl) findViewById(R.id.id_campus_secondary_page_control);
		pageControl.setTitleTabBarOnItemClickListener(this);
		// applyExitAnimation returns null here; subclasses can supply a view.
		pageControl.onHeadViewAttached(applyExitAnimation());
		pageControl.setPopupMenuOnItemClickListener(this);
		pageControl.setTitleMenuOnItemClickListener(this);
	}

	protected void showLoading(){
        if(buttons!=null && buttons.length>0) {
            onClick(buttons[0]);
        }
    }

	public PageContentControl getPageControl() {
		return pageControl;
	}

	public PageContentControl getTitleBar() {
		return pageControl;
	}

    protected View applyExitAnimation(){
       return null;
    }

	/**
	 * Each add method does nothing before pageControl exists. Otherwise it registers this activity
	 * as the invalidate listener of Invalidatable views, passes the view to a different
	 * PageContentControl add method, and calls ensureInitialized after every addition.
	 */
	protected void addPageView(View view) {
		if (pageControl != null) {
			if (view instanceof Invalidatable) {
				((Invalidatable) view).setInvalidateListener(this);
			}
			pageControl.addBodyView(view);
			pageControl.ensureInitialized();
		}
	}

	protected void addPageTop(View view) {
		if (pageControl != null) {
			if (view instanceof Invalidatable) {
				((Invalidatable) view).setInvalidateListener(this);
			}
			pageControl.addBody(view);
			pageControl.ensureInitialized();
		}
	}

	protected void addPageBottom(View view) {
		if (pageControl != null) {
			if (view instanceof Invalidatable) {
				((Invalidatable) view).setInvalidateListener(this);
			}
			pageControl.addBodyChild(view);
			pageControl.ensureInitialized();
		}
	}

	protected void addPageEnd(View view) {
		if (pageControl != null) {
			if (view instanceof Invalidatable) {
				((Invalidatable) view).setInvalidateListener(this);
			}
			pageControl.addBodyContent(view);
			pageControl.ensureInitialized();
		}
	}

	protected void addRelativePageView(View view, RelativeLayout.LayoutParams rp) {
		if (pageControl != null) {
			if (view instanceof Invalidatable) {
				((Invalidatable) view).setInvalidateListener(this);
			}
			pageControl.addBodyWithRelativeParams(view, rp);
			pageControl.ensureInitialized();
		}
	}

	protected void addLinearPageView(View view, LinearLayout.LayoutParams lp) {
		if (pageControl != null) {
			if (view instanceof Invalidatable) {
				((Invalidatable) view).setInvalidateListener(this);
			}
			pageControl.addBodyWithLinearParams(view, lp);
			pageControl.ensureInitialized();
		}
	}

    /**
     * The default accepts every click and does nothing. Subclasses override it to act on the
     * clicked view's id and tag.
     */
    protected boolean handleViewClick(int resId,Object object){
       return true;
    }

	protected int getLayoutId(){
		return R.layout.layout_secondary_parent_page;
	}

    /**
     * Every button gets this activity as its click listener. The array is kept so that onClick can
     * reset all backgrounds and showLoading can click the first button.
     */
    protected void setButtons(View... buttons) {
        this.buttons = buttons;
        for(View button:buttons){
            button.setOnClickListener(this);
        }
    }

    private void returnToHome(){
        Intent intent = new Intent(this, ActNewMain.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // With back checking on and CampusActivityManager reporting jumps disabled, back opens
        // ActNewMain and closes this page instead of navigating back normally.
        if (needsBackCheck() && !CampusActivityManager.isJumpEnabled()){
			returnToHome();
		}
		else {
			super.onBackPressed();
		}
    }

	protected boolean needsBackCheck() {
		return needBackCheck;
	}

    @Override
	public void onClick(View v) {
		int resId = v.getId();
		Object tag = v.getTag();
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				// Every registered button is reset to the transparent background before
				// handleViewClick runs, so any highlight on the clicked button has to be applied
				// there.
				buttons[i].setBackgroundResource(R.drawable.transparent_background);
			}
		}
		if(!handleViewClick(resId,tag)){
            return;
        }
	}

	protected KeyboardListenRelativeLayout.KeyboardStateListener getKeyboardStateListener() {
		 // Built once and cached in keyboardListener, so every call returns the same instance.
		 if(keyboardListener !=null){
			 return keyboardListener;
		 }
		 keyboardListener = new KeyboardListenRelativeLayout.KeyboardStateListener(){

		 @Override
            public void onKeyboardStateChanged(ScrollView scrollView,
                    int state) {
				switch (state) {
				// State -3 is the only one acted on, and only when a scroll view is passed.
				case -3:
					if(scrollView!= null) {
						scrollToInput(scrollView);
					}
					break;
				default:
					break;
				}
			}
        };
		 return keyboardListener;
	}

	protected void scrollToInput(ScrollView scrollView){
		// Scrolls to a fixed offset; subclasses can override this to reach their own input.
		scrollView.scrollTo(130,130);
	}

	protected void initKeyboardLayout() {
		// Both hook ids default to 0, so a page that does not override them gets no keyboard
		// tracking.
		if (getKeyboardLayoutId() == 0 || getScrollViewId() == 0)
			return;
		keyboardLayout = (KeyboardListenRelativeLayout)findViewById(getKeyboardLayoutId());
		if (keyboardLayout != null) {
			int scrollViewId = getScrollViewId();
			if(scrollViewId > 0){
				keyboardLayout.setScrollViewId(scrollViewId);
			}
			keyboardLayout.setOnKeyboardStateChangedListener(getKeyboardStateListener());
		}
	}

	/**
	 * 获取关联键盘响应的布局ID，返回0表示不关联键盘事件
     */
	protected int getKeyboardLayoutId() {
		return 0;
	}

	/**
	 * 获取应该跟随键盘滚动的ScrollView的ID
     */
	protected int getScrollViewId() {
		return 0;
	}

	@Override
	public void onMenuItemSelected2(int itemId) {

	}

	@Override
	public void onTitleClick(View view) {

	}

	@Override
	public boolean onMenuItemSelected(int itemId) {
		return false;
	}

	@Override
	public boolean onItemClick2(int position) {
		return false;
	}

	@Override
	public void onLoadMore() {
		// Only invalidates the page control; nothing is fetched here.
		if(pageControl != null){
			pageControl.invalidate();
		}
	}
}
