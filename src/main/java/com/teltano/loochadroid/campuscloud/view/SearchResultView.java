package com.teltano.loochadroid.campuscloud.view;

import android.content.Intent;

/**
 * Interface definition for a MessageView which can handle a ContactSelectView
 * and the callbacks from it.
 */
public interface SearchResultView extends ContactSearchView {
	/**
	 * Unlike Activity.onActivityResult, this takes no result code, only the request code and the
	 * returned Intent.
	 */
	void handleActivityResult(int requestCode, Intent data);
}
