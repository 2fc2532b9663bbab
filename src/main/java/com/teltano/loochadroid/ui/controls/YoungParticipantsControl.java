/*
 * Lists a contest's participants in a pull-to-refresh list loaded from the PARTICIPANTS query and
 * update URIs, filtered by the activity id and name given to setVoteTarget. A row's vote action
 * calls onVote, which fills and shows one reused VoteDialog. When the dialog closes, onDismiss
 * reads its chosen id and, if it is not blank, runs VoteTask. A successful vote then starts
 * TicketCountTask to fetch and toast the remaining vote count, while each failure code gets its
 * own toast. setJustForList hides the vote controls, but only for adapters created after the call.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.ui.adapter.AdapterYoungParticipants;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.dialog.VoteDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;

public class YoungParticipantsControl extends AbstractControlPullToRefresh implements DialogInterface.OnDismissListener, AdapterYoungParticipants.VoteListener {

    private TicketCountTask ticketCountTask;

    private VoteDialog voteDialog;
    private AdapterYoungParticipants adapter;
    /**
     * Both filters default to empty strings, and those empty values are what the query receives
     * until setVoteTarget is called.
     */
    private String name = "";
    private String activityId = "";
    private boolean justForList = false;

    public YoungParticipantsControl(Context context) {
        super(context);
    }

    public YoungParticipantsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflateContent(Context ctx) {
        super.inflateContent(ctx);
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.theme_dimen_page_margin);
        // Page margin on the left, top and right; the bottom edge of the list is left without
        // padding.
        getListView().setPadding(padding, padding, padding, 0);
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        // Refresh is started only by pulling from the top of the list.
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    public void setVoteTarget(String name, String activityId) {
        this.name = name;
        this.activityId = activityId;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // A new adapter is built on each call and replaces the field. justForList is read now, so
        // a later setJustForList does not change an existing adapter.
        adapter = new AdapterYoungParticipants(getContext());
        adapter.setHideVote(justForList);
        adapter.setContentListener((AdapterYoungParticipants.VoteListener) YoungParticipantsControl.this);
        return adapter;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3451;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.PARTICIPANTS_UPDATE;
    }

    @Override
    public int getAsyncQueryToken() {
        return 3450;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.PARTICIPANTS_QUERY;
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        // The base class clears the list first. Selection arguments are positional, so activity id
        // must come before name.
        selectionArgs.add(activityId);
        selectionArgs.add(name);
    }

    @Override
    protected int getEmptyString() {
        return com.teltano.loochadroid.campuscloud.R.string.empty;
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getContext().getResources().getDrawable(R.drawable.sc_space_message_divider);
    }

    @Override
    public void onVote(String id, String name, String info, int rank, String logo) {
        // Only shows the dialog; the vote itself is sent from onDismiss.
        prepareVoteDialog(id, name, info, rank, logo).show();
    }

    private void getVoteInfo() {
        // A count query still running is cancelled with interruption; AsyncTask then skips its
        // onPostExecute, so only the newest count is toasted.
        if (ticketCountTask != null && ticketCountTask.getStatus() != AsyncTask.Status.FINISHED) {
            ticketCountTask.cancel(true);
        }
        ticketCountTask = new TicketCountTask();
        ticketCountTask.execute();
    }

    private class TicketCountTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Any failure becomes -1.
         */
        protected Integer queryTicketCount(Void... args) {
            Integer result;
            try {
                result = CompeteUserProcessor.getInstance().getRestVoteCount(activityId);
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            }
            return result;
        }

        protected void showTicketCount(Integer result) {
            // Only a positive count is shown as remaining votes; 0 or the -1 failure value shows
            // the plain vote-success message instead.
            if (result > 0) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.rest_ticket_count, String.valueOf(result)), Toast.LENGTH_SHORT, 1);
            } else {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.str_young_vote_success), Toast.LENGTH_SHORT, 1);
            }
        }

        @Override
        protected Integer doInBackground(Void... args) {
            return queryTicketCount(args);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showTicketCount(result);
        }
    }

    private class VoteTask extends AsyncTask<String, Void, Integer> {

        /**
         * args[0] is the participant id from the dialog. The result is 0 on success, the server's
         * code for ServerResponseException, -1 for ConnectException and -2 otherwise.
         */
        protected Integer sendVote(String... args) {
            Integer result = 0;
            try {
                CompeteUserProcessor.getInstance().submitVote(getContext(), activityId, args[0], "0", true);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    result = ((ServerResponseException) e).getCode();
                } else if (e instanceof ConnectException) {
                    result = -1;
                } else {
                    result = -2;
                }
            }
            return result;
        }

        /**
         * 0 leads to the remaining-count query instead of a toast here. -1 shows a network error,
         * each listed server code has its own message, and every other value, -2 included, shows
         * the generic failure message.
         */
        protected void showVoteResult(Integer result) {
            if (result == 67) {
                ToastHelper.showToast(getContext(), getResources().getString(com.teltano.loochadroid.campuscloud.R.string.str_young_vote_no_ticket), Toast.LENGTH_SHORT, 1);
            } else if (result == 59) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.str_young_vote_new_finish), Toast.LENGTH_SHORT, 1);
            } else if (result == 68) {
                ToastHelper.showToast(getContext(), getResources().getString(com.teltano.loochadroid.campuscloud.R.string.str_young_vote_finish), Toast.LENGTH_SHORT, 1);
            } else if (result == 0) {
                getVoteInfo();
            } else if (result == 4) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.str_young_vote_not_found), Toast.LENGTH_SHORT, 1);
            } else if (result == 466) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.str_young_vote_real_name_error), Toast.LENGTH_SHORT, 1);
            } else if (result == -1) {
                ToastHelper.showToast(getContext(), getResources().getString(R.string.network_error_failed), Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(getContext(), getResources().getString(com.teltano.loochadroid.campuscloud.R.string.str_young_vote_failed), Toast.LENGTH_SHORT, 1);
            }
            super.onPostExecute(result);
        }


        @Override
        protected Integer doInBackground(String... args) {
            return sendVote(args);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showVoteResult(result);
        }
    }

    private VoteDialog prepareVoteDialog(String id, String name, String info, int rank, String logo) {
        // The dialog is built once and this control is registered as its dismiss listener. Later
        // calls only refresh it with the new participant's data.
        if (voteDialog == null) {
            voteDialog = new VoteDialog(getContext());
            voteDialog.setOnDismissListener(this);
        }
        voteDialog.setVoteData(id, name, info, rank, logo);
        voteDialog.refreshView();
        return voteDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (voteDialog != null) {
            String id = voteDialog.getResult();
            if (!StringUtils.isBlank(id)) {
                new VoteTask().execute(id);
            }
        }
    }

    public void setJustForList(boolean justForList) {
        this.justForList = justForList;
    }
}
