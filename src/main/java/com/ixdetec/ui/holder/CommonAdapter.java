/*
 * Base list adapter over a copy of the given items. getView gets a possibly recycled row through
 * ViewHolder, then passes the row, the item and the list's checked state for that position to the
 * subclass's convert.
 */
package com.ixdetec.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类：每行由 layoutId 生成，经 ViewHolder 复用，子类在 convert 中填充。
 */
public abstract class CommonAdapter extends BaseAdapter {
    protected Context mCxt;
    private final AbsListView listView;
    private final List<Object> items;
    private final int layoutId;

    public CommonAdapter(AbsListView listView, Collection<?> items, int layoutId) {
        // Takes the context from the list, so the list must exist before the adapter does.
        this.mCxt = listView.getContext();
        this.listView = listView;
        // Copies the collection, so later changes to the caller's collection do not reach the
        // list.
        this.items = new ArrayList<Object>(items);
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(convertView, parent, layoutId, position);
        // Checked state is read from the list itself, so convert reflects the list's current
        // selection.
        convert(holder, getItem(position), listView.isItemChecked(position));
        return holder.getItemView();
    }

    /**
     * Fills one row; selected tells whether the list has the row checked.
     */
    public abstract void convert(ViewHolder holder, Object item, boolean selected);
}
