/*
 * Lets clickable spans in a TextView fire on a short tap and highlights the span while pressed. A
 * touch point becomes a text offset by removing padding and adding scroll, and the spans at that
 * offset are looked up. On press the first span is selected. On release it is clicked unless the
 * press lasted at least the long-press timeout. A touch with no span clears the selection and,
 * like moves, goes to LinkMovementMethod.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 描述 ： 用于处理链接文字与点击的处理类<br>
 */

public class ClickableMovementMethod extends LinkMovementMethod {
    private static ClickableMovementMethod instance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled touch is never consumed
            return false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            // Both press and release over a span are consumed, so the parent's link handling does
            // not run for them.
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Returning false leaves a long press free for other handlers.
                    if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                        // Held too long to count as a click
                        return false;
                    }
                    links[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new ClickableMovementMethod();

        return instance;
    }
}
