/*
 * Hosts one shop in a three-tab pager whose tabs are goods, reviews and merchant details. Each
 * page gets this fragment's arguments. For shop type 12 the first page is the laundry service
 * screen instead of the goods list.
 */
package com.solmeza.ztx.shopping.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.ztx.service.LaundryServiceFrag;

import java.util.ArrayList;
import java.util.List;

public class ShopPagerFrag extends UltimateFragment {
    private ViewPagerSwitcher mPagerSwitcher;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setCustomContentView() {
        // The pager is built in code and returned as the content view, and initEvent then
        // configures it.
        mPagerSwitcher = new ViewPagerSwitcher(getActivity());
        return mPagerSwitcher;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle("正在加载店铺...");
        setOnFlexibleClickListener();
        mPagerSwitcher.setNavigationText("商品", "评论", "商家");
        mPagerSwitcher.setIndicatorHeight(2);
        mPagerSwitcher.setNavigationParryVisible(false);
        // Pages are added in the same order as the navigation texts above.
        List<Fragment> fragmentList = new ArrayList<>();
        switch (getArguments().getInt("i_shop_type")) {
            case 12:
                fragmentList.add(new LaundryServiceFrag().setArgument(getArguments()));
                break;
            default:
                fragmentList.add(new ShopGoodsFragment().setArgument(getArguments()));
                break;
        }
        fragmentList.add(new ShopReviewListFrag().setArgument(getArguments()));
        Bundle bundle = new Bundle();
        bundle.putInt("i_shop_type", 2);
        // The detail page also gets i_shop_type 2 appended. ShopDetailFrag reads that argument to
        // pick its detail endpoint.
        fragmentList.add(new ShopDetailFrag().setArgument(getArguments()).appendArguments(bundle));
        mPagerSwitcher.setAdapter(fragmentList, getChildFragmentManager());
    }
}
