/*
 * Shows a game props notice as a dialog-styled activity. The background url and message from the
 * intent fill an ActivityView inside the custom dialog layout, with two buttons below it. The
 * positive button opens ActCampusUserProps on tab 3, the negative one only closes, and either
 * click finishes this screen. Opening the notice resets the stored game props notice counter to 0.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.campusactivity.ActivityView;
import com.teltano.loochadroid.utils.AppHelper;

public class ActCampusGamePropsNotice extends ActCampusBase implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Zero enter and exit animations, so no transition is played when this screen appears.
		this.overridePendingTransition(0, 0);

		Intent intent = this.getIntent();
		// Both extras fall back to null when the intent or the extra is missing, and ActivityView
		// receives those nulls as they are.
		String backgroundUrl = intent != null
				&& intent.hasExtra("notice_background") ? intent
				.getStringExtra("notice_background") : null;
		String message = intent != null && intent.hasExtra("notice_message") ? intent
				.getStringExtra("notice_message") : null;

		setContentView(R.layout.layout_activity_dialog);
		LinearLayout contentLayout = (LinearLayout) this
				.findViewById(R.id.id_dialog_custom_content_layout);

		TextView positiveButton = (TextView) this
				.findViewById(R.id.id_dialog_custom_positive_btn);
		TextView negativeButton = (TextView) this
				.findViewById(R.id.id_dialog_custom_negative_btn);
		ImageView buttonLine = (ImageView) this
				.findViewById(R.id.id_dialog_custom_button_line);

		ActivityView activityView = new ActivityView(this);
		activityView.setBackground(backgroundUrl);
		activityView.setMessage(message);
		contentLayout.addView(activityView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		positiveButton.setVisibility(View.VISIBLE);
		negativeButton.setVisibility(View.VISIBLE);
		buttonLine.setVisibility(View.VISIBLE);

		positiveButton.setText(R.string.str_campus_look_props);
		negativeButton.setText(R.string.string_campus_confirm);

		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		
		// The notice count preference goes back to 0 every time this notice is created.
		AppHelper.setIntPref(BaseApplication.getInstance(), "cookie_game_props_notice_count", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_dialog_custom_positive_btn:
			Intent intent = new Intent(this, ActCampusUserProps.class);
			intent.putExtra("tab", 3);
			this.startActivity(intent);
			break;
		default:
			break;
		}
		// Runs for every click, so both buttons close the notice, after any navigation the
		// positive one started.
		this.finish();
	}

}
