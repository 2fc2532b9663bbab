/*
 * A two-tab title bar built on a RadioGroup with a left and a right button. It maps tab indices 0
 * and 1 to those buttons for setting titles and for checking, and it reports each check change
 * back as an index.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;

public class TitleRadioBar extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup;
	public RadioButton leftButton,rightButton;
	private TitleRadioBarClickListener clickListener;

	public TitleRadioBar(Context context) {
		super(context);
		initView(context, null);
	}


	public TitleRadioBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	public TitleRadioBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs){
		LayoutInflater.from(context).inflate(R.layout.layout_title_tab_bar, this);
		radioGroup = (RadioGroup) findViewById(R.id.id_check);
		leftButton = (RadioButton) findViewById(R.id.id_left);
		rightButton = (RadioButton) findViewById(R.id.id_right);
		// The group's check changes are routed to onCheckedChanged, which turns them into tab
		// indices.
		radioGroup.setOnCheckedChangeListener(this);
	}

	public void setTitle(int index, CharSequence title){
		// An index other than 0 or 1 changes nothing.
		switch (index) {
		case 0:
			leftButton.setText(title);
			break;
		case 1:
			rightButton.setText(title);
			break;
		}
	}
	

	public void checkTab(int index){
		switch (index) {
		case 0:
			// Checking through the group also triggers onCheckedChanged, so the listener hears tab
			// switches made in code as well as by touch.
			radioGroup.check(R.id.id_left);
			break;
		case 1:
			radioGroup.check(R.id.id_right);
			break;
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		if(clickListener != null)
			clickListener.onTabChanged(id == R.id.id_left ? 0 : 1);
	}

	public TitleRadioBarClickListener getOnTitleRadioBarClickLister(){
		return clickListener;
	}
	public void setOnTitleRadioBarClickLister(TitleRadioBarClickListener clickListener){
		this.clickListener = clickListener;
	}

	public interface TitleRadioBarClickListener{
		public void onTabChanged(int index);
	}

}
