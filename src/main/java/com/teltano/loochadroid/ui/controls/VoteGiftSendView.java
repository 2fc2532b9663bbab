/*
 * A vertical panel for a contest entry that lets the user cast a plain vote or send one of two
 * gift commodities, flower or kiss. setCommodities fills the gift labels and caches ids, names,
 * credits and vote counts, while setActivityId, setRecordId and setChatFriend supply the targets.
 * A click goes through onClick to sendVote or one of the gift senders, which start a background
 * task and then dismiss the hosting dialog given to setCustomDialogRef. The tasks report results
 * as toasts through the application context. On success they set sendSucceeded, which isVoteSent
 * returns, and broadcast "vote_count_receiver_action" carrying the number of votes gained.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.NetworkException;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.provider.processor.CommodityProcessor;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class VoteGiftSendView extends LinearLayout implements View.OnClickListener {
    private View voteTab;
    private View flowerTab;
    private TextView flowerDesc;
    private View kissTab;
    private TextView kissDesc;
    private TextView flowerPrice;
    private TextView kissPrice;
    /**
     * Held weakly so this view does not keep the fragment alive.
     */
    private WeakReference<Fragment> fragmentRef;
    private String recordId;
    private String activityId;
    private String flowerName;
    private String flowerCredit;
    private String flowerId;
    private String kissName;
    private String kissCredit;
    private String kissId;
    private MediaResource chatFriend;
    /**
     * The single gift request allowed in flight; flower and kiss share it.
     */
    private SendGiftTask sendTask;
    /**
     * Weak so a dismissed dialog can be collected while the view still exists.
     */
    private WeakReference<CustomDialog> dialogRef;
    private View flowerInfo;
    private View kissInfo;
    private View flowerInfoLine;
    private View kissInfoLine;
    /**
     * Vote counts parsed from each commodity's praise_count; sent as the "count" extra when that
     * gift succeeds.
     */
    private int flowerVotes;
    private int kissVotes;
    private boolean sendSucceeded = false;

    public VoteGiftSendView(Context ctx) {
        super(ctx);
        initViews();
    }

    public void setCustomDialogRef(CustomDialog dlg) {
        dialogRef = new WeakReference<CustomDialog>(dlg);
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = getContext().getResources().getDimensionPixelSize(R.dimen.padding_large);
        setPadding(pad, 0, pad, 0);
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_vote_gift_send, this, true);
        voteTab = findViewById(R.id.id_top_ten_vote);
        voteTab.setOnClickListener(this);
        flowerTab = findViewById(R.id.id_top_ten_vote_flower);
        flowerDesc = (TextView) findViewById(R.id.id_top_ten_vote_flower_desc);
        flowerInfo = findViewById(R.id.id_top_ten_vote_flower_info);
        flowerInfoLine = findViewById(R.id.id_top_ten_vote_flower_info_line);
        flowerTab.setOnClickListener(this);
        kissTab = findViewById(R.id.id_top_ten_vote_kiss);
        kissDesc = (TextView) findViewById(R.id.id_top_ten_vote_kiss_desc);
        kissInfo = findViewById(R.id.id_top_ten_vote_kiss_info);
        kissInfoLine = findViewById(R.id.id_top_ten_vote_kiss_info_line);
        kissTab.setOnClickListener(this);

        flowerPrice = (TextView) findViewById(R.id.id_top_ten_vote_flower_price);
        kissPrice = (TextView) findViewById(R.id.id_top_ten_vote_kiss_price);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_top_ten_vote) {
            sendVote();
        } else if (v.getId() == R.id.id_top_ten_vote_flower) {
            sendFlowerGift();
        } else if (v.getId() == R.id.id_top_ten_vote_kiss) {
            sendKissGift();
        }
    }

    /**
     * Both commodities must be non-null. Each tab is expected to hold a child with id_name for the
     * gift name. praise_count is shown as a ticket count and also parsed into the vote count used
     * after a successful send.
     */
    public void setCommodities(Commodity flower, Commodity kiss, MediaResource chatFriend) {
        this.flowerId = flower.getId();
        this.flowerName = flower.name;
        this.flowerCredit = flower.credit;
        ((TextView) flowerTab.findViewById(R.id.id_name)).setText(flower.name);
        this.flowerDesc.setText(BaseApplication.getInstance().getString(R.string.price_point, flower.credit));
        this.flowerPrice.setText(BaseApplication.getInstance().getString(R.string.ticket_count, flower.praise_count));
        this.flowerVotes = ValueParser.parseInt(flower.praise_count);
        this.kissId = kiss.getId();
        this.kissName = kiss.name;
        this.kissCredit = kiss.credit;
        ((TextView) kissTab.findViewById(R.id.id_name)).setText(kiss.name);
        this.kissDesc.setText(BaseApplication.getInstance().getString(R.string.price_point, kiss.credit));
        this.kissPrice.setText(BaseApplication.getInstance().getString(R.string.ticket_count, kiss.praise_count));
        this.kissVotes = ValueParser.parseInt(kiss.praise_count);
        this.chatFriend = chatFriend;
    }

    public boolean isVoteSent() {
        return sendSucceeded;
    }

    private void sendFlowerGift() {
        // The friend's url is used as the target user id; without it only a prompt toast appears.
        if (chatFriend == null || StringUtils.isBlank(chatFriend.url)) {
            ToastHelper.showToast(getContext(), getContext().getString(R.string.send_gift_friend_select_toast), Toast.LENGTH_SHORT, 1);
            return;
        }
        if (StringUtils.isBlank(flowerId)) return;
        // A new task starts only when none exists or the last one is FINISHED, so a second click
        // during a pending or running send, even on the other gift, is dropped. Type "1" marks the
        // flower gift.
        if (sendTask == null || sendTask.getStatus() == AsyncTask.Status.FINISHED) {
            sendTask = new SendGiftTask(this, chatFriend.url, activityId, flowerId, flowerName, flowerCredit, "1", flowerVotes);
            // The empty string arrives in sendGift as args[0] and is passed on as the fourth
            // argument of CommodityProcessor.sendGift.
            sendTask.execute("");
            showToast(getContext().getString(R.string.top_ten_to_ta) + getContext().getString(R.string.top_ten_send) + flowerName);
            // The dialog closes right after the task starts; the outcome appears later as a toast
            // through the application context.
            dismissDialog();
        }
    }

    private void sendKissGift() {
        if (chatFriend == null || StringUtils.isBlank(chatFriend.url)) {
            ToastHelper.showToast(getContext(), getContext().getString(R.string.send_gift_friend_select_toast), Toast.LENGTH_SHORT, 1);
            return;
        }
        if (StringUtils.isBlank(kissId)) return;
        // Same guard as the flower path, but with gift type "2" and the kiss data.
        if (sendTask == null || sendTask.getStatus() == AsyncTask.Status.FINISHED) {
            sendTask = new SendGiftTask(this, chatFriend.url, activityId, kissId, kissName, kissCredit, "2", kissVotes);
            sendTask.execute("");
            showToast(getContext().getString(R.string.top_ten_to_ta) + getContext().getString(R.string.top_ten_send) + kissName);
            dismissDialog();
        }
    }

    /**
     * The weak reference may already be cleared. Any exception from dismiss is printed and
     * swallowed, so the send that was already started is not affected.
     */
    private void dismissDialog() {
        try {
            if (dialogRef == null || dialogRef.get() == null) return;
            dialogRef.get().dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null resource is ignored and keeps the friend set earlier.
     */
    public void setChatFriend(MediaResource resource) {
        if (resource != null) this.chatFriend = resource;
    }


    private void showToast(String value) {
    }


    /**
     * Needs a record id. Unlike the gift path there is no in-flight guard, so each call starts a
     * new VoteTask.
     */
    public void sendVote() {
        if (StringUtils.isBlank(recordId)) return;
        showToast(getContext().getString(R.string.top_ten_to_ta) + getContext().getString(R.string.top_ten_vote_progress));
        VoteTask voteTask = new VoteTask(this, activityId, recordId);
        voteTask.execute(2, new String[0]);
        dismissDialog();
    }

    /**
     * Static, with only a weak reference to the view, so a running request does not keep a
     * detached view alive.
     */
    private static class SendGiftTask extends AsyncTask<String, Void, String> {
        private WeakReference<VoteGiftSendView> viewRef;
        private String targetUserId;
        private String giftId;
        private String activityId;
        private String giftName;
        private String giftCredit;
        private String giftType;
        private int votes;

        private SendGiftTask(VoteGiftSendView view, String targetUserId, String activityId, String giftId, String giftName, String giftCredit, String giftType, int votes) {
            this.viewRef = new WeakReference<VoteGiftSendView>(view);
            this.targetUserId = targetUserId;
            this.activityId = activityId;
            this.giftId = giftId;
            this.giftName = giftName;
            this.giftCredit = giftCredit;
            this.giftType = giftType;
            this.votes = votes;
        }

        /**
         * Runs on the worker thread. The result is a string code: "0" on success, "-1" for
         * ConnectException, the server's numeric code as text for ServerResponseException, and
         * "-2" for anything else.
         */
        protected String sendGift(String... args) {
            String result = "0";
            try {
                CommodityProcessor.getInstance().sendGift(giftId, giftName, targetUserId, args[0], giftCredit, activityId, giftType);
            } catch (Exception e) {
                if (e instanceof ConnectException) result = "-1";
                else if (e instanceof ServerResponseException) result = String.valueOf(((ServerResponseException) e).getCode());
                else result = "-2";
            }
            return result;
        }

        /**
         * Runs on the UI thread. Codes are compared as strings, so a server code of 96 arrives as
         * "96" and picks the credit message. "0" marks the view, if it still exists, as successful
         * and broadcasts the gift's vote count with the gift name as "tag". Codes 994 and 993 show
         * nothing, and any unmatched code, including "-2", gets the generic failure toast.
         */
        protected void showResult(String result) {
            Context context = BaseApplication.getInstance();
            if (String.valueOf("-1").equals(result)) {
                ToastHelper.showToast(context, context.getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
            } else if (String.valueOf(96).equals(result)) {
                ToastHelper.showToast(context, context.getString(R.string.credit_not_enough), Toast.LENGTH_SHORT, 1);
            } else if (String.valueOf(254).equals(result)) {
                ToastHelper.showToast(context, context.getString(R.string.buy_gift_not_exsit), Toast.LENGTH_SHORT, 1);
            } else if (String.valueOf(259).equals(result)) {
                ToastHelper.showToast(context, context.getString(R.string.buy_gift_exceed_limit), Toast.LENGTH_SHORT, 1);
            } else if (String.valueOf(68).equals(result)) {
                ToastHelper.showToast(context, context.getString(R.string.top_ten_vote_gift_finish), Toast.LENGTH_SHORT, 1);
            } else if (String.valueOf(666).equals(result)) {
                ToastHelper.showToast(context, context.getString(R.string.top_ten_vote_gift_limit), Toast.LENGTH_SHORT, 1);
            } else if ("0".equals(result)) {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().sendSucceeded = true;
                }
                Intent intent = new Intent();
                intent.setAction("vote_count_receiver_action");
                intent.putExtra("count", votes);
                intent.putExtra("tag", giftName);
                context.sendBroadcast(intent);
                ToastHelper.showToast(context, context.getString(R.string.send_gift_success_toast), Toast.LENGTH_SHORT, 1);
            } else if (String.valueOf(74).equals(result)) {
                ToastHelper.showToast(context, context.getString(R.string.send_gift_up_to_limit), Toast.LENGTH_SHORT, 1);
            } else if (String.valueOf(75).equals(result)) {
                ToastHelper.showToast(context, context.getString(R.string.send_vote_up_to_limit_today), Toast.LENGTH_SHORT, 1);
            } else if (String.valueOf(994).equals(result)) {
            } else if (String.valueOf(993).equals(result)) {
            } else {
                ToastHelper.showToast(context, context.getString(R.string.send_gift_fail_toast), Toast.LENGTH_SHORT, 1);
            }
        }

        @Override
        protected String doInBackground(String... args) {
            return sendGift(args);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }
    }

    /**
     * Stored weakly; getFragment returns null if it was never set or has been collected.
     */
    public void setFragmentRef(Fragment fragment) {
        this.fragmentRef = new WeakReference<Fragment>(fragment);
    }

    public Fragment getFragment() {
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * Shows or hides both gift tabs with their info rows together; the plain vote tab is
     * untouched.
     */
    public void setInfoVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        flowerTab.setVisibility(vis);
        flowerInfo.setVisibility(vis);
        flowerInfoLine.setVisibility(vis);
        kissTab.setVisibility(vis);
        kissInfo.setVisibility(vis);
        kissInfoLine.setVisibility(vis);
    }

    /**
     * An inner class, so besides its weak view reference it also reaches the enclosing view, as
     * the "-3" branch does to get a context.
     */
    public class VoteTask extends AsyncTaskHelper.BaseAsyncTask<String, Void, String> {
        private WeakReference<VoteGiftSendView> viewRef;
        private String activityId;
        private String recordId;
        private String resultCode;

        public VoteTask(VoteGiftSendView view, String activityId, String recordId) {
            this.viewRef = new WeakReference<VoteGiftSendView>(view);
            this.recordId = recordId;
            this.activityId = activityId;
        }

        @Override
        protected String doInBackground(String... args) {
            String result = null;
            try {
                resultCode = CompeteUserProcessor.getInstance().
                        submitVote(BaseApplication.getInstance(), activityId, recordId, "0", false);
                result = "0";
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    ServerResponseException ser = (ServerResponseException) e;
                    String msg = String.valueOf(ser.getCode());
                    if (String.valueOf(75).equals(msg)) {
                    } else if (String.valueOf(467).equals(msg)) {
                    }
                    result = ser.getResponse().response;
                } else if (e instanceof NetworkException) {
                    result = "-3";
                } else if (e instanceof ConnectException || e instanceof ResponseCodeException) {
                    result = "-1";
                } else {
                    result = "-2";
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            Context context = BaseApplication.getInstance();
            if ("0".equals(result)) {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().sendSucceeded = true;
                }
                Intent intent = new Intent();
                intent.setAction("vote_count_receiver_action");
                intent.putExtra("count", 1);
                context.sendBroadcast(intent);
                ToastHelper.showToast(context, R.string.str_young_vote_success, Toast.LENGTH_SHORT, 1);
            } else if ("-1".equals(result)) {
            } else if ("-2".equals(result) && LoochaSettings.isLoggedIn()) {
                ToastHelper.showToast(context, R.string.str_young_vote_failed, Toast.LENGTH_SHORT, 1);
            } else if ("-3".equals(result) && LoochaSettings.isLoggedIn()) {
                ToastHelper.showToast(VoteGiftSendView.this.getContext(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
            } else if (LoochaSettings.isLoggedIn()) {
                ToastHelper.showToast(context, result, Toast.LENGTH_SHORT, 1);
            }
        }
    }
}
