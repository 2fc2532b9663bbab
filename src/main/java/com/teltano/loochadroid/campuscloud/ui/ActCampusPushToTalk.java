/*
 * Full-screen push-to-talk call page built on PushTalkCallActivity. It replaces the loading step
 * by building its own layout and fills the base class's view fields: wave area, status switcher,
 * timer, push button, exit button and hint text. Text views for the status switcher are styled
 * through makeView. Holding a finger on the wave area talks and lifting it stops. onResume shows
 * the peer's avatar and status when friendId is set.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DeviceInfo;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.util.ToastHelper;

@ActivityConfig(needLogin = true)
public class ActCampusPushToTalk extends PushTalkCallActivity {
    protected View bodyView;
    protected UserAvatarLoadableImageView avatarView2;
    protected TextView statusView;
    protected RelativeLayout controlBody;
    protected RelativeLayout groupView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a device without an ARM CPU, a toast is shown and the page is asked to close.
        if (!DeviceInfo.isArmCpu()) {
            ToastHelper.showToast(getApplicationContext(), R.string.str_campus_arm_not_support, Toast.LENGTH_SHORT);
            finish();
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Without a friend, the avatar shows an add-photo image and statusView keeps its current
        // text.
        if (!StringUtils.isBlank(friendId)) {
            avatarView2.loadImage(getAvatarUrl());
            statusView.setText(getString(R.string.string_in_calling_with, getDisplayName()));
        } else {
            avatarView2.setImageResource(R.drawable.ic_campus_photo_add);
        }
    }

    @Override
    protected void showLoading() {
        // 不显示Loading框，直接全屏显示页面
        initPageView();
    }

    protected void initPageView() {
        // Inflated without a parent. The body from createBodyView goes into controlBody before the
        // whole layout becomes the content view.
        View contentLayout = LayoutInflater.from(this).inflate(R.layout.layout_campus_push_to_talk_page, null);

        groupView = (RelativeLayout) contentLayout.findViewById(R.id.id_campus_push_to_talk_group);
        controlBody = (RelativeLayout) contentLayout.findViewById(R.id.id_page_content_control_body);
        controlBody.addView(createBodyView());

        setContentView(contentLayout);
    }

    protected View createBodyView() {
        // If inflating throws, finalization runs once and inflation is retried. A second failure
        // releases the call.
        try {
            bodyView = LayoutInflater.from(this).inflate(R.layout.layout_campus_push_to_talk_body, null);
        } catch (Exception e) {
            e.printStackTrace();
            System.runFinalization();
            try {
                bodyView = LayoutInflater.from(this).inflate(R.layout.layout_campus_push_to_talk_body, null);
            } catch (Exception e1) {
                e1.printStackTrace();
                releaseCall();
            }
        }
        contentView = bodyView.findViewById(R.id.id_loocha_push_to_talk_wave);//音量显示区域

        Animation in = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
        statusSwitcher = (TextSwitcher) bodyView.findViewById(R.id.id_loocha_push_to_talk_switch);//状态显示区域
        // Passing this makes the switcher build its text views with makeView below.
        statusSwitcher.setFactory(this);// 设置字符显示view
        statusSwitcher.setInAnimation(in);
        statusSwitcher.setOutAnimation(out);

        hintText = new SpannableString(getString(R.string.friend_starts_conversation));
        // The image span covers the hint from index 0 to 1, so the icon stands in for its first
        // character.
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.image_loocha_ptt_tips_excalmatory, ImageSpan.ALIGN_BOTTOM);
        hintText.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Although it is stored in avatarView, this view acts as the exit control: a tap hangs up.
        avatarView = (ImageView) bodyView.findViewById(R.id.id_loocha_ptt_exit);//退出
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        timerView = (TextView) bodyView.findViewById(R.id.id_loocha_push_to_talk_duration);//时长
        pttButton = (ImageView) bodyView.findViewById(R.id.id_loocha_push_to_talk_push);//对讲
        // Pressing anywhere in the volume area starts talking and lifting ends it. Returning true
        // keeps the gesture here so the lift arrives. ACTION_CANCEL also ends talking.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AppLogger.verbose(TAG, "pressPushButton");
                    pttButton.setImageResource(R.drawable.bg_center_voice_pressed);
                    pressButton();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    pttButton.setImageResource(R.drawable.bg_center_voice);
                    releasePushButton();
                }
                return true;
            }
        });
        avatarView2 = (UserAvatarLoadableImageView) bodyView.findViewById(R.id.id_loocha_push_to_talk_u_icon);
        statusView = (TextView) bodyView.findViewById(R.id.id_loocha_push_to_talk_status_name);
        return bodyView;
    }

    @Override
    public View makeView() {
        // Restyles the base text view to opaque grey 0xff9f9f9f at 15 dp, so every line in
        // statusSwitcher looks the same.
        TextView textView = (TextView) super.makeView();
        textView.setTextColor(0xff9f9f9f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        return textView;
    }

}
