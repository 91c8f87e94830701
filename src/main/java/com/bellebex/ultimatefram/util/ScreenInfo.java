/*
 * Keeps display metrics in static fields, filled once when getInstance first builds the singleton
 * from a context's WindowManager. The static getters and unit converters read those fields
 * directly, so they see zero defaults until getInstance has run.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bellebex.ultimatefram.log.UltimateLogger;

public class ScreenInfo {
    private static ScreenInfo mInfo = null;
    private static int width;
    private static int height;
    private static float density;
    private static int densityDpi;
    private static float scaleDensity;
    private static float scale;

    public static ScreenInfo getInstance(Context context) {
	// Later calls reuse the first instance, so the metrics come from the first context and are not
	// re-read afterwards.
	if (mInfo == null) {
	    mInfo = new ScreenInfo(context);
	}
	return mInfo;
    }

    private ScreenInfo(Context context) {
	WindowManager wm = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
	DisplayMetrics dm = new DisplayMetrics();
	wm.getDefaultDisplay().getMetrics(dm);
	width = dm.widthPixels;
	height = dm.heightPixels;
	density = dm.density;
	densityDpi = dm.densityDpi;
	scaleDensity = dm.scaledDensity;
	// scale is the longer side over 1920, e.g. 1280x720 gives 1280 / 1920, about 0.667.
	scale = width > height ? width / 1920f : height / 1920f;
	UltimateLogger
		.d("width:" + width + "height:" + height + "density:"
			+ density + "scale:" + scale + "scaleDensity:"
			+ scaleDensity + "context:" + context);
    }

    public static int getWidth() {
	return width;
    }

    public static int getHeight() {
	return height;
    }

    public static float getDensity() {
	return density;
    }

    public static int getDensityDpi() {
	return densityDpi;
    }

    public static float getScaleDensity() {
	return scaleDensity;
    }

    public static float getScale() {
	return scale;
    }

    public static float dip2Px(float dip) {
	return density * dip;
    }

    public static float px2Dip(float px) {
	// The 0.5 is added to the float quotient and nothing truncates it, e.g. density 2 and 100 px
	// give 50.5.
	return px / density + 0.5f;
    }

    public static float px2sp(float pxValue) {
	return pxValue / scaleDensity + 0.5f;
    }

    public static float sp2px(float spValue) {
	return spValue * scaleDensity + 0.5f;
    }
}
