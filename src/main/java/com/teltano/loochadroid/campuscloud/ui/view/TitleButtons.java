/*
 * A horizontal bar whose buttons are each one fifth of the screen width. It forwards each button
 * click to a ButtonClickListener as the clicked view's id. Padding of one item width on each side
 * leaves the middle three fifths for the buttons.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.view.TextImageView;

public class TitleButtons extends LinearLayout implements View.OnClickListener {

	public interface ButtonClickListener{
		public void onButtonClick(int resid);
	}
	
	private int itemWidth;
	private ButtonClickListener listener;
	
	public TitleButtons(Context context) {
		super(context);
		init();
	}

	public TitleButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		// Example: on a 1080-pixel-wide screen, itemWidth is 216, each side gets 216 of padding,
		// and 648 pixels remain, enough for three items.
		itemWidth = BaseApplication.getInstance().getScreenWidth() / 5;
		setPadding(itemWidth, 0, itemWidth, 0);
	}
	
	private TextImageView getDefaultItem(){
		TextImageView view = new TextImageView(getContext(), null);
		// A height of -1 is MATCH_PARENT, so each item fills the bar's height at a fixed width.
		view.setLayoutParams(new LayoutParams(itemWidth, -1));
		view.setTextSizeInSp(14);
		view.setTextColor(Color.WHITE);
		view.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
		view.setBackgroundResource(R.drawable.bg_trans_black);
		view.setOnClickListener(this);
		return view;
	}


	@Override
	public void onClick(View view) {
		if(listener != null){
			// Sends the clicked view's id; with no listener the click is dropped.
			listener.onButtonClick(view.getId());
		}
	}

	public ButtonClickListener getListener() {
		return listener;
	}

	public void setListener(ButtonClickListener listener) {
		this.listener = listener;
	}
	
	
}
