/*
 * Draws a vertical picker that centres the current adapter item between two lines, shows its
 * neighbours above and below, and lets the user drag or fling to change it. Touch moves feed
 * doScroll, which adds pixels to mOffset and steps mCurrentItem each time the offset passes half
 * an item height. changeItem then applies the range or wrap rule and notifies listeners. After
 * release, a Scroller fling is stepped in computeScroll through the same doScroll, and once it
 * ends a short startScroll removes the leftover offset so a row lands centred. Drawing and
 * scrolling do nothing until onMeasure has set a nonzero item height.
 */
package com.bellebex.ultimatefram.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import com.bellebex.ultimatefram.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件，上下拖动或快速滑动切换选中项，松手后对齐到最近的条目
 */
public class WheelView extends View {

    /**
     * When null, the wheel counts as empty: no rows drawn and touches ignored.
     */
    private AbstractWheelTextAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    private boolean mCyclic;
    private String mLabel;
    /**
     * Called in the order added, each time mCurrentItem actually changes, whether by
     * setCurrentItem or by scrolling.
     */
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    /* 条目高度，由第一个条目测量得到 */
    private int mItemHeight;
    /* 内容相对选中位置的偏移，向下为正，绝对值不超过半个条目 */
    private int mOffset;
    /**
     * A single view is reused for every row, so after any getItemView call it holds only the last
     * requested row.
     */
    private TextView mItemView;
    private final Paint mLinePaint = new Paint();

    /**
     * Drives both the release fling and the snap back to a row; computeScroll applies its position
     * as deltas.
     */
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastY;
    /**
     * The scroller y already applied, so each frame scrolls only the difference.
     */
    private int mLastScrollY;
    private boolean mTouching;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        mLinePaint.setColor(0xFFC9C9C9);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 设置选中项，选中项改变时通知监听；超出范围时循环模式下取模，否则忽略
     */
    public void setCurrentItem(int index) {
        // Stops any running fling or snap, which would otherwise keep moving the wheel away from
        // the newly set item.
        mScroller.forceFinished(true);
        mOffset = 0;
        changeItem(index);
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    /**
     * @param label 显示在选中项右侧的文字
     */
    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * With count 10 in cyclic mode, -3 wraps to (-3 % 10 + 10) % 10 = 7 and 12 wraps to 2. Without
     * cyclic, an out-of-range index leaves the selection unchanged, and setting the current index
     * again fires nothing.
     */
    private void changeItem(int index) {
        int count = getItemsCount();
        if (count == 0) return;
        if (index < 0 || index >= count) {
            if (!mCyclic) return;
            index = (index % count + count) % count;
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private TextView getItemView(int index) {
        mItemView = mAdapter.getItem(index, mItemView);
        return mItemView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getItemsCount();
        int width = 0;
        mItemHeight = 0;
        // Every item is measured for the widest text, so measuring costs one adapter call per
        // item.
        for (int i = 0; i < count; i++) {
            TextView view = getItemView(i);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            width = Math.max(width, view.getMeasuredWidth());
            // Overwritten each pass, so it ends as the last item's height; rows are laid out as if
            // all had this height.
            mItemHeight = view.getMeasuredHeight();
        }
        if (mLabel != null && mItemView != null) {
            // The label width is added on both sides, so text centred in the full width still
            // leaves room for the label on its right.
            width += 2 * (int) mItemView.getPaint().measureText(mLabel);
        }
        width += getPaddingLeft() + getPaddingRight();
        // For example, rows 100 px high with 5 visible give 500 px plus vertical padding.
        int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        // Also keeps the division by mItemHeight below from dividing by zero.
        if (count == 0 || mItemHeight == 0) return;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Top of the selected row, centred in the padded content area.
        float centerTop = getPaddingTop() + (contentHeight - mItemHeight) / 2f;
        // Content 500 and item 100 give 500 / 100 / 2 + 1 = 3, so rows -3 to 3 are drawn. The
        // extra row on each side covers rows sliding in while mOffset is nonzero.
        int half = contentHeight / mItemHeight / 2 + 1;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + contentHeight);
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            // Without cyclic, rows beyond either end stay blank.
            if (index < 0 || index >= count) {
                if (!mCyclic) continue;
                index = (index % count + count) % count;
            }
            TextView view = getItemView(index);
            // Measured and laid out at the origin for each row because the one shared view just
            // got new text; the canvas translate then places it.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, mItemHeight);
            // A positive mOffset moves every row down.
            float top = centerTop + i * mItemHeight + mOffset;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            view.draw(canvas);
            // 标签画在选中项文字的右侧
            if (i == 0 && mLabel != null) {
                float textWidth = view.getPaint().measureText(view.getText().toString());
                // x is the right edge of the centred text plus 4 px. With width 300 and text 60
                // wide, the label starts at 184, on the row's baseline.
                canvas.drawText(mLabel, (width + textWidth) / 2 + 4, view.getBaseline(), view.getPaint());
            }
            canvas.restore();
        }
        canvas.restore();
        // 选中区域的上下分隔线
        canvas.drawLine(getPaddingLeft(), centerTop, getPaddingLeft() + width, centerTop, mLinePaint);
        canvas.drawLine(getPaddingLeft(), centerTop + mItemHeight, getPaddingLeft() + width, centerTop + mItemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so a disabled or empty wheel receives no later events of the gesture.
        if (!isEnabled() || getItemsCount() == 0) return false;
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                // Catching a moving wheel stops its fling at once.
                mScroller.forceFinished(true);
                mLastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - mLastY);
                if (dy != 0) {
                    doScroll(dy);
                    // Advancing by the whole-pixel dy rather than setting it to getY keeps the
                    // fractional remainder, so slow drags still add up.
                    mLastY += dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                // Velocity in pixels per second, which Scroller.fling expects.
                mVelocityTracker.computeCurrentVelocity(1000);
                mLastScrollY = 0;
                // The fling starts at 0 with near-unbounded limits; the ends of a non-cyclic list
                // are enforced by doScroll instead.
                mScroller.fling(0, 0, 0, (int) mVelocityTracker.getYVelocity(), 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // 非循环模式滚到两端时停止
            if (!doScroll(y - mLastScrollY)) mScroller.forceFinished(true);
            mLastScrollY = y;
            invalidate();
        } else if (!mTouching && mOffset != 0) {
            // 对齐到最近的条目
            mLastScrollY = 0;
            // The snap starts only after the scroller has finished. With mOffset 30, the scroller
            // goes from 0 to -30 over 200 ms, and the applied deltas bring mOffset back to 0.
            mScroller.startScroll(0, 0, 0, -mOffset, 200);
            invalidate();
        }
    }

    /**
     * 内容移动dy像素，越过半个条目时切换选中项
     *
     * @return 非循环模式下是否未被两端挡住
     */
    private boolean doScroll(int dy) {
        int count = getItemsCount();
        if (count == 0 || mItemHeight == 0) return false;
        // With rows 100 px high, mOffset 0 and dy 130, the offset becomes 130, exceeds 50, and the
        // first loop moves to the previous item with offset 30.
        mOffset += dy;
        int item = mCurrentItem;
        // Without cyclic, these loops stop at the first or last item, leaving the excess in
        // mOffset for the clamp below.
        while (mOffset > mItemHeight / 2 && (mCyclic || item > 0)) {
            item--;
            mOffset -= mItemHeight;
        }
        while (mOffset < -mItemHeight / 2 && (mCyclic || item < count - 1)) {
            item++;
            mOffset += mItemHeight;
        }
        boolean free = true;
        // Pulling past the first item downward or past the last item upward resets mOffset to 0
        // and reports the wheel as blocked.
        if (!mCyclic && ((item == 0 && mOffset > 0) || (item == count - 1 && mOffset < 0))) {
            mOffset = 0;
            free = false;
        }
        // In cyclic mode, item may run past either end here; changeItem wraps it.
        changeItem(item);
        invalidate();
        return free;
    }
}
