/*
 * Replaces the parent list fragment's layout with one holding a swipe-menu list, and forwards
 * menu, swipe and per-item swipe-lock settings to that view.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.ReloadSwipeListView;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuCreator;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView;

public abstract class UltimateSwipeListFrag extends UltimateListFrag {

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_swipelistview;
    }

    @Override
    public ReloadSwipeListView getReloadAbsListView() {
        // Narrows the parent's view with a cast. This holds only while the layout from
        // setContentView provides a ReloadSwipeListView; otherwise every method below fails with
        // ClassCastException.
        return (ReloadSwipeListView) super.getReloadAbsListView();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        getReloadAbsListView().setMenuCreator(creator);
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener) {
        getReloadAbsListView().setOnMenuItemClickListener(onMenuItemClickListener);
    }

    public void setOnSwipeListener(SwipeMenuListView.OnSwipeListener onSwipeListener) {
        getReloadAbsListView().setOnSwipeListener(onSwipeListener);
    }

    /**
     * 打开菜单
     */
    public void smoothOpenMenu(int position) {
        getReloadAbsListView().smoothOpenMenu(position);
    }

    public void smoothCloseMenu(int position) {
        getReloadAbsListView().smoothCloseMenu(position);
    }

    /**
     * The varargs positions are forwarded as one int array, so a call with no arguments passes an
     * empty array.
     */
    public void setItemUnableSwipe(int... itemPositions) {
        getReloadAbsListView().setItemUnableSwipe(itemPositions);
    }
}
