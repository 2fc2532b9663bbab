/*
 * A title bar variant whose layout adds a right-hand icon and its count text. Both are looked up
 * in initView after the base views.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

public class CampusTitledIcondHead extends CampusTitledHead{
	private ImageView rightIconView;
    private TextView rightIconTextView;

	public CampusTitledIcondHead(Context context) {
		super(context);
	}

	public CampusTitledIcondHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void initView(){
		super.initView();
		rightIconView = (ImageView) findViewById(R.id.id_campus_head_icon_right);
        rightIconTextView = (TextView) findViewById(R.id.id_campus_head_icon_group_invite_count);
	}
	
	@Override
	protected int getInflateLayout() {
		return R.layout.layout_campus_titled_iconed_head_control;
	}
	
	public ImageView getRightHeadIcon(){
		return rightIconView;
	}

	public TextView getRightHeadIconText(){
		return rightIconTextView;
	}

}
