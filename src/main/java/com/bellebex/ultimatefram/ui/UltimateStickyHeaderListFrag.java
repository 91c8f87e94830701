/*
 * Wraps a refreshable list with sticky section headers in a network-driven fragment, forwarding
 * view calls to the ReloadStickyHeaderListView and data calls to the adapter. The view is found in
 * initView. initEvent then prepares the flexible bar and the empty view and installs either a
 * subclass adapter or a default one built over an empty list. After that it calls the parent's
 * initEvent. Items and headers are bound through three abstract hooks that the default adapter
 * calls back into.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadStickyHeaderListView;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.StickyHeaderListAdapter;

import widget.header.HeaderListView;

import java.util.ArrayList;
import java.util.List;

public abstract class UltimateStickyHeaderListFrag extends UltimateNetFrag implements
        AbsStickyHeaderListViewFragImp {
    /**
     * Assigned only in initView, so every forward below throws NullPointerException when used
     * before that.
     */
    private ReloadStickyHeaderListView mLv;
    private StickyHeaderListAdapter mAdapter;

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_stickyheaderlistview;
    }

    @Override
    public void initView() {
        // Relies on the layout from setContentView having a ReloadStickyHeaderListView under this
        // id; any other type throws ClassCastException.
        mLv = (ReloadStickyHeaderListView) findViewById(R.id.ultimate_abs_list_view);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        initFlexibleBar();

        //缺省视图
        buildEmptyView();

        // A null result, which is the default from buildAdapter, falls back to SimpleListAdapter
        // with an empty ArrayList and the two layouts the subclass provides.
        StickyHeaderListAdapter adapter = buildAdapter();
        if (adapter == null) {
            adapter = new SimpleListAdapter(getActivity(), new ArrayList<>(), getItemViewRes(), getHeaderItemViewRes());
        }
        setAdapter(adapter);

        super.initEvent(savedInstanceState);
    }

    /**
     * 获取条目头布局R.layout
     */
    protected abstract int getHeaderItemViewRes();

    @Override
    public <SHA extends StickyHeaderListAdapter> SHA buildAdapter() {
        return null;
    }

    @Override
    public void setAdapter(StickyHeaderListAdapter adapter) {
        // The field and the list always get the same object, which keeps data methods and the
        // visible list in step.
        mLv.setAdapter(mAdapter = adapter);
    }

    @Override
    public <SHA extends StickyHeaderListAdapter> SHA getAdapter() {
        // Unchecked cast of the stored field; requesting a subtype the adapter is not fails with
        // ClassCastException at the caller's use.
        return (SHA) mAdapter;
    }

    @Override
    public <HLV extends HeaderListView> HLV getStickyHeaderListView() {
        // Goes through the wrapper to reach the inner HeaderListView, cast unchecked to the
        // requested subtype.
        return (HLV) getReloadStickyHeaderListView().getStickyHeaderListView();
    }

    @Override
    public <RHLV extends ReloadStickyHeaderListView> RHLV getReloadStickyHeaderListView() {
        return (RHLV) mLv;
    }

    @Override
    public void buildEmptyView() {

    }

    @Override
    public void setEmptyView(int layoutId) {
        mLv.setEmptyView(layoutId);
    }

    @Override
    public void setEmptyView(View view) {
        mLv.setEmptyView(view);
    }

    @Override
    public View getEmptyView() {
        return mLv.getEmptyView();
    }

    @Override
    public void addHeaderView(View view) {
        mLv.addHeaderView(view);
    }

    @Override
    public void addParallaxHeaderView(View view) {
    }

    @Override
    public void addFooterView(View view) {
        mLv.addFooterView(view);
    }

    @Override
    public void removeHeaderView(View view) {
        mLv.removeHeaderView(view);
    }

    @Override
    public void removeFooterView(View view) {
        mLv.removeFooterView(view);
    }

    @Override
    public View getHeaderView() {
        // Unlike the grid variant, header and footer lookups are answered by the wrapper list.
        return mLv.getListHeaderView();
    }

    @Override
    public View getFooterView() {
        return mLv.getListFooterView();
    }

    @Override
    public void setBackgroundColor(int color) {
        mLv.setBackgroundColor(color);
    }

    @Override
    public void setListBackgroundColor(int color) {
        // Colors the inner HeaderListView, while setBackgroundColor colors the wrapper.
        getStickyHeaderListView().setBackgroundColor(color);
    }

    @Override
    public boolean isRefresh() {
        return mLv.isRefresh();
    }

    @Override
    public void autoRefresh() {
        mLv.autoRefresh();
    }

    @Override
    public boolean isRefreshEnable() {
        return mLv.isRefreshEnable();
    }

    @Override
    public void setRefreshEnable(boolean refreshEnable) {
        mLv.setRefreshEnable(refreshEnable);
    }

    @Override
    public void onRefreshComplete() {
        mLv.onRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mLv.addOnRefreshListener(onRefreshListener);
    }

    @Override
    public void clearData() {
        // All data operations need mAdapter from initEvent; positions passed to itemRemove and
        // itemChange go to the adapter unchanged.
        mAdapter.clear();
    }

    @Override
    public void insertData(Object data) {
        mAdapter.addDatum(data);
    }

    @Override
    public void insertAllData(List datas) {
        // Delegates with isClearOld set to false.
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
        mLv.setOnItemClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mLv.setOnItemLongClickListener(listener);
    }

    @Override
    public void setOnHeaderItemClickListener(HeaderListView.OnHeaderClickListener listener) {
        // The name differs from the forward target: the wrapper's method is
        // setOnHeaderClickListener.
        mLv.setOnHeaderClickListener(listener);
    }

    @Override
    public void onConnComplete(String url, int reqCode, Object... args) {
        if (mLv.isRefresh())
            onRefreshComplete();
    }

    @Override
    public void onConnError(String url, int reqCode, Object... args) {
        // A failed request during a refresh stops the indicator and clears the adapter's data;
        // outside a refresh the error is ignored here.
        if (isRefresh()) {
            onRefreshComplete();
            clearData();
        }
    }

    protected abstract void convertItem(Object data, Holder item, int position);

    protected abstract void convertHeaderItem(Object data, Holder headerItem, int position);

    /**
     * 生成一个头部的id
     */
    protected abstract long genHeaderId(Object data, int position);

    /**
     * Fallback adapter; its overrides simply call the enclosing fragment's convertItem,
     * convertHeaderItem and genHeaderId with the same arguments.
     */
    protected class SimpleListAdapter extends StickyHeaderListAdapter {

        public SimpleListAdapter(Context context, List dataSet, int itemViewLayoutResId, int headerItemViewLayoutResId) {
            super(context, dataSet, itemViewLayoutResId, headerItemViewLayoutResId);
        }

        @Override
        protected long convertHeaderId(Object data, int position) {
            // Whatever genHeaderId returns becomes this adapter's header id for the item.
            return UltimateStickyHeaderListFrag.this.genHeaderId(data, position);
        }

        @Override
        protected void convertHeaderItem(Object data, Holder headerItem, int position) {
            UltimateStickyHeaderListFrag.this.convertHeaderItem(data, headerItem, position);
        }

        @Override
        public void convert(Object data, Holder item, int position) {
            UltimateStickyHeaderListFrag.this.convertItem(data, item, position);
        }
    }
}
