package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Sticky-header list whose sections can expand and collapse. mLv is created in
 * buildStickyHeaderListView during base construction.
 */
public class ReloadExpandStickyHeaderListView extends ReloadStickyHeaderListView{

    private ExpandableStickyListHeadersListView mLv;

    public ReloadExpandStickyHeaderListView(Context context) {
        this(context, null);
    }

    public ReloadExpandStickyHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadExpandStickyHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected StickyListHeadersListView buildStickyHeaderListView() {
        mLv = new ExpandableStickyListHeadersListView(getContext());
        return mLv;
    }


    @Override
    public ExpandableStickyListHeadersListView getStickyHeaderListView() {
        return mLv;
    }

    /**
     * Sets the animation the list uses when a section expands or collapses.
     */
    public void setAnimExecutor(ExpandableStickyListHeadersListView.IAnimationExecutor exec) {
        mLv.setAnimExecutor(exec);
    }


}
