/*
 * Shows three lazily loaded RentalHouseListFragment pages (s_type 1, 2 and 3) in a
 * ViewPagerSwitcher, and the bar title follows the selected tab. The right button ("发布", publish)
 * opens HouseReleaseFragment for a result with the rent type of the current page. Any result that
 * comes back makes the current page reload its list.
 */
package com.solmeza.ztx.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.ztx.R;

import java.util.LinkedList;
import java.util.List;

public class RentalHousingTabFrag extends UltimateFragment implements ViewPager.OnPageChangeListener {
    private ViewPagerSwitcher pageSwitcher;

    @Override
    public View setCustomContentView() {
        // The switcher is created here and used as the whole content, so initEvent can configure
        // it.
        pageSwitcher = new ViewPagerSwitcher(getActivity());
        return pageSwitcher;
    }

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexRightText("发布");
        // Tab order matches the order of the fragments below and their s_type values 1, 2 and 3.
        pageSwitcher.setNavigationText(new String[]{getString(R.string.text_rental_housing),
                getString(R.string.text_looking_for_a_roommate), getString(R.string.text_looking_for_housing)});
        pageSwitcher.setNavigationParryVisible(false);
        pageSwitcher.setNavigationBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        pageSwitcher.setIndicatorHeight(2);
        List<Fragment> fList = new LinkedList<>();
        fList.add(new RentalHouseListFragment().setLazyLoad(true).setLazyLoadCount(1)
                .setArgument(new String[]{"s_type"}, new Object[]{"1"}));
        fList.add(new RentalHouseListFragment().setLazyLoad(true).setLazyLoadCount(1)
                .setArgument(new String[]{"s_type"}, new Object[]{"2"}));
        fList.add(new RentalHouseListFragment().setLazyLoad(true).setLazyLoadCount(1)
                .setArgument(new String[]{"s_type"}, new Object[]{"3"}));
        // The title is set by hand for the first page because the listener is added only later;
        // this call must come after setNavigationText, which supplies the text list.
        onPageSelected(0);
        pageSwitcher.setAdapter(fList, getChildFragmentManager());
        pageSwitcher.addOnPageSwitchChangeListener(this);
    }

    @Override
    public void onRightClickListener() {
        // The rent type is the page index plus one, so page 0 sends 1, matching that page's s_type
        // "1".
        startFragmentForResult(new HouseReleaseFragment()
                .setArgument(new String[]{"s_rent_type", "s"},
                        new Object[]{pageSwitcher.getCurrentItem() + 1, "2"}), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither requestCode nor resultCode is checked, so any returning result refreshes the
        // visible page; the cast requires that page to be an UltimateRecyclerFrag.
        UltimateRecyclerFrag fragment = (UltimateRecyclerFrag) pageSwitcher.getCurrentFragment();
        fragment.openUrl();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes the navigation texts set in initEvent.
        setFlexTitle(pageSwitcher.getNavigationTextList().get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
