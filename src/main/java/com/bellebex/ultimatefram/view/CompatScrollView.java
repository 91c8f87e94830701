/*
 * ScrollView that lets its parent take over vertical drags once the content is at its top or
 * bottom edge, so it can sit inside another scrolling container. dispatchTouchEvent records the
 * touch-down position and whether an edge was reached. On each move it asks the gesture detector
 * whether the drag is mainly vertical. When the drag pushes past the edge, it releases the parent
 * and refuses the rest of that gesture. Scroll changes are forwarded to an optional listener.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * ScrollView that decides whether its parent may intercept vertical scroll events,
 * so that it can be nested inside other scrolling containers.
 */

public class CompatScrollView extends ScrollView {

    /**
     * Y of the ACTION_DOWN event; every move is compared against it, not against the previous
     * move.
     */
    private float mLastY;

    /**
     * True when the gesture began at the top or bottom edge; only then can a move hand the gesture
     * to the parent.
     */
    private boolean mDisallowIntercept = true;

    /**
     * Cleared once the parent takes over and stays false until the next ACTION_DOWN, so later
     * moves of that gesture return false here.
     */
    private boolean mInterceptTouch = true;


    private final GestureDetectorCompat mGestureDetector;


    private OnScrollChangeListener mScrollListener;

    public CompatScrollView(Context context) {
        this(context, null);
    }

    public CompatScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureDetector = new GestureDetectorCompat(context, new YScrollDetector());
    }

    @TargetApi(21)
    public CompatScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mGestureDetector = new GestureDetectorCompat(context, new YScrollDetector());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float eventY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = eventY;
                mInterceptTouch = true;
                //是否允许事件向上传递
                mDisallowIntercept = getScrollY() == 0 || getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mInterceptTouch) {
                    reportDisallowInterceptTouchEvent(false);
                    return false;
                }
                //当修改了方向 下一次事件又是ACTION_MOVE 不会走ACTION_DOWN
                if (mDisallowIntercept && mGestureDetector.onTouchEvent(ev)) {//YScrollDetector
                    //ScrollView滚动到开始位置 并且是往下方向滚动 交给父布局处理
                    if (eventY - mLastY > 2 && getScrollY() == 0) {
                        mInterceptTouch = false;//标志 位 下次不会在走onTouchEvent(ev)方法
                        reportDisallowInterceptTouchEvent(false);
                        return false;
                    } else if (mLastY - eventY > 2 && getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight()) {
                        //ScrollView滚动到底部位置 且是往上方向滚动 也交给父布局处理
                        mInterceptTouch = false;//标志 位 下次不会在走onTouchEvent(ev)方法
                        reportDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                break;
        }
        // Every event still handled here asks the parent again not to intercept, which renews the
        // request on each move.
        reportDisallowInterceptTouchEvent(mInterceptTouch);//请求父布局不要拦截事件
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否通知父层控件不要拦截事件 此方法主要是兼容 ScrollView嵌套ScrollView处理 内层一个ScrollView处理自己的滚动事件
     * 其余的事件向上层传递 这样保证了 内嵌的ScrollView事件不会向上层传递造成滑动冲突
     *
     * @param requestDisallowTouchEvent true为不需要传递此事件 反之需要传递
     */
    private void reportDisallowInterceptTouchEvent(boolean requestDisallowTouchEvent) {
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(requestDisallowTouchEvent);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scroll changes are only handled by ScrollView itself.
        if (mScrollListener != null) {
            mScrollListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    private class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A drag counts as vertical when it moves further on y than on x; for example,
            // distanceX 3 and distanceY 10 gives true.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

    /**
     * set ScrollView Change Listener
     */
    public void setOnScrollChangeListener(OnScrollChangeListener mScrollListener) {
        this.mScrollListener = mScrollListener;
    }

    /**
     * ScrollView Change Listener
     */
    public interface OnScrollChangeListener {
        void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
