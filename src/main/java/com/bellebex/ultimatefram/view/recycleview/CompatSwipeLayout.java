/*
 * Extends the swipe layout with a gesture detector that classifies each touch sequence as a mostly
 * horizontal or mostly vertical scroll. This lets horizontal drags be taken from child views while
 * swiping is turned off.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;

public class CompatSwipeLayout extends SwipeLayout {

    private final GestureDetectorCompat mGestureDetector;

    public CompatSwipeLayout(Context context) {
        this(context, null);
    }

    public CompatSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatSwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetectorCompat(context, new XScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepts horizontal scrolls while swiping is disabled
        return mGestureDetector.onTouchEvent(event) && !isSwipeEnabled() || super.onInterceptTouchEvent(event);
    }

    private class XScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float
                distanceX, float distanceY) {
            // Example: distanceX -12 and distanceY 5 gives true, because only the magnitudes are
            // compared.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }

    }

}
