/*
 * A title bar that inflates its layout into itself when initView is called, then exposes the home
 * icon and the title view. Subclasses choose a different layout by overriding getInflateLayout.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

public class CampusTitledHead extends RelativeLayout{
	protected ImageView homeView;
	protected TextView titleView;

	public CampusTitledHead(Context context) {
		super(context);
	}

	public CampusTitledHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before the getters return views and before setTitle has any effect. Until then both
	 * views are null and setTitle does nothing.
	 */
	public void initView() {
		LayoutInflater.from(getContext()).inflate(getInflateLayout(), this, true);
		homeView = (ImageView) findViewById(R.id.id_campus_head_home);
		titleView = (TextView) findViewById(R.id.id_campus_head_title);		
	}
	
	/**
	 * Hook read by initView. Overriding it swaps the layout, which must still contain the home and
	 * title ids.
	 */
	protected int getInflateLayout(){
		return R.layout.layout_campus_titled_head_control;
	}
	
	public ImageView getHeadHomeView(){
		return homeView;
	}

	public void setTitle(int titleRes){
		if(titleView != null) {
			titleView.setText(titleRes);
		}
	}
	public void setTitle(String title){
		if(titleView != null){
			titleView.setText(title);
		}
	}

    public TextView getHeadTitle(){
        return titleView;
    }
	 
}
