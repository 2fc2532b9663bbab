/*
 * Shows a student's space as a pull-to-refresh message list under a scalable photo header, and
 * runs the flow for claiming pending credit. The header control is built lazily by getHeadView;
 * inflateContent and setFragmentRef use it without a null check, so it must exist before they run.
 * After each content load, the header gets a credit flag from NotificationProcessor and is
 * refreshed. Claiming credit runs in order: receiveAllCredit queries the pending amount in the
 * background, showCreditDialog asks for confirmation, and the dialog's positive button starts a
 * second task with the stored amount.
 */
package com.teltano.loochadroid.ui.controls;

import com.teltano.loochadroid.utils.StringUtil;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusAppDelegate;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.PullToScaleView;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ChatProcessor;
import com.teltano.loochadroid.provider.processor.NotificationProcessor;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceRefresh;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;

public class SpaceMessageStudentControl extends SpaceMessageControl implements DialogInterface.OnClickListener {

    private SpaceControl spaceControl;
    private PullToScaleView pullToScaleView;

    private CustomProgressDialog loadingDialog;

    private LoadCreditAmountTask loadCreditTask;
    private ReceiveCreditTask receiveCreditTask;
    private CustomDialog creditDialog;
    /**
     * Pending amount from the last successful query. onClick reads it when the claim starts.
     */
    private long creditAmount;

    /**
     * Chooses between the own-space and inherited update token and URI.
     */
    private boolean isSelfSpace = false;
    private boolean official = false;

    private boolean initialized = false;


    public SpaceMessageStudentControl(Context context) {
        super(context);
    }

    public SpaceMessageStudentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setFragmentRef(Fragment fragment) {
        super.setFragmentRef(fragment);
        // Calling this before getHeadView has built the header throws a NullPointerException.
        spaceControl.setFragmentRef(fragment);
    }

    @Override
    protected void onPullSetup() {
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_content_control_pull_to_refresh_width_pull_scale_head;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_space_list;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        if (loadingArea != null) {
            loadingArea.setBackgroundResource(com.teltano.loochashareutil.R.drawable.transparent);
        }
        // The listener added here is removed in onDestroy. The same adapter instance must be used
        // for both calls, or the removal misses.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(messageAdapter);
        }
        // The list keeps no header of its own. Vertical pull distance goes to the scale view,
        // which passes its pulling state on to the header photo.
        pullToRefreshList.setPullType(PullToRefreshBase.j.NOHEAD);
        pullToScaleView = (PullToScaleView) findViewById(R.id.id_pull_to_scale_view);
        pullToRefreshList.setPullYListener(pullToScaleView);
        pullToScaleView.setOnPullToScaleViewPullingListener(spaceControl.photoView);
    }

    @Override
    public void setSpaceOwnerId(String id) {
        if (spaceControl != null) {
            spaceControl.setUserId(id);
        }
        // Throws if LoochaSettings.getLoginUserId() returns null; the result decides which update token
        // and URI are used below.
        isSelfSpace = LoochaSettings.getLoginUserId().equals(id);
        // The flag is assigned before the superclass call, so getAsyncUpdateToken and
        // getAsyncUpdateUri already reflect the new owner while that call runs.
        super.setSpaceOwnerId(id);
    }

    public void setOfficial(boolean official) {
        // Kept so an adapter created later in getLoadContentAdapter gets the same value. An
        // adapter that already exists is updated at once.
        this.official = official;
        if (messageAdapter != null) {
            messageAdapter.setOfficial(official);
        }
    }


    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // The adapter is created only once. The official flag and owner id are copied at that
        // moment; after that, only setOfficial pushes changes into it.
        if (messageAdapter == null) {
            messageAdapter = new AdapterSpaceRefresh(getContext());
            messageAdapter.setOfficial(official);
            ((AdapterSpaceRefresh) messageAdapter).setSpaceOwnerId(getSpaceOwnerId());
        }
        return messageAdapter;
    }

    @Override
    protected boolean isAsyncLoadEnabled() {
        return false;
    }

    @Override
    public void onContentCursorLoaded(Cursor cursor) {
        if (spaceControl != null) {
            // Only an explicit FALSE status sets the flag. A null or TRUE status clears it. The
            // header is refreshed before the cursor is handed to the superclass.
            if (Boolean.FALSE.equals(NotificationProcessor.getInstance().getCreditStatus(getSpaceOwnerId()))) {
                spaceControl.setCreditFlag(true);
            } else {
                spaceControl.setCreditFlag(false);
            }
            spaceControl.refreshHeader();
        }
        super.onContentCursorLoaded(cursor);
    }

    @Override
    public View getHeadView() {
        // The header is created lazily on first request; inflateContent uses spaceControl.photoView, so
        // getHeadView must have run before initView reaches that line.
        if (spaceControl == null) {
            spaceControl = new SpaceControl(getContext());
            spaceControl.setFragmentRef(getFragment());
            // The photo view is looked up in this control's own layout, not in the header's. It is
            // assigned before the header inflates.
            spaceControl.photoView = (PhotoChangeLoadableImageView) findViewById(R.id.id_pull_to_scale_body);
            spaceControl.inflateContent(getContext());
            spaceControl.setUserId(getSpaceOwnerId());
            spaceControl.initData();
            spaceControl.setSpaceMessageStudentControlRef(this);
        }
        return spaceControl;
    }

    public void openSendMessage() {
        Intent intent = new Intent(getContext(), ActLoochaSContentSend.class);
        intent.putExtra("space_owner_id", spaceOwnerId);
        intent.putExtra("space_type", String.valueOf(0));
        intent.putExtra("message_type", String.valueOf(0));
        intent.putExtra("enterprise_id", "1");
        // Every extra is sent as a string, including the numeric ones.
        getContext().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(messageAdapter);
        }
        if (loadCreditTask != null) {
            // Cancels a running amount query.
            loadCreditTask.cancel(true);
        }
        if (receiveCreditTask != null) {
            // With false, a claim already in progress runs to the end. Because the task is
            // cancelled, AsyncTask skips its onPostExecute, so the progress dialog is dismissed
            // just below.
            receiveCreditTask.cancel(false);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (spaceControl != null) {
            spaceControl.release();
        }
        super.onDestroy();
    }


    @Override
    protected Drawable getDividerDrawable() {
        return null;
    }

    @Override
    protected int getDividerHeight() {
        return 0;
    }

    @Override
    public int getAsyncQueryToken() {
        return 91007;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.SPACE_STUDENT_CONTENT_URI;
    }

    @Override
    protected int getAsyncUpdateToken() {
        // A distinct token and the sync URI are used only when the logged-in user owns the space.
        // Otherwise the superclass values apply.
        return isSelfSpace ? 91008 : super.getAsyncUpdateToken();
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return isSelfSpace ? ProviderUris.SPACE_STUDENT_SYNC_URI : super.getAsyncUpdateUri();
    }


    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    public CustomDialog showCreditDialog(String str) {
        // The dialog is built once with this control as the click listener for both buttons. Later
        // calls only replace its message text.
        if (creditDialog == null) {
            creditDialog = new CustomDialog.Builder(getContext()).setTitle(R.string.receive_all_credit_title).setMessage((CharSequence) str).setNegativeButton(R.string.string_campus_cancel, this).setPositiveButton(R.string.string_campus_confirm, this).create();
        } else {
            creditDialog.setContentText(str);
        }
        return creditDialog;
    }

    private CustomProgressDialog getCustomLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(getContext());
            loadingDialog.setProgressStyle(0);
            loadingDialog.setMessage(getContext().getString(R.string.receive_credit_from_message));
        }
        return loadingDialog;
    }

    @Override
    public void onClick(final DialogInterface _dialog, int which) {
        // Only the positive button of the credit dialog starts a claim; cancel does nothing here.
        // A new task is created each time because an AsyncTask instance can execute only once.
        if (_dialog == creditDialog) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                receiveCreditTask = new ReceiveCreditTask();
                receiveCreditTask.execute(creditAmount);
            }
        }
    }

    public void receiveAllCredit() {
        // While an amount query is pending or running, another tap only shows a toast. Once it has
        // finished, or if none has run, a fresh task starts.
        if (loadCreditTask != null && loadCreditTask.getStatus() != AsyncTask.Status.FINISHED) {
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.receive_all_credit_running, Toast.LENGTH_SHORT);
        } else {
            loadCreditTask = new LoadCreditAmountTask();
            loadCreditTask.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (spaceControl != null) {
            spaceControl.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class LoadCreditAmountTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected Long doInBackground(Void... params) {
            return queryCreditAmount(params);
        }

        @Override
        protected void onPostExecute(Long amount) {
            showCreditAmount(amount);
        }

        protected Long queryCreditAmount(Void... params) {
            return ChatProcessor.getInstance().getPendingCredit(String.valueOf(1500));
        }

        protected void showCreditAmount(Long amount) {
            // A null amount means the query gave nothing usable and shows a network-error toast.
            // Otherwise the amount is stored and formatted into the confirmation dialog.
            if (amount != null) {
                creditAmount = amount;
                String str = getContext().getString(R.string.receive_all_credit, creditAmount);
                showCreditDialog(str).show();
            } else {
                ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.photoedit.R.string.network_error_try_later, Toast.LENGTH_SHORT);
            }
        }
    }

    private class ReceiveCreditTask extends AsyncTask<Long, Void, Object> {
        @Override
        protected Object doInBackground(Long... params) {
            return receiveCredit(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown on the UI thread before the claim starts, and is
            // dismissed first thing in onPostExecute.
            getCustomLoadingDialog().show();
        }

        // Returns the UserCredit on success, otherwise an error code string
        protected Object receiveCredit(Long... params) {
            Object result = null;
            try {
                long creditAmount = params[0];
                // The long is narrowed to int, so amounts above Integer.MAX_VALUE wrap. For
                // example, 2147483648 becomes -2147483648.
                result = NotificationProcessor.getInstance().receiveCredit((int) creditAmount);
            } catch (Exception e) {
                // Failures are turned into code strings for onPostExecute: "-1" for a connection
                // failure, the server's error code for ServerResponseException, "0" for anything else.
                if (e instanceof ConnectException) {
                    result = "-1";
                } else if (e instanceof ServerResponseException) {
                    ServerResponseException serverException = ((ServerResponseException) e);
                    // Both sides are compared as strings, so this works whatever type getCode
                    // returns. Code 98 also triggers a credit sync, and onPostExecute then shows
                    // the wait-for-sync toast.
                    if (String.valueOf(98).equals(String.valueOf(serverException.getCode()))) {
                        ChatProcessor.getInstance().requestCreditSync();
                    }
                    result = String.valueOf(serverException.getCode());
                } else {
                    e.printStackTrace();
                    result = "0";
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            getCustomLoadingDialog().dismiss();
            // The success path needs a UserCredit with a non-blank now_credit. A UserCredit with a
            // blank value, or a null result, falls through to the generic failure toast.
            if (result != null && result instanceof UserCredit && !StringUtils.isBlank(((UserCredit) result).now_credit)) {
               CampusAppDelegate.showCreditAddition(getContext(), ((UserCredit) result).now_credit, ((UserCredit) result).commos);
            } else if ("-1".equals(result)) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(com.teltano.loochadroid.photoedit.R.string.network_error_try_later), Toast.LENGTH_SHORT);
            } else if (String.valueOf(98).equals(result)) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.wait_sync_credit), Toast.LENGTH_SHORT);
            } else if (String.valueOf(256).equals(result)) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.receive_credit_no), Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.receive_credit_from_message_fail), Toast.LENGTH_SHORT);
            }
        }
    }
}
