/*
 * Shows one space message in detail on top of ActCampusSpaceCommentQ. onCreate copies image,
 * stationery and home-space extras from the launching intent into fields. showLoading later hands
 * those fields to a SpaceCommentControlBig, which it creates once and reuses. The title bar offers
 * delete only to the logged-in publisher of a message whose type is not 14. Confirming delete
 * submits a one-item batch through UploadManager behind a progress dialog. The result is posted
 * through commentControl, which closes the dialog and then either finishes the page or shows a
 * failure toast.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.ScreeningDialog;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.ui.controls.SpaceCommentControlBig;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ActCampusSpaceDetail extends ActCampusSpaceCommentQ {
	/**
	 * Each field below keeps its default when the intent lacks the matching extra; note that
	 * isHomeSpace starts as true, not false.
	 */
	protected String largeImage; 
	protected int imageWidth = 0; 
	protected int imageHeight = 0; 
	protected Stationery stationery; 
	protected boolean isHomeSpace = true;
	protected boolean imageGif = false; 
	private ScreeningDialog screeningDialog; 

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("large_image")) {
				this.largeImage = intent.getStringExtra("large_image");
			}
			if (intent.hasExtra("image_width")) {
				this.imageWidth = intent.getIntExtra("image_width", 0);
			}
			if (intent.hasExtra("image_height")) {
				this.imageHeight = intent.getIntExtra("image_height", 0);
			}
			if (intent.hasExtra("image_gif")) {
				this.imageGif = intent.getBooleanExtra("image_gif", false);
			}
			if (intent.hasExtra("stationery")) {
				this.stationery = (Stationery) intent.getSerializableExtra("stationery");
			}
			if (intent.hasExtra("is_home_space")) {
				isHomeSpace = intent.getBooleanExtra("is_home_space", true);
			}
		}
		// title is assigned before super.onCreate runs, so it is already set while the base class
		// creates the page.
		super.title = getString(R.string.str_space_message_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View applyExitAnimation() {
		super.applyExitAnimation();
		getPageControl().clearPopupMenu();
		// When the logged-in user owns the space, the title becomes leave_message and no delete
		// item is added, even if that user also published the message.
		if (LoochaSettings.getLoginUserId().equals(this.spaceOwnerId))
			getPageControl().setTitleText(R.string.leave_message);
		else if(LoochaSettings.isLoggedIn() && cacheContent!=null && LoochaSettings.getLoginUserId().equals(cacheContent.publisherId)){
			// type 14 messages cannot be deleted here
			if(!TextUtils.equals(cacheContent.messageType,String.valueOf(14))){
				// The item's id_delete id is what routes a tap to the delete branch of
				// onMenuItemSelected2.
				getPageControl().addPopupMenuIconItem(R.id.id_delete, getString(R.string.delete), R.drawable.ic_delete, 0);
			}
		}
		return null;
	}

	@Override
	public void onMenuItemSelected2(int featureId) {
		// id_same_post is matched but does nothing; id_tao_space only shows the ScreeningDialog
		// through setResultExtras and sets no result.
		if (featureId == R.id.id_message) {
			if (this.commentControl != null) {
				this.commentControl.openCommentEditor();
			}
		} else if (featureId == R.id.id_tao_space) {
			setResultExtras();
		} else if (featureId == R.id.id_same_post) {
		} else if (featureId == R.id.id_delete) {
			new CustomDialog.Builder(this).setTitleRes(R.string.alert_title).setMessageRes(R.string.sure_to_delete_posted_message)
					.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The content is read from the control when OK is pressed, not when
							// the dialog was built; if it is null the dialog just closes and
							// nothing is sent.
							CacheContent content = commentControl.getCacheContent();
							if(content != null){
								// The request copies the cached message's ids and types; messageId
								// is passed to setMessage.
								final SpaceMessage spaceMessage = new SpaceMessage();
								spaceMessage.setMessage(content.messageId);
								spaceMessage.setSpace_type(content.spaceType);
								spaceMessage.setMessage_type(content.messageType);
								spaceMessage.setEnterprise_id(content.enterpriseId);
								spaceMessage.setOwner(content.ownerId);
								// submitBatch takes a list, so the single message is wrapped in a
								// one-element list.
								List<Object> spaceMessageList = new ArrayList<Object>();
								spaceMessageList.add(spaceMessage);
								// The dialog is kept in a field so the result callback can dismiss
								// it; touching outside does not cancel it.
								progressDialog = new CustomProgressDialog(ActCampusSpaceDetail.this);
								progressDialog.setMessage(getString(R.string.process_now));
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.show();
								UploadManager.getInstance().submitBatch(spaceMessageList, new EmptyProgressListener(){
									@Override
									public void onResult(final int result) {
										// The UI work is posted through commentControl rather than
										// done directly inside onResult.
										commentControl.post(new Runnable() {
											@Override
											public void run() {
												if (progressDialog != null) {
													progressDialog.dismiss();
													progressDialog = null;
												}
												// A result of 0 shows delete_success and closes the
												// page, and -1 closes the dialog silently; any other
												// value, e.g. 3, shows delete_fail and the page
												// stays open.
												if (result == 0) {
													ToastHelper.showToast(ActCampusSpaceDetail.this, R.string.delete_success, 0, 1);
													finish();
												} else if (result != -1) {
													ToastHelper.showToast(ActCampusSpaceDetail.this, R.string.delete_fail, 0, 1);
												}
											}
										});
									}
								});
							}
						}
					}).setNegativeButtonRes(R.string.cancel, null).create().show();
		}
	}

	@Override
	protected void showLoading() {
		// The control is built only on the first call, and later calls re-add the same instance.
		if (commentControl == null) {
			SpaceCommentControlBig bigctl = new SpaceCommentControlBig(this);
			commentControl = bigctl;
			bigctl.setStationery(stationery);
			bigctl.setIsHome(isHomeSpace);
			bigctl.setLargeImage(this, largeImage, imageWidth, imageHeight, imageGif);
			// With cached content the control gets it, plus groupId when that is non-empty;
			// otherwise it gets only the owner id and message id.
			if (cacheContent != null) {
				commentControl.setCacheContent(cacheContent);
				if (!TextUtils.isEmpty(groupId)) {
					commentControl.setGroupId(groupId);
				}
			} else {
				commentControl.setSpaceOwnerId(spaceOwnerId);
				commentControl.setSpaceMessageId(spaceId);
			}
		}
		addPageView(commentControl);
	}

	@Override
	protected CacheContent returnToHome() {
		// Returns null before showLoading has created the control.
		return commentControl != null ? commentControl.getCacheContent() : null;
	}

	private void setResultExtras() {
		// The dialog is created lazily and reused on every later tap.
		if (this.screeningDialog == null) {
			this.screeningDialog = new ScreeningDialog(this);
		}
		this.screeningDialog.show();
	}
}
