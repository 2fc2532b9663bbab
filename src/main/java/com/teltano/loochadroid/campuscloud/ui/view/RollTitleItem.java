/*
 * A tab-bar item that inflates a layout holding a TitleMenu and acts as a notice observer. It
 * reports the notice types it watches and shows or hides the menu's button when it is told its
 * enabled state changed.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.TitleMenu;

public class RollTitleItem extends RelativeLayout implements MessageNoticeManager.NoticeObserver {

	/**
	 * Bound in initView; updateVisibility reaches through it to the inner button.
	 */
	public TitleMenu menu;
	
	/**
	 * Set directly by callers; a null value is reported as an empty array.
	 */
	public int[] noticeTypes;

	public RollTitleItem(Context context) {
		super(context);
		initView(context);
	}
	
	public RollTitleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public RollTitleItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_roll_tab_bar_item, this);
		menu = (TitleMenu) findViewById(R.id.id_text);
	}
	

    @Override
    public int[] getNoticeTypes() {
        // An empty array stands in for null, so the notice manager can iterate the result without
        // a null check.
        return noticeTypes == null ? new int[]{} : noticeTypes;
    }

	@Override
	public void onEnabledChanged(boolean enabled) {
		updateVisibility(enabled);
		
	}
	
    public void updateVisibility(final boolean visible) {
        // View.post queues the change on the view's message queue, so it runs on the UI thread
        // whatever thread delivered the notice.
        post(new Runnable() {
            @Override
            public void run() {
                menu.menuButton.button.setVisibility(visible ? VISIBLE : GONE);
                if (!visible) {
                    // Clearing the animation stops one that is still running from continuing on a
                    // button that is now GONE.
                    menu.menuButton.button.clearAnimation();
                }
            }
        });
    }
	
}
