/*
 * Shows a finished fun test's result together with its comments. The ids, TestContent, result
 * string and owner id sent by ActCampusFunnyTest are read from the intent before super.onCreate.
 * They are handed to a FunnyTestCommentControl, which becomes the body and whose presenter joins a
 * fresh BasePresenter. A popup item leads to more tests and closes this screen.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.model.server.TestContent;
import com.teltano.loochadroid.ui.controls.FunnyTestCommentControl;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.presenter.BasePresenter;

public class ActCampusFunnyTestResult extends SlidingContentActivity {

	private FunnyTestCommentControl commentControl;
	private String funnyMessageId;
	private String funnyTestId;
	private TestContent testContent;
	private String funnyTestResult;
	private String funnyTestOwnerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any extra that is absent leaves its field null, and that null is passed on unchanged to
		// setTestData.
		Intent intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("funny_message_id")) {
				funnyMessageId = intent.getStringExtra("funny_message_id");
			}
			if (intent.hasExtra("funny_test_id")) {
				funnyTestId = intent.getStringExtra("funny_test_id");
			}
			if (intent.hasExtra("funny_test_content")) {
				testContent = (TestContent) intent.getSerializableExtra("funny_test_content");
			}
			if (intent.hasExtra("funny_test_result")) {
				funnyTestResult = intent.getStringExtra("funny_test_result");
			}
			if(intent.hasExtra("funny_test_owner_id")) {
				funnyTestOwnerId = intent.getStringExtra("funny_test_owner_id");
			}
		}
		
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.campus_funny_test);
		commentControl = new FunnyTestCommentControl(this);
		commentControl.setTestData(funnyMessageId, funnyTestId, testContent, funnyTestResult,funnyTestOwnerId);
		commentControl.attachActivity(this);

		setBody(commentControl);

		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(commentControl.getPresenter());
		
		addPopupItem(R.id.id_more_test, getString(R.string.campus_more_test));
	}
	
	@Override
	public void onMenuItemSelected2(int itemId) {
		// Starts the feature screen CampusHelper opens for 8, then finishes so Back does not come
		// back to this result.
		if (R.id.id_more_test == itemId) {
			CampusHelper.startFeatureActivity(this, 8);
			finish();
		}
	}
}
