/*
 * Shows the list of users who praised an activity, loaded through a pull-to-refresh query on the
 * praised-activity URIs. The adapter is built lazily on its first request. It is a plain visitors
 * list, or, when voting is on, a vote adapter configured from this control's fields. Building the
 * vote adapter also starts a background lookup of the remaining vote count, which is reported in a
 * toast. The setters must therefore run before the adapter is first requested. clearSelectionArgs
 * supplies the paging offset, activity and group ids, user-list tag and a sort clause that depends
 * on whether the activity has ended.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AbstractCampusAdapter;
import com.teltano.loochadroid.ui.adapter.AdapterVisitors;
import com.teltano.loochadroid.ui.adapter.AdapterVote;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.util.ToastHelper;

public class ActivityPraisedControl extends AbstractControlPullToRefresh {
    protected AbstractCampusAdapter adapter;
    private boolean supportVote;

    private String tagUserList;
    private boolean supportAddUser;
    private boolean activityEnd;
    private String activityId;
    private String activityGroupId;

    public ActivityPraisedControl(Context context) {
        super(context);
    }

    public ActivityPraisedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Built once: supportVote, activityId, activityEnd, supportAddUser and activityGroupId are
        // read only here, so changing them after the first call never reaches the adapter.
        if (adapter == null) {
            if (!supportVote) {
                adapter = new PraisedVisitorsAdapter(getContext());
            } else {
                adapter = new AdapterVote(getContext());
                ((AdapterVote) adapter).setActivityId(activityId);
                ((AdapterVote) adapter).setVoteHidden(activityEnd);
                ((AdapterVote) adapter).setLongPressEnabled(supportAddUser);
                ((AdapterVote) adapter).setSpaceOwnerId(activityGroupId);
                ((AdapterVote) adapter).setCanManage(false);
                // The remaining-vote lookup starts only when the vote adapter is first created,
                // not on later refreshes.
                getVoteInfo();
            }
        }
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 9020;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.PRAISED_ACTIVITY_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 9021;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.PRAISED_ACTIVITY_UPDATE;
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return this.getContext().getResources().getDrawable(R.drawable.sc_space_message_divider);
    }

    @Override
    protected int getEmptyString() {
        return com.teltano.loochadroid.campuscloud.R.string.has_no_praised;
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        // Before any adapter exists the query gets the single argument "0". Afterwards the loaded
        // item count is the paging offset: 20 loaded rows send "20", followed by the activity id,
        // tag, group id and sort clause.
        if (adapter == null) {
            selectionArgs.add("0");
        } else {
            selectionArgs.add(String.valueOf(adapter.getCount()));
            selectionArgs.add(activityId);
            selectionArgs.add(tagUserList);
            selectionArgs.add(activityGroupId);
            // An ended activity ranks entries by vote count. An ongoing one lists the newest
            // first, and user id breaks ties on equal time.
            if (activityEnd) {
                selectionArgs.add("_vote_count DESC");
            } else {
                selectionArgs.add("_time DESC, _user_id DESC");
            }
        }
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    public void setSupportVote(boolean supportVote) {
        this.supportVote = supportVote;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityGroupId(String activityGroupId) {
        this.activityGroupId = activityGroupId;
    }

    public void setActivityEnd(boolean activityEnd) {
        this.activityEnd = activityEnd;
    }

    public void setSupportAddUser(boolean supportAddUser) {
        this.supportAddUser = supportAddUser;
    }

    /**
     * Sets the paging count the next update sends; "0" starts again from the first page.
     */
    public void updateCount(String count) {
        pageIndex = count;
    }

    public void setTag_UserList(String tag) {
        this.tagUserList = tag;
    }

    /**
     * Used when voting is off; prepareDialog reports false for any button passed to it.
     */
    private class PraisedVisitorsAdapter extends AdapterVisitors {
        public PraisedVisitorsAdapter(Context context) {
            super(context);
        }

        @Override
        public boolean prepareDialog(View button) {
            return false;
        }
    }

    /**
     * Keeps the latest lookup so that a new one can cancel it while it is still pending.
     */
    private TicketCountTask voteInfoTask;

    /**
     * Static, so it holds no reference to the control; results are toasted through the application
     * instance. It reads the activity id from the first parameter.
     */
    private static class TicketCountTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // Stays -1 when the lookup throws. showTicketResult shows nothing for negative values,
            // so a failure is silent.
            Integer result = -1;
            try {
                result = CompeteUserProcessor.getInstance().getRestVoteCount(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            showTicketResult(result);
        }

        protected void showTicketResult(Integer result) {
            // A positive count goes into a reminder message, zero gives the no-votes message, and
            // negatives show nothing.
            if (result > 0) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.rest_ticket_count_remind, String.valueOf(result)), 0);
            } else if (result == 0) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.str_young_vote_no_ticket), 0);
            }
        }
    }

    private void getVoteInfo() {
        // No lookup is made once the activity has ended, matching the vote adapter hiding votes in
        // that case.
        if (activityEnd) {
            return;
        }
        // A pending lookup is cancelled so that only the newest one reaches onPostExecute and
        // shows a toast.
        if (voteInfoTask != null && voteInfoTask.getStatus() != AsyncTask.Status.FINISHED)
            voteInfoTask.cancel(true);
        voteInfoTask = new TicketCountTask();
        voteInfoTask.execute(activityId);
    }
}
