package com.bellebex.ultimatefram;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The smallest application an app built on the framework has: the three hooks, left empty. */
public class FrameworkTestApp extends UltimateApplication {

    @Override
    protected void buildImageOptions(DisplayImageOptions.Builder builder) {
    }

    @Override
    protected void buildImageConfig(ImageLoaderConfiguration.Builder builder) {
    }

    @Override
    protected void init() {
    }
}
