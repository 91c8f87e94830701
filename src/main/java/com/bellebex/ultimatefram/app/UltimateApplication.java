/*
 * Base Application that boots the framework's shared helpers and the global Universal Image Loader
 * in a fixed order. Subclasses cannot override onCreate; they adjust image settings through the
 * two build hooks and add their own startup work in init, which runs last. After the loader is
 * initialised, two option sets cloned from the defaults are written into UltimateImageLoaderHelper
 * by reflection. The instance and the LeakCanary watcher are kept in static fields so any code can
 * reach them.
 */
package com.bellebex.ultimatefram.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.support.multidex.MultiDex;

import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.lang.reflect.Field;

/**
 * 全局的application的基类
 */
public abstract class UltimateApplication extends android.app.Application {

    /**
     * Set in onCreate from the manifest's debuggable flag, so it reads false until the application
     * has been created.
     */
    public static boolean IS_DEBUG = false;

    private static UltimateApplication app;

    private static RefWatcher refWatcher;

    /**
     * 初始化图片的默认显示配置
     *
     * @param builder 全局imageloader的默认加载配置
     */
    protected abstract void buildImageOptions(DisplayImageOptions.Builder builder);

    /**
     * 初始化图片加载器的配置
     *
     * @param builder 全局的imageloader的配置的构建器
     */
    protected abstract void buildImageConfig(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder);

    /**
     * Final so the setup order below cannot be broken; subclasses extend it only through
     * buildImageOptions, buildImageConfig and init.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        // Assigned first so getAppContext works for every helper initialised after this line.
        app = this;
        IS_DEBUG = isDebuggable(app);
        refWatcher = LeakCanary.install(this);
        RequestManager.getInstance(app); //初始化请求管理类
        ScreenInfo.getInstance(app); //初始化屏幕信息获取类
        InputHelper.getInstance(app); //初始化键盘输入获取类
        DisplayImageOptions.Builder imageOptions = new DisplayImageOptions.Builder();
        imageOptions.cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY); //指定适配图片的模式
        // Called after the framework defaults are set, so a subclass can override any of them.
        buildImageOptions(imageOptions);
        DisplayImageOptions defaultOptions = imageOptions.build();
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder imageConfig = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(app);
        imageConfig.defaultDisplayImageOptions(defaultOptions)
                .tasksProcessingOrder(QueueProcessingType.LIFO) //指定图片的处理顺序为LIFO
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(2)
                .threadPriority(2);
        // Runs after the thread and queue settings, so subclass values win over them.
        buildImageConfig(imageConfig);
        com.nostra13.universalimageloader.core.ImageLoader imageLoader = UltimateImageLoaderHelper.getInstance();
        // The loader must be initialised here, before the derived option sets below are built from
        // defaultOptions.
        imageLoader.init(imageConfig.build()); //初始化图片加载器

        //初始化普通图片显示和一般性下载的图片设置，不带占位图
        DisplayImageOptions.Builder ntOptions = new DisplayImageOptions.Builder().cloneFrom(defaultOptions);
        // Each placeholder is cleared twice, once as a Drawable and once as a resource id, so
        // neither form survives the clone from the defaults.
        ntOptions.showImageForEmptyUri(null);
        ntOptions.showImageForEmptyUri(0);
        ntOptions.showImageOnFail(null);
        ntOptions.showImageOnFail(0);
        ntOptions.showImageOnLoading((Drawable) null);
        ntOptions.showImageOnLoading(0);
        try {
            // If the field lookup or write fails, the error is only printed and startup continues.
            Field field = UltimateImageLoaderHelper.class.getDeclaredField("OPTIONS_NORMAL");
            field.setAccessible(true);
            field.set(imageLoader, ntOptions.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //不影响原有默认配置，复制一份作为UltimateImageLoaderHelper的载入配置
        try {
            Field field = UltimateImageLoaderHelper.class.getDeclaredField("mOptionsLoad");
            field.setAccessible(true);
            field.set(imageLoader, new DisplayImageOptions.Builder().cloneFrom(defaultOptions).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        UltimateImageLoaderHelper.getInstance().clearMemoryCache(); //清除原有的内存缓存
        UltimateImageLoaderHelper.getInstance().clearDiskCache(); //清除原有的磁盘缓存
        MessageHandler.getInstance(app);  //初始化信息处理类
        UltimatePreferenceHelper.getInstance(app); //初始化配置保存类

        init();
    }


    @Override
    public void attachBaseContext(Context base) {
        // Installs the secondary dex files at the earliest hook, before onCreate loads any class
        // from them.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    /**
     * 其他初始化方法可放到这里处理，主要用于后续App的扩展，使主方法不再有修改
     */
    protected abstract void init();

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {
        return app;
    }


    public static RefWatcher getRefWatcher() {
        return refWatcher;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        UltimateImageLoaderHelper.getInstance().clearMemoryCache(); //清除原有的内存缓存
        UltimateImageLoaderHelper.getInstance().clearDiskCache(); //清除原有的磁盘缓存
    }

    private boolean isDebuggable(Context ctx) {
        // A nonzero result of the mask means the build was marked debuggable in its manifest.
        return (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

}
