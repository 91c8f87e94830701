/*
 * Draws a solid divider after each child of a RecyclerView, below each row for vertical lists or
 * to the right of each item for horizontal ones, and reserves the same space through
 * getItemOffsets. In vertical mode the view with id ultimate_recycler_footer gets no divider and
 * no offset. The thickness is given in dp and converted to whole pixels once, in the constructor.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;

public class UltimateItemDecoration extends RecyclerView.ItemDecoration {

    // 排列方向 1 Vertical 0 Horizontal
    private int mOrientation = LinearLayoutManager.VERTICAL;
    /**
     * Thickness in whole pixels; the constructor always overwrites this default of 1.
     */
    private int mItemSize = 1;
    private Paint mPaint;

    public UltimateItemDecoration(Context context, int orientation) {
        // Both shorter constructors end at the float constructor. With no colour given, 0 is used,
        // which is fully transparent in ARGB, so only the spacing is visible.
        this(context, orientation, 1);
    }

    public UltimateItemDecoration(Context context, int orientation, int itemSize) {
        this(context, orientation, itemSize, 0);
    }

    public UltimateItemDecoration(Context context, int orientation, float itemSize, int color) {
        this.mOrientation = orientation;
        // The converted value is truncated to an int, so a divider that converts to less than one
        // pixel gets a thickness of 0.
        this.mItemSize = (int) ScreenInfo.dip2Px(itemSize);
        // Only LinearLayoutManager's VERTICAL or HORIZONTAL is accepted; any other value throws
        // after the fields are set.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL)
            drawVertical(c, parent);
        else drawHorizontal(c, parent);
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = parent.getChildAt(i);
            if (child.getId() == R.id.ultimate_recycler_footer) continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts just past the child's bottom margin, inside the bottom inset reserved
            // by getItemOffsets, and spans the parent's width inside its padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mItemSize;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The horizontal case has no footer check, so every child, the footer included, gets a
            // bar on its right.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mItemSize;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // footer 不绘制分割线
            if (view.getId() == R.id.ultimate_recycler_footer) return;
            // The bottom inset matches the height of the rect drawn in drawVertical, so rows never
            // overlap their divider.
            outRect.set(0, 0, 0, mItemSize);
        } else {
            outRect.set(0, 0, mItemSize, 0);
        }
    }
}
