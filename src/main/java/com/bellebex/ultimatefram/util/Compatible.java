/*
 * Scales view widths and heights by the factor from ScreenInfo.getScale and writes them back into
 * each view's layout params. Instance methods look views up by id under the injected root view and
 * cache them, while the static methods take views directly. Every overload ends in compatWidth,
 * compatHeight or compatSize for a single view. Those keep MATCH_PARENT and WRAP_CONTENT as given
 * and scale any other value through compatibleSize.
 */
package com.bellebex.ultimatefram.util;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕适配
 */
public class Compatible {
    /**
     * Root under which ids are resolved; the constructor rejects null.
     */
    private View mSource;
    /**
     * Cache of lookups made through findViewById, keyed by view id.
     */
    private SparseArray<View> mViews;

    private Compatible(View view) {
        if (view == null)
            throw new NullPointerException("source == null");
        mViews = new SparseArray<View>();
        mSource = view;
    }

    public static Compatible inject(View view) {
        return new Compatible(view);
    }

    /**
     * 兼容宽度
     * @param ids
     * @param size
     */
    public void compatWidth(int[] ids, int size) {
        for (int id : ids)
            compatWidth(id, size);
    }

    /**
     * 根据{@link #compatSize(int[], int[])}算法来进行布局适配
     * @param ids
     * @param sizes
     */
    public void compatWidth(int[] ids, int[] sizes) {
        // sizes is read in step with ids, so it must be at least as long or the loop throws
        // ArrayIndexOutOfBoundsException; the same holds for the other paired-array overloads.
        for (int i = 0; i < ids.length; i++)
            compatWidth(ids[i], sizes[i]);
    }

    /**
     * 根据{@link #compatSize(int[], int[])}算法来进行布局适配
     * @param views
     * @param sizes
     */
    public static void compatWidth(View[] views, int[] sizes) {
        for (int i = 0; i < views.length; i++)
            compatWidth(views[i], sizes[i]);
    }

    public void compatWidth(int id, int size) {
        compatWidth(findViewById(id), size);
    }

    /**
     * 设置控件宽度
     */
    public static void compatWidth(View view, int size) {
        // Only the width is set; the current height is kept as it is.
        ViewGroup.LayoutParams params = getLayoutParams(view);
        params.width = compatParamsIfNeed(size) ? compatibleSize(size) : size;
        view.setLayoutParams(params);
    }

    /**
     * 兼容高度
     */
    public void compatHeight(int[] ids, int size) {
        for (int id : ids)
            compatHeight(findViewById(id), size);
    }

    /**
     * 兼容高度
     */
    public void compatHeight(int id, int size) {
        compatHeight(findViewById(id), size);
    }

    /**
     * 根据{@link #compatSize(int[], int[])}算法来进行布局适配
     * @param ids
     * @param sizes
     */
    public void compatHeight(int[] ids, int... sizes) {
        for (int i = 0; i < ids.length; i++)
            compatHeight(findViewById(ids[i]), sizes[i]);
    }

    /**
     * 根据{@link #compatSize(int[], int[])}算法来进行布局适配
     * @param views
     * @param sizes
     */
    public static void compatHeight(View[] views, int[] sizes) {
        for (int i = 0; i < views.length; i++)
            compatHeight(views[i], sizes[i]);
    }

    public static void compatHeight(View[] views, int size) {
        for (View v : views)
            compatHeight(v, size);
    }

    public static void compatHeight(View view, int size) {
        ViewGroup.LayoutParams params = getLayoutParams(view);
        params.height = compatParamsIfNeed(size) ? compatibleSize(size) : size;
        view.setLayoutParams(params);
    }

    /**
     * 同一尺寸布局适配
     */
    public static void compatSize(View[] views, int[] wh) {
        // One array serves as both widths and heights, so view i becomes wh[i] by wh[i].
        compatSize(views, wh, wh);
    }

    /**
     * 同一尺寸布局适配
     */
    public void compatSize(int[] view_id, int[] wh) {
        compatSize(view_id, wh, wh);
    }

    /**
     * 根据{@link #compatSize(View[], int[], int[])}算法来进行布局适配
     * @param view_id
     * @param ws
     * @param hs
     */
    public void compatSize(int[] view_id, int[] ws, int[] hs) {
        // Ids are resolved up front, then the static array form does the per-index work.
        View[] views = new View[view_id.length];
        for (int i = 0; i < view_id.length; i++)
            views[i] = findViewById(view_id[i]);
        compatSize(views, ws, hs);
    }

    public void compatSize(int[] ids, int w, int h) {
        for (int id : ids)
            compatSize(findViewById(id), w, h);
    }

    /**
     * 根据{@link #compatSize(View[], int[], int[])}算法来进行布局适配
     * @param view_id
     * @param w
     * @param h
     */
    public void compatSize(int view_id, int w, int h) {
        compatSize(findViewById(view_id), w, h);
    }

    /**
     * 根据{@link #compatSize(int[], int[])}算法来进行布局适配
     * @param view_id
     * @param size
     */
    public void compatSize(int view_id, int size) {
        compatSize(findViewById(view_id), size);
    }

    /**
     * 按下标逐个适配控件宽高
     * @param views
     * @param widths
     * @param heights
     */
    public static void compatSize(View[] views, int[] widths, int[] heights) {
        for (int i = 0; i < views.length; i++)
            compatSize(views[i], widths[i], heights[i]);
    }

    public static void compatSize(View view, int size) {
        compatSize(view, size, size);
    }

    public static void compatSize(View view, int w, int h) {
        ViewGroup.LayoutParams params = getLayoutParams(view);
        params.width = compatParamsIfNeed(w) ? compatibleSize(w): w;
        params.height = compatParamsIfNeed(h) ? compatibleSize(h): h;
        view.setLayoutParams(params);
    }

    /**
     * False only for the two layout constants, so they reach the params unscaled; any other value,
     * including 0 or other negatives, is scaled.
     */
    private static boolean compatParamsIfNeed(int width) {
        return width != ViewGroup.LayoutParams.MATCH_PARENT && width != ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static ViewGroup.LayoutParams getLayoutParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no params yet gets fresh WRAP_CONTENT params, which the caller's
        // setLayoutParams then attaches.
        return params == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT): params;
    }

    public static int compatibleSize(int srcSize) {
        // With scale 1.5, a size of 101 gives 151.5, truncated to 151; a product of 0 or below
        // gives 1, so a scaled size is never below 1.
        float size = ScreenInfo.getScale() * srcSize;
        return size <= 0 ? 1 : (int) (size + 0);
    }

    public static int compatTextSize(float srcSize) {
        // Subtracts 0.5 before truncating toward zero: with scale 2, a size of 14 gives 27.5 and
        // returns 27.
        return (int) (ScreenInfo.getScale() * srcSize - 0.5);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int viewId) {
        // The first lookup searches mSource and caches the result. A failed lookup stores null,
        // which SparseArray.get cannot tell from absent, so it is searched again next time. The
        // cast is unchecked, so a wrong T fails at the caller's assignment.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mSource.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }
}
