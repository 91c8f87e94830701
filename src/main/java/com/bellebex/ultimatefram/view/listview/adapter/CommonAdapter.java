/*
 * Base list adapter that renders the items of a caller's list into rows inflated from one layout
 * resource. getView gets a Holder for the recycled or new row, fetches the item and hands both to
 * the subclass's convert. The list passed to the constructor is stored by reference. The mutators
 * edit it in place and then call notifyDataSetChanged so the attached list redraws, so the list
 * must be mutable.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellebex.ultimatefram.util.UltimateUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    private final List<T> mDatum;
    private final LayoutInflater mInflater;
    private final int mResItemID;

    public CommonAdapter(Context context, List<T> datum, int resItemID) {
        this.mDatum = datum;
        this.mResItemID = resItemID;
        this.mInflater = LayoutInflater.from(new WeakReference<Context>(context).get());
    }


    @Override
    public int getCount() {
        return UltimateUtils.isListEmpty(mDatum) ? 0 : mDatum.size();
    }

    @Override
    public T getItem(int position) {
        // The index wraps around the list size, so with 3 items, position 4 returns item 1.
        return UltimateUtils.isListEmpty(mDatum) ? null : mDatum.get(position % mDatum.size());
    }

    public void resetData(List<T> datum) {
        // clear already notifies once, and the method notifies again after adding; a null argument
        // leaves the list empty.
        this.clear();
        if (datum != null)
            this.mDatum.addAll(datum);
        notifyDataSetChanged();
    }

    public void clear() {
        this.mDatum.clear();
        notifyDataSetChanged();
    }

    public void addDatum(T t) {
        this.mDatum.add(t);
        notifyDataSetChanged();
    }

    public void addDatum(int firstIndex, T t) {
        this.mDatum.add(firstIndex, t);
        notifyDataSetChanged();
    }

    public void addAllDatum(List<T> datum) {
        addAllDatum(datum, false);
    }

    public void addAllDatum(int firstIndex, List<? extends T> datum) {
        this.mDatum.addAll(firstIndex, datum);
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored entirely, and nothing is cleared even when needClear is true.
     */
    public void addAllDatum(List<T> datum, boolean needClear) {
        if (datum != null) {
            if (needClear) this.clear();
            this.mDatum.addAll(datum);
            notifyDataSetChanged();
        }
    }

    public void itemRemove(int firstIndex) {
        this.mDatum.remove(firstIndex);
        notifyDataSetChanged();
    }

    /**
     * Replaces the item by removing it and then inserting at the same index, which fires two
     * change notifications; the index must already be in range.
     */
    public void itemChange(int firstIndex, T item) {
        this.itemRemove(firstIndex);
        this.addDatum(firstIndex, item);
    }

    public List<T> getDatum() {
        return mDatum;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same holder lookup serves both recycled and new rows, and the layout id is passed in
        // so subclasses can call getViewHolder with other layouts.
        Holder holder = getViewHolder(convertView, parent, mResItemID);
        T t = getItem(position);
        convert(t, holder, position);
        return holder.getContentView();
    }

    protected abstract void convert(T datum, Holder holder, int position);

    protected int getItemResId() {
        return mResItemID;
    }

    protected Holder getViewHolder(View convertView, ViewGroup parent, int resID) {
        return UltimateHolder.getHolder(mInflater, convertView, parent, resID, this);
    }

    protected Holder getViewHolder(View convertView) {
        return UltimateHolder.getHolder(convertView, this);
    }
}
