/*
 * RelativeLayout that serves as a MessageNoticeManager.NoticeObserver. It reports the notice types
 * it follows, and shows or hides a notice TextView when notices are enabled or disabled. The owner
 * sets both public fields.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.service.MessageNoticeManager;

public class NoticeObserverRelativeLayout extends RelativeLayout implements MessageNoticeManager.NoticeObserver{
    public NoticeObserverRelativeLayout(Context context) {
        super(context);
    }

    public NoticeObserverRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeObserverRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int[] noticeTypes;
    public TextView noticeView;

    @Override
    public int[] getNoticeTypes() {
        // A null array is reported as empty, so callers can iterate the result without a null
        // check.
        return noticeTypes==null?new int[0]:noticeTypes;
    }

    @Override
    public void onEnabledChanged(final boolean enabled) {
        setNoticeVisible(enabled);
    }

    public void setNoticeVisible(final boolean visible) {
        // The change is posted to the view's message queue, so callers on other threads are
        // allowed. noticeView is read only when the runnable runs.
        post(new Runnable() {
            @Override
            public void run() {
                if (noticeView != null) {
                    noticeView.setVisibility(visible ? VISIBLE : GONE);
                }
            }
        });
    }
}
