/*
 * Drives a paged student search and the friend-request actions on its results. setKeyword trims a
 * non-empty keyword and refreshes. loadData passes it, with the refresh mode, to
 * StudentProcessor.searchStudents. onResponse either fills the StudentListView or, for an empty
 * first page, clears it and offers an invite dialog when the keyword looks like a phone number.
 * sendFriendRequest allows at most one running task of each kind, and onDestroy cancels both.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.ShareFileView;
import com.teltano.loochadroid.campuscloud.view.StudentListView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.controls.tasks.CloseFriendRequestTask;
import com.teltano.loochadroid.ui.controls.tasks.FriendRequestTask;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FriendSearchPresenter extends PagedListPresenter<StudentListView> implements ShareFileView<StudentListView>{

    /**
     * These hold the last task of each kind, so that a new send is refused while one is unfinished
     * and so that onDestroy can cancel it.
     */
    private FriendRequestTask friendRequestTask;
    private CloseFriendRequestTask closeFriendRequestTask;
    private String keyword;


    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        Object students = null;
        // An empty keyword skips the server call, so loadData returns null.
        if(!TextUtils.isEmpty(keyword)){
            students = StudentProcessor.getInstance().searchStudents(getContext().getApplicationContext(),getRefreshMode(),
                    String.valueOf(0),null,null,null,keyword,null,null,null,null,null,null);
        }
        return students;
    }

    @Override
    public void onResponse(HttpResult<Object> result) {
        // hasMore is false only in refresh mode "0". It is passed to setData for non-empty
        // results.
        boolean hasMore =! String.valueOf(0).equals(getRefreshMode());
        // Only status "0" is handled; any other status leaves the view as it is.
        if("0".equals(result.getStatusCode())) {
            if (!TextUtils.isEmpty(keyword) && (result.getEntity() == null || (result.getEntity() != null && ((List) result.getEntity()).isEmpty())) ) {
                // An empty first page clears the list. An empty later page only calls
                // hideLoading2.
                if(String.valueOf(0).equals(getRefreshMode())){
                    getView().setData(new ArrayList<>(), false);
                    // A phone-like keyword opens the invite dialog instead of the no-result toast.
                    if(isPhoneNumber(keyword)) {
                        showInviteDialog(keyword);
                    } else {
                        ToastHelper.showToast(getContext(), R.string.search_no_msg, Toast.LENGTH_SHORT, 1);
                    }
                }else{
                    getView().hideLoading2();
                }
            } else {
                getView().setData((List) result.getEntity(), hasMore);
            }
        }
    }

    @Override
    public void setKeyword(String keyword) {
        // A null or empty keyword is ignored: the old keyword stays and no refresh starts.
        // Otherwise surrounding spaces are trimmed first.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword.trim();
            this.refreshData();
        }
    }

    /**
     * isGroup selects a close-friend request built from the message and selection, sent for
     * preResource.url. Otherwise a normal friend request is built from the same url, with 0 as its
     * second argument.
     */
    @Override
    public void sendFriendRequest(MediaResource preResource, final String message, final ArrayList<Object> selected, boolean isGroup) {
        if (isGroup) {
            // A task that exists and has not reached FINISHED blocks a new send, and only a
            // still-sending toast is shown.
            if (closeFriendRequestTask != null && closeFriendRequestTask.getStatus() != AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
                ToastHelper.showToast(BaseApplication.getInstance(), R.string.sending_close_friend_req, Toast.LENGTH_SHORT);
            } else {
                closeFriendRequestTask = new CloseFriendRequestTask(message, selected);
                closeFriendRequestTask.executeCloseFriendRequest(new String[]{preResource.url});
            }
        } else {
            if (friendRequestTask != null && friendRequestTask.getStatus() != AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
                ToastHelper.showToast(BaseApplication.getInstance(), R.string.friend_request_sending, Toast.LENGTH_SHORT);
            } else {
                friendRequestTask = new FriendRequestTask(preResource.url, 0, message, selected);
                friendRequestTask.executeFriendRequest();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Each task still held and not yet cancelled is cancelled with interruption allowed, and
        // its field is cleared before the base teardown.
        if (friendRequestTask != null && !friendRequestTask.isCancelled()) {
            friendRequestTask.cancel(true);
            friendRequestTask = null;
        }
        if (closeFriendRequestTask != null && !closeFriendRequestTask.isCancelled()) {
            closeFriendRequestTask.cancel(true);
            closeFriendRequestTask = null;
        }
        super.onDestroy();
    }
    /**
     * Matches only a whole string of exactly 11 digits whose first digit is 1, e.g. "10000000000".
     * The anchors make find() act as a full match, so "110000000000" (12 digits) fails.
     */
    private boolean isPhoneNumber(String keyword){
        Pattern p=Pattern.compile("^[1][0-9]{10}$");
        Matcher m=p.matcher(keyword);
        return m.find();
    }
    /**
     * Confirming opens ActCampusInviteReward with the keyword as the "phoneNumber" extra, then
     * finishes the current screen; this needs getContext() to be an Activity. Cancel only closes
     * the dialog.
     */
    private void showInviteDialog(final String phoneNumber){
        new CustomDialog.Builder(getContext())
                .setTitleRes(R.string.menu_dialog_default_title)
                .setMessageRes(R.string.str_menu_dialog_fail)
                .setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getContext(), ActCampusInviteReward.class);
                        intent.putExtra("phoneNumber", phoneNumber);
                        CampusActivityManager.startIfAllowed(getContext(), intent);
                        ((Activity)getContext()).finish();
                    }
                })
                .setNegativeButtonRes(R.string.cancel, null)
                .create()
                .show();
    }
}
