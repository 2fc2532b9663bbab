/*
 * Shows a group advert built from the first entry of adv.users: the group name as the title, a
 * member count, and an optional location and introduction. Each of these is rendered as a label
 * followed by a value, in two foreground colours. The fields are bound by bindViews during the
 * base constructor. setAdvContent also writes the group's redirect into adv and tags all four text
 * views with that adv, so a tap on any of them reaches the registered callback with the group's
 * target. Only index 0 is read, and any further entries are ignored.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.AdvertUser;

import java.util.List;

/**
 * 友班展示的advertLayout
 */
public class AdViewGroupLayout extends AdViewPageLayout {

    /**
     * These are set from bindViews during the superclass constructor, so they must stay without
     * initializers; an initializer would run afterwards and clear them.
     */
    private TextView titleView, memberCountView, addressView, descriptionView;

    public AdViewGroupLayout(Context context) {
        super(context);
    }

    public AdViewGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_ad_pager_item_group;
    }

    @Override
    public void bindViews(View contentView) {
        if (contentView != null) {
            titleView = (TextView) contentView.findViewById(com.teltano.loochashareutil.R.id.id_text);
            memberCountView = (TextView) contentView.findViewById(R.id.id_text_name);
            addressView = (TextView) contentView.findViewById(R.id.id_text_address);
            descriptionView = (TextView) contentView.findViewById(R.id.id_text_content);
        }
    }

    @Override
    public void setAdvContent(AdvertCache adv) {
        super.setAdvContent(adv);
        // With a null or empty users list nothing is touched, so the views keep their previous
        // text and visibility.
        if (adv.users != null) {
            List<AdvertUser> users = adv.users;
            AdvertUser user;
            if (users.size() > 0) {
                user = users.get(0);
                // The first colour is used for each label and the second for each value, and both
                // span objects are reused for every label/value pair below.
                ForegroundColorSpan blackSpan = new ForegroundColorSpan(0xFF3C3C3C);
                ForegroundColorSpan orangeSpan = new ForegroundColorSpan(0xFF606060);

                titleView.setText(user.name);
                // A missing count is written back into the shared AdvertUser as "0", so the text
                // reads 人数：0人 and later binds of the same object see "0" too.
                if (TextUtils.isEmpty(user.num)) {
                    user.num = "0";
                }
                String personStr;
                SpannableStringBuilder spannableStringBuilder;
                personStr = "人数：" + user.num + "人";
                spannableStringBuilder = new SpannableStringBuilder(personStr);
                // temp is the label length, 3 characters, so the label span covers [0, 3). With
                // num "12" the text is 人数：12人, 6 characters long, and the value span ends at 5 + 1
                // = 6, which covers both the number and the trailing 人.
                int temp = "人数：".length();
                spannableStringBuilder.setSpan(blackSpan, 0,
                        temp,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(orangeSpan, temp,
                        ("人数：" + user.num).length() + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                memberCountView.setText(spannableStringBuilder);

                // Address and description use the same pattern but have no trailing unit, so their
                // value spans end exactly at the full text length.
                if (!TextUtils.isEmpty(user.address)) {
                    String addressStr = "位置：" + user.address;
                    spannableStringBuilder = new SpannableStringBuilder(addressStr);
                    temp = "位置：".length();
                    spannableStringBuilder.setSpan(blackSpan, 0,
                            temp,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(orangeSpan, temp,
                            ("位置：" + user.address).length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    );
                    // The address and description views are hidden for an empty field and shown
                    // again when a reused view is bound to a group that has it.
                    addressView.setText(spannableStringBuilder);
                    addressView.setVisibility(View.VISIBLE);
                } else {
                    addressView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(user.desc)) {
                    String descrStr = "简介：" + user.desc;
                    spannableStringBuilder = new SpannableStringBuilder(descrStr);
                    temp = "简介：".length();
                    spannableStringBuilder.setSpan(blackSpan, 0,
                            temp,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    spannableStringBuilder.setSpan(orangeSpan, temp,
                            ("简介：" + user.desc).length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    );
                    descriptionView.setText(spannableStringBuilder);
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }
                // This changes the adv that was passed in, so whatever reads the tagged advert on
                // click gets this group's redirect rather than the advert's own.
                adv.redirectUrl = user.redirect;
                // All four text views carry the same adv and use this layout as listener, so any
                // of them leads to the same target.
                titleView.setTag(R.id.content, adv);
                titleView.setOnClickListener(this);
                memberCountView.setTag(R.id.content, adv);
                memberCountView.setOnClickListener(this);
                addressView.setTag(R.id.content, adv);
                addressView.setOnClickListener(this);
                descriptionView.setTag(R.id.content, adv);
                descriptionView.setOnClickListener(this);
            }
        }
    }
}
