package com.renrano.communityuser.view;

/**
 * 列表下拉刷新、上拉加载更多的回调（AbPullListView）。
 */
public interface AbOnListViewListener {

    /**
     * 下拉刷新：列表头部松开后调用一次，直到页面调用 stopRefresh 之前不再调用。
     */
    void onRefresh();

    /**
     * 加载更多：到达列表底部（上拉或点击底部）时调用一次，直到页面调用 stopLoadMore 之前不再调用。
     */
    void onLoadMore();
}
