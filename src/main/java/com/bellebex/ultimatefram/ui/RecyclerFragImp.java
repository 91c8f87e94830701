/*
 * Declares the contract for a fragment built around a refreshable RecyclerView, extending the list
 * contract from ListFragImp. Implementations expose the adapter, the layout manager, item
 * animators and decorations, scroll and load-more hooks, the empty view and the item click
 * listeners. Callers can then configure the list through the fragment instead of reaching into the
 * view.
 */
package com.bellebex.ultimatefram.ui;

import android.support.v7.widget.RecyclerView;

import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.List;

/**
 * <p> Interface:针对recycleView Fragment的接口实现 </p>
 *
 */
public interface RecyclerFragImp extends ListFragImp {

    /**
     * Returns the plain RecyclerView, while getUltimateRecycler returns the wrapping refresh view.
     * Generic getters such as getAdapter and getUltimateRecycler cast to whatever type the caller
     * assigns, so a wrong target type fails only at run time.
     */
    RecyclerView getRecyclerView();

    <RA extends UltimateRecycleAdapter> RA buildAdapter();

    <RA extends UltimateRecycleAdapter> RA getAdapter();

    void setLayoutManager(RecyclerView.LayoutManager layoutManager);

    RecyclerView.LayoutManager getLayoutManager();

    RecyclerView.LayoutManager genLayoutManager();

    <UR extends UltimateRefreshRecyclerView> UR getUltimateRecycler();

    void setAdapter(UltimateRecycleAdapter adapter);

    void setHasFixedSize(boolean hasFixed);

    void setScrollViewCallbacks(ObservableScrollViewCallbacks scrollViewCallbacks);

    /**
     * 处理OnScrollListener事件
     *
     * @param onScrollListener 事件实现类
     */
    void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener);

    /**
     * 给RecyclerView设置动画：新增
     *
     * @param animateDuration 动画时间
     */
    void setAnimAddDuration(long animateDuration);

    /**
     * 给RecyclerView设置动画：删除
     *
     * @param animateDuration 动画时间
     */
    void setAnimRemoveDuration(long animateDuration);

    void setItemAnimator(RecyclerView.ItemAnimator itemAnimator);

    RecyclerView.ItemAnimator getItemAnimator();

    void showOnLoadMore();

    void setOnLoadMoreListener(UltimateRecyclerView.OnLoadMoreListener onLoadMoreListener);

    void addItemDecoration(RecyclerView.ItemDecoration itemDecoration);

    void removeItemDecoration(RecyclerView.ItemDecoration itemDecoration);

    void removeCurrentItemDecoration();

    RecyclerView.ItemDecoration getCurrentItemDecoration();

    List<RecyclerView.ItemDecoration> getItemDecorations();

    void showEmptyView();

    /**
     * These take the adapter's own listener types, unlike the AdapterView listeners used by the
     * AbsListView fragment.
     */
    void setOnItemClickListener(UltimateRecycleAdapter.OnItemClickListener onItemClickListener);

    void setOnItemLongClickListener(UltimateRecycleAdapter.OnItemLongClickListener onItemLongClickListener);
}
