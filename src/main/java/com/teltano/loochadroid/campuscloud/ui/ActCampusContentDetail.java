/*
 * Shows the detail page for one content item with an InfoCommentControl for praise, comments and
 * shares. onCreate copies the intent extras into fields before super.onCreate, so they are set
 * when the base class's setup runs. showLoading builds the comment control from those fields, and
 * applyExitAnimation sets the page title through updateTitle. Lifecycle hooks pass onHide, pause
 * and onShow to the control. A back press returns the control's current counts to the caller.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.InfoCommentControl;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusContentDetail extends SecondaryPageActivity {
	protected String type;
	protected String infoId;
	protected String code;
	/**
	 * Defaults to 0 when the "flowId" extra is absent.
	 */
	protected int flowId;
	protected String imageType = null;
	protected boolean haveInfoArea = false;
	/**
	 * When non-blank, it takes priority over type for the title.
	 */
	protected String newCode = null;
	protected InfoCommentControl commentControl;

	@Override
	protected void onResume() {
		super.onResume();
		if (commentControl != null) {
			commentControl.onHide();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (commentControl != null) {
			commentControl.pause();
		}
	}

	@Override
	protected View applyExitAnimation() {
		updateTitle();
		return null;
	}

	/**
	 * Subclasses override this to change how the title is chosen.
	 */
	protected void updateTitle() {
		if (!StringUtils.isBlank(newCode)) {
			getPageControl().setTitleText(CampusHelper.getTypeLabelByKey(newCode));
		} else {
			// type is used only when flowId is -1. For any other flowId without newCode, the title
			// is left unchanged.
			if (flowId == -1) {
				applyTitleForType(type);
			}
		}
	}

	private void applyTitleForType(String type) {
		// type must be a numeric string, or parseInt throws. For example, "33" gives the
		// constellation title, and any unlisted number such as "40" falls to world_affairs.
		switch (Integer.parseInt(type)) {
		case 30:
			getPageControl().setTitleText(getResources().getString(R.string.entertainment));
			break;
		case 31:
			getPageControl().setTitleText(getResources().getString(R.string.sports));
			break;
		case 32:
			getPageControl().setTitleText(getResources().getString(R.string.jokes));
			break;
		case 33:
			getPageControl().setTitleText(getResources().getString(R.string.constellation));
			break;
		case 34:
			getPageControl().setTitleText(getResources().getString(R.string.hotpoint));
			break;
		case 35:
			getPageControl().setTitleText(getResources().getString(R.string.parttime_job));
			break;
		case 36:
			getPageControl().setTitleText(getResources().getString(R.string.my_university_new));
			break;
		case 1604:
			getPageControl().setTitleText(getResources().getString(R.string.campus_surround));
			break;
		default:
			getPageControl().setTitleText(getResources().getString(R.string.world_affairs));
			break;
		}
	}

	/**
	 * Returns flowId with the praise, comment and share counts under RESULT_OK. Without a comment
	 * control, no result is set.
	 */
	protected void setResultCounts() {
		if (commentControl != null) {
			Intent intent = new Intent();
			intent.putExtra("flowId", flowId);
			intent.putExtra("praise_count", commentControl.getCurrentPraisedCount());
			intent.putExtra("comment_count", commentControl.getCurrentCommentCount());
			intent.putExtra("share_count", commentControl.getmCurrentShareCount());
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	protected void onDestroy() {
		// The control is told onShow and dropped before the base teardown runs.
		if (commentControl != null) {
			commentControl.onShow();
			commentControl = null;
		}
		super.onDestroy();
	}

	@Override
	protected void showLoading() {
		super.showLoading();
		// Built from the fields filled in onCreate, so those extras must be read first.
		commentControl = new InfoCommentControl(this, infoId, type, code, flowId, newCode);
		commentControl.setImageType(imageType);
		commentControl.setHaveInfoArea(haveInfoArea);
		commentControl.inflateContent(this);
		addPageView(commentControl);
		// onHide is called right after adding, and onResume repeats it.
		commentControl.onHide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so the fields exist when the base class builds the
		// page.
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getStringExtra("type");
			infoId = intent.getStringExtra("infoId");
			code = intent.getStringExtra("code");
			flowId = intent.getIntExtra("flowId", 0);
			haveInfoArea = intent.getBooleanExtra("have_info_area", false);
			newCode = intent.getStringExtra("new_code");
			// imageType stays null if the extra is absent.
			if (intent.hasExtra("imagetype"))
				this.imageType = intent.getStringExtra("imagetype");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or it would not
		// reach the caller.
		setResultCounts();
		super.onBackPressed();
	}

}
