package com.bellebex.ultimatefram.view.listview.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of one row's swipe menu, from left to right.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
