/*
 * A TextView that runs normal touch handling, then reports the event as consumed only when the
 * current text selection covers a ClickableSpan, so other touches can go on to parent views.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class AutoLinkTextView extends TextView {
    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so link and selection handling see every event; its own return value is
        // not used.
        super.onTouchEvent(event);
        CharSequence text = getText();
        // The text is copied into a SpannableString only to look up which spans lie in the
        // selection range.
        Spannable buffer = new SpannableString(text);

        // Consume the event only when the current selection covers a clickable span.
        ClickableSpan[] link = buffer.getSpans( getSelectionStart(),
                                                getSelectionEnd(),
                                                ClickableSpan.class);

        if (link.length == 0) {
            return false;
        }

        return true;
    }
}
