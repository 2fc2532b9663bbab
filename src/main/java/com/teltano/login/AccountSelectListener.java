package com.teltano.login;

/**
 * Receives the account a platform login or bind returns (type is the platform's code), or why it
 * failed.
 */
public interface AccountSelectListener {
    void onAccountResult(Object result, int type);

    void onAccountError(int type, String errMsg);
}
