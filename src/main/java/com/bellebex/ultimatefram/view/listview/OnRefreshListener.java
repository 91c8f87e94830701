/*
 * Callback interface whose one method, onRefresh, takes no arguments.
 */
package com.bellebex.ultimatefram.view.listview;

/**
 * 下拉刷新监听
 */
public interface OnRefreshListener {

    void onRefresh();
}
