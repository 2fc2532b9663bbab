/*
 * One callback method receives a loaded object together with the refresh flag.
 */
package com.teltano.mvp.presenter.callback;

/**
 * Told of data a presenter loaded; isRefresh tells a reload from a further page.
 */
public interface DataCallback {
    void showData(Object data, boolean isRefresh);
}
