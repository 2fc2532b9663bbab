package com.teltano.loochadroid.listener;

/************************************************************
 * description 加载更多
 ***********************************************************/
public interface LoadMoreListener {

    /**
     * 加载更多的动作
     */
    public void onLoadMore();
}
