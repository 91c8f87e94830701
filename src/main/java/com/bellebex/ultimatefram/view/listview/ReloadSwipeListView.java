/*
 * Replaces the inner list with a SwipeMenuListView and forwards swipe menu setup and control calls
 * to it.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuCreator;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView;

public class ReloadSwipeListView extends ReloadListView {

    /**
     * This is a separate field from ReloadListView's private mLv and is set by buildAbsListView.
     * Because it has no initializer, a value stored while the superclass constructor runs is not
     * overwritten afterwards.
     */
    private SwipeMenuListView mLv;

    public ReloadSwipeListView(Context context) {
        this(context, null);
    }

    public ReloadSwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected AbsListView buildAbsListView() {
        // Keeping this typed reference lets the forwarding methods below skip the cast that
        // getAbsListView performs.
        mLv = new SwipeMenuListView(getContext());
        return mLv;
    }

    @Override
    public SwipeMenuListView getAbsListView() {
        return (SwipeMenuListView) super.getAbsListView();
    }

    public void setOnMenuItemClickListener(final SwipeMenuListView.OnMenuItemClickListener listener) {
        mLv.setOnMenuItemClickListener(listener);
    }
    
    public void setMenuCreator(SwipeMenuCreator creator) {
        mLv.setMenuCreator(creator);
    }

    public void setOnSwipeListener(SwipeMenuListView.OnSwipeListener listener) {
        mLv.setOnSwipeListener(listener);
    }
    public void smoothOpenMenu(int position) {
        mLv.smoothOpenMenu(position);
    }
    public void smoothCloseMenu(int position) {
        mLv.smoothCloseMenu(position);
    }
    /**
     * Passes the positions on as one int array; calling with no arguments passes an empty array.
     */
    public void setItemUnableSwipe(int...position){
        mLv.setItemUnableSwipe(position);
    }
}
