/*
 * Shows a dialog for voting between two gifts in an activity, and finishes when that dialog
 * closes. Gift lists are kept in static fields keyed by the activity info string, so a later
 * launch for the same activity reuses them; otherwise LoadCommoditiesTask fetches them in the
 * background behind a spinner. pickCommodities takes the lowest-id and highest-id gifts from the
 * cache and passes them, with the chat friend and record id, to a VoteGiftSendView inside a
 * CustomDialog. Closing the dialog finishes the activity, with RESULT_OK only if a vote was sent.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.cachebean.CacheChatUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.provider.processor.CommodityProcessor;
import com.teltano.loochadroid.ui.controls.VoteGiftSendView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;

@ActivityConfig(needLogin = true)
public class ActCampusTopTenGiftVote extends LegacyBaseActivity implements OnDismissListener {

	private String activitiesInfo;
	private String recordId;
	private CacheChatUser chatFriend;
	private VoteGiftSendView voteGiftSendView;
	private CustomDialog voteDialog;
	private CustomDialog confirmDialog;

	private CustomProgressDialog progressDialog;

	/**
	 * These two statics are shared by every instance: cachedCommodities holds the list fetched for
	 * cachedActivityInfo, and clearCache() resets both.
	 */
	private static String cachedActivityInfo ;
	private static List<Commodity> cachedCommodities ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent()!=null){
			chatFriend = (CacheChatUser)getIntent().getSerializableExtra("chat_friend") ;
			activitiesInfo = getIntent().getStringExtra("_activities_info") ;
			recordId=getIntent().getStringExtra("record_id");
		}

		// A missing friend or blank activity info ends the activity at once. The else-if chain
		// means neither the task nor the dialog starts in that case.
		if (chatFriend == null || StringUtils.isBlank(activitiesInfo)){
			finish() ;
		}else if (!activitiesInfo.equals(cachedActivityInfo)){
			//重新加载在线礼物
			new LoadCommoditiesTask().execute(2, new String[]{activitiesInfo});
		}else{
			//使用之前已加载的在线礼物
			pickCommodities() ;
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog() ;
		dismissVoteDialog() ;
		dismissConfirmDialog() ;
		super.onDestroy();
	}

	/**
	 * 选出编号最小与最大的两个商品
	 */
	private void pickCommodities(){
		// With no cached gifts there is nothing to vote on, so the activity closes without showing
		// a dialog.
		if (cachedCommodities == null || cachedCommodities.isEmpty()){
			finish() ;
			return ;
		}

		Commodity voteOne = null ;
		Commodity voteTwo = null ;
		// One pass keeps the smallest id in voteOne and the largest in voteTwo. For example, ids
		// "7", "3", "12" give voteOne "3" and voteTwo "12". With a single item both are that item.
		// On ties the first item seen is kept, because both comparisons are strict.
		for (Commodity item : cachedCommodities){
			if (voteOne == null){
				voteOne = item ;
			}else if (ValueParser.parseLong(voteOne.getId()) > ValueParser.parseLong(item.getId())){
				voteOne = item ;
			}
			if (voteTwo == null || ValueParser.parseLong(voteTwo.getId()) < ValueParser.parseLong(item.getId())){
				voteTwo = item ;
			}
		}

		showVoteDialog(voteOne, voteTwo) ;
	}

	private void showVoteDialog(Commodity commodityOne, Commodity commodityTwo){
		// The view and dialog are built once and reused, so later calls only refresh the view's
		// data and show the dialog again.
		if (voteGiftSendView == null){
			voteGiftSendView = new VoteGiftSendView(this) ;
		}

		if (voteDialog == null){
			voteDialog = new CustomDialog.Builder(this).setIcon(R.drawable.ic_support)
					.setTitleRes(R.string.vote_support_title)
					.setContentView2(voteGiftSendView)
					.setTitleColor(getResources().getColor(R.color.decrease_credit)).create();
			voteDialog.setOnDismissListener(this);
			voteGiftSendView.setCustomDialogRef(voteDialog) ;
		}

		voteGiftSendView.setActivityId(activitiesInfo);
		voteGiftSendView.setCommodities(commodityOne, commodityTwo, chatFriend);
		voteGiftSendView.setRecordId(recordId);
		voteDialog.show() ;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The result is set only when the view reports a sent vote; otherwise it stays at its
		// default. finish() runs in both cases.
		if (voteGiftSendView != null && voteGiftSendView.isVoteSent()){
			setResult(Activity.RESULT_OK) ;
		}
		finish() ;
	}

	/**
	 * After this call the next launch refetches gifts even for the same activity info, because the
	 * equals check in onCreate fails against null.
	 */
	public static void clearCache(){
		cachedActivityInfo = null ;
		cachedCommodities = null ;
	}

	/**
	 * Created lazily on first use as a spinner, then reused; dismissProgressDialog only acts if it
	 * exists and is showing.
	 */
	private CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessageRes(R.string.pull_to_refresh_more_label);
		}
		return progressDialog;
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	private void dismissVoteDialog(){
		if (voteDialog != null && voteDialog.isShowing()){
			voteDialog.dismiss() ;
		}
	}
	private void dismissConfirmDialog(){
		if (confirmDialog != null && confirmDialog.isShowing()){
			confirmDialog.dismiss() ;
		}
	}

	private class LoadCommoditiesTask extends BaseAsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			getProgressDialog().show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// This local shadows the field of the same name and holds the value passed to execute.
			String activitiesInfo = params[0];
			try {
				// The cache fields are written on the background thread. If the fetch throws,
				// neither field changes, because the assignment and the following line never run.
				cachedCommodities = CommodityProcessor.getInstance().fetchActivityCommodities(BaseApplication.getInstance(), activitiesInfo);
				cachedActivityInfo = activitiesInfo ;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ServerResponseException) {
					return false ;
				}
			}
			// Three outcomes: true on success, false on ServerResponseException, and null on any
			// other exception.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog();
			try{
				// A null result shows a network-error toast and finishes. A true result finishes
				// if the fetched list is empty, and otherwise shows the vote dialog. The
				// isFinishing checks keep finish() from being called twice.
				if (result == null){
					ToastHelper.showToast(BaseApplication.getInstance(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
					if (!isFinishing()){
						finish() ;
					}
				}else if (Boolean.TRUE.equals(result)){
					if (cachedCommodities == null || cachedCommodities.isEmpty()){
						if (!isFinishing()){
							finish() ;
						}
					}else{
						pickCommodities();
					}
				}
			}catch(Resources.NotFoundException e){
				e.printStackTrace();
			}
		}
	}
}
