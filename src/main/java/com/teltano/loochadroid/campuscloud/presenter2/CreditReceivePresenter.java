/*
 * Shows the space messages of one user from a cursor and runs a two-step credit collection flow.
 * onFirstStart takes the user id from the intent: the url of a serialized MediaResource, otherwise
 * a userId extra, otherwise the login user. It also records whether that id is the login user, and
 * loadData uses this to choose its sync call. showRetry starts a loader that queries the total
 * credit that can be collected; its result opens a confirm dialog, and confirming starts a second
 * loader that collects that amount and reports the outcome through toasts or a credit popup. Video
 * playback and decoding are resumed, paused and stopped in step with the presenter lifecycle.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.CampusAppDelegate;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.LoadableView;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.campuscloud.view.CursorRefreshView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;

public class CreditReceivePresenter extends CursorListPresenter<CursorRefreshView>
	implements LoadableView<CursorRefreshView>{
	/**
	 * The user whose space is shown; set in onFirstStart and used as the selection argument, as
	 * the owner on the send page and as the sync target.
	 */
	private String userId;
	/**
	 * True when userId equals the login user; loadData branches on it, so it must be set before
	 * the first load.
	 */
	private boolean isSelf = false;
	/**
	 * Total from the last credit query; the dialog's confirm handler reads this field at click
	 * time.
	 */
	private long credit;

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		String user = LoochaSettings.getLoginUserId();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			if (intent.hasExtra("chat_friend")) {
				MediaResource resource = (MediaResource) intent.getSerializableExtra("chat_friend");
				user = resource.url;
			} else if (intent.hasExtra("userId")) {
				user = intent.getStringExtra("userId");
			}
		}
		// An empty url or extra falls back to the login user, the same value the method starts
		// from.
		if (TextUtils.isEmpty(user)) {
			user = LoochaSettings.getLoginUserId();
		}
		userId = user;
		isSelf = LoochaSettings.getLoginUserId().equals(userId);
		getView().setFilter(user);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refreshData();
		initLoader3();
	}

	@Override
	public void onRestoreState(Bundle savedState) {
		super.onRestoreState(savedState);
		if (userId != null) {
			savedState.putString("userId", userId);
		}
	}

	@Override
	public Uri getContentUri() {
		return ContentUris2.mySpaceMessagesUri;
	}

	@Override
	public String getSelection() {
		return null;
	}

	@Override
	public String[] getSelectionArgs() {
		return new String[]{userId};
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
		getView().setData(cursor, false);
	}

	@Override
	public Object loadData() throws ConnectException, ServerResponseException, ResponseCodeException {
		// For one's own space this syncs message credit with the flag true; for another user's
		// space it syncs that space with false. Both calls pass the current refresh mode.
		return isSelf ?
				SpaceMessageProcessor3.getInstance().syncMessageCredit(getContext(), getRefreshMode(), userId, true) :
				SpaceMessageProcessor3.getInstance().syncMySpace(getContext(), getRefreshMode(), userId, false);
	}

	@Override
	public void startSendPage(){
		// Opens the compose page for this space, with space type and message type both "0" and
		// enterprise id "1".
		Intent intent = new Intent(getContext(), ActLoochaSContentSend.class);
		intent.putExtra("space_owner_id", this.userId);
		intent.putExtra("space_type", String.valueOf(0));
		intent.putExtra("message_type", String.valueOf(0));
		intent.putExtra("enterprise_id", "1");
		getContext().startActivity(intent);
	}

	/* 接收所有积分 */
	private static class CreditReceiveLoader extends AsyncPresenterLoader<Object, CreditReceivePresenter> {
		public CreditReceiveLoader(Context context, CreditReceivePresenter creditReceivePresenter) {
			super(context, creditReceivePresenter);
		}

		@Override
		public Object loadInBackground() {
			// The Bundle given to restartLoader by the dialog's confirm handler, holding the
			// amount under "credit".
			Bundle args2 = getArgs();
			Object result = null;
			try {
				long creditValue = args2.getLong("credit");// 需要领取的积分
				result = SpaceMessageProcessor3.getInstance().loadUserCreditByType((int) creditValue);
			} catch (Exception e) {
				// Failures become string codes for the UI thread: "-1" for no connection, the
				// server code as a string for ResponseCodeException, and "0" for anything else.
				if (e instanceof ConnectException) {
					result = "-1";
				} else if (e instanceof ResponseCodeException) {
					ResponseCodeException serverError = (ResponseCodeException) e;
                    // Code 98 also makes the credit processor refresh before the code is returned,
                    // so a server code of 98 gives the result "98".
                    if (String.valueOf(98).equals(String.valueOf(serverError.getCode()))) {
                        ActionCreditProcessor.getInstance().refresh();
                    }
                    result = String.valueOf(serverError.getCode());
				} else {
					e.printStackTrace();
					result = "0";
				}
			}
			return result;
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			// If the presenter is gone when the load finishes, the result is dropped.
			if (getPresenter() != null) {
				getPresenter().handleCreditResult(loader, data);
			}
		}
	}

	/* 查询可接受的积分总数 */
	private static class CreditQueryLoader extends AsyncPresenterLoader<Long, CreditReceivePresenter> {
		public CreditQueryLoader(Context context, CreditReceivePresenter creditReceivePresenter) {
			super(context, creditReceivePresenter);
		}

		@Override
		public Long loadInBackground() {
			// Passes the string "1500" to the query. A null result means handleCreditReceived
			// shows no dialog.
			return ActionCreditProcessor.getInstance().getDecreaseCreditMax(String.valueOf(1500));
		}

		@Override
		public void onLoadFinished(Loader<Long> loader, Long data) {
			if (getPresenter() != null) {
				getPresenter().handleCreditReceived(loader, data);
			}
		}
	}

	/* 处理查询可接受的积分总余额*/
	private void handleCreditReceived(Loader<Long> loader, Long data) {
		// Hides the progress message shown by showRetry and destroys the loader, so its result is
		// not delivered again after the host is re-created.
		dismissProgress();
		destroyLoader(loader.getId());
		if (data != null) {
			credit = data;

			String message = getContext().getString(R.string.receive_all_credit ,credit);
			new CustomDialog.Builder(getContext())
					.setTitleRes(R.string.receive_all_credit_title)
					.setMessage(message)
					.setNegativeButtonRes(R.string.string_campus_cancel, null)
					.setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showMessageRes(R.string.process_now);
							Bundle b = new Bundle();
							b.putLong("credit", credit);
							// Uses restartLoader rather than initLoader, so each confirmation runs
							// a new collection instead of reusing an earlier result.
							restartLoader(R.id.id_receive, b, new CreditReceiveLoader(getContext(), CreditReceivePresenter.this));
						}
					}).create().show();
		}
	}

	private void handleCreditResult(Loader<Object> loader, Object data){
		dismissProgress();
		destroyLoader(loader.getId());
		// Checked in order: a UserCredit with a nonblank now_credit shows the credit popup;
		// otherwise "-1", "98" and "256" each pick their own message, and any other value,
		// including "0" and null, shows the generic failure toast.
		if (data != null && data instanceof UserCredit && !StringUtils.isBlank(((UserCredit) data).now_credit)) {
			CampusAppDelegate.showCreditAddition(getContext(), ((UserCredit) data).now_credit, ((UserCredit) data).commos);
		} else if ("-1".equals(data)) {
			ToastHelper.showToast(BaseApplication.getInstance(),
					BaseApplication.getInstance().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
		} else if (String.valueOf(98).equals(data)) {
			ToastHelper.showToast(BaseApplication.getInstance(),
					BaseApplication.getInstance().getString(R.string.wait_sync_credit), Toast.LENGTH_SHORT);
		} else if (String.valueOf(256).equals(data)) {
			ToastHelper.showToast(BaseApplication.getInstance(),
					BaseApplication.getInstance().getString(R.string.receive_credit_no), Toast.LENGTH_SHORT);
		}else{
			ToastHelper.showToast(BaseApplication.getInstance(),
				BaseApplication.getInstance().getString(R.string.receive_credit_from_message_fail), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void showRetry() {
		showMessageRes(R.string.process_now);
		// restartLoader makes every retry query the total again.
		restartLoader( R.id.id_query, null, new CreditQueryLoader(getContext(), this));//查询可接受总积分
	}

	@Override
	public void onResume() {
		super.onResume();
		MicroVideoManager.getInstance().resume();
		VideoDecoder.getInstance().resumeAllTasks();
	}

	@Override
	public void onPause() {
		// Video is paused before super.onPause, the reverse of the order in onResume.
		MicroVideoManager.getInstance().pause();
		VideoDecoder.getInstance().pauseAllTasks();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The video manager is stopped before the base class tears down.
		MicroVideoManager.getInstance().stop();
		super.onDestroy();
	}
}
