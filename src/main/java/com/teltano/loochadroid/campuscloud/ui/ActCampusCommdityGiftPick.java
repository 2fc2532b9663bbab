/*
 * A variant of the gift store whose control, once inflated, calls setRequestCommodity(true);
 * everything else is inherited. ActCampusCommdityGiftReturn opens it with request code 1 and reads
 * a "commodity" extra from its result.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.ui.controls.CommdityControlGift;

@ActivityConfig(needLogin = true)
public class ActCampusCommdityGiftPick extends ActCampusCommdityGift {
	private static class CommdityControlGiftPick extends CommdityControlGift {
		public CommdityControlGiftPick(Context context) {
			super(context);
		}

		public CommdityControlGiftPick(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void inflateContent(Context context) {
			super.inflateContent(context);
			// Runs after the base inflation, so the flag is set on content that already exists.
			setRequestCommodity(true);
		}
	}

	@Override
	protected CommdityControlGift onRetry() {
		return new CommdityControlGiftPick(this);
	}
}
