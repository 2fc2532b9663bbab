/*
 * Builds the campus-activity dialogs and drives the flow between them. The buy dialog's buy button
 * starts ScissorsInfoTask, which fetches ScissorsInfo for the commodity's title_id and then opens
 * showScissorsDialog. That dialog's positive button starts RewardTask, which claims the reward and
 * hands the result to showRewardDialog, whose layout depends on the reward type. Both tasks keep
 * their Activity in a WeakReference and show a progress dialog from onPreExecute until the result
 * arrives. Every dialog is an ActivityDialog wrapping an ActivityView, and each of its buttons
 * dismisses the dialog after calling its listener.
 */
package com.teltano.loochadroid.ui.controls.campusactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGiftReturn;
import com.teltano.loochadroid.model.server.BaseReward;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.Reward;
import com.teltano.loochadroid.model.server.ScissorsInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ActivityRewardHelper;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;

public class ActivitiesDialogUtil {

    /**
     * Returns without showing anything when activity or commodity is null. The dialog shows only
     * the commodity background with the message row hidden. Buy starts ScissorsInfoTask with a
     * null condition, and the send button runs the caller's listener before the dialog dismisses
     * itself.
     */
    public static void showBuyDialog(final Activity activity, final Commodity commodity, final DialogInterface.OnClickListener onClickListener) {
        if (activity == null || commodity == null) {
            return;
        }

        ActivityView activityView = new ActivityView(activity);
        activityView.setBackground(commodity.self_bg);
        activityView.setMessage(null);

        ActivityDialog builder = new ActivityDialog(activity);
        builder.setCustomView(activityView);

        builder.setPositiveButton(R.string.campus_buy, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Skips the fetch, and the progress dialog that comes with it, when the click
                // arrives after the Activity has started finishing.
                if (activity != null && !activity.isFinishing()) {

                    // The empty String[] is passed as the varargs array itself, so the cast to
                    // String[] in doInBackground succeeds; fetchScissorsInfo ignores the params.
                    new ScissorsInfoTask(activity, commodity, null).execute(new String[0]);
                }
            }
        });
        builder.setNegativeButton(R.string.campus_send, onClickListener);

        builder.show();
    }

    /**
     * Expects a non-null scissorsInfo whose sum is numeric, because both are read before any
     * check; ScissorsInfoTask only calls this with a non-null result.
     */
    public static void showScissorsDialog(final Activity activity, final Commodity commodity, final String condition, final ScissorsInfo scissorsInfo) {
        if (activity != null) {

            ActivityView activityView = new ActivityView(activity);
            activityView.setBackground(scissorsInfo.bgImg);
            // A sum that is not a plain integer throws NumberFormatException here, and nothing
            // catches it.
            final int current_sum = Integer.parseInt(scissorsInfo.sum);
            // Example: sum "3" with a blank condition shows the commodity's self_credit in large
            // green text through the HTML that ActivityView.setMessage renders. Sum "0" shows
            // scissorsInfo.desc instead.
            if (current_sum > 0 && StringUtils.isBlank(condition)) {
                activityView.setMessage(activity.getResources().getString(
                        R.string.str_campus_consume_buy,
                        "<big><font color=\"#00ff00\">" + commodity.self_credit + "</font></big>"
                ));
            } else {
                activityView.setMessage(scissorsInfo.desc);
            }

            activityView.setNeedItem(scissorsInfo.img, current_sum);

            ActivityDialog builder = new ActivityDialog(activity);
            builder.setCustomView(activityView);

            // Button layout: with some held and no condition, the dialog has buy and cancel
            // buttons. With some held and a condition, it has only the open button. With none
            // held, it has only cancel, so nothing can be claimed.
            if (current_sum > 0) {

                builder.setPositiveButton(StringUtils.isBlank(condition) ?
                        R.string.campus_buy :
                        R.string.str_campus_open, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (activity != null && !activity.isFinishing()) {
                            new RewardTask(activity, commodity, condition).execute(new String[0]);
                        }
                    }
                });
                if (StringUtils.isBlank(condition)) {
                    builder.setNegativeButton(R.string.string_campus_cancel, null);
                }
            } else {
                builder.setNegativeButton(R.string.string_campus_cancel, null);
            }

            builder.show();
        }
    }

    /**
     * The dialog is only displayed when context is an Activity that is not finishing, because
     * ActivityDialog.show checks this. reward and reward.base must be non-null, since both are
     * dereferenced before any check.
     */
    public static void showRewardDialog(Context context, final Reward reward, final Commodity commodity) {
        BaseReward baseReward = reward.base;
        DialogInterface.OnClickListener positiveListener = null;
        String positiveText = null;

        ActivityView activityView = new ActivityView(context);
        String negativeText = context.getResources().getString(com.teltano.loochadroid.R.string.string_campus_confirm);

        // reward.type is parsed as an int, and a non-numeric type throws NumberFormatException.
        // Each case fills the image and title, and some cases also set a positive button.
        int reward_type = Integer.parseInt(reward.type);
        switch (reward_type) {
            // Type 0 sets no image or title, and the type-name row also stays unset further down,
            // so only the background and description show.
            case 0:
                break;
            case 1:

                if (baseReward.item != null) {
                    activityView.setSource(baseReward.item.src, true);
                    activityView.setTitle(baseReward.item.name, context.getResources().getDrawable(R.drawable.ic_campus_activity_props_success));
                }
                break;
            case 3:

                // The item image goes through LoadableImageView.loadImage (isDrawable false)
                // rather than IconLoader. The negative label becomes the throw text even when item
                // is null.
                if (baseReward.item != null) {

                    Commodity item = baseReward.item;
                    activityView.setSource(item.src, false);
                    activityView.setTitle(item.name, context.getResources().getDrawable(R.drawable.ic_campus_activity_props_success));
                    positiveText = context.getResources().getString(R.string.str_campus_gift_send);
                    final Commodity finalCommodity = item;
                    positiveListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(context, ActCampusCommdityGiftReturn.class);
                            intent.putExtra("commodity", finalCommodity);
                            context.startActivity(intent);
                        }
                    };
                }
                negativeText = context.getResources().getString(R.string.str_campus_throw);
                break;
            case 4:
            case 5:

                // With no user attached, the method returns early and no dialog appears at all.
                if (baseReward.user != null) {

                    final UserEntity user = baseReward.user;
                    activityView.setItem(baseReward.user.getAvatar(), baseReward.user.getName());
                    activityView.setTitle(baseReward.name, context.getResources().getDrawable(R.drawable.ic_campus_activity_props_success));
                    positiveText = context.getResources().getString(R.string.str_campus_look_ta);
                    positiveListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            MediaResource chat_friendInfo = new MediaResource(user.getId(), user.getName(), user.getAvatar());
                            Intent it = new Intent(context, ActUserSpace.class);
                            it.putExtra("chat_friend", chat_friendInfo);
                            context.startActivity(it);
                        }
                    };
                } else {

                    return;
                }
                break;
            // Types 2, 6, 7 and 8 are built the same way as the default case.
            case 2:
            case 6:
            case 7:
            case 8:

                activityView.setSource(baseReward.rewardImg, true);
                activityView.setTitle(baseReward.name, context.getResources().getDrawable(R.drawable.ic_campus_activity_props_success));
                break;
            case 11:

                activityView.setSource(baseReward.rewardImg, true);
                activityView.setTitle(baseReward.name, context.getResources().getDrawable(R.drawable.ic_campus_activity_props_success));
                positiveText = context.getResources().getString(R.string.str_campus_get_look);
                positiveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // With a blank redirect, the button does nothing beyond the dismiss that
                        // ActivityDialog always performs.
                        if (!StringUtils.isBlank(reward.andRedir)) {

                            CampusActivityManager.startActivityWithJson(
                                    context,
                                    reward.andRedir,
                                    reward.andParam,
                                    false,
                                    false);
                        }
                    }
                };
                break;
            default:
                activityView.setSource(baseReward.rewardImg, true);
                activityView.setTitle(baseReward.name, context.getResources().getDrawable(R.drawable.ic_campus_activity_props_success));
                break;
        }

        if (reward_type != 0) {
            activityView.setTypeName(baseReward.title);
        }
        activityView.setBackground(baseReward.bgImg);
        activityView.setMessage(baseReward.desc);

        ActivityDialog builder = new ActivityDialog(context);
        builder.setCustomView(activityView);

        // A positiveText without a listener never produces a button. Only cases 3, 4/5 (with a
        // user) and 11 add one.
        if (positiveListener != null) {

            builder.setPositiveButton(positiveText, positiveListener);
        }

        // The negative button is always present and is labelled confirm unless case 3 changed the
        // text.
        builder.setNegativeButton(negativeText, null);

        builder.show();
    }

    /**
     * Claims the reward for the commodity's title_id, condition and self_credit on a background
     * thread, then opens the reward dialog. The WeakReference stops the running task from keeping
     * a finished Activity reachable.
     */
    public static class RewardTask extends AsyncTask {

        private WeakReference<Activity> activityRef;
        private CustomProgressDialog progressDialog;

        private Commodity commodity;
        private String condition;

        public RewardTask(Activity activity, Commodity commodity, String condition) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.commodity = commodity;
            this.condition = condition;
        }

        @Override
        protected void onPreExecute() {

            if (activityRef != null && activityRef.get() != null) {
                progressDialog = new CustomProgressDialog(activityRef.get());
                progressDialog.setMessageRes(R.string.please_wait);
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchReward((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onRewardLoaded((Reward) object);
        }

        protected Reward fetchReward(String... params) {
            return ActivityRewardHelper.claimReward(commodity.title_id, condition, commodity.self_credit);
        }

        protected void onRewardLoaded(Reward reward) {
            // The progress dialog is dismissed even when the Activity has gone, so it never stays
            // on screen after the task ends.
            if (progressDialog != null) {

                progressDialog.dismiss();
            }

            // A null reward or a reward without base shows nothing, because showRewardDialog reads
            // reward.base fields without checking them.
            if (reward != null && reward.base != null && activityRef != null && activityRef.get() != null) {

                showRewardDialog(activityRef.get(), reward, commodity);
            }
        }
    }

    /**
     * Fetches the scissors info for the commodity's title_id, shows a progress dialog while
     * waiting, then opens showScissorsDialog with the same commodity and condition.
     */
    public static class ScissorsInfoTask extends AsyncTask {

        private WeakReference<Activity> activityRef;
        private CustomProgressDialog progressDialog;

        private Commodity commodity;
        private String condition;

        public ScissorsInfoTask(Activity activity, Commodity commodity, String condition) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.commodity = commodity;
            this.condition = condition;
        }

        @Override
        protected void onPreExecute() {

            if (activityRef != null && activityRef.get() != null) {
                progressDialog = new CustomProgressDialog(activityRef.get());
                progressDialog.setMessageRes(R.string.activity_props_condition);
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchScissorsInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onScissorsInfoLoaded((ScissorsInfo) object);
        }

        protected ScissorsInfo fetchScissorsInfo(String... params) {
            return ActivityRewardHelper.fetchScissorsInfo(commodity.title_id);
        }

        protected void onScissorsInfoLoaded(ScissorsInfo scissorsInfo) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A null result only closes the progress dialog; the user gets no follow-up dialog.
            if (scissorsInfo != null && activityRef != null && activityRef.get() != null) {

                showScissorsDialog(activityRef.get(), commodity, condition, scissorsInfo);
            }
        }
    }

    /**
     * A Dialog built on a custom layout whose positive and negative buttons appear only after
     * their setters run. Each setter also reveals the divider line between the buttons.
     */
    public static class ActivityDialog extends Dialog {

        private Context context;
        private View contentView;

        private LinearLayout contentLayout;
        private TextView positiveButton;
        private TextView negativeButton;

        private ImageView divider;

        public ActivityDialog(Context context) {
            super(context, com.teltano.loochashareutil.R.style.CustomDialog);
            this.context = context;

            // The layout is inflated in the constructor so setCustomView and the button setters
            // work before show. It is attached in onCreate, which Dialog runs on the first show.
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_activity_dialog, null);

            contentLayout = (LinearLayout) contentView.findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_content_layout);
            positiveButton = (TextView) contentView.findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_positive_btn);
            negativeButton = (TextView) contentView.findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_negative_btn);
            divider = (ImageView) contentView.findViewById(R.id.id_dialog_custom_button_line);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(contentView);
        }

        /**
         * Replaces any earlier content, so only the last view passed is shown, filling the width
         * and wrapping its height.
         */
        public void setCustomView(View view) {
            contentLayout.removeAllViews();
            contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Looks the button up again by id and returns null for any value other than
         * BUTTON_POSITIVE or BUTTON_NEGATIVE.
         */
        public TextView getButton(int whichButton) {

            if (contentView != null) {
                switch (whichButton) {
                    case BUTTON_NEGATIVE:
                        return (TextView) contentView.findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_negative_btn);
                    case BUTTON_POSITIVE:
                        return (TextView) contentView.findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_positive_btn);
                }
            }
            return null;
        }

        public void setPositiveButton(int textId, final OnClickListener listener) {

            setPositiveButton(getContext().getResources().getString(textId), listener);
        }

        /**
         * A click calls the listener with BUTTON_POSITIVE and then always dismisses, so listeners
         * never need to close the dialog. A null listener gives a button that only dismisses.
         */
        public void setPositiveButton(String text, final OnClickListener listener) {

            divider.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(ActivityDialog.this, Dialog.BUTTON_POSITIVE);
                    }
                    ActivityDialog.this.dismiss();
                }
            });
            // A null text keeps the label defined in the layout.
            if (text != null) {
                positiveButton.setText(text);
            }
        }

        public void setNegativeButton(int textId, final OnClickListener listener) {

            setNegativeButton(getContext().getResources().getString(textId), listener);
        }

        public void setNegativeButton(String text, final OnClickListener listener) {

            divider.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(ActivityDialog.this, Dialog.BUTTON_NEGATIVE);
                    }
                    ActivityDialog.this.dismiss();
                }
            });
            if (text != null) {
                negativeButton.setText(text);
            }
        }

        /**
         * Because of this check, showRewardDialog called with a non-Activity Context builds
         * everything but displays nothing.
         */
        @Override
        public void show() {
            // Only shown for an Activity context that is still alive
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                super.show();
            }
        }


    }
}
