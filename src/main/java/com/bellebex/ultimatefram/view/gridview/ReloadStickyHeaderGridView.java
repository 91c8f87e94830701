/*
 * Works like ReloadGridView, except buildAbsListView builds a StickyHeaderGridView, so the
 * inherited attribute handling and setters apply to that grid.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class ReloadStickyHeaderGridView extends ReloadGridView {

    public ReloadStickyHeaderGridView(Context context) {
        this(context, null);
    }

    public ReloadStickyHeaderGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadStickyHeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected AbsListView buildAbsListView() {
        mGv = new StickyHeaderGridView(getContext());
        return mGv;
    }

    /**
     * buildAbsListView sets mGv to a StickyHeaderGridView, so this cast holds unless a subclass
     * replaces mGv with another type.
     */
    public void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener onHeaderClickListener) {
        ((StickyHeaderGridView) mGv).setOnHeaderClickListener(onHeaderClickListener);
    }
}
