/*
 * Builds a horizontal row of two equal-width text tabs, with the normal tab selected at the start.
 * Both tabs use this control as their click listener. onClick maps the tapped view to a DescType
 * and asks the listener, and the tab becomes selected only when the listener returns true. With no
 * listener set, taps change nothing. The caller sets the tab labels through setNormalDesc and
 * setSpecialDesc, since the tabs are created without text.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

/**
 * Two tabs side by side, a normal and a special kind of goods; a tap on a tab asks the listener
 * to switch, and the tab is marked as selected only when the listener accepts.
 */
public class CommdityTypeSelectedControl extends LinearLayout implements View.OnClickListener {

    public enum DescType {
        NORMAL, SPECIAL
    }

    public interface OnTypeSelectedListener {
        /**
         * @return true when the selection changed what is shown
         */
        boolean onTypeSelected(DescType type);
    }

    private TextView normalView;
    private TextView specialView;
    private OnTypeSelectedListener listener;

    public CommdityTypeSelectedControl(Context context) {
        super(context);
        initViews(context);
    }

    public CommdityTypeSelectedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        normalView = createTab(context);
        specialView = createTab(context);
        // A width of 0 with weight 1 on both tabs splits the row evenly, whatever the length of
        // each label.
        addView(normalView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(specialView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // The initial selection is set directly, without asking the listener, which cannot be set
        // yet during construction.
        select(DescType.NORMAL);
    }

    private TextView createTab(Context context) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        // The same margin dimension pads all four sides of each tab.
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        tab.setPadding(padding, padding, padding, padding);
        tab.setBackgroundResource(R.drawable.bg_btn_tab_cell);
        tab.setOnClickListener(this);
        return tab;
    }

    public void setOnSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    public void setNormalDesc(int resId) {
        normalView.setText(resId);
    }

    public void setSpecialDesc(int resId) {
        specialView.setText(resId);
    }

    private void select(DescType type) {
        // Both flags are set on every call, so exactly one tab is selected at any time.
        normalView.setSelected(type == DescType.NORMAL);
        specialView.setSelected(type == DescType.SPECIAL);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the normal tab counts as special, which holds because only these two
        // tabs register this listener.
        DescType type = v == normalView ? DescType.NORMAL : DescType.SPECIAL;
        // If the listener refuses or is missing, the previously selected tab stays marked.
        if (listener != null && listener.onTypeSelected(type)) {
            select(type);
        }
    }
}
