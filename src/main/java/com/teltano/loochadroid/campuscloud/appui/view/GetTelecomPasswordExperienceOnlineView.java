/*
 * Telecom password panel that shows one of several button and link layouts below a QR-code group,
 * chosen by a status code from its WifiExperiencePresenter. showStatusCode looks up its views and
 * sets click listeners on every call. It then shows or hides them by code and builds clickable
 * spans for the register and bind texts. A click on the experience-online button starts the
 * presenter's polling, the disconnect button unchecks the presenter, and any other click goes to
 * the base view.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.CheckablePresenter;
import com.teltano.loochadroid.campuscloud.presenter2.WifiExperiencePresenter;
import com.teltano.loochadroid.campuscloud.view.StatusView;
import com.teltano.loochadroid.utils.AppHelper;

public class GetTelecomPasswordExperienceOnlineView extends GetTelecomPasswordQRCodeBaseView<StatusView> implements View.OnClickListener,StatusView{

    /**
     * These fields are filled only inside showStatusCode, so the link setup methods depend on it
     * having run first.
     */
    TextView registerText;
    TextView bindAccountText;
    TextView buyPhoneText;
    View experienceOnlineView;
    View disconnectView;
    View qrcodeGroupView;
    @Override
    protected CheckablePresenter createPresenter() {
        // onClick casts the presenter to WifiExperiencePresenter, which relies on this factory
        // returning that type.
        return new WifiExperiencePresenter();
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.layout_china_telecom_password_experience_online;
    }

    public GetTelecomPasswordExperienceOnlineView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
    }


    @Override
    public void onClick(View v) {
        // The experience button starts polling through the concrete presenter type, disconnect
        // sets the checked state to false, and other ids fall through to the base handler.
        if (v.getId() == R.id.id_experience_online) {
            ((WifiExperiencePresenter)getPresenter()).startPolling();
        }else if (v.getId() == R.id.id_disconnect) {
            getPresenter().setChecked(false);
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void showStatusCode(int statusCode) {
        // Views are looked up and listeners registered on every call, before any branch runs.
        registerText = (TextView) findViewById(R.id.id_register);
        bindAccountText = (TextView) findViewById(R.id.id_bind_account);
        buyPhoneText = (TextView) findViewById(R.id.id_buy_phone);
        experienceOnlineView = findViewById(R.id.id_experience_online);
        disconnectView = findViewById(R.id.id_disconnect);
        qrcodeGroupView = findViewById(R.id.id_qrcode_group);
        experienceOnlineView.setOnClickListener(this);
        disconnectView.setOnClickListener(this);
        // The QR group and the divider line are made visible first; only code 4 hides them again.
        qrcodeGroupView.setVisibility(View.VISIBLE);
        findViewById(R.id.id_line).setVisibility(View.VISIBLE);
        // Code 1 shows only the register text with its link, code 2 shows the bind and buy-phone
        // texts, and code 3 shows only the experience button; a code outside 1 to 4 changes
        // nothing beyond the QR group and line.
        if (statusCode == 1) {
            registerText.setVisibility(View.VISIBLE);
            bindAccountText.setVisibility(View.GONE);
            buyPhoneText.setVisibility(View.GONE);
            experienceOnlineView.setVisibility(View.GONE);
            disconnectView.setVisibility(View.GONE);
            setupRegisterLink();
        } else if ( statusCode == 2 ) {
            registerText.setVisibility(View.GONE);
            bindAccountText.setVisibility(View.VISIBLE);
            buyPhoneText.setVisibility(View.VISIBLE);
            experienceOnlineView.setVisibility(View.GONE);
            disconnectView.setVisibility(View.GONE);
            setupBindLinks();
        } else if (statusCode == 3) {
            registerText.setVisibility(View.GONE);
            bindAccountText.setVisibility(View.GONE);
            buyPhoneText.setVisibility(View.GONE);
            experienceOnlineView.setVisibility(View.VISIBLE);
            disconnectView.setVisibility(View.GONE);
        } else if (statusCode == 4) {
            // Code 4 changes only the line, the QR group and the disconnect button, so the texts
            // and the experience button keep the visibility from the previous call.
            findViewById(R.id.id_line).setVisibility(View.GONE);
            qrcodeGroupView.setVisibility(View.GONE);
            disconnectView.setVisibility(View.VISIBLE);
        }

    }


    private void setupRegisterLink() {
        String text = getContext().getString(R.string.str_register_to_online);
        SpannableString spannableString = new SpannableString(text);
        // The link covers the last two characters of the string, so for a 10-character text the
        // span runs from index 8 to 10; clicking it starts the login activity.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#15bca8"));
            }

            @Override
            public void onClick(View widget) {
                AppHelper.startLoginActivity();
            }
        }, text.length()-2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the ClickableSpan respond to taps in the TextView.
        registerText.setMovementMethod(LinkMovementMethod.getInstance());
        registerText.setText(spannableString);

    }

    private void setupBindLinks() {
        String buyPhoneString = getContext().getString(R.string.str_buy_phone);
        String buyPhoneLinkText = getContext().getString(R.string.str_bind_to_online_buy_phone);
        String bindPhoneString = getContext().getString(R.string.str_bind_to_online_bind_phone_number);
        // The span is placed at the first occurrence of buyPhoneLinkText inside buyPhoneString, so
        // that text must occur there; otherwise indexOf would give -1 as the start.
        SpannableString linkSpannableString = new SpannableString(buyPhoneString);
        linkSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#15bca8"));
            }

            @Override
            public void onClick(View widget) {
            }
        }, buyPhoneString.indexOf(buyPhoneLinkText), buyPhoneString.indexOf(buyPhoneLinkText) + buyPhoneLinkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        buyPhoneText.setText(linkSpannableString);

        String bindAccountString = getContext().getString(R.string.str_bind_to_online);
        linkSpannableString = new SpannableString(bindAccountString);
        // The bind link likewise covers the first occurrence of bindPhoneString inside
        // bindAccountString.
        linkSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#15bca8"));
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction(AppHelper.getAppContext().getPackageName() + ".bind");//跳转到绑定手机号
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppHelper.getAppContext().startActivity(intent);
            }
        }, bindAccountString.indexOf(bindPhoneString), bindAccountString.indexOf(bindPhoneString) + bindPhoneString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bindAccountText.setMovementMethod(LinkMovementMethod.getInstance());
        bindAccountText.setText(linkSpannableString);
    }


}
