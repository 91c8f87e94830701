/*
 * Grid variant of the list fragment. It supplies a grid layout, caches that layout's list view as
 * a ReloadGridView after the parent's initView, and forwards column and spacing settings to it.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.gridview.ReloadGridView;

/**
 * <p> Class: GridFragment </p>
 *
 */
public abstract class UltimateGridFrag extends UltimateAbsListViewFrag {
    private ReloadGridView mGv;

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_gridview;
    }

    @Override
    public void initView() {
        super.initView();
        // Unchecked cast; setters called before initView hit null.
        mGv = getReloadAbsListView();
    }

    public void setNumColumns(int numColumns) {
        mGv.setNumColumns(numColumns);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        mGv.setHorizontalSpacing(horizontalSpacing);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        mGv.setVerticalSpacing(verticalSpacing);
    }
}
