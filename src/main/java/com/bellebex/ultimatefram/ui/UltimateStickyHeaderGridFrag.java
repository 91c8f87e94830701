/*
 * Hosts a refreshable grid with sticky section headers inside a network-driven fragment, and
 * exposes its view and data operations as thin forwards. initView looks up the
 * ReloadStickyHeaderGridView. initEvent then sets up the flexible bar and the empty view, installs
 * an adapter, and only after that hands control to the parent's initEvent. Data calls go to the
 * stored adapter and view calls go to mGv, and both fields stay null until initView and initEvent
 * have run. Subclasses supply the header layout and the three hooks that bind items, bind headers
 * and assign header ids.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.gridview.ReloadStickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.StickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridAdapter;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import java.util.ArrayList;
import java.util.List;

public abstract class UltimateStickyHeaderGridFrag extends UltimateNetFrag implements
        AbsStickyHeaderGridViewFragImp {
    /**
     * Wrapper view that holds the grid and its refresh state. It is assigned only in initView, so
     * any method here that reads it throws NullPointerException if called earlier.
     */
    private ReloadStickyHeaderGridView mGv;
    /**
     * The same adapter object handed to the grid, kept so that the data methods and getAdapter
     * reach it directly. It is set only through setAdapter.
     */
    private StickyHeaderGridAdapter mAdapter;

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_stickyheadergridview;
    }

    @Override
    public void initView() {
        // The cast assumes the view with this id in the layout from setContentView is a
        // ReloadStickyHeaderGridView. Any other type fails here with ClassCastException.
        mGv = (ReloadStickyHeaderGridView) findViewById(R.id.ultimate_abs_list_view);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        initFlexibleBar();

        //缺省视图
        buildEmptyView();

        // buildAdapter returns null unless overridden, so by default the fallback runs. That
        // fallback is a SimpleGridAdapter over a new empty list, which routes binding back to this
        // fragment's abstract hooks.
        StickyHeaderGridAdapter adapter = buildAdapter();
        if (adapter == null) {
            adapter = new SimpleGridAdapter(getActivity(), new ArrayList<>(), getItemViewRes(), getHeaderItemViewRes());
        }
        // The adapter is installed before super.initEvent, so mAdapter is already set when the
        // parent's initEvent runs.
        setAdapter(adapter);

        super.initEvent(savedInstanceState);
    }

    /**
     * 获取条目头布局R.layout
     */
    protected abstract int getHeaderItemViewRes();

    /**
     * 设置列数
     */
    public void setNumColumns(int column) {
        // The column count goes straight to the wrapper view, so mGv must already exist from
        // initView.
        mGv.setNumColumns(column);
    }

    /**
     * 设置水平间距
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        mGv.setHorizontalSpacing(horizontalSpacing);
    }

    /**
     * 设置垂直间距
     */
    public void setVerticalSpacing(int verticalSpacing) {
        mGv.setVerticalSpacing(verticalSpacing);
    }

    @Override
    public <SHA extends StickyHeaderGridAdapter> SHA buildAdapter() {
        return null;
    }

    @Override
    public void setAdapter(StickyHeaderGridAdapter adapter) {
        // Assigns the field and attaches it in one expression, so mAdapter is always the object
        // last passed to the grid. A null argument would make the later data methods throw.
        mGv.setAdapter(mAdapter = adapter);
    }

    @Override
    public <SHA extends StickyHeaderGridAdapter> SHA getAdapter() {
        // Returns the stored field, not the view's adapter (the grid wraps it), via an unchecked
        // cast. A caller asking for the wrong subtype gets a ClassCastException where it is used.
        return (SHA) mAdapter;
    }

    @Override
    public <HLV extends StickyHeaderGridView> HLV getStickyHeaderGridView() {
        // The inner grid comes from the wrapper's getAbsListView and is cast, unchecked, to
        // whatever subtype the caller asks for.
        return (HLV) mGv.getAbsListView();
    }

    @Override
    public <RHLV extends ReloadStickyHeaderGridView> RHLV getReloadStickyHeaderListView() {
        return (RHLV) mGv;
    }

    @Override
    public void buildEmptyView() {

    }

    @Override
    public void setEmptyView(int layoutId) {
        mGv.setEmptyView(layoutId);
    }

    @Override
    public void setEmptyView(View view) {
        mGv.setEmptyView(view);
    }

    @Override
    public View getEmptyView() {
        return mGv.getEmptyView();
    }

    @Override
    public void addHeaderView(View view) {
        mGv.addHeaderView(view);
    }

    @Override
    public void addParallaxHeaderView(View view) {
    }

    @Override
    public void addFooterView(View view) {
        mGv.addFooterView(view);
    }

    @Override
    public void removeHeaderView(View view) {
        mGv.removeHeaderView(view);
    }

    @Override
    public void removeFooterView(View view) {
        mGv.removeFooterView(view);
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public void setBackgroundColor(int color) {
        mGv.setBackgroundColor(color);
    }

    @Override
    public void setListBackgroundColor(int color) {
        // Unlike setBackgroundColor, which colors the wrapper mGv, this colors the inner grid
        // returned by getStickyHeaderGridView.
        getStickyHeaderGridView().setBackgroundColor(color);
    }

    @Override
    public boolean isRefresh() {
        return mGv.isRefresh();
    }

    @Override
    public void autoRefresh() {
        mGv.autoRefresh();
    }

    @Override
    public boolean isRefreshEnable() {
        return mGv.isRefreshEnable();
    }

    @Override
    public void setRefreshEnable(boolean refreshEnable) {
        mGv.setRefreshEnable(refreshEnable);
    }

    @Override
    public void onRefreshComplete() {
        mGv.onRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mGv.addOnRefreshListener(onRefreshListener);
    }

    @Override
    public void clearData() {
        // The data methods act on mAdapter alone. Before initEvent has installed an adapter they
        // throw NullPointerException.
        mAdapter.clear();
    }

    @Override
    public void insertData(Object data) {
        mAdapter.addDatum(data);
    }

    @Override
    public void insertAllData(List datas) {
        // Passes isClearOld as false to the two-argument form.
        insertAllData(datas, false);
    }

    @Override
    public void insertAllData(List datas, boolean isClearOld) {
        mAdapter.addAllDatum(datas, isClearOld);
    }

    @Override
    public void itemRemove(int itemPosition) {
        mAdapter.itemRemove(itemPosition);
    }

    @Override
    public void itemChange(int itemPosition, Object data) {
        mAdapter.itemChange(itemPosition, data);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGv.setOnItemClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mGv.setOnItemLongClickListener(listener);
    }

    @Override
    public void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener listener) {
        mGv.setOnHeaderItemClickListener(listener);
    }

    @Override
    public void onConnComplete(String url, int reqCode, Object... args) {
        // On success only an ongoing refresh is ended. No data is touched here.
        if (mGv.isRefresh())
            onRefreshComplete();
    }

    @Override
    public void onConnError(String url, int reqCode, Object... args) {
        // When a request fails during a refresh, the indicator is stopped and the adapter is
        // emptied, so the old rows do not stay on screen. Errors that arrive outside a refresh
        // change nothing here.
        if (isRefresh()) {
            onRefreshComplete();
            clearData();
        }
    }

    /**
     * Reached through SimpleGridAdapter.convert for every item that adapter binds, which means
     * only when buildAdapter returned null.
     */
    protected abstract void convertItem(Object data, Holder item, int position);

    protected abstract void convertHeaderItem(Object data, Holder headerItem, int position);

    /**
     * 生成一个头部的id
     */
    protected abstract long genHeaderId(Object data, int position);

    /**
     * Default adapter built in initEvent. Each of its three hooks forwards unchanged to the
     * enclosing fragment instance, so a subclass writes its binding logic in the fragment rather
     * than in an adapter class.
     */
    protected class SimpleGridAdapter extends StickyHeaderGridAdapter {

        public SimpleGridAdapter(Context context, List dataSet, int itemViewLayoutResId, int headerItemViewLayoutResId) {
            super(context, dataSet, itemViewLayoutResId, headerItemViewLayoutResId);
        }

        @Override
        protected long convertHeaderId(Object data, int position) {
            // The value from genHeaderId is what the adapter receives as the header id for this
            // item and position.
            return UltimateStickyHeaderGridFrag.this.genHeaderId(data, position);
        }

        @Override
        protected void convertHeaderItem(Object data, Holder headerItem, int position) {
            UltimateStickyHeaderGridFrag.this.convertHeaderItem(data, headerItem, position);
        }

        @Override
        public void convert(Object data, Holder item, int position) {
            UltimateStickyHeaderGridFrag.this.convertItem(data, item, position);
        }
    }
}
