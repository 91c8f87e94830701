/*
 * List fragment whose rows are grouped under sticky section headers. It swaps in
 * SimpleHeaderListAdapter, which gets a header layout and a header map and hands header binding
 * and header ids to the subclass's abstract methods. After the base setup it adds a
 * StickyRecyclerHeadersDecoration built on that adapter.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UltimateRecyclerHeaderFrag extends UltimateRecyclerFrag<Object> implements HeaderListFragImp {

    @Override
    public void initEvent(Bundle state) {
        super.initEvent(state);
        // Runs after super.initEvent, so getAdapter already returns the header adapter the
        // decoration reads from.
        addItemDecoration(new StickyRecyclerHeadersDecoration(getAdapter()));
    }

    public void setOnHeaderClickListener(UltimateRecycleAdapter.OnHeaderClickListener listener) {
        getAdapter().setOnHeaderClickListener(listener);
    }

    public void setOnHeaderLongClickListener(UltimateRecycleAdapter.OnHeaderLongClickListener listener) {
        getAdapter().setOnHeaderLongClickListener(listener);
    }

    @Override
    public <RA extends UltimateRecycleAdapter> RA buildAdapter() {
        // Starts with an empty list and an empty header map; data arrives later through
        // insertAllData.
        return (RA) new SimpleHeaderListAdapter(getActivity(), new ArrayList(),
                getItemViewRes(), new HashMap(), getHeaderItemViewRes());

    }

    @Override
    public void insertAllData(List lists, Map headerMaps, boolean needRefreshData) {
        // Passes the rows and their header map to the adapter together.
        getAdapter().insertAll(lists, headerMaps, needRefreshData);
    }

    protected abstract void convertHeaderItem(Object obj, UltimateRecycleHolder holder, int position);

    /**
     * Supplies the header id for each position, which the adapter reports through convertHeaderId.
     */
    protected abstract long convertHeaderItemId(int position, Object object);

    protected abstract int getHeaderItemViewRes();

    protected class SimpleHeaderListAdapter extends UltimateRecyclerFrag.SimpleRecyclerAdapter {

        public SimpleHeaderListAdapter(Context context, List data, int itemLayoutId, Map headerMap, int headerLayoutId) {
            super(context, data, itemLayoutId, headerMap, headerLayoutId);
        }

        @Override
        public void convertHeader(Object obj, UltimateRecycleHolder holder, int position) {
            UltimateRecyclerHeaderFrag.this.convertHeaderItem(obj, holder, position);
        }

        @Override
        public long convertHeaderId(int position, Object obj) {
            return UltimateRecyclerHeaderFrag.this.convertHeaderItemId(position, obj);
        }
    }
}
