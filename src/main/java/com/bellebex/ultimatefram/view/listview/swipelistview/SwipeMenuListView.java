/*
 * Wraps any adapter so that each row sits inside a SwipeMenuLayout, with a menu filled by the
 * SwipeMenuCreator on every getView. dispatchTouchEvent watches each gesture. On down it picks the
 * row under the finger. On move it uses the touch slop to choose between list scrolling and a
 * swipe. While swiping it scrolls that row's content itself. On release it snaps the row open or
 * shut. mOpenLayout holds the one row left open, so a touch on any other row first closes it and
 * then swallows the rest of that gesture.
 */
package com.bellebex.ultimatefram.view.listview.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.List;

/**
 * ListView whose rows slide left to show a menu of buttons made by a SwipeMenuCreator. Positions
 * given to the creator and the listeners are adapter positions.
 */
public class SwipeMenuListView extends ListView {

    /**
     * The position comes from the row's last bind and index is the button's place in SwipeMenu
     * order. A null listener behaves like one that returns false, and returning true leaves the
     * row where it is.
     */
    public interface OnMenuItemClickListener {
        /**
         * @return false closes the menu
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Fired only by touch drags, not by smoothOpenMenu or smoothCloseMenu. onSwipeStart fires once
     * the drag passes the horizontal slop, and onSwipeEnd fires when that same drag is released or
     * cancelled.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Pixels a finger must travel before a move counts as a drag; the same value is used for the
     * vertical and the horizontal test.
     */
    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    /**
     * An empty array lets every row swipe; isSwipeEnable scans it linearly for each down.
     */
    private int[] mUnableSwipePositions = new int[0];

    /**
     * Down coordinates in list space; dx is measured from here for the whole gesture, not from the
     * previous move.
     */
    private float mDownX, mDownY;
    /**
     * Row scroll at down, so dragging an already open row continues from its offset: with 200px
     * open and a 50px move right, swipeTo gets 200 - 50 = 150.
     */
    private int mTouchStartScroll;
    /**
     * mSwiping lasts from the move that passes the horizontal slop until up or cancel.
     * mSkipGesture lasts from a down that closed another row's menu until up or cancel.
     */
    private boolean mSwiping, mSkipGesture;
    /**
     * mTouchLayout is null when the row can't swipe or vertical scrolling won; mOpenLayout is the
     * row last left open.
     */
    private SwipeMenuLayout mTouchLayout, mOpenLayout;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    /**
     * The rows at these adapter positions do not swipe.
     */
    public void setItemUnableSwipe(int... positions) {
        mUnableSwipePositions = positions;
    }

    /**
     * Does nothing while the row is off screen. Before the row is laid out its menu width is 0, so
     * it would scroll to 0.
     */
    public void smoothOpenMenu(int position) {
        SwipeMenuLayout layout = getMenuLayout(position);
        if (layout != null) {
            if (mOpenLayout != null && mOpenLayout != layout) {
                mOpenLayout.smoothScrollTo(0);
            }
            layout.smoothScrollTo(layout.getMenuWidth());
            mOpenLayout = layout;
        }
    }

    /**
     * mOpenLayout is left unchanged; the getScrollX() > 0 test on down keeps a closed row from
     * swallowing the next touch.
     */
    public void smoothCloseMenu(int position) {
        SwipeMenuLayout layout = getMenuLayout(position);
        if (layout != null) {
            layout.smoothScrollTo(0);
        }
    }

    /**
     * The row of the adapter position, or null while it is not shown.
     */
    private SwipeMenuLayout getMenuLayout(int position) {
        // Child index is the adapter position plus headers minus the first visible position; with
        // 1 header and first visible 3, position 5 maps to child 3. Out-of-range indexes give
        // null, and header or footer views fail the instanceof test.
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        return row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
    }

    /**
     * Linear search; duplicates in the array change nothing.
     */
    private boolean isSwipeEnable(int position) {
        for (int unable : mUnableSwipePositions) {
            if (unable == position) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // getAdapter() will then return the wrapper, not the adapter passed in.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masked so that pointer-index bits do not change which case is taken.
        int action = ev.getActionMasked();
        if (mSkipGesture) {
            // A touch while another row's menu is open only closes that menu.
            mSkipGesture = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            // Every event of the skipped gesture is consumed, the ending up included, so the list
            // neither clicks nor scrolls.
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // pointToPosition counts header rows; subtracting the first visible position gives
                // the child index. Off rows it yields a negative index, so row is null.
                View row = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                // A down on the open row itself falls through, so that row can be dragged shut or
                // its buttons clicked.
                if (mOpenLayout != null && mOpenLayout != row && mOpenLayout.getScrollX() > 0) {
                    mOpenLayout.smoothScrollTo(0);
                    mOpenLayout = null;
                    mSkipGesture = true;
                    return true;
                }
                // Header and footer views are not SwipeMenuLayout, so they never swipe.
                mTouchLayout = row instanceof SwipeMenuLayout && isSwipeEnable(((SwipeMenuLayout) row).mPosition)
                        ? (SwipeMenuLayout) row : null;
                mTouchStartScroll = mTouchLayout == null ? 0 : mTouchLayout.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dx (finger moving right) lowers the scroll and closes the menu.
                float dx = ev.getX() - mDownX;
                // Decided once per gesture. Vertical is tested first, so a single move past the
                // slop on both axes goes to list scrolling.
                if (!mSwiping && mTouchLayout != null) {
                    if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                        // The list scrolls: no swipe in this gesture.
                        mTouchLayout = null;
                    } else if (Math.abs(dx) > mTouchSlop) {
                        mSwiping = true;
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSwipeStart(mTouchLayout.mPosition);
                        }
                        // The list and the row stop handling this gesture, so no click or scroll follows.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // Sending a copy with the action set to cancel leaves ev unchanged; the
                        // copy is recycled right after.
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mSwiping) {
                    // Example: start 0 and dx -80 gives swipeTo(80).
                    mTouchLayout.swipeTo(mTouchStartScroll - (int) dx);
                    // Consumed, so the list sees none of the swipe's moves.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Released past half the menu width it opens, otherwise it closes.
                    boolean open = mTouchLayout.getScrollX() > mTouchLayout.getMenuWidth() / 2;
                    mTouchLayout.smoothScrollTo(open ? mTouchLayout.getMenuWidth() : 0);
                    mOpenLayout = open ? mTouchLayout : null;
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchLayout.mPosition);
                    }
                    // The up is consumed, so the swipe never becomes a click.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A row: the adapter's view, with the menu laid out to its right, shown by scrolling the row.
     */
    private class SwipeMenuLayout extends ViewGroup {
        /**
         * A horizontal LinearLayout with one TextView per menu item, placed right of the content.
         */
        private final LinearLayout mMenuView;
        /**
         * Drives smoothScrollTo; each frame is applied in computeScroll.
         */
        private final Scroller mScroller;
        /**
         * The adapter's view, kept at child 0 and handed back to the wrapped adapter as
         * convertView.
         */
        private View mContent;
        private SwipeMenu mMenu;
        /**
         * Adapter position from the last bind, read by the list and by the click handlers.
         */
        int mPosition;

        SwipeMenuLayout(Context context) {
            super(context);
            mMenuView = new LinearLayout(context);
            mScroller = new Scroller(context);
            // The menu is added first; bind inserts the content before it at index 0.
            addView(mMenuView);
        }

        void bind(View content, SwipeMenu menu, int position) {
            // A content view the wrapped adapter reused is left in place; only a new view is
            // swapped in.
            if (content != mContent) {
                removeView(mContent);
                mContent = content;
                addView(content, 0);
            }
            mMenu = menu;
            mPosition = position;
            // A reused row starts closed.
            mScroller.forceFinished(true);
            scrollTo(0, 0);

            // Buttons are rebuilt on every bind, because MenuAdapter builds a fresh SwipeMenu for
            // each getView.
            mMenuView.removeAllViews();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                title.setBackgroundResource(item.getBackground());
                title.setText(item.getTitle());
                title.setTextColor(item.getTitleColor());
                // The value from Compatible.compatTextSize is applied as pixels.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(item.getTitleSize()));
                final int index = i;
                title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mPosition and mMenu are read at click time, so a rebound row reports its
                        // current position.
                        if (mOnMenuItemClickListener == null || !mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
                            smoothScrollTo(0);
                        }
                    }
                });
                // ScreenInfo.dip2Px turns the item width from dp to pixels; each button fills the
                // row height.
                mMenuView.addView(title, new LinearLayout.LayoutParams((int) ScreenInfo.dip2Px(item.getWidth()),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Laid-out width, so 0 until the first layout pass.
         */
        int getMenuWidth() {
            return mMenuView.getWidth();
        }

        void swipeTo(int x) {
            // Clamped to 0..menu width: with a 200px menu, -30 becomes 0 and 260 becomes 200.
            scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
        }

        void smoothScrollTo(int x) {
            // Starts from the current offset, so an interrupted drag or animation continues
            // smoothly.
            mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
            // The redraw calls computeScroll, which keeps the animation going frame by frame.
            invalidate();
        }

        @Override
        public void computeScroll() {
            // False once the Scroller is finished or force-finished, which ends the redraw loop.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postInvalidate();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Content gets the list's specs; the row's height follows it.
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            // The menu is as high as the row.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(mContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
            // Row width comes from the spec alone; the menu adds nothing, as it lies beyond the
            // right edge.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mContent.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getWidth();
            // The menu starts at x = row width, hidden until the row scrolls left.
            mContent.layout(0, 0, width, mContent.getMeasuredHeight());
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mMenuView.getMeasuredHeight());
        }
    }

    /**
     * Hands the list the rows with menus; everything else goes to the wrapped adapter.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        /**
         * Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches the
         * list.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        /**
         * View types are passed through, so a recycled row holds content of the matching type.
         */
        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a row this adapter built earlier, hence the cast.
            SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
            // The inner content is passed on so the wrapped adapter can reuse its own view.
            View content = mAdapter.getView(position, layout == null ? null : layout.mContent, parent);
            if (layout == null) {
                layout = new SwipeMenuLayout(parent.getContext());
            }
            // A new menu for each call; the creator sees the adapter position.
            SwipeMenu menu = new SwipeMenu();
            if (mMenuCreator != null) {
                mMenuCreator.create(menu, position);
            }
            layout.bind(content, menu, position);
            return layout;
        }
    }
}
