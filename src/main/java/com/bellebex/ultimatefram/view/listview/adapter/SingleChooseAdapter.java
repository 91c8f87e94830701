/*
 * Adapter that records one chosen position and tells the subclass's four-argument convert whether
 * each row is that position.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;

import java.util.List;

public abstract class SingleChooseAdapter extends CommonAdapter {
    /**
     * Defaults to 0, so the first row reports as chosen before chooseItem is ever called.
     */
    private int mChooseItem;

    public SingleChooseAdapter(Context context, List datum, int resItemID) {
        super(context, datum, resItemID);
    }

    @Override
    public final void convert(Object datum, Holder holder, int position) {
        if (mChooseItem == position)
            convert(datum, holder, position, true);
        else
            convert(datum, holder, position, false);
    }

    protected abstract void convert(Object datum, Holder holder, int position, boolean isCurrChoose);

    public void chooseItem(int position) {
        this.mChooseItem = position;
        notifyDataSetChanged();
    }

    public int getCurrentChooseItemPosition() {
        return mChooseItem;
    }
    public Object getChooseItem(){
        // getItem wraps the index by the list size, so with 3 items a stored 5 yields item 2.
        return getItem(mChooseItem);
    }
}
