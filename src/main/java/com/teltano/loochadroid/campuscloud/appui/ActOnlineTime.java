/*
 * Shows a text state that OnlineTimePresenter delivers through showTextState in one TextView, and
 * asks the presenter to refresh when the disconnect view is clicked.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.PhotoListView;
import com.teltano.loochadroid.campuscloud.presenter2.OnlineTimePresenter;
import com.teltano.loochadroid.campuscloud.view.TextStateView;

public class ActOnlineTime extends SlidingContentActivity<PhotoListView<TextStateView>> implements
		android.view.View.OnClickListener, TextStateView {

    private TextView timeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPresenter(new OnlineTimePresenter());
		onRetry();
	}

	/**
	 * Sets the title and body layout and finds timeView, which showTextState then writes to.
	 */
	private void onRetry() {
        setTitleResId(R.string.str_get_china_telecom_password_title);
        setBodyLayout(R.layout.layout_qrcode_online_time);
        timeView = (TextView)findViewById(R.id.id_show_online_time);
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_disconnect) {
			getPresenter().refresh();
		}
	}

	@Override
	public void showTextState(String state, boolean display) {
        timeView.setText(state);
        // Sizes are in pixels taken from the dimen resource. With display true the text is scaled
        // to 60%, so a 52 px dimen becomes 31.2 px.
        if(!display){
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_26_dp));
        }else {
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_26_dp)*0.6f);
        }
	}
}
