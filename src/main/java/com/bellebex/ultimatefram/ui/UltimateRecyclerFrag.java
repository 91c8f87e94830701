/*
 * Base fragment that shows a refreshable RecyclerView list loaded over the network. It takes the
 * UltimateRefreshRecyclerView from its layout in initView. initEvent then sets up the layout
 * manager, adapter and item animator before handing over to UltimateNetFrag, which may start the
 * first request. Nearly every RecyclerFragImp method simply passes the call on to that view or to
 * the stored adapter, so initView must run before any of them, and initEvent before the adapter
 * ones. The default adapter calls back into the fragment for view types, holders and item binding,
 * and the connection hooks end pull-to-refresh and decide whether new data replaces the list or
 * adds to it.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class UltimateRecyclerFrag<T> extends UltimateNetFrag implements RecyclerFragImp {

    /**
     * Null until initView; getUltimateRecycler returns it cast to whatever subtype the caller asks
     * for.
     */
    private UltimateRefreshRecyclerView mRv;
    /**
     * Written only by setAdapter; the data methods, the click setters and the grid span lookup all
     * read it.
     */
    private UltimateRecycleAdapter mAdapter;

    @Override
    public int setContentView() {
        return R.layout.lay_simple_ultimate_refresh_recycle_view;
    }

    @Override
    @CallSuper
    public void initView() {
        mRv = (UltimateRefreshRecyclerView) findViewById(R.id.ultimate_recycler_view);
    }

    @Override
    @CallSuper
    public void initEvent(Bundle state) {
        // Order matters: the layout manager is set before the adapter, and all of it is in place
        // before super.initEvent may call openUrl, so an early reply finds a ready list.
        initFlexibleBar();

        buildEmptyView();

        setHasFixedSize(false);
        setLayoutManager(genLayoutManager());

        UltimateRecycleAdapter adapter = buildAdapter();
        // buildAdapter returns null by default, which selects SimpleRecyclerAdapter with an empty
        // list and the getItemViewRes layout.
        if (null == adapter) {
            adapter = new SimpleRecyclerAdapter(getActivity(), new ArrayList(), getItemViewRes());
        }
        setAdapter(adapter);
        // The animator must be set first, because the two duration setters read it back through
        // getItemAnimator; both durations are 300 ms.
        setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        setAnimAddDuration(300);
        setAnimRemoveDuration(300);

        super.initEvent(state);
    }

    @NonNull
    @Override
    public RecyclerView.LayoutManager genLayoutManager() {
        // Defaults to a vertical LinearLayoutManager; override to return a GridLayoutManager or
        // another manager.
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public final void showEmptyView() {
        getUltimateRecycler().showEmptyView();
    }

    //region set animation handle
    @Override
    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        getUltimateRecycler().setItemAnimator(animator);
    }

    @Override
    public RecyclerView.ItemAnimator getItemAnimator() {
        return getUltimateRecycler().getItemAnimator();
    }

    @Override
    public void setAnimAddDuration(long addDuration) {
        getItemAnimator().setAddDuration(addDuration);
    }

    @Override
    public void setAnimRemoveDuration(long removeDuration) {
        getItemAnimator().setRemoveDuration(removeDuration);
    }
    //endregion

    //region setAdapter
    @Override
    public void setHasFixedSize(boolean hasFixedSize) {
        getUltimateRecycler().setHasFixedSize(hasFixedSize);
    }

    @Override
    public void setAdapter(UltimateRecycleAdapter adapter) {
        // Stores the adapter in mAdapter as it is handed to the view, keeping the two in step.
        getUltimateRecycler().setAdapter(mAdapter = adapter);
    }

    @Override
    public <RA extends UltimateRecycleAdapter> RA buildAdapter() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <RA extends UltimateRecycleAdapter> RA getAdapter() {
        // Unchecked cast, so the caller's expected adapter type must match what buildAdapter or
        // the default produced.
        return (RA) mAdapter;
    }

    @Override
    public void addParallaxHeaderView(View parallaxHeaderView) {
        getUltimateRecycler().setParallaxHeader(parallaxHeaderView);
    }

    //endregion
    @Override
    public void setLayoutManager(final RecyclerView.LayoutManager layoutManager) {
        // Grid managers get a span lookup so that header and footer rows span the whole width.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            final int spanCount = gridManager.getSpanCount();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {

                    // mAdapter is read at layout time, not here, which is why setLayoutManager may
                    // run before setAdapter; with spanCount 3, a header position returns 3 and
                    // fills its row, while an item returns 1.
                    boolean isHeader = mAdapter.isHeaderOfFooter(position);
                    return isHeader ? spanCount : 1;
                }
            });
        }

        getUltimateRecycler().setLayoutManager(layoutManager);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return getUltimateRecycler().getLayoutManager();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return getUltimateRecycler().mRecyclerView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <UR extends UltimateRefreshRecyclerView> UR getUltimateRecycler() {
        return (UR) mRv;
    }

    //region ItemDecoration handle
    @Override
    public void removeCurrentItemDecoration() {
        // Removes whichever decoration the view reports as current.
        getUltimateRecycler().removeItemDecoration(getUltimateRecycler().getCurrentItemDecoration());
    }


    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        getUltimateRecycler().addItemDecoration(decor);
    }

    @Override
    public RecyclerView.ItemDecoration getCurrentItemDecoration() {
        return getUltimateRecycler().getCurrentItemDecoration();
    }

    @Override
    public List<RecyclerView.ItemDecoration> getItemDecorations() {
        return getUltimateRecycler().getItemDecorations();
    }

    @Override
    public void removeItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        getUltimateRecycler().removeItemDecoration(itemDecoration);
    }
    //endregion

    //region recycler callback handle
    @Override
    public void setOnItemClickListener(UltimateRecycleAdapter.OnItemClickListener onItemClickListener) {
        // Needs the adapter, so call this only after initEvent has set it.
        mAdapter.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void setOnItemLongClickListener(UltimateRecycleAdapter.OnItemLongClickListener onItemLongClickListener) {
        mAdapter.setOnItemLongClickListener(onItemLongClickListener);
    }

    @Override
    public void showOnLoadMore() {
        getUltimateRecycler().onLoadMore();
    }

    @Override
    public void setOnLoadMoreListener(UltimateRecyclerView.OnLoadMoreListener onLoadMoreListener) {
        getUltimateRecycler().setOnLoadMoreListener(onLoadMoreListener);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks mRecyclerViewScrollViewObservableScrollViewCallbacks) {
        getUltimateRecycler().setScrollViewCallbacks(mRecyclerViewScrollViewObservableScrollViewCallbacks);
    }

    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        getUltimateRecycler().addOnScrollListener(scrollListener);
    }

    //endregion

    //region EmptyView || headerView || footerView handle
    @Override
    public void buildEmptyView() {

    }

    @Override
    public final void setEmptyView(int layoutResId) {
        // The empty view is handed to the recycler view as a layout resource id.
        getUltimateRecycler().setEmptyView(layoutResId);
    }

    @Override
    @Deprecated
    public final void setEmptyView(View emptyView) {
        // Accepts no view: it only logs an error, so callers must use the layout-resource
        // overload.
        UltimateLogger.e("Use setEmptyView(int) method!");
    }

    @Override
    public View getEmptyView() {
        return getUltimateRecycler().getEmptyView();
    }

    @Override
    public void addHeaderView(View headerView) {
        // Null views are ignored instead of being passed on.
        if (null != headerView) {
            getUltimateRecycler().setNormalHeader(headerView);
        }
    }

    @Override
    public void addFooterView(View footerView) {
        if (null != footerView) {
            getUltimateRecycler().addFooterView(footerView);
        }
    }

    @Override
    public void removeHeaderView(View headerView) {
        // Clears the adapter's custom header, whichever view is passed.
        getAdapter().setCustomHeaderView(null);
    }

    @Override
    public void removeFooterView(View footerView) {

    }

    @Override
    public View getHeaderView() {
        return getUltimateRecycler().getHeaderView();
    }

    @Override
    public View getFooterView() {
        return getUltimateRecycler().getFooterView();
    }
    //endregion

    //region background handle
    @Override
    public void setBackgroundColor(int color) {
        getUltimateRecycler().setBackgroundColor(color);
    }

    @Override
    public void setListBackgroundColor(int recyclerBackgroundColor) {
        getUltimateRecycler().setRecylerViewBackgroundColor(recyclerBackgroundColor);
    }
    //endregion

    //region refresh handle
    /**
     * 是否正在刷新
     *
     * @return true or false
     */
    @Override
    public boolean isRefresh() {
        return getUltimateRecycler().isRefresh();
    }

    /**
     * 自动刷新
     */
    @Override
    public void autoRefresh() {
        getUltimateRecycler().autoRefresh(true);
    }

    /**
     * 是否支持刷新
     *
     * @return true or false
     */
    @Override
    public boolean isRefreshEnable() {
        return getUltimateRecycler().isRefreshEnable();
    }

    @Override
    public void setRefreshEnable(boolean refreshEnable) {
        getUltimateRecycler().setRefreshEnable(refreshEnable);
    }

    /**
     * 刷新完毕
     */
    @Override
    public void onRefreshComplete() {
        // Ends the refresh indicator by calling the same autoRefresh with false.
        getUltimateRecycler().autoRefresh(false);
    }

    /**
     * 刷新监听
     *
     * @param defaultOnRefreshListener 监听
     */
    @Override
    public void setOnRefreshListener(OnRefreshListener defaultOnRefreshListener) {
        getUltimateRecycler().setDefaultOnRefreshListener(defaultOnRefreshListener);
    }
    //endregion

    //region RecyclerView data handle
    @Override
    public void clearData() {
        mAdapter.clear();
    }

    @Override
    public void insertData(Object object) {
        mAdapter.insert(object);
    }

    @Override
    public void insertAllData(List list) {
        mAdapter.insertAll(list);
    }

    @Override
    public void insertAllData(List list, boolean needRefreshData) {
        mAdapter.insertAll(list, needRefreshData);
    }

    @Override
    public void itemRemove(int position) {
        mAdapter.itemRemove(position);
    }

    @Override
    public void itemChange(int position, Object object) {
        mAdapter.itemChange(position, object);
    }
    //endregion

    @Override
    public void onConnComplete(String successStr, int flag, Object... tag) {
        // By default this only stops an active pull-to-refresh; subclasses add the data, for
        // example through insertDataCompat.
        if (isRefreshEnable() && isRefresh()) {
            onRefreshComplete();
        }
    }

    @Override
    public void onConnError(String errorStr, int flag, Object... tag) {
        // An error during a refresh stops it and empties the list; any other error counts as a
        // failed load-more and is reported to the view with a null argument.
        if (isRefreshEnable() && isRefresh()) {
            onRefreshComplete();
            clearData();
        } else {
            getUltimateRecycler().onLoadMoreError(null);
        }
    }

    protected void insertDataCompat(List list, String successStr, int flag, Object[] tag) {
        // An empty result counts as an error, so during a refresh the list is cleared, and
        // otherwise the load-more is marked as failed.
        if (UltimateUtils.isListEmpty(list)) {
            onConnError(successStr, flag, tag);
        } else {
            // A refresh clears the old rows before inserting: with 10 rows shown and 5 received, a
            // refresh drops the 10 before the 5 go in, while a load-more keeps the 10.
            if (isRefresh()) {
                onRefreshComplete();
                clearData();
            }

            insertAllData(list);
        }
    }

    /**
     * Binds one item of type T to its holder; reached through SimpleRecyclerAdapter.convert.
     */
    protected abstract void convertItem(T obj, UltimateRecycleHolder holder, int position);

    /**
     * The default 0 gives every row the same view type.
     */
    protected int getViewType(int position, Object data) {
        return 0;
    }

    /**
     * Returning null lets the adapter create its own holder.
     */
    protected RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType, UltimateRecycleAdapter adapter) {
        return null;
    }

    /**
     * An inner class, so its overrides can reach the enclosing fragment's hooks.
     */
    protected class SimpleRecyclerAdapter extends UltimateRecycleAdapter {
        public SimpleRecyclerAdapter(Context context, List data, int itemLayoutId) {
            // No params map and header layout 0, for plain lists.
            this(context, data, itemLayoutId, null, 0);
        }

        public SimpleRecyclerAdapter(Context context, List data, int itemLayoutId, Map params, int headerLayout) {
            super(context, data, itemLayoutId, params,headerLayout);
        }

        @Override
        protected int getViewType(int position) {
            return UltimateRecyclerFrag.this.getViewType(position, getItem(position));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = UltimateRecyclerFrag.this.onCreateHolder(parent, viewType, this);
            return null != holder ? holder : super.onCreateUltimateHolder(parent, viewType);
        }

        @Override
        protected void convert(Object obj, UltimateRecycleHolder holder, int position) {
            // Unchecked cast to T, so the adapter's data list must hold T values.
            UltimateRecyclerFrag.this.convertItem((T) obj, holder, position);
        }


    }
}
