/*
 * Recycler fragment that inflates the material recycler layout and sends refresh completion and
 * the refresh listener to its UltimateMaterialRecyclerView instead of the base handling.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;

public abstract class UltimateMaterialRecyclerFrag<T> extends UltimateRecyclerFrag<T> {

    @Override
    public int setContentView() {
        return R.layout.lay_simple_material_ultimate_recycle_view;
    }

    /**
     * flexiblebar下的Material RecyclerView的刷新机制
     */
    @Override
    public void onRefreshComplete() {
        getUltimateRecycler().onRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        getUltimateRecycler().setOnRefreshListener(onRefreshListener);
    }

    @Override
    public UltimateMaterialRecyclerView getUltimateRecycler() {
        // The cast needs the recycler from lay_simple_material_ultimate_recycle_view to be an
        // UltimateMaterialRecyclerView; any other type throws ClassCastException here.
        return (UltimateMaterialRecyclerView) super.getUltimateRecycler();
    }
}
