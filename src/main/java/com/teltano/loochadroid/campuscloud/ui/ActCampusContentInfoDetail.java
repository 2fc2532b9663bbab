/*
 * A content-detail variant that uses an InfoContentControl, sized by the image extras, as the page
 * bottom. Its title comes from the Waterfall type label, with a generic fallback. Opening it
 * clears the new-message notice.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.ui.controls.InfoContentControl;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.CampusNotificationHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusContentInfoDetail extends ActCampusContentDetail {
	/**
	 * Both stay 0 unless the matching extra is present; they are passed to setScrollState.
	 */
	private int imageWidth = 0, imageHeight = 0;
	/**
	 * Defaults to true. Only a false value triggers refreshHead.
	 */
	private boolean isHomeSpace = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("image_width"))
				this.imageWidth = intent.getIntExtra("image_width", 0);
			if (intent.hasExtra("image_height"))
				this.imageHeight = intent.getIntExtra("image_height", 0);
			if (intent.hasExtra("is_home_space"))
				this.isHomeSpace = intent.getBooleanExtra("is_home_space", true);
		}
		// Reads its own extras first; super.onCreate then reads the shared ones.
		super.onCreate(savedInstanceState);
		((CampusNotificationHelper) CampusNotificationHelper.getInstance()).clearNewMessageNotice();
	}

	@Override
	protected void updateTitle() {
		// Converts type to a type id through WaterfallProcessor and looks up its label. A blank
		// label falls back to the generic detail title.
		String typeLabel = CampusHelper.getTypeLabelByKey(WaterfallProcessor.getInstance()
				.toTypeId(type));
		if (StringUtils.isBlank(typeLabel)) {
			typeLabel = getString(R.string.str_space_message_detail);
		}
		getPageControl().setTitleText(typeLabel);
	}

	@Override
	protected void showLoading() {
		// The control is built only once and stored in the inherited commentControl, so the base
		// lifecycle hooks and setResultCounts act on it. It is added as the page bottom on every
		// call.
		if (commentControl == null) {
			commentControl = new InfoContentControl(this, infoId, type, code, flowId, newCode);
			((InfoContentControl) commentControl).setScrollState(imageWidth, imageHeight);
			((InfoContentControl) commentControl).setHaveInfoArea(haveInfoArea);
			commentControl.inflateContent(this);
			if(!isHomeSpace)((InfoContentControl) commentControl).refreshHead();
		}
		addPageBottom(commentControl);
	}
}
