/*
 * Image pager built on UltimatePagerAdapter. It keeps its own bean list and overrides the count
 * and page creation, while inheriting removal and key matching. Each page is a new ImageView
 * filled by UltimateImageLoaderHelper, and a click reports its position to the listener.
 * POSITION_NONE makes the ViewPager drop and rebuild every page after setData.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;

import java.util.List;

/**
 * 以图片为页面的PagerAdapter，图片由{@link UltimateImageLoaderHelper}加载
 */
public class UltimatePagerImageAdapter extends UltimatePagerAdapter {

    private List<UltimatePagerImageBean> mBeans;
    private final OnPageItemClickListener mListener;

    public UltimatePagerImageAdapter(List<UltimatePagerImageBean> beans, OnPageItemClickListener listener) {
        // The parent's view list stays null; getCount and instantiateItem are overridden, and the
        // inherited destroyItem and isViewFromObject work because the key is the ImageView.
        super(null);
        mBeans = beans;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mBeans == null ? 0 : mBeans.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        ImageView imageView = new ImageView(container.getContext());
        // Fills the page and crops overflow, keeping the aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        UltimatePagerImageBean bean = mBeans.get(position);
        UltimateImageLoaderHelper.loadImage(bean.address, imageView, bean.type);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured here stays valid, because pages are rebuilt after each
                // data change.
                mListener.onPageItemClick(position, v, container);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public int getItemPosition(Object object) {
        // 数据更新后重建所有页面
        return POSITION_NONE;
    }

    public void setData(List<UltimatePagerImageBean> beans) {
        mBeans = beans;
        // Together with POSITION_NONE, this rebuilds every page from the new list.
        notifyDataSetChanged();
    }

    /**
     * 图片地址及加载方式
     */
    public static class UltimatePagerImageBean {
        /**
         * Passed unchanged to loadImage together with type.
         */
        public final Object address;
        public final UltimateImageLoaderHelper.LoadType type;

        public UltimatePagerImageBean(Object address, UltimateImageLoaderHelper.LoadType type) {
            this.address = address;
            this.type = type;
        }
    }
}
