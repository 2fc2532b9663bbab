/*
 * An indeterminate ProgressBar: every constructor switches it to indeterminate mode, so the
 * spinner never shows a fixed value, whether it is built in code or from a layout.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner a page shows while its content loads.
 */
public class WaitView extends ProgressBar {

    public WaitView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public WaitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public WaitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(true);
    }
}
