/*
 * Adds loading, empty, network-error and content state switches on top of the message view.
 */
package com.teltano.mvp.view;

public interface ContentView extends MessageView {
    void showLoading();

    void hideLoading2();

    void showEmpty();

    void showNetworkError();

    void showContent();
}
