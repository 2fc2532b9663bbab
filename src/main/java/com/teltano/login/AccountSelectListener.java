/*
 * Both callbacks carry type, so one listener can tell which platform answered.
 */
package com.teltano.login;

/**
 * Receives the account a platform login or bind returns (type is the platform's code), or why it
 * failed; a listener that only wants the account leaves the failure unhandled.
 */
public interface AccountSelectListener {
    void onAccountResult(Object result, int type);

    /**
     * Empty by default, so a failure sent to a listener that doesn't override this is silently
     * dropped.
     */
    default void onAccountError(int type, String errMsg) {
    }
}
