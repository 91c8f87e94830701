/*
 * Supplies an AnimatedHeaderListView as the sticky-header list and exposes a typed getter and a
 * setter for its animation executor.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;

import widget.header.AnimatedHeaderListView;
import widget.header.HeaderListView;

public class ReloadExpandStickyHeaderListView extends ReloadStickyHeaderListView{

    /**
     * Assigned in buildStickyHeaderListView; with no initializer, the field keeps that value even
     * if the build runs during superclass construction.
     */
    private AnimatedHeaderListView mLv;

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
    protected HeaderListView buildStickyHeaderListView() {
        mLv = new AnimatedHeaderListView(getContext());
        return mLv;
    }


    @Override
    public AnimatedHeaderListView getStickyHeaderListView() {
        return mLv;
    }

    /**
     * Forwards to the list created by buildStickyHeaderListView, so it works only after that
     * method has run.
     */
    public void setAnimExecutor(AnimatedHeaderListView.AnimExecutor exec) {
        mLv.setAnimExecutor(exec);
    }


}
