/*
 * Toast-like dialog that shows a message and dismisses itself after displayDuration milliseconds
 * or on any touch of its layout. show restarts the hide timer, so repeated calls extend the
 * display. The attached flag, set and cleared by window attach and detach, stops the delayed hide
 * from dismissing a dialog that has already left the window. Detaching also cancels the pending
 * hide.
 */
package com.teltano.loochadroid.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaBaseModel.R;

public class InfoAlertDialog extends Dialog implements View.OnTouchListener {
    private RelativeLayout alertLayout;
    private TextView messageView;
    private String message;
    private boolean attached = false;
    /**
     * Milliseconds the dialog stays visible before hiding itself.
     */
    private long displayDuration = 1850;
    /**
     * Created lazily in show, on the thread that first shows the dialog.
     */
    private Handler handler;

    public InfoAlertDialog(Context context) {
        super(context);
    }

    public InfoAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_toast_alert_dialog);
        alertLayout = (RelativeLayout)findViewById(R.id.id_alert_layout);
        messageView = (TextView)findViewById(R.id.id_message_alert_content);
        alertLayout.setOnTouchListener(this);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void show() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing the earlier hide before posting a new one makes each show last the full
        // duration.
        handler.removeCallbacks(hideRunnable);
        // On first display, super.show runs onCreate, which sets messageView, so the text is
        // applied only after this call.
        super.show();
        // An empty message leaves the text the view already had.
        if(!TextUtils.isEmpty(message))
            messageView.setText(message);
        handler.postDelayed(hideRunnable, displayDuration);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (attached) {
                dismiss();
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss();
        // Returning false leaves the touch event unconsumed.
        return false;
    }
}
