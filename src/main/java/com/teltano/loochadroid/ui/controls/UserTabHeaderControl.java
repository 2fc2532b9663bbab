/*
 * Shows a row of up to three tabs (free, normal, special) on top of the inherited message header.
 * inflateContent binds each tab, its indicator, divider and description from the layout named by
 * getInflateLayout, and registers this control as click listener on the three tabs. Clicks and
 * setSelected both go through onClick to selectTab, which lights one indicator only when the
 * TabSelectedListener agrees. The view fields stay null until inflateContent has run, so
 * setSelected, selectTab and setTabCount must come after it.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

public class UserTabHeaderControl extends UserMessageHeaderControl implements View.OnClickListener {
    private View freeIndicator;
    private View freeTab;
    private View normalIndicator;
    private View normalTab;
    private View specialIndicator;
    private View specialTab;
    private View freeDivider;
    private View specialDivider;
    private TextView freeDesc;
    private TextView normalDesc;
    private TextView specialDesc;
    /**
     * Index of the last tab the listener accepted: 1 free, 2 normal, 3 special.
     */
    private int selectedTab = 1;
    private TabSelectedListener selectedListener;

    public UserTabHeaderControl(Context context) {
        super(context);
    }

    public UserTabHeaderControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reuses the click path, so the listener's canSelectTab check still applies; types other than
     * 1 to 3 change nothing.
     */
    public void setSelected(int type) {
        switch (type) {
            case 1:
                onClick(freeTab);
                break;
            case 2:
                onClick(normalTab);
                break;
            case 3:
                onClick(specialTab);
                break;
        }
    }

    @Override
    public void inflateContent(Context ctx) {
        super.inflateContent(ctx);
        freeIndicator = findViewById(R.id.id_campus_free_h_r_indicator);
        freeTab = findViewById(R.id.id_campus_free_h_r);
        freeTab.setOnClickListener(this);
        freeDivider = findViewById(R.id.id_campus_divider_f);

        normalIndicator = findViewById(R.id.id_campus_normal_h_r_indicator);
        normalTab = findViewById(R.id.id_campus_normal_h_r);
        normalTab.setOnClickListener(this);
        specialDivider = findViewById(R.id.id_campus_divider_s);


        specialIndicator = findViewById(R.id.id_campus_special_h_r_indicator);
        specialTab = findViewById(R.id.id_campus_special_h_r);
        specialTab.setOnClickListener(this);

        freeDesc = (TextView) findViewById(R.id.id_campus_free_h_r_desc);
        normalDesc = (TextView) findViewById(R.id.id_campus_normal_h_r_desc);
        specialDesc = (TextView) findViewById(R.id.id_campus_special_h_r_desc);
    }

    public void setDescriptions(CharSequence free, CharSequence normal, CharSequence special) {
        setDescription(freeDesc, free);
        setDescription(normalDesc, normal);
        setDescription(specialDesc, special);
    }

    /**
     * Text after the first line break is drawn 4 pixels smaller than the view's current size. For
     * example "Free\n10 left" at 40 px gets a 36 px span from index 4 (the break itself) to the
     * end. A null view or null text leaves the view unchanged.
     */
    private void setDescription(TextView tv, CharSequence desc) {
        if (tv != null && desc != null) {
            int lb = desc.toString().indexOf("\n");
            if (lb != -1) {
                int sz = (int) tv.getPaint().getTextSize();
                SpannableString text = new SpannableString(desc);
                text.setSpan(new AbsoluteSizeSpan(sz - 4), lb, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(text);
            } else {
                tv.setText(desc);
            }
        }
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_user_h_r_header;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_campus_free_h_r) {
            selectTab(1);
        } else if (v.getId() == R.id.id_campus_normal_h_r) {
            selectTab(2);
        } else if (v.getId() == R.id.id_campus_special_h_r) {
            selectTab(3);
        }
    }

    /**
     * With no listener set, or when it refuses, nothing changes. Otherwise all three indicators
     * are hidden first, so only the chosen one ends up visible.
     */
    public void selectTab(int index) {
        if (selectedListener != null && selectedListener.canSelectTab(index)) {
            selectedTab = index;
            freeIndicator.setVisibility(View.INVISIBLE);
            normalIndicator.setVisibility(View.INVISIBLE);
            specialIndicator.setVisibility(View.INVISIBLE);
            switch (index) {
                case 1:
                    freeIndicator.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    normalIndicator.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    specialIndicator.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public void setSelectedListener(TabSelectedListener l) {
        this.selectedListener = l;
    }

    /**
     * Case 1 falls through into case 2: a count of 1 hides the normal tab, the special tab and
     * both dividers, leaving only the free tab, while 2 hides just the special tab and its
     * divider. Other counts do nothing, and hidden tabs are never shown again here.
     */
    public void setTabCount(int tabCount) {
        switch (tabCount) {
            case 1:
                freeDivider.setVisibility(GONE);
                normalTab.setVisibility(GONE);
            case 2:
                specialDivider.setVisibility(GONE);
                specialTab.setVisibility(GONE);
                break;
        }
    }

    public interface TabSelectedListener {
        public boolean canSelectTab(int tab);
    }
}
