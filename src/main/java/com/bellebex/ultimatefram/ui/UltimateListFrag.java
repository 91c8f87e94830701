package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;

/**
 * <p> Class: ListFragment </p>
 *
 */
public abstract class UltimateListFrag extends UltimateAbsListViewFrag {

    @Override
    public int setContentView() {
        // initView looks up ultimate_abs_list_view, a ReloadListView in this layout.
        return R.layout.lay_simple_reload_listview;
    }
}
