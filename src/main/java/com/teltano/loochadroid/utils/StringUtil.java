/*
 * Checks whether strings are null or empty.
 */
package com.teltano.loochadroid.utils;

/**
 * Emptiness checks of strings read from the server.
 */
public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Also treats the text "null", which the server sends for a missing value, as empty.
     */
    public static boolean isNullOrEmpty(String value) {
        // For example, "  NULL " counts as empty but "   " does not, since only the trimmed text
        // "null" is matched.
        return isEmpty(value) || "null".equalsIgnoreCase(value.trim());
    }
}
