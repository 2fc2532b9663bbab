/*
 * Report form that requires login: the user checks one or more reasons, can attach photos, and can
 * add a description. onCreate attaches a ComplainPresenter and registers the gallery picker's
 * presenter beneath it. showComplainTypes builds one checkbox row per enabled type. The send menu
 * item collects the checked reason names, the picked files and the description, and passes them to
 * the presenter's setData. mSending blocks repeat sends until showLoading resets it, and
 * hideLoading4 leaves the screen.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter2.ComplainPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.ComplainPresenter;
import com.teltano.loochadroid.campuscloud.view.ComplainView;
import com.teltano.loochadroid.campuscloud.ui.view.PhotoVideoGalleryPickerView;
import com.teltano.loochadroid.model.server.campus.ComplainType;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报页
 * 
 */
@ActivityConfig(needLogin = true)
public class ActComplain extends SlidingContentActivity<ComplainPresenter> implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,ComplainView {
	private TextView reason_button;
	private EditText descriptionEditText;
	private LinearLayout reason_list_layout;
	private PhotoVideoGalleryPickerView galleryPickerView;
	/**
	 * Set once data goes to the presenter and cleared by showLoading; while it is true, send taps
	 * do nothing.
	 */
	private boolean mSending = false; // 发送中标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_complain);
		setTitleResId(R.string.complain);
		addPopupItem(R.id.id_campus_send, getString(R.string.send));
		reason_button = (TextView) findViewById(R.id.id_complain_reason_screen);
		descriptionEditText = (EditText) findViewById(R.id.id_complain_reason_description);
		reason_list_layout = (LinearLayout) findViewById(R.id.id_reason_list);
		galleryPickerView = (PhotoVideoGalleryPickerView) findViewById(R.id.id_gallery);
		galleryPickerView.setPhotoEnabled(true);
		galleryPickerView.setVideoEnabled(false);
		galleryPickerView.setNoCameraPhoto(true);
		reason_button.setOnClickListener(this);
		setPresenter(new ComplainPresenter());
		// Must follow setPresenter because it goes through getPresenter.
		getPresenter().addSubPresenter(galleryPickerView.getPresenter());   
	}

	@Override
	public void showComplainTypes(List<ComplainType> complainTypes){
		if (complainTypes != null){   
			List<ComplainType> temp = new ArrayList<ComplainType>();
			for (ComplainType value : complainTypes){
				// disabled is compared as a string; null or any value other than "true" counts as
				// enabled.
				if (!"true".equals(value.disabled)){
					temp.add(value);
				}
			}
			for (int i = 0;i<temp.size();i++) {
				ComplainType complainType = temp.get(i);
				View reason_item_layout = getLayoutInflater().inflate(R.layout.layout_complain_item, null);
				CheckBox reason_item = (CheckBox) reason_item_layout.findViewById(R.id.id_complain_reason);
				reason_item.setText(complainType.name);
				reason_item.setOnCheckedChangeListener(this);
				// A lone row gets the standalone background and no divider; otherwise the first
				// row gets the head background and the last gets the foot background with no
				// divider. With 3 rows: row 0 head, row 1 the layout default, row 2 foot.
				if(1 == temp.size()){
					reason_item.setBackgroundResource(R.drawable.image_setting_item);
					reason_item_layout.findViewById(R.id.id_divider).setVisibility(View.GONE);
				}else if(i == 0){
					reason_item.setBackgroundResource(R.drawable.bg_my_group_item_head);
				}else if(temp.size()-1 == i){
					reason_item.setBackgroundResource(R.drawable.bg_my_group_item_foot);
					reason_item_layout.findViewById(R.id.id_divider).setVisibility(View.GONE);
				}
				// Pads 17dp on the left and 6dp on the right.
				reason_item.setPadding(StringUtils.dipToPixels(this, 17), 0, StringUtils.dipToPixels(this, 6), 0);
				// The checkbox's tag is the type name that gets sent, and the row's tag is the
				// checkbox, so the send loop can reach it from each child of the list.
				reason_item.setTag(complainType.name);
				reason_item_layout.setTag(reason_item);
				reason_list_layout.addView(reason_item_layout);
			}
		}
	}

	@Override
	public void onMenuItemSelected2(int actionId) {
		super.onMenuItemSelected2(actionId);
		switch (actionId) {
		case R.id.id_campus_send:
			if (!mSending) {
				if (!NetworkUtils.isNetworkAvailable(this)) {
					ToastHelper.showToast(this, getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
					return;
				}
				ArrayList<String> types = new ArrayList<String>();
				for (int i = 0;i<reason_list_layout.getChildCount();i++){
					// Assumes every child of the list is a row from showComplainTypes with its
					// checkbox in the tag.
					CheckBox item = (CheckBox) reason_list_layout.getChildAt(i).getTag();
					if(item.isChecked()){
						types.add((String) item.getTag());
					}
				}
				// If nothing is checked, a toast appears and mSending stays false, so the user can
				// try again.
				if (types.size() == 0) {
					ToastHelper.showToast(this,getString(R.string.choose_complain_reason), Toast.LENGTH_SHORT, 1);
					return;
				}
				// The list mixes the picker's entries with the description string, which is added
				// last and only when it is not blank.
				ArrayList<Object> files = new ArrayList<Object>();
				if (galleryPickerView.getFiles() != null) {
					files.addAll(galleryPickerView.getFiles());
				}
				if(!StringUtils.allBlank(new String[]{descriptionEditText.getText().toString()})){
					files.add(descriptionEditText.getText().toString());
				}
				getPresenter().setData(types,files);
				mSending = true;
			}
			break;
		}
	}

	@Override
	public void showLoading() {
		mSending = false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the right-hand drawable changes, to mark the checked state.
		if(isChecked){
			buttonView.setCompoundDrawablesWithIntrinsicBounds 
			(0, 0, R.drawable.activity_checkbox_selected, 0); 
		}else{
			buttonView.setCompoundDrawablesWithIntrinsicBounds 
			(0, 0, R.drawable.activity_checkbox_normal, 0); 
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_complain_reason_screen:
			// Tapping the reason header swaps it for the photo picker.
			reason_button.setVisibility(View.GONE);
			galleryPickerView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void hideLoading4() {
		// Posting defers onBackPressed to the view's message queue on the UI thread.
		reason_button.post(new Runnable() {
			@Override
			public void run() {
				ActComplain.this.onBackPressed();
			}
		});
	}

}
