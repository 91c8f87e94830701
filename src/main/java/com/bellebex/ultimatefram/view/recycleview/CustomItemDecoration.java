/*
 * Draws a filled divider of fixed thickness after each visible RecyclerView child, under it in a
 * vertical list or to its right in a horizontal one. getItemOffsets reserves the same space, so
 * dividers do not overlap items. In vertical mode the load-more footer gets neither space nor a
 * divider.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;

public class CustomItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint;
    //方向：VERTICAL或HORIZONTAL
    private int mOrientation = 1;
    //px距离
    private int mItemSize = 1;

    public CustomItemDecoration(Context context, int orientation, float itemSize, int color) {

        mOrientation = orientation;
        // itemSize is in dp; after ScreenInfo.dip2Px converts it, the result is truncated to whole
        // pixels.
        mItemSize = (int) ScreenInfo.dip2Px(itemSize);
        // Only OrientationHelper.VERTICAL or HORIZONTAL is accepted; anything else throws before
        // the paint is created.
        if ((mOrientation != OrientationHelper.VERTICAL) && (mOrientation != OrientationHelper.HORIZONTAL)) {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public CustomItemDecoration(Context context, int orientation) {
        this(context, orientation, 1);
    }

    public CustomItemDecoration(Context context, int orientation, int itemSize) {
        // A transparent divider still reserves its space, so this default gives gaps without
        // visible lines.
        this(context, orientation, itemSize, Color.TRANSPARENT);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == OrientationHelper.VERTICAL) {
            this.drawVertical(c, parent);
        } else {
            this.drawHorizontal(c, parent);
        }
    }

    private void drawVertical(final Canvas c, final RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if(child.getId()!=R.id.ultimate_recycler_footer) {//加载更多footer不处理
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Example: a child with bottom 200, bottom margin 8 and a 2 px divider gets a rect
                // from y 208 to 210, spanning the parent's width inside its padding.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mItemSize;
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    private void drawHorizontal(final Canvas c, final RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Every child is drawn here, the footer included, unlike in drawVertical.
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getRight() + params.rightMargin;
            final int right = left + mItemSize;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == OrientationHelper.VERTICAL) {
            if(view.getId()!=R.id.ultimate_recycler_footer) {//加载更多footer不处理
                // Only the bottom offset is set, matching where drawVertical paints; the footer
                // keeps the offsets outRect already holds.
                outRect.set(0, 0, 0, mItemSize);
            }
        } else {
            // Only the right offset is set, matching the strip that drawHorizontal paints to the
            // right of each child.
            outRect.set(0, 0, mItemSize, 0);
        }
    }
}
