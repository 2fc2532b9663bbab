/*
 * Callbacks an authorization flow uses to drive its screen: load a URL, show a toast and
 * optionally show progress.
 */
package com.teltano.login;

public interface AuthView {
    /**
     * The body is empty, so implementers override it only if they display progress.
     */
    default void showProgress() {
    }
    void loadUrl(String url);
    void showToast(String msg);
}
