/*
 * Header recycler fragment using a material layout, routing refresh completion and the refresh
 * listener to its UltimateMaterialRecyclerView.
 */
package com.bellebex.ultimatefram.ui;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;

public abstract class UltimateMaterialHeaderRecyclerFrag extends UltimateRecyclerHeaderFrag {

    /**
     * 初始化事件
     * @param savedInstanceState bundle
     */
    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Needs the recycler view already found by initView, and is set before the parent's
        // initEvent runs.
        getRecyclerView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        super.initEvent(savedInstanceState);
    }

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
        // Narrowing cast. If the parent returns another kind of recycler, this throws
        // ClassCastException, which every refresh override here would hit.
        return (UltimateMaterialRecyclerView) super.getUltimateRecycler();
    }
}
