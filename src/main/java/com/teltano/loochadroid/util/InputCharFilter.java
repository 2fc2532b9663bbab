/*
 * Removes line breaks, and with noSpace all whitespace, from each edit Android passes in, and
 * builds a new string only for edits that hold such a character.
 */
package com.teltano.loochadroid.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps line breaks out of a one-line input, and with noSpace every other blank too.
 */
public class InputCharFilter implements InputFilter {

    private final boolean noSpace;

    /**
     * Filters line breaks only; spaces and tabs pass through.
     */
    public InputCharFilter() {
        this(false);
    }

    public InputCharFilter(boolean noSpace) {
        this.noSpace = noSpace;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean dropped = c == '\n' || c == '\r' || (noSpace && Character.isWhitespace(c));
            // The builder starts at the first dropped character with the prefix kept so far; for
            // example, "ab\ncd" gives "ab", then "abcd". An edit made only of dropped characters
            // gives an empty builder, so nothing is inserted.
            if (dropped && kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            } else if (!dropped && kept != null) {
                kept.append(c);
            }
        }
        // null keeps the input as typed
        return kept;
    }
}
