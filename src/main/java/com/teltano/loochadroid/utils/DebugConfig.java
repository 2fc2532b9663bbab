/*
 * Holds one global, writable flag that stays false until assigned.
 */
package com.teltano.loochadroid.utils;

/**
 * Whether this is a debug build; the application sets it at start from the is_debug resource.
 */
public class DebugConfig {
    public static boolean debugEnabled = false;
}
