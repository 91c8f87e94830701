/*
 * Operations every list fragment offers: building and setting the empty view from a resource id or
 * a view, adding and removing plain, parallax, header and footer views, and setting page and list
 * background colours. It also covers pull-to-refresh state, triggering, enabling, completion and
 * the listener, and data changes: clearing, inserting one item or a whole list (optionally
 * clearing first), and removing or replacing the item at a position.
 */
package com.bellebex.ultimatefram.ui;

import android.view.View;

import com.bellebex.ultimatefram.view.listview.OnRefreshListener;

import java.util.List;

/**
 * <p> Interface:列表类Fragment的公共接口 </p>
 */
public interface ListFragImp {

    void initFlexibleBar();

    int getItemViewRes();

    void buildEmptyView();

    void setEmptyView(int resId);

    void setEmptyView(View view);

    View getEmptyView();

    void addHeaderView(View headerView);

    void addParallaxHeaderView(View headerView);

    void addFooterView(View footerView);

    void removeHeaderView(View headerView);

    void removeFooterView(View footerView);

    View getHeaderView();

    View getFooterView();

    void setBackgroundColor(int color);

    void setListBackgroundColor(int color);

    boolean isRefresh();

    void autoRefresh();

    boolean isRefreshEnable();

    void setRefreshEnable(boolean enable);

    void onRefreshComplete();

    void setOnRefreshListener(OnRefreshListener listener);

    void clearData();

    void insertData(Object object);

    void insertAllData(List datas);

    void insertAllData(List datas, boolean clearBeforeAdd);

    void itemRemove(int position);

    void itemChange(int position, Object object);
}
