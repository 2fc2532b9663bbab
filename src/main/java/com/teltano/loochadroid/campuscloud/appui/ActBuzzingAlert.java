/*
 * Registers itself with LoginNoticeProcessor when created. It rebuilds its text from the
 * processor's notices each time it comes to the front, and clears them when the confirm button is
 * pressed.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

/**
 * Alert of the buzzing friends that LoginNoticeProcessor has gathered, one line each: signed in
 * (type 1) or nearby (types 2 and 3). While it is on top, a new notice goes to the status bar
 * instead of opening it again; closing it clears the notices.
 */
public class ActBuzzingAlert extends Activity implements View.OnClickListener {

	private TextView buzzText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_buzzing_alert);
		buzzText = (TextView) findViewById(R.id.id_buzz_text);
		findViewById(R.id.id_confirm_button).setOnClickListener(this);
		// Registered by getClass, so a subclass registers under its own name.
		LoginNoticeProcessor.getInstance().registerActivity(getClass().getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Built in onResume rather than onCreate, so notices added while the alert was in the
		// background appear when it returns.
		StringBuilder text = new StringBuilder();
		for (LoginNotice notice : LoginNoticeProcessor.getInstance().getNotices()) {
			String name = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(notice.entity.id);
			// A name known to FriendProcessor2 wins; a null or empty one falls back to the name
			// carried in the notice.
			if (TextUtils.isEmpty(name)) {
				name = notice.entity.name;
			}
			if (notice.type == 1) {
				text.append(getString(R.string.your_buzz_friend_login, name)).append('\n');
			} else if (notice.type == 2 || notice.type == 3) {
				text.append(getString(R.string.your_buzz_friend_near_by, name)).append('\n');
			}
		}
		// trim drops the last newline, and the text is empty when no notice matched.
		buzzText.setText(text.toString().trim());
	}

	@Override
	public void onClick(View v) {
		LoginNoticeProcessor.getInstance().clear();
		finish();
	}
}
