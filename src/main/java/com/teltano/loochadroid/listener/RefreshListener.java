/*
 * One-method callback invoked to refresh, as its comment says.
 */
package com.teltano.loochadroid.listener;

public interface RefreshListener {

    /**
     * 下拉刷新
     */
    public void onRefresh();
}
