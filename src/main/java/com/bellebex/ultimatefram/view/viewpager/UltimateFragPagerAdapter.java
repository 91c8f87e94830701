/*
 * FragmentPagerAdapter over a list of fragments held by reference; the page count and each page
 * come straight from that list.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以Fragment列表为页面的PagerAdapter
 */
public class UltimateFragPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public UltimateFragPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is already in the
        // manager.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
