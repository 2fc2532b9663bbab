/*
 * Challenge comment bar: it reuses the space comment control with its own layout and adds a back
 * area that finishes the host activity when tapped. It also finishes the activity after each send
 * unless a SendCompleteListener answers no.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;

public class ChallengeCommentEditControl extends SpaceCommentEditControl {

	public void setSendCompleteListener(SendCompleteListener sendCompleteListener) {
		this.sendCompleteListener = sendCompleteListener;
	}

	private SendCompleteListener sendCompleteListener;
	public ChallengeCommentEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChallengeCommentEditControl(Context context) {
		super(context);
	}

	protected View backArea;

	@Override
	protected int getLayout() {
		return R.layout.layout_campus_comment_edit_controls;
	}

	@Override
	public void initViews() {
		// super.initViews runs first so inherited views exist; this layout must contain the back
		// area view.
		super.initViews();
		//edit area
		backArea = findViewById(R.id.id_campus_widget_message_edit_controls_area);
		backArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity(true);
			}
		});
	}

	public void setBackAreaVisibility(int visibility){
		if(backArea != null)backArea.setVisibility(visibility);
	}

	@Override
	public String sendMessage() {
		String result = super.sendMessage();
		//可以直接关闭查看详情页面
		closeActivity(null == sendCompleteListener || sendCompleteListener.canFinish());
		return result;
	}

	protected void closeActivity(boolean isFinish) {
		// Only finishes when the context is an Activity and the flag is true.
		if(getContext() instanceof Activity && isFinish)((Activity)getContext()).finish();
	}

	public interface SendCompleteListener{
		/**
		 * 发送后是否可以关闭当前页面
		 * @return true 可以;false 不可以
		 */
		boolean canFinish();
    }
}
