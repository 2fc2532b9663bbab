/*
 * Converts loosely typed values to numbers and booleans. A Number is narrowed or widened directly,
 * and text is trimmed and parsed as an integer first, then as a decimal. Anything else falls back
 * to the default.
 */
package com.teltano.loochadroid.utils;

import android.content.res.Resources;

/**
 * Lenient conversions of server and cursor values: a null or unparsable value gives the default.
 */
public class ValueParser {

    public static int parseInt(Object value) {
        return parseInt(value, 0);
    }

    public static int parseInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            // Narrowing follows Java's rules, so a Long above Integer.MAX_VALUE wraps rather than
            // clamps.
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            // a decimal string still gives its whole part
            try {
                // The cast truncates toward zero, so " 3.7 " gives 3 and "-2.9" gives -2; the text
                // "NaN" gives 0.
                return (int) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static long parseLong(Object value) {
        return parseLong(value, 0L);
    }

    public static long parseLong(Object value, long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // A Boolean is not special-cased here, so its text "true" fails both parses and yields the
        // default.
        try {
            return value == null ? defaultValue : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static double parseDouble(Object value) {
        return parseDouble(value, 0D);
    }

    public static double parseDouble(Object value, double defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * "true" in any case, or a non-zero number, is true.
     */
    public static boolean parseBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return false;
        }
        String text = value.toString().trim();
        // Decimal text is truncated first, so "0.5" is false and "1.9" is true.
        return "true".equalsIgnoreCase(text) || parseLong(text, 0L) != 0L;
    }

    public static int unboxInt(Integer value) {
        return value == null ? 0 : value;
    }

    public static long unboxLong(Long value) {
        return value == null ? 0L : value;
    }

    public static boolean unboxBoolean(Boolean value) {
        return value != null && value;
    }

    public static long toLong(Object value) {
        return parseLong(value, 0L);
    }

    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public static int dpToPx(float dp) {
        // Uses the system display density; for example, 2.5 dp at density 3.0 gives 7.5, rounded
        // to 8.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
