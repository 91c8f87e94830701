/*
 * Shows one image full width, loaded over HTTP from the URL passed as the "s_img" argument into an
 * ImageView built in code rather than from a layout.
 */
package com.solmeza.ztx.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;

/**
 * 商城活动详情界面，显示活动的背景图
 */
public class PromotionDetailFragment extends UltimateFragment {

    private ImageView imageView;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setCustomContentView() {
        // initEvent loads the image into this field, so it relies on this method having run first.
        imageView = new ImageView(getActivity());
        // FIT_START scales the image to fit inside the view, keeping its aspect ratio, and aligns
        // it to the top-left corner.
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        return imageView;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        // The URL sits in the map that getArgument returns, under the same key "s_img".
        UltimateImageLoaderHelper.loadImageByNormalOption(getArgument("s_img").get("s_img"), imageView,
                UltimateImageLoaderHelper.LoadType.HTTP);
    }
}
