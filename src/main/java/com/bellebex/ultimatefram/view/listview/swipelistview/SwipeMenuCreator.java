package com.bellebex.ultimatefram.view.listview.swipelistview;

/**
 * Fills the swipe menu of one row.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu, int position);
}
