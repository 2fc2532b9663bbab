/*
 * Action strings that sender and receiver must agree on, each made of the shared prefix plus a
 * suffix.
 */
package com.teltano.loochadroid;

/**
 * Broadcast actions of the telecom password flow, which GetTelecomPasswordReceiver turns into
 * screens.
 */
public class TelecomActions {
    /**
     * PREFIX and every action are constant expressions, so a value such as
     * "com.teltano.loochadroid.telecom.PASSWORD_RECEIVED" is inlined into each class that uses it,
     * and those classes must be rebuilt after a change.
     */
    private static final String PREFIX = "com.teltano.loochadroid.telecom.";

    public static final String ACTION_PASSWORD_RECEIVED = PREFIX + "PASSWORD_RECEIVED";
    public static final String ACTION_PASSWORD_EXISTING = PREFIX + "PASSWORD_EXISTING";
    public static final String ACTION_PORTAL_INSTALL_ONLY = PREFIX + "PORTAL_INSTALL_ONLY";
    public static final String ACTION_PORTAL_USER = PREFIX + "PORTAL_USER";
    public static final String ACTION_PORTAL_ACCOUNT_INVALID = PREFIX + "PORTAL_ACCOUNT_INVALID";
    public static final String ACTION_ACCOUNT_SUSPICIOUS = PREFIX + "ACCOUNT_SUSPICIOUS";
    public static final String ACTION_REQUEST_FAILED = PREFIX + "REQUEST_FAILED";
    public static final String ACTION_GET_PASSWORD_FINISHED = PREFIX + "GET_PASSWORD_FINISHED";
    public static final String SENT_SMS_ACTION = PREFIX + "SENT_SMS";
    public static final String SENT_SMS_FAIL_ACTION = PREFIX + "SENT_SMS_FAIL";
}
