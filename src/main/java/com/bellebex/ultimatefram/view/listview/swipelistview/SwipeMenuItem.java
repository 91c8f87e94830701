package com.bellebex.ultimatefram.view.listview.swipelistview;

import android.content.Context;

/**
 * One button of a swipe menu.
 */
public class SwipeMenuItem {
    private final Context mContext;
    private int mBackgroundRes;
    private int mWidth;
    private String mTitle;
    private int mTitleColor;
    private int mTitleSize;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    /**
     * @param backgroundRes a drawable or colour resource
     */
    public void setBackground(int backgroundRes) {
        mBackgroundRes = backgroundRes;
    }

    /**
     * @param width in dp
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    public void setTitle(int titleRes) {
        mTitle = mContext.getString(titleRes);
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
    }

    /**
     * @param titleSize in the design units of Compatible.compatTextSize
     */
    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    int getBackground() {
        return mBackgroundRes;
    }

    int getWidth() {
        return mWidth;
    }

    String getTitle() {
        return mTitle;
    }

    int getTitleColor() {
        return mTitleColor;
    }

    int getTitleSize() {
        return mTitleSize;
    }
}
