/*
 * RelativeLayout holding a ViewPager that fills it, with an IndicatorView along the bottom that
 * draws one dot per page. Auto-scroll is a Runnable posted on this view. Each run moves to the
 * next page, wrapping to the first, and posts itself again. startScroll removes any pending run
 * before posting, so at most one waits. Dragging, onPause and detaching stop it. Idle, onResume
 * and data changes restart the full interval. Page clicks come back through this class and go on
 * to the user's listener with this view as the container.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * 带圆点指示器的ViewPager，可自动轮播
 */
public class ViewPagerIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener, OnPageItemClickListener {

    /* 自动轮播间隔 */
    private static final long SCROLL_INTERVAL = 3000;

    private final ViewPager mVp;
    private final IndicatorView mIndicator;
    private final float mDensity;

    private int mFillColor = Color.WHITE;
    /**
     * Semi-transparent white for the pages that are not current.
     */
    private int mPageColor = 0x88FFFFFF;
    /**
     * Dot radius in dp; it is turned into pixels with mDensity when drawn.
     */
    private float mRadius = 3;
    /* 只有一页时是否显示指示点 */
    private boolean mOnlyIndicator = true;
    private boolean mAutoScroll;
    private OnPageItemClickListener mItemClickListener;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mVp.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps around: with 4 pages on page 3, (3 + 1) % 4 = 0 and it scrolls back to the
                // first.
                mVp.setCurrentItem((mVp.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposted even with fewer than two pages, so the check runs again once pages are
            // added.
            postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels per dp, used to scale the radius.
        mDensity = getResources().getDisplayMetrics().density;
        mVp = new ViewPager(context);
        mVp.addOnPageChangeListener(this);
        addView(mVp, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new IndicatorView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        // Added after the pager, so the dots draw on top of it.
        addView(mIndicator, lp);
    }

    public void setIndicatorFillColor(int color) {
        mFillColor = color;
        mIndicator.invalidate();
    }

    public void setIndicatorPageColor(int color) {
        mPageColor = color;
        mIndicator.invalidate();
    }

    /**
     * @param radius 指示点半径(dp)
     */
    public void setIndicatorRadius(float radius) {
        mRadius = radius;
        // Layout is requested because the indicator's height depends on the radius.
        mIndicator.requestLayout();
    }

    /**
     * @param onlyIndicator 只有一页时是否仍显示指示点
     */
    public void setOnlyIndicator(boolean onlyIndicator) {
        mOnlyIndicator = onlyIndicator;
        mIndicator.invalidate();
    }

    /**
     * 开启自动轮播
     */
    public ViewPagerIndicator autoScroll() {
        // Returns this so calls can be chained.
        mAutoScroll = true;
        startScroll();
        return this;
    }

    public ViewPagerIndicator setOnItemClickListener(OnPageItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    public void setImageAdapter(List<UltimatePagerImageAdapter.UltimatePagerImageBean> beans) {
        // The adapter reports clicks to this view, which forwards them to mItemClickListener.
        mVp.setAdapter(new UltimatePagerImageAdapter(beans, this));
        onDataChanged();
    }

    /**
     * Works only while the current adapter is an UltimatePagerImageAdapter, since it casts it.
     */
    public void notifyImageDataChange(List<UltimatePagerImageAdapter.UltimatePagerImageBean> beans) {
        ((UltimatePagerImageAdapter) mVp.getAdapter()).setData(beans);
        onDataChanged();
    }

    public void setViewAdapter(List<View> views) {
        mVp.setAdapter(new UltimatePagerAdapter(views));
        onDataChanged();
    }

    /**
     * With no adapter the dots disappear; a posted run keeps repeating but changes nothing.
     */
    public void removeAdapter() {
        mVp.setAdapter(null);
        onDataChanged();
    }

    public PagerAdapter getAdapter() {
        return mVp.getAdapter();
    }

    /**
     * Restarts only when autoScroll was enabled.
     */
    public void onResume() {
        startScroll();
    }

    public void onPause() {
        removeCallbacks(mScrollTask);
    }

    /**
     * Redraws the dots for the new count and restarts the interval.
     */
    private void onDataChanged() {
        mIndicator.invalidate();
        startScroll();
    }

    private void startScroll() {
        // Clearing first keeps a single pending run and restarts the full interval.
        removeCallbacks(mScrollTask);
        if (mAutoScroll) {
            postDelayed(mScrollTask, SCROLL_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed so no run is left posted after the view leaves the window.
        removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageItemClick(int position, View pageView, ViewGroup container) {
        // 回调的容器为本控件，使用者可通过它的tag取数据
        if (mItemClickListener != null) {
            // The container passed on is this view, not the ViewPager.
            mItemClickListener.onPageItemClick(position, pageView, this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Redraws so the filled dot moves to the new page.
        mIndicator.invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 拖动时暂停轮播，停止后重新计时
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            removeCallbacks(mScrollTask);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            // The settling state is ignored, so the timer stays stopped through a fling until
            // idle.
            startScroll();
        }
    }

    /**
     * 底部的圆点
     */
    private class IndicatorView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndicatorView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is 6 radii in pixels: a 3dp radius at density 2 gives 36px.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (mRadius * mDensity * 6));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            PagerAdapter adapter = mVp.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            // Nothing is drawn with no pages, or with one page when mOnlyIndicator is false.
            if (count == 0 || (count == 1 && !mOnlyIndicator)) return;
            float radius = mRadius * mDensity;
            // 圆点间距为一个直径
            float step = radius * 4;
            // Centres the row of dots: with width 1080, radius 6px, step 24 and 3 pages, x = (1080
            // - 48) / 2 = 516, giving dots at 516, 540 and 564.
            float x = (getWidth() - step * (count - 1)) / 2;
            for (int i = 0; i < count; i++) {
                // Only the current page's dot gets the fill colour.
                mPaint.setColor(i == mVp.getCurrentItem() ? mFillColor : mPageColor);
                canvas.drawCircle(x + step * i, getHeight() / 2f, radius, mPaint);
            }
        }
    }
}
