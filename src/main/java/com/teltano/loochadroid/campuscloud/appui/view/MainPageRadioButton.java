/*
 * Makes a bottom-bar radio button that can block or redirect taps depending on login state,
 * mirrors its checked state onto a linked foot-bar item and label colour, and shows or hides a
 * badge view when notices arrive. Taps go through the optional LoginChecker in performClick before
 * the normal radio selection. Notice callbacks post to a Handler, which sets the badge's
 * visibility when it runs. Calling release stops further badge updates and drops the checker.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.AnimatorHomeFootBarItem;

public class MainPageRadioButton extends RadioButton implements CompoundButton.OnCheckedChangeListener , MessageNoticeManager.NoticeObserver{

    private AnimatorHomeFootBarItem footBarItem;

    private LoginChecker loginChecker;

    private TextView labelView;
    private int normalColorRes;
    private int checkedColorRes;

    /**
     * Notice type ids this button observes; left null, getNoticeTypes reports an empty array
     * instead.
     */
    public int[] ids;
    /**
     * Shown with VISIBLE for a true notice value and hidden with GONE for false; may stay null, in
     * which case notices are ignored.
     */
    public View badgeView;

    /**
     * Set once by release; onEnabledChanged checks it and stops posting messages after that point.
     */
    private boolean released = false;

    /**
     * A Handler built with no Looper argument binds to the thread that constructs the view, so
     * badge changes posted from onEnabledChanged always run on that thread.
     */
    private Handler noticeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // The payload is the boxed Boolean from onEnabledChanged; the null check skips
                    // the update if the payload is missing.
                    Boolean value=(Boolean)msg.obj;
                    if(value != null && badgeView != null)
                        badgeView.setVisibility(value.booleanValue()?VISIBLE:GONE);
                    break;
            }
        }
    };

    /**
     * Supplies the per-button login policy, keyed by view id, and the shared logged-in and
     * logging-in flags used by performClick.
     */
    public interface LoginChecker {
        boolean requiresLogin (int id);

        boolean allowsClick(int id);

        boolean isLoggedIn();

        void setLoggingIn (boolean isLogged);
    }

    public MainPageRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainPageRadioButton(Context context) {
        super(context);
        init();
    }

    public MainPageRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Every constructor goes through here, so the button always listens to its own checked
        // changes.
        this.setOnCheckedChangeListener(this);
    }

    public void setmAnimatorHomeFootBarItem(AnimatorHomeFootBarItem footBarItem) {
        this.footBarItem = footBarItem;
    }

    public AnimatorHomeFootBarItem getmAnimatorHomeFootBarItem() {
        return this.footBarItem;
    }

    public void setmCheckLogin(LoginChecker loginChecker) {
        this.loginChecker = loginChecker;
    }

    public void setLabelColors(TextView labelView, int normalColorRes, int checkedColorRes) {
        this.labelView = labelView;
        this.normalColorRes = normalColorRes;
        this.checkedColorRes = checkedColorRes;
    }

    @Override
    public boolean performClick() {
        if (loginChecker != null) {
            // 需要登录的按钮
            if (loginChecker.requiresLogin(getId())) {
                if (!loginChecker.isLoggedIn()) {
                    Intent intent = new Intent(getContext(), ActCampusRegisterAndLogin.class);
                    ((Activity) getContext()).startActivityForResult(intent, 35);
                    loginChecker.setLoggingIn(true);
                }
            } else if(loginChecker.allowsClick(getId())) {
                // 如果不需要登录可以点击
                return super.performClick();
            }
            return false;
        } else {
            return super.performClick();
        }
    }

    @Override
    public int[] getNoticeTypes() {
        return this.ids== null?new int[]{}:this.ids;
    }

    @Override
    public void onEnabledChanged(boolean value) {
        if(!released){
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj  = value;
            this.noticeHandler.sendMessage(msg);
        }
    }

    public void release() {
        this.released = true;
        // Clearing the checker makes later taps fall back to plain radio behaviour.
        this.setmCheckLogin(null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (footBarItem != null) {
            footBarItem.setChecked(isChecked);
        }
        // Zero for either resource id counts as not configured, so both colours must be set before
        // the label is recoloured.
        if (labelView != null && normalColorRes != 0 && checkedColorRes != 0) {
            if (isChecked) {
                labelView.setTextColor(getContext().getResources().getColor(checkedColorRes));
            } else {
                labelView.setTextColor(getContext().getResources().getColor(normalColorRes));
            }
        }
    }
}
