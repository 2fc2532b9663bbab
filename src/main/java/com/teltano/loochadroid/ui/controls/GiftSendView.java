/*
 * Builds the dialog body for sending a gift to a friend. The caller binds the gift with bindGift,
 * and the user picks a recipient through the friend chooser, whose result arrives via
 * onActivityResult2 or setFriend. The user then types a message or accepts the hint, and taps
 * send. sendGift checks the recipient and sender, then runs SendGiftTask, which calls either the
 * free space-message path or the commodity path on a worker thread and reduces the outcome to a
 * string code. showResult restores the send button and maps that code to a toast, dismissing the
 * host dialog for "0" and for one server code, and giftSent records a successful send for isSent.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.NetworkException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.provider.processor.ActivityRewardHelper;
import com.teltano.loochadroid.provider.processor.CommodityProcessor;
import com.teltano.loochadroid.ui.controls.download.GiftLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;

public class GiftSendView extends LinearLayout implements DialogInterface.OnDismissListener {
    private GiftLoadableImageView giftImage;
    private TextView commodityNameText;
    private TextView targetText;
    private EditText messageInput;
    private Button sendButton;
    private Button cancelButton;
    private TextView conditionText;

    /**
     * senderId, commodityName, commodityType, activityId and type are passed unchanged to the send
     * call; a blank senderId makes sendGift return without doing anything.
     */
    private String senderId;
    /**
     * Recipient: url is the identifier sent to the server and title is the displayed name.
     * bindGift resets it to null, so each bind needs a new pick.
     */
    private MediaResource chatFriend;
    private String activityId;
    private String type;
    /**
     * Kept so that a second tap while a task is pending or running does not start another send.
     */
    private SendGiftTask sendTask;
    private String commodityType;
    private String commodityName;
    /**
     * Shown on the send button while the task runs; started in onPreExecute and stopped in
     * showResult.
     */
    private com.animated.drawable.lib.core.AnimatedResourceDrawable progressDrawable;

    /**
     * Weak references so this view does not keep the dialog or fragment alive; get() can return
     * null, and every reader checks for that.
     */
    private WeakReference<CustomDialog> dialogRef;
    private WeakReference<Fragment> fragmentRef;

    /**
     * Chooses the send path in doInBackground: true sends a space message, false calls the
     * commodity sendGift.
     */
    private boolean forFree = false;
    /**
     * Set only when the task reports "0" and never reset, not even by bindGift.
     */
    private boolean giftSent = false;

    public GiftSendView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Subclasses can return false to lock the recipient, so taps on the target text do nothing.
     */
    protected boolean canSelectFriend() {
        return true;
    }

    protected void selectFriend() {
        if (canSelectFriend()) {
            // getContext() must be an Activity here, or the cast throws.
            CampusActivityManager.startFriendChoose((Activity) getContext(), 1, null, null, -1, null, false,
                    null, false, null);
        }
    }

    public void setCustomDialogRef(CustomDialog dialog) {
        this.dialogRef = new WeakReference<CustomDialog>(dialog);
    }

    private void initViews() {
        progressDrawable = new com.animated.drawable.lib.core.AnimatedResourceDrawable(getResources(), R.drawable.ic_progress_small);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.padding_large);
        setPadding(padding, 0, padding, 0);
        // attachToRoot true places the layout's children directly under this LinearLayout, which
        // is why the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_gift_send, this, true);
        giftImage = (GiftLoadableImageView) findViewById(R.id.id_ani_gift);
        commodityNameText = (TextView) findViewById(R.id.id_honorary_name);
        targetText = (TextView) findViewById(R.id.id_gift_target);
        messageInput = (EditText) findViewById(R.id.id_gift_message);
        sendButton = (Button) findViewById(R.id.id_campus_gift_send_desc);
        cancelButton = (Button) findViewById(R.id.id_campus_gift_cancel);
        conditionText = (TextView) findViewById(R.id.id_honorary_condition);
        // One shared listener dispatches on the clicked view's id.
        targetText.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Rebinds the view for a new gift and clears any recipient picked earlier. A blank
     * nullFriendHint becomes an empty hint, which matters because sendGift falls back to the hint
     * when no message is typed.
     */
    public void bindGift(String senderId, String commodityName, String giftAniUrl,
                         AnimationMetadata metadata, String commodityType, String nullFriendHint) {
        this.senderId = senderId;
        this.commodityName = commodityName;
        this.commodityType = commodityType;
        this.chatFriend = null;
        targetText.setText(R.string.send_gift_friend_select);
        setCommodityText(commodityName);
        if (StringUtils.isBlank(nullFriendHint)) {
            messageInput.setHint("");
        } else {
            messageInput.setHint(nullFriendHint);
        }
        giftImage.setAnimation(metadata, giftAniUrl);
    }

    protected void setCommodityText(String name) {
        commodityNameText.setText(name);
    }

    protected boolean isForFree() {
        return forFree;
    }

    public void setIsForFree(boolean forFree) {
        this.forFree = forFree;
    }

    public boolean isSent() {
        return giftSent;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_gift_target:
                    selectFriend();
                    break;
                case R.id.id_campus_gift_send_desc:
                    sendGift();
                    break;
                case R.id.id_campus_gift_cancel:
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks run in order: recipient (a toast if it is missing or its url is blank), then sender
     * (a silent return), then the message. Example: empty input with the hint "Hi " sends "Hi".
     */
    private void sendGift() {
        if (chatFriend == null || StringUtils.isBlank(chatFriend.url)) {
            ToastHelper.showToast(getContext(),
                    getContext().getString(R.string.send_gift_friend_select_toast), 0, 1);
            return;
        }
        if (StringUtils.isBlank(senderId)) {
            return;
        }
        String message;
        // The emptiness test uses untrimmed text, so input of only spaces is sent trimmed to ""
        // instead of being replaced by the hint.
        if (TextUtils.isEmpty(messageInput.getText().toString())) {
            message = messageInput.getHint().toString().trim();
        } else {
            message = messageInput.getText().toString().trim();
        }
        // A fresh task is created for each send because an AsyncTask instance can be executed only
        // once.
        if (sendTask == null || sendTask.getStatus() == AsyncTask.Status.FINISHED) {
            sendTask = new SendGiftTask();
            sendTask.execute(message);
        }
    }

    private void dismissDialog() {
        // dismiss can throw once the window is gone; the exception is printed and ignored.
        try {
            if (dialogRef != null && dialogRef.get() != null) {
                dialogRef.get().dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (giftImage != null) {
            giftImage.stopAnimation();
        }
    }

    /**
     * Only requestCode 19 with non-null data is handled. The first entry of the "at_all_info_list"
     * extra becomes the recipient, and a missing or empty list keeps the current one.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        if (requestCode == 19 && data != null) {
            ArrayList<RecordPair> friendList = (ArrayList<RecordPair>) data
                    .getSerializableExtra("at_all_info_list");
            if (friendList != null && !friendList.isEmpty()) {
                setFriend(friendList.get(0));
            }
        }
    }

    public void setFriend(RecordPair recordPair) {
        if (recordPair != null) {
            MediaResource mediaResource = new MediaResource();
            mediaResource.url = recordPair.server;
            // The display name falls back from alias to time when alias is blank.
            mediaResource.title = StringUtils.isBlank(recordPair.alias) ? recordPair.time : recordPair.alias;
            setChatFriend(mediaResource);
        }
    }

    public void setChatFriend(MediaResource friend) {
        // A null argument is ignored, so the earlier recipient is kept.
        if (friend != null) {
            this.chatFriend = friend;
            setChatFriendNameText(this.chatFriend.title);
        }
    }

    protected void setChatFriendNameText(String name) {
        targetText.setText(name);
    }

    /**
     * Stops the animation and frees its frames; the image needs bindGift again before it can
     * animate.
     */
    public void releaseImage() {
        if (giftImage != null) {
            giftImage.stopAnimation();
            giftImage.clearFrames();
        }
    }

    public void setFragmentRef(Fragment fragment) {
        this.fragmentRef = new WeakReference<Fragment>(fragment);
    }

    public Fragment getFragment() {
        return (fragmentRef != null) ? fragmentRef.get() : null;
    }

    public Button getPositiveButton() {
        return sendButton;
    }

    public void setConditionText(CharSequence text) {
        if (conditionText != null) {
            conditionText.setText(text);
        }
    }

    public EditText getETSendMessage() {
        return messageInput;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * the String result is a code read by showResult.
     */
    private class SendGiftTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            sendButton.setText(R.string.sending_gift);
            sendButton.setCompoundDrawablesWithIntrinsicBounds(progressDrawable, null, null, null);
            // Disabling the button blocks further taps until showResult re-enables it.
            sendButton.setEnabled(false);
            progressDrawable.start();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Codes: "0" for success, "-1" for ConnectException, "-3" for NetworkException, "-2"
            // for any other exception, and the server's code as a decimal string for
            // ServerResponseException.
            String ret = "";
            try {
                if (isForFree()) {
                    ActivityRewardHelper.sendSpaceMessage(senderId, chatFriend.url, params[0]);
                } else {
                    CommodityProcessor.getInstance().sendGift(senderId, commodityName, chatFriend.url, params[0],
                            commodityType, activityId, type);
                }
                ret = "0";
            } catch (Exception e) {
                if (e instanceof ConnectException) {
                    ret = "-1";
                } else if (e instanceof ServerResponseException) {
                    ret = String.valueOf(((ServerResponseException) e).getCode());
                } else if (e instanceof NetworkException) {
                    ret = "-3";
                } else {
                    ret = "-2";
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String result) {
            // The button returns to its idle state before the code is handled, so it is re-enabled
            // for every outcome, including success.
            progressDrawable.stop();
            sendButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sendButton.setText(R.string.send_gift_btn);
            sendButton.setEnabled(true);
            // Most toasts use the application context, so they still show after the dialog's
            // window is gone; the "-3" and "68" branches use this view's context instead.
            Context baseApplication = BaseApplication.getInstance();
            if (String.valueOf("-1").equals(result)) {
                ToastHelper.showToast(baseApplication,
                        baseApplication.getString(com.seltevo.portalclient.R.string.network_error_try_later), 0);
            } else if (String.valueOf(96).equals(result)) {
                ToastHelper.showToast(baseApplication, baseApplication.getString(R.string.credit_not_enough), 0, 1);
            } else if (String.valueOf(254).equals(result)) {
                ToastHelper.showToast(baseApplication, baseApplication.getString(R.string.buy_gift_not_exsit), 0, 1);
            } else if (String.valueOf(259).equals(result)) {
                dismissDialog();
                ToastHelper.showToast(baseApplication, baseApplication.getString(R.string.buy_gift_exceed_limit), 0,
                        1);
            } else if ("0".equals(result)) {
                // The flag is set before dismissing, so a dismiss listener calling isSent already
                // sees true.
                giftSent = true;
                dismissDialog();
                ToastHelper.showToast(baseApplication, baseApplication.getString(R.string.send_gift_success_toast), 0,
                        1);
            } else if ("-3".equals(result)) {
                ToastHelper.showToast(getContext(), R.string.need_bind_mobile, 0, 1);
            } else if ("68".equals(result)) {
                ToastHelper.showToast(getContext(), R.string.top_ten_vote_gift_finish, 0, 1);
            } else {
                ToastHelper.showToast(baseApplication, baseApplication.getString(R.string.send_gift_fail_toast), 0, 1);
            }
        }
    }
}
