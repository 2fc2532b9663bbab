/*
 * A post-composing control for a campus beauty entry that lets the user attach up to six photos
 * and at most 140 characters of text, then publish. Publishing first passes isPublishBlocked. If
 * sign-up mode is on and the campus is not verified, it opens the school check screen with request
 * code 100. When that screen returns RESULT_OK, onActivityResult3 resumes the same showEmpty2 step
 * that a direct publish would take.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.ActCampusSchoolCheck;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.ui.controls.NewsSendControl;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.PhotoPicker;

import java.util.ArrayList;

public class CampusBeautySendControl  extends NewsSendControl{
	/**
	 * When true, publishing needs campus verification first; it is false until setIsSignUp is
	 * called.
	 */
	private boolean signUp;

	public CampusBeautySendControl(Context context, ArrayList<SyncFileCache> cacheFileList, SpaceMessage resentTo) {
		super(context, cacheFileList, resentTo);
	}

	public void setIsSignUp(boolean isSignUp){
		this.signUp = isSignUp;
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_beauty_send;
	}

	@Override
	protected void beginLeftSwitch() {
	}

	@Override
	protected int getPhotoLimit() {
		return 6;
	}

	@Override
	protected int getInputLimit() {
		return 140;
	}

	@Override
	protected boolean isForHomePage() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.id_campus_publish) {
			// isPublishBlocked shows its own toast when it stops publishing, so nothing more is
			// shown here.
			if(!isPublishBlocked()){
				if(signUp && !LoochaSettings.isCampusVerified()){//没有校园认证，跳转到校园认证界面
					// Request code 100 is matched in onActivityResult3, which continues the
					// submission once verification returns RESULT_OK.
					startActivityCompat(new Intent(getContext(),ActCampusSchoolCheck.class),100);
				}else{
					showEmpty2();
				}
			}
		} else if (i == R.id.id_textview_add_image) {
			openCamera();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 报名验证
	 */
	@Override
	protected boolean isPublishBlocked() {
		// Despite its name, this flag is true when publishing must stop; it becomes false only
		// when at least one file is attached and the flag-1 text check passes.
		boolean isPublishOk = true;
		// 检查文件
		if (cacheFileList == null || cacheFileList.isEmpty()) {
			ToastHelper.showToast(getContext(), R.string.show_beauty_photo_empty, Toast.LENGTH_SHORT);
		} else {
			// The blank-text check runs only when hasFlag(1) holds; otherwise photos alone are
			// enough.
			if (hasFlag(1) && StringUtils.isBlank(editText.getText().toString())) {
				ToastHelper.showToast(getContext(), R.string.show_beauty_title_empty, Toast.LENGTH_SHORT);
			} else {
				isPublishOk = false;
			}
		}
		return isPublishOk;
	}

	/**
	 * 处理页面返回结果
	 */
	@Override
	public void onActivityResult3(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, and unknown request codes, are left to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					// Code 1 adds the returned paths from the "_result_file_list" extra; a null
					// Intent adds nothing.
					addFiles(data.getStringArrayListExtra("_result_file_list"));
				}
				break;
			case 100://从认证跳转回来之后提交报名
				showEmpty2();
				break;

			default:
				super.onActivityResult3(requestCode, resultCode, data);
				break;
			}
		} else {
			super.onActivityResult3(requestCode, resultCode, data);
		}
	}

    @Override
    public void openCamera() {
        // The cast means this control must be built with an Activity context, or a
        // ClassCastException is thrown.
        PhotoPicker.startCameraCrop(getFragment(), (Activity) getContext(),
                1,
                1,
                1);
    }
}
