/*
 * Shows a received gift in a dialog-style activity with no transition animations. The GoodsCache
 * from the cache_gift extra is bound into a GiftDetailView, which shows an avatar, name, message
 * and animated gift image. Its confirm button closes the screen. When the first bound value
 * matches the logged-in user id, an extra button opens the gift return screen for the sender.
 * Arriving from a notification clears the gift notification, a missing extra finishes the activity
 * at once, and onDestroy releases the view's animation frames.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.GoodsCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.ui.controls.download.GiftLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.NotificationUtils;

public class ActCampusGiftDetail extends ActCampusBase {

    private TextView titleText;
    private LinearLayout contentLayout;
    private GiftDetailView giftDetailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(0, 0);
        // Without the cache_gift extra nothing is built and the activity finishes immediately.
        if (getIntent() != null && getIntent().hasExtra("cache_gift")) {
            GoodsCache gift = (GoodsCache) getIntent().getSerializableExtra("cache_gift");

            if (getIntent().hasExtra("from_notification")) {
                NotificationUtils.getInstance().clearGiftNotification();
            }

            View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_custom, null);
            setContentView(dialogView);
            // The dialog's default content padding and button row are removed because
            // GiftDetailView carries its own confirm and all-gift buttons.
            dialogView.findViewById(R.id.id_dialog_custom_content).setPadding(0, 0, 0, 0);
            dialogView.findViewById(R.id.id_dialog_custom_button_layout).setVisibility(View.GONE);
            contentLayout = (LinearLayout) dialogView.findViewById(R.id.id_dialog_custom_content_layout);
            titleText = (TextView) dialogView.findViewById(R.id.id_dialog_custom_title_text);
            titleText.setText(R.string.receive_my_gift);
            titleText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_send_gift_new), null, null, null);
            giftDetailView = new GiftDetailView(this);
            // A gift without goods still gets an empty GiftDetailView added, just with nothing
            // bound into it.
            if (gift != null && gift.goods != null) {
                giftDetailView.bindGift(gift.title,
                        gift.subtitle,
                        gift.coverUrl,
                        gift.detailUrl,
                        gift.goods.name,
                        gift.status,
                        gift.goods.src,
                        gift.goods.animation_data);
            }
            contentLayout.addView(giftDetailView);
            contentLayout.setPadding(0, 0, 0, 0);
        } else {
            this.finish();
        }
    }

    /**
     * Both animation flags are false, and finish and onBackPressed also pass 0, 0 to
     * overridePendingTransition, so the screen opens and closes without animation.
     */
    @Override
    protected boolean hasEnterAnimation() {
        return false;
    }

    @Override
    protected boolean hasExitAnimation() {
        return false;
    }

    @Override
    protected void onDestroy() {
        if (giftDetailView != null) {
            giftDetailView.release();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow super.finish to replace the closing animation.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(0, 0);
    }

    private static class GiftDetailView extends LinearLayout {
        private UserAvatarLoadableImageView avatarImage;
        private TextView userName;
        private TextView giftName;
        private TextView giftMessage;
        private View confirmButton;
        private View allGiftButton;
        private GiftLoadableImageView giftImage;
        /**
         * Sender built in bindGift and handed to the gift return screen by the all-gift button;
         * null until bindGift runs.
         */
        private ChatFriend chatFriend;

        public GiftDetailView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_gift_detail, this,
                    true);
            giftImage = (GiftLoadableImageView) findViewById(R.id.id_ani_gift);
            giftName = (TextView) findViewById(R.id.id_gift_name);
            avatarImage = (UserAvatarLoadableImageView) findViewById(R.id.id_campus_avatar);
            userName = (TextView) findViewById(R.id.id_campus_name);
            giftMessage = (TextView) findViewById(R.id.id_gift_message);
            allGiftButton = findViewById(R.id.id_campus_all_gift);
            confirmButton = findViewById(R.id.id_campus_gift_confirm);
            // Confirm only finishes the hosting activity; the cast relies on the view being
            // created with an Activity as its context, as onCreate does.
            confirmButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Activity) getContext()).finish();
                }
            });
        }

        /**
         * Arguments are used by position: the second is treated as the sender id, the third and
         * fourth as name and avatar, and the first is compared with the logged-in user id to
         * decide whether the all-gift button appears.
         */
        private void bindGift(String user_id, String sender_id, String user_name, String user_avatar, String gift_name, String message, String gift_url, AnimationMetadata animationMetadata) {
            FriendCache userCache = new FriendCache(sender_id, user_name, user_avatar);
            userName.setText(userCache.getDisplayName());
            CampusHelper.applyVerifyName(userName, sender_id);
            // Admin campus senders show the app icon instead of a loaded avatar.
            if (LoochaSettings.isAdminCampus(sender_id)) {
                avatarImage.setImageResource(R.drawable.ic_launcher);
            } else {
                avatarImage.loadImage(user_avatar);
            }

            giftName.setText(gift_name);

            giftMessage.setText(message);
            giftImage.setAnimation(animationMetadata, gift_url);

            chatFriend = new ChatFriend(sender_id, user_name, user_avatar);
            // A null first argument hides the button.
            setAllGiftVisible(user_id != null && user_id.equals(LoochaSettings.getLoginUserId()));
        }

        /**
         * Stops the gift animation and drops its frames; the activity calls this from onDestroy.
         */
        public void release() {
            if (giftImage != null) {
                giftImage.stopAnimation();
                giftImage.clearFrames();
            }
        }

        /**
         * The click listener is attached only when the button is shown, so a hidden button has
         * none.
         */
        private void setAllGiftVisible(boolean visible) {
            if (allGiftButton != null) {
                if (!visible) {
                    allGiftButton.setVisibility(View.GONE);
                } else {
                    allGiftButton.setVisibility(View.VISIBLE);
                    allGiftButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the gift return screen for the stored sender and finishes this
                            // dialog.
                            if (chatFriend != null) {
                                Intent intent = new Intent(getContext(), ActCampusCommdityGiftReturn.class);
                                intent.putExtra("chat_friend", chatFriend);
                                getContext().startActivity(intent);
                                ((Activity) getContext()).finish();
                            }

                        }
                    });
                }
            }
        }
    }
}
