/*
 * Shows two tabs in a ViewPagerSwitcher, one listing group buys not yet opened and one listing
 * opened ones; setContentView returns 0 while setCustomContentView supplies the switcher as the
 * content view.
 */
package com.solmeza.ztx.shopping.groupbuy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.ztx.R;

import java.util.ArrayList;
import java.util.List;

public class GroupBuyTabFragment extends UltimateFragment {

	private ViewPagerSwitcher tabSwitcher;

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	public View setCustomContentView() {
		tabSwitcher = new ViewPagerSwitcher(getActivity());
		return tabSwitcher;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();
		List<Fragment> list = new ArrayList<>();
		list.add(new UnopenedGroupBuyListFragment());
		list.add(new OpenedGroupBuyListFragment());
		tabSwitcher.setNavigationText(new String[]{getString(R.string.text_not_open_group), getString(R.string.text_open_group)});
		tabSwitcher.setIndicatorColor(getResources().getColor(R.color.c_f72828));
		tabSwitcher.setIndicatorHeight(2);
		tabSwitcher.setNavigationColors(getResources().getColor(R.color.c_f72828), getResources().getColor(R.color.c_343434));
		tabSwitcher.setDivideViewVisible(false);
		tabSwitcher.setNavigationParryVisible(false);
		// Fragments follow the order of the labels set above and are hosted by the child fragment
		// manager, tying them to this fragment.
		tabSwitcher.setAdapter(list, getChildFragmentManager());
	}
}
