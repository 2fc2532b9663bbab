/*
 * Feedback form: the user types text and taps send. The text is wrapped in a Support record with
 * sender name, user id, time and device environment, and queued through UploadManager. Blank text
 * or no network each stops the send with a toast; otherwise a success toast is shown and the
 * screen closes.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.model.server.Support;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.DeviceInfo;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能描述：意见反馈
 * 
 */
public class ActCampusFeedback extends SlidingContentActivity implements View.OnClickListener {

	private View bodyView;
	/** 发送按钮 */
	private View sendView;
	/** 输入信息 */
	private EditText feedbackEdit;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitleResId(R.string.softwareSuggest);
		bodyView = getLayoutInflater().inflate(R.layout.layout_campus_feedback_send, null);
		sendView = bodyView.findViewById(R.id.id_campus_friend_send);
		sendView.setOnClickListener(this);
		feedbackEdit = (EditText) bodyView.findViewById(R.id.id_campus_et_feedback);
		setBody(bodyView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_campus_friend_send:
			// Checked with isBlank, so text made only of spaces is refused; accepted text is sent
			// untrimmed.
			String content = feedbackEdit.getText().toString();
			if (StringUtils.isBlank(content)) {
				ToastHelper.showToast(getApplicationContext(), getApplicationContext().getString(R.string.settings_feedback_none), Toast.LENGTH_SHORT);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))
				ToastHelper.showToast(getApplicationContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
			else {
				Support support = new Support();
				support.desc = content;
				// Without a current user the name falls back to the anonymous string, while uid
				// still comes from getLoginUserId.
				if (LoochaSettings.getCurrentUser()!=null){
					support.name= LoochaSettings.getCurrentUser().name;
				}else{
					support.name = this.getString(R.string.anonymous_name);
				}
				support.uid= LoochaSettings.getLoginUserId();
				// Milliseconds since the epoch.
				support.utime=System.currentTimeMillis();
				support.env = DeviceInfo.getDeviceEnv(this.getApplicationContext());
				List<Object> supports =new ArrayList<>();
				supports.add(support);
				// Submitted as a one-item list with no listener, so nothing here learns whether
				// the upload succeeds; the success toast and finish follow immediately.
				UploadManager.getInstance().submit(supports,(UploadListener) null);
				ToastHelper.showToast(getApplicationContext(), getApplicationContext().getString(R.string.str_send_success), Toast.LENGTH_SHORT);
				this.finish();
			}
			break;
		default:
			break;
		}

	}
}
