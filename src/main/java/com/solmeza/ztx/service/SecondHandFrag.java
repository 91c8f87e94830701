/*
 * Shows second-hand listings in a tab pager with a sale tab and a wanted tab, and the pager is the
 * whole content view. The title-bar right action opens the publish screen with the current tab as
 * a 1-based type. When that screen returns under request code 0x05, the visible page reloads its
 * data.
 */
package com.solmeza.ztx.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.ztx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 类描述：二手物品
 */
public class SecondHandFrag extends UltimateFragment {

    protected ViewPagerSwitcher pager;

    @Override
    public View setCustomContentView() {
        return pager = new ViewPagerSwitcher(getActivity());
    }

    @Override
    public int setContentView() {
        // Returns 0 as the layout id; the content comes from setCustomContentView.
        return 0;
    }

    @Override
    public void initView() {
        setFlexTitle("二手物品");
        setOnFlexibleClickListener();
        setFlexRightText("发布信息");
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        List<Fragment> fragments = new ArrayList<>();
        pager.setNavigationText(new String[]{"物品出售", "物品求购"});
        fragments.add(new SecondhandSellFrag());
        fragments.add(new SecondhandBuyFrag());
        pager.setNavigationColors(getResources().getColor(R.color.c_18b4ed),
                getResources().getColor(R.color.c_343434));
        pager.setIndicatorColor(getResources().getColor(R.color.c_18b4ed));
        pager.setAdapter(fragments, getChildFragmentManager());
    }

    @Override
    public void onRightClickListener() {
        startFragmentForResult(new PublishMessageFragment().setArgument(new String[]{"s_type"},
                new Object[]{pager.getCurrentItem() + 1}), 0x05);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the visible page on any return under this request code, whatever the result
        // code.
        if (requestCode == 0x05) {
            ((UltimateRecyclerFrag) pager.getCurrentFragment()).openUrl();
        }
    }
}
