/*
 * Shows a paid gift dialog that a user sends as a vote in an activity, then closes itself once
 * that dialog is dismissed. onCreate requires a "chat_friend" MediaResource and a non-blank
 * "_activities_info" activity id. It loads that activity's commodities in a background task,
 * unless the static cache already holds them for the same id. pickCommodity then picks one
 * according to the optional PRE_SMALL flag, and showGiftDialog binds it into a reused
 * GiftVoteSendView inside a CustomDialog. On dismissal onDismiss sets RESULT_OK when the view
 * reports a sent gift, and finishes either way.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.provider.processor.CommodityProcessor;
import com.teltano.loochadroid.ui.controls.GiftSendView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Requires a logged-in user. The activity acts as the dismiss listener of its own gift dialog, so
 * closing that dialog ends the activity.
 */
@ActivityConfig(needLogin = true)
public class ActCampusGiftVote extends LegacyBaseActivity implements DialogInterface.OnDismissListener {

    private MediaResource chatFriend;
    private String activitiesInfo;
    /**
     * Tri-state. null means the extra was absent: the first commodity is used and the commodity
     * picker is enabled. TRUE or FALSE picks the lowest or highest id and sends type "1" or "2" to
     * the view.
     */
    private Boolean preSmall;
    /**
     * Static, so the loaded list outlives this instance and is reused by later launches for the
     * same activity id.
     */
    private static List<Commodity> commodities;
    /**
     * Activity id whose commodities are in the static list. It is set only after a successful
     * fetch, and showLoading resets it.
     */
    private static String loadedCommodityId;
    private GiftVoteSendView giftSendView;
    private CustomDialog giftDialog;
    private CustomProgressDialog progressDialog;
    private CustomDialog optionsDialog;
    /**
     * Position in commodities of the gift currently offered. It starts at 0 to match
     * commodities.get(0), which pickCommodity uses when preSmall is null.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // preSmall is assigned only when the extra exists, so a launch without it keeps null
        // rather than the default true.
        if (getIntent() != null && getIntent().hasExtra("PRE_SMALL")) {
            preSmall = getIntent().getBooleanExtra("PRE_SMALL", true);
        }
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            chatFriend = (MediaResource) getIntent().getSerializableExtra("chat_friend");
            activitiesInfo = getIntent().getStringExtra("_activities_info");
        }
        // Both extras are needed to build the gift; without either one the activity closes before
        // any UI or loading.
        if (chatFriend == null || StringUtils.isBlank(activitiesInfo)) {
            finish();
            return;
        }
        // A cached list is reused only when it was loaded for exactly this activity id. Otherwise
        // the task fetches, with the id as its first string parameter.
        if (!activitiesInfo.equals(loadedCommodityId)) {
            new LoadCommoditiesTask().execute(2, new String[]{activitiesInfo});
        } else {
            pickCommodity();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissGiftDialog();
        dismissOptionsDialog();
        super.onDestroy();
    }

    /**
     * Closes the activity when there is nothing to offer. Otherwise it chooses one commodity by
     * parsed numeric id. For ids "5", "3", "9": TRUE yields "3", FALSE yields "9", and null yields
     * "5", the first entry. The comparisons are strict, so with equal ids the earlier entry is
     * kept.
     */
    private void pickCommodity() {
        if (commodities == null || commodities.isEmpty()) {
            finish();
            return;
        }
        Commodity commodity = null;
        if (preSmall == null) {
            commodity = commodities.get(0);
        } else {
            // TRUE picks the commodity with the lowest id, FALSE the one with the highest.
            for (Commodity comp : commodities) {
                if (commodity == null || (Boolean.TRUE.equals(preSmall) ? ValueParser.parseLong(commodity.getId()) > ValueParser.parseLong(comp.getId()) : ValueParser.parseLong(commodity.getId()) < ValueParser.parseLong(comp.getId()))) {
                    commodity = comp;
                }
            }
        }
        showGiftDialog(commodity);
    }

    /**
     * The send view and dialog are created lazily and then reused, so choosing another commodity
     * only rebinds the same view. The dismiss listener and the dialog reference are attached once,
     * at creation. For credit 20 the right-hand title reads "-20".
     */
    private void showGiftDialog(Commodity commodity) {
        if (giftSendView == null) {
            giftSendView = new GiftVoteSendView(ActCampusGiftVote.this);
        }
        giftSendView.setIsForFree(false);
        if (preSmall != null) {
            giftSendView.setType(Boolean.TRUE.equals(preSmall) ? "1" : "2");
        }
        if (giftDialog == null) {
            giftDialog = new CustomDialog.Builder(ActCampusGiftVote.this).setTitleIcon(R.drawable.ic_credit_decrease_new).setTitleRes(R.string.vote_gift_title).setContentViewWithMargin(giftSendView).setRightTitleColor(getResources().getColor(R.color.custom_dialog_title)).create();
            giftDialog.setOnDismissListener(this);
            giftSendView.setCustomDialogRef(giftDialog);
        }

        giftSendView.setActivityId(activitiesInfo);
        giftSendView.bindGift(commodity.title_id, commodity.name, commodity.src, commodity.animation_data, commodity.credit, commodity.default_desc);
        giftSendView.setChatFriend(chatFriend);
        giftSendView.getPositiveButton().setEnabled(true);
        if (commodity.credit != null) {
            giftDialog.setRightTitleText("-" + commodity.credit);
        }
        giftDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Lets the send view react to the dismissal before its sent state is read for the result.
        if (giftSendView != null) {
            giftSendView.onDismiss(dialog);
            if (giftSendView.isSent()) {
                setResult(RESULT_OK);
            }
        }
        finish();
    }

    /**
     * Send view adapted for voting. The message field gets no key listener, so it cannot be typed
     * into. The commodity name fills both the commodity and friend-name slots, and condition text
     * is dropped. Friend selection becomes a commodity picker.
     */
    private class GiftVoteSendView extends GiftSendView {

        public GiftVoteSendView(Context context) {
            super(context);
            getETSendMessage().setKeyListener(null);
        }

        @Override
        protected void setCommodityText(String commodity) {
            super.setCommodityText(commodity);
            // Calls the parent's friend-name setter directly, because this class's own override
            // discards every friend name.
            super.setChatFriendNameText(commodity);
        }

        @Override
        protected void setChatFriendNameText(String friendName) {
            // we keep it blank here;
        }

        @Override
        public void setConditionText(CharSequence condition) {

        }

        @Override
        protected boolean canSelectFriend() {
            return false;
        }

        @Override
        protected void selectFriend() {
            // The picker is offered only when no PRE_SMALL choice fixed the commodity and the list
            // has entries. Titles keep the list order, so the chosen index maps straight back into
            // commodities.
            if (commodities != null && !commodities.isEmpty() && preSmall == null) {
                List<String> titles = new ArrayList<String>();
                for (Commodity commodity : commodities) {
                    titles.add(commodity.name);
                }
                String[] array = new String[titles.size()];
                titles.toArray(array);
                showOptions(array);
            }
        }

    }

    /**
     * Clears the shared cache, so the next launch fetches again even for the same activity id.
     */
    public static void showLoading() {
        loadedCommodityId = null;
        commodities = null;
    }

    /**
     * Creates one spinner dialog per activity on first use and returns that same dialog
     * afterwards.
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

    private void dismissGiftDialog() {
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }
    }

    private void dismissOptionsDialog() {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * Fetches commodities off the main thread. The result is TRUE on success, FALSE for a
     * ServerResponseException, and null for any other failure.
     */
    private class LoadCommoditiesTask extends BaseAsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String _activityId = params[0];
            Boolean result = null;
            try {
                commodities = CommodityProcessor.getInstance().fetchActivityCommodities(BaseApplication.getInstance(), _activityId);
                // The id is recorded only after the fetch returns, so a thrown exception leaves
                // the cache marked as not loaded for this activity.
                loadedCommodityId = _activityId;
                result = Boolean.TRUE;
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    result = Boolean.FALSE;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissProgressDialog();
            try {
                // null (a non-server failure) shows a network toast and closes. TRUE either picks
                // a commodity or closes on an empty list. FALSE matches neither branch, so no
                // action is taken here.
                if (result == null) {
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                    if (!isFinishing()) {
                        finish();
                    }
                } else if (Boolean.TRUE.equals(result)) {
                    if (commodities == null || commodities.isEmpty()) {
                        if (!isFinishing()) {
                            finish();
                        }
                    } else {
                        pickCommodity();
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a new single-choice dialog on each call, with the current commodity preselected.
     * Choosing the same entry only closes the picker. A different entry updates selectedIndex and
     * rebinds the gift dialog, for example which=2 shows commodities.get(2).
     */
    private void showOptions(String[] actions) {
        optionsDialog = new CustomDialog.Builder(this).setTitleRes(R.string.gift).setSingleChoiceItems(actions, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    default:
                        if (selectedIndex != which) {
                            selectedIndex = which;
                            showGiftDialog(commodities.get(selectedIndex));
                        }
                }
            }
        }).create();
        optionsDialog.show();
    }
}
