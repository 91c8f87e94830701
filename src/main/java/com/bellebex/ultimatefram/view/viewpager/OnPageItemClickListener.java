package com.bellebex.ultimatefram.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager页面点击监听
 */
public interface OnPageItemClickListener {
    /**
     * @param position  页面位置
     * @param pageView  被点击的页面
     * @param container 页面所在的容器
     */
    void onPageItemClick(int position, View pageView, ViewGroup container);
}
