/*
 * Base fragment that shows network-loaded rows in a ReloadAbsListView found under
 * R.id.ultimate_abs_list_view. initView must run before initEvent, because initEvent installs the
 * adapter into that view. After that, the view accessors, refresh controls and data edits all
 * delegate either to the view or to the stored adapter. Subclasses either supply their own adapter
 * from buildAdapter or implement convertItem, which the default SimpleListAdapter calls for every
 * row. The connection callbacks end a pending refresh and choose between clearing the rows and
 * flagging a load-more failure.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> Class: AbsListViewFragment </p>
 *
 */
public abstract class UltimateAbsListViewFrag extends UltimateNetFrag implements AbsListViewFragImp {
    private ReloadAbsListView mLv;
    /**
     * Null until initEvent runs. clearData, insertData, itemRemove and the other data methods
     * dereference it, so calling them earlier throws NullPointerException.
     */
    private CommonAdapter mAdapter;

    @CallSuper
    @Override
    public void initView() {
        mLv = (ReloadAbsListView) findViewById(R.id.ultimate_abs_list_view);
    }

    @CallSuper
    @Override
    public void initEvent(Bundle savedInstanceState) {
        initFlexibleBar();
        buildEmptyView();
        // A null from buildAdapter (the default here) falls back to SimpleListAdapter over a fresh
        // empty list and the item layout from getItemViewRes, so rows are bound through
        // convertItem.
        CommonAdapter adapter = buildAdapter();
        if (adapter == null) {
            adapter = new SimpleListAdapter(getActivity(), new ArrayList(), getItemViewRes());
        }
        setAdapter(adapter);
        // The parent's initEvent runs last, so whatever it does already has the empty view and the
        // adapter in place.
        super.initEvent(savedInstanceState);
    }

    @Override
    public void buildEmptyView() {
    }

    @Override
    public void setEmptyView(int resId) {
        mLv.setEmptyView(resId);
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
    public void addHeaderView(View headerView) {
        mLv.addHeaderView(headerView);
    }

    @Override
    public void addParallaxHeaderView(View headerView) {
        mLv.addParallaxView(headerView);
    }

    @Override
    public void addFooterView(View footerView) {
        mLv.addFooterView(footerView);
    }

    @Override
    public void removeHeaderView(View headerView) {
        mLv.removeHeaderView(headerView);
    }

    @Override
    public void removeFooterView(View footerView) {
        mLv.removeFooterView(footerView);
    }

    @Override
    public View getFooterView() {
        return mLv.getAbsFooterView();
    }

    @Override
    public View getHeaderView() {
        return mLv.getAbsHeaderView();
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Colors the ReloadAbsListView wrapper, whereas setListBackgroundColor colors the inner
        // AbsListView returned by getAbsListView.
        mLv.setBackgroundColor(color);
    }

    @Override
    public void setListBackgroundColor(@ColorInt int color) {
        getAbsListView().setBackgroundColor(color);
    }

    @Override
    public <BA extends CommonAdapter> BA buildAdapter() {
        return null;
    }

    @Override
    public void setAdapter(CommonAdapter adapter) {
        mAdapter = adapter;
        mLv.setAdapter(adapter);
    }

    @Override
    public <BA extends CommonAdapter> BA getAdapter() {
        // Unchecked cast to the caller's expected type. A mismatch throws ClassCastException at
        // the call site, and the result is null before initEvent.
        return (BA) mAdapter;
    }

    @Override
    public <ALV extends AbsListView> ALV getAbsListView() {
        return (ALV) mLv.getAbsListView();
    }

    @Override
    public <RALV extends ReloadAbsListView> RALV getReloadAbsListView() {
        return (RALV) mLv;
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
    public void setRefreshEnable(boolean enable) {
        mLv.setRefreshEnable(enable);
    }

    @Override
    public void onRefreshComplete() {
        mLv.onRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mLv.addOnRefreshListener(listener);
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
    public void setVerticalScrollBarEnabled(boolean enable) {
        mLv.setVerticalScrollBarEnabled(enable);
    }

    @Override
    public void clearData() {
        mAdapter.clear();
    }

    @Override
    public void insertData(Object object) {
        mAdapter.addDatum(object);
    }

    @Override
    public void insertAllData(List datas) {
        mAdapter.addAllDatum(datas);
    }

    @Override
    public void insertAllData(List datas, boolean clearBeforeAdd) {
        mAdapter.addAllDatum(datas, clearBeforeAdd);
    }

    @Override
    public void itemRemove(int position) {
        mAdapter.itemRemove(position);
    }

    @Override
    public void itemChange(int position, Object object) {
        mAdapter.itemChange(position, object);
    }

    /**
     * 用在UltimateAbsListViewFrag中实现加载网络数据之后显示在页面上的逻辑处理
     *
     * @param item     真实的对应Adapter中的数据类型
     * @param holder   要填充数据的ViewHolder
     * @param position 数据在列表中的位置
     */
    protected abstract void convertItem(Object item, Holder holder, int position);

    @Override
    public void onConnComplete(String url, int httpConnFlag, Object... extObjs) {
        // Only a pending refresh is ended here; when no refresh is in progress, nothing changes.
        if (isRefresh()) {
            onRefreshComplete();
        }
    }

    @Override
    public void onConnError(String url, int httpConnFlag, Object... extObjs) {
        // During a refresh, a failure stops the indicator and then empties the adapter. Otherwise
        // the list is told the load-more failed, and the rows already loaded are kept.
        if (isRefresh()) {
            onRefreshComplete();
            clearData();
        } else {
            mLv.onLoadMoreError();
        }
    }

    /**
     * Inner, non-static adapter tied to this fragment, created in initEvent when buildAdapter
     * returns null. Each convert call is forwarded to the enclosing fragment's convertItem, so a
     * custom adapter from buildAdapter bypasses convertItem unless it calls it itself.
     */
    protected class SimpleListAdapter extends CommonAdapter {

        public SimpleListAdapter(Context context, List dataList, int itemViewRes) {
            super(context, dataList, itemViewRes);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            UltimateAbsListViewFrag.this.convertItem(item, holder, position);
        }
    }
}
