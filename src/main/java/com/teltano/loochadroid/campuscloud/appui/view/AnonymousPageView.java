/*
 * Gender picker page: tapping the male or female row checks the matching radio button and records
 * 1 or 2 in selectGender. The store button calls the mode callback with the anony-page id only
 * after a gender is chosen; with none chosen it shows a toast instead.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ModeListener;
import com.teltano.loochadroid.campuscloud.presenter.RawDataView;
import com.teltano.loochadroid.campuscloud.presenter2.AnonymousBasePresenter;
import com.teltano.loochadroid.campuscloud.view.SimpleBaseView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.ToastHelper;

public class AnonymousPageView extends BaseLayout<RawDataView<SimpleBaseView>> implements View.OnClickListener,SimpleBaseView{
	private ImageView gotoStoreButton;
	private RadioButton manButton,womanButton;
	private View rootView;
	ModeListener callback; //跳转回调
	/**
	 * 0 means nothing chosen yet, 1 male and 2 female; getSelectGender exposes it to the host.
	 */
	int selectGender = 0;
	public AnonymousPageView(Context context) {
		super(context);
		initViews(context);
	}
	
	public AnonymousPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public AnonymousPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	private void initViews(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_anonymouse_page, this);
		manButton = (RadioButton) findViewById(R.id.id_gender_man);
		womanButton = (RadioButton) findViewById(R.id.id_gender_woman);
		// Clicks go to the whole male and female rows, not to the radio buttons themselves, which
		// onClick checks by hand so exactly one stays checked.
		View manView = findViewById(R.id.id_select_male);
		View womanView = findViewById(R.id.id_select_female);
		manView.setOnClickListener(this);
		womanView.setOnClickListener(this);
		gotoStoreButton = (ImageView) rootView.findViewById(R.id.id_goto_store);
		gotoStoreButton.setOnClickListener(this);
		setPresenter(new AnonymousBasePresenter<SimpleBaseView>());
	}
	
	public int getSelectGender() {
		return selectGender;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_select_male:
			manButton.setChecked(true);
			womanButton.setChecked(false);
			selectGender = 1;
			break;
		case R.id.id_select_female:
			manButton.setChecked(false);
			womanButton.setChecked(true);
			selectGender = 2;
			break;
		case R.id.id_goto_store:
			openStoreOrPrompt();
			break;
		default:
			break;
		}
	}
	
	public void setCallback(ModeListener callback){
		this.callback = callback;
	}
	
	/**
	 * 未选择性别时提示选择，否则通过回调跳转
	 */
	public void openStoreOrPrompt(){
		if(selectGender == 0){
			ToastHelper.showToast(getContext(), R.string.gender_select, 0, 1);
		}else{
			// With no callback set, choosing a gender and tapping the store button has no effect.
			if(callback != null)
				callback.onModeChanged(R.id.id_anony_page);
		}
	}
}
