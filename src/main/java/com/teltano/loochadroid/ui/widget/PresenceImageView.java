/*
 * An ImageView that, after setAutoHide(true), is shown for an online user and gone for an offline
 * or null user, as the PushToTalkPresence singleton reports.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltano.loochadroid.net.PushToTalkPresence;

/**
 * The corner mark of an avatar. With auto hide on, it shows only while the user is online.
 */
public class PresenceImageView extends ImageView {

	private boolean autoHide;

	public PresenceImageView(Context context) {
		super(context);
	}

	public PresenceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PresenceImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}

	public void setUserId(String userId) {
		// Without auto hide this call changes nothing, and the view is not updated when the user's
		// presence changes later.
		if (autoHide) {
			setVisibility(userId != null && PushToTalkPresence.getInstance().isOnline(userId) ? VISIBLE : GONE);
		}
	}
}
