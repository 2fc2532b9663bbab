/*
 * Contract for a platform's authorization: start it against a Context and an AuthView, then
 * refresh or save the account through an AccountSelectListener.
 */
package com.teltano.login;

import android.content.Context;

public interface AuthProvider {
    void authorize(Context context, AuthView authView);
    void refreshAccount(String data, AccountSelectListener account);
    void saveAccount(AccountSelectListener account);
}
