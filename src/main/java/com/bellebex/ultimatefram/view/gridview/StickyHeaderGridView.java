package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with section headers from a StickyHeaderGridAdapter: consecutive items with the same
 * header id form a section that starts on a new row under a header as wide as the grid. The header
 * of the section at the top stays pinned there until the next header pushes it up. Item listeners
 * get grid positions; getItemAtPosition returns the item.
 */
public class StickyHeaderGridView extends GridView {

    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View header, long headerId);
    }

    private StickyHeaderGridAdapter mAdapter;
    private SectionAdapter mSectionAdapter;
    private OnHeaderClickListener mOnHeaderClickListener;

    /**
     * The pinned header is not a child: this view measures and draws it itself.
     */
    private View mStickyHeader;
    private int mStickyItemPosition = -1;
    private int mStickyBottom;
    private boolean mStickyTouched;
    private float mDownY;
    private final int mTouchSlop;

    public StickyHeaderGridView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mSectionAdapter != null) {
            mAdapter.unregisterDataSetObserver(mSectionAdapter.mObserver);
        }
        mAdapter = (StickyHeaderGridAdapter) adapter;
        mSectionAdapter = adapter == null ? null : new SectionAdapter();
        super.setAdapter(mSectionAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is only known after measuring, e.g. with auto_fit.
        if (mSectionAdapter != null) {
            mSectionAdapter.setNumColumns(getNumColumns());
        }
    }

    private void performHeaderClick(View header, int itemPosition) {
        if (mOnHeaderClickListener != null) {
            mOnHeaderClickListener.onHeaderClick(this, header, mAdapter.getHeaderId(itemPosition));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mStickyBottom = 0;
        if (mSectionAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = mSectionAdapter.getSection(first);
        // Nothing to pin while the section's own header row is fully shown.
        if (first == mSectionAdapter.mHeaderPositions[section] && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }
        int itemPosition = mSectionAdapter.mSectionStarts[section];
        if (itemPosition != mStickyItemPosition) {
            mStickyHeader = mAdapter.getHeaderView(itemPosition, mStickyHeader, this);
            mStickyItemPosition = itemPosition;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = mStickyHeader.getLayoutParams();
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), lp != null && lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mStickyHeader.layout(0, 0, width, mStickyHeader.getMeasuredHeight());

        // The next section's header, once it reaches the pinned one, pushes it up.
        int top = getPaddingTop();
        if (section + 1 < mSectionAdapter.mHeaderPositions.length
                && mSectionAdapter.mHeaderPositions[section + 1] - first < getChildCount()) {
            View next = getChildAt(mSectionAdapter.mHeaderPositions[section + 1] - first);
            top = Math.min(top, next.getTop() - mStickyHeader.getMeasuredHeight());
        }
        mStickyBottom = top + mStickyHeader.getMeasuredHeight();

        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        mStickyHeader.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A tap on the pinned header clicks the header, not the item under it. A drag that starts
        // there still scrolls the grid.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStickyTouched = ev.getY() < mStickyBottom;
            mDownY = ev.getY();
        }
        if (!mStickyTouched) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
            mStickyTouched = false;
            MotionEvent down = MotionEvent.obtain(ev);
            down.setAction(MotionEvent.ACTION_DOWN);
            super.dispatchTouchEvent(down);
            down.recycle();
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            performHeaderClick(mStickyHeader, mStickyItemPosition);
        }
        return true;
    }

    /**
     * Header cell of a section, measured as wide as the grid's content so it spans all columns.
     */
    private class HeaderCell extends FrameLayout implements View.OnClickListener {
        private int mItemPosition;

        HeaderCell(Context context) {
            super(context);
            setOnClickListener(this);
        }

        void bind(int itemPosition) {
            mItemPosition = itemPosition;
            View header = mAdapter.getHeaderView(itemPosition, getChildAt(0), this);
            if (header != getChildAt(0)) {
                removeAllViews();
                addView(header);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = StickyHeaderGridView.this.getMeasuredWidth() - StickyHeaderGridView.this.getPaddingLeft()
                    - StickyHeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        @Override
        public void onClick(View v) {
            performHeaderClick(getChildAt(0), mItemPosition);
        }
    }

    /**
     * Puts the sections in grid cells: a header row (the header cell and empty cells), then the
     * items, then empty cells up to the end of the last row. 5 items in 4 columns take 4 + 8 cells.
     */
    private class SectionAdapter extends BaseAdapter {
        private int mNumColumns = 1;
        private int mCount;
        private View mLastView;
        /**
         * Per section: the grid position of its header cell and the data position of its first item.
         */
        int[] mHeaderPositions;
        int[] mSectionStarts;

        final DataSetObserver mObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                update();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                update();
                notifyDataSetInvalidated();
            }
        };

        SectionAdapter() {
            update();
            mAdapter.registerDataSetObserver(mObserver);
        }

        void setNumColumns(int numColumns) {
            if (numColumns > 0 && numColumns != mNumColumns) {
                mNumColumns = numColumns;
                mObserver.onChanged();
            }
        }

        private void update() {
            // The pinned header is bound again from the new data.
            mStickyItemPosition = -1;
            List<Integer> starts = new ArrayList<>();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (i == 0 || mAdapter.getHeaderId(i) != mAdapter.getHeaderId(i - 1)) {
                    starts.add(i);
                }
            }
            mHeaderPositions = new int[starts.size()];
            mSectionStarts = new int[starts.size()];
            mCount = 0;
            for (int s = 0; s < starts.size(); s++) {
                mHeaderPositions[s] = mCount;
                mSectionStarts[s] = starts.get(s);
                int size = (s + 1 < starts.size() ? starts.get(s + 1) : mAdapter.getCount()) - starts.get(s);
                mCount += mNumColumns + (size + mNumColumns - 1) / mNumColumns * mNumColumns;
            }
        }

        int getSection(int position) {
            int section = mHeaderPositions.length - 1;
            while (section > 0 && mHeaderPositions[section] > position) {
                section--;
            }
            return section;
        }

        /**
         * Data position of the item in this cell, or -1 for a header row cell or an empty cell.
         */
        private int getItemPosition(int position) {
            int section = getSection(position);
            int itemPosition = mSectionStarts[section] + position - mHeaderPositions[section] - mNumColumns;
            int end = section + 1 < mSectionStarts.length ? mSectionStarts[section + 1] : mAdapter.getCount();
            return itemPosition < mSectionStarts[section] || itemPosition >= end ? -1 : itemPosition;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            int itemPosition = getItemPosition(position);
            return itemPosition < 0 ? null : mAdapter.getItem(itemPosition);
        }

        @Override
        public long getItemId(int position) {
            int itemPosition = getItemPosition(position);
            return itemPosition < 0 ? -1 : mAdapter.getItemId(itemPosition);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int itemPosition = getItemPosition(position);
            return itemPosition >= 0 && mAdapter.isEnabled(itemPosition);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int itemPosition = getItemPosition(position);
            if (itemPosition >= 0) {
                return mAdapter.getItemViewType(itemPosition);
            }
            // Header cells get the extra type; empty cells are not recycled.
            return position == mHeaderPositions[getSection(position)] ? mAdapter.getViewTypeCount() : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemPosition = getItemPosition(position);
            if (itemPosition >= 0) {
                return mLastView = mAdapter.getView(itemPosition, convertView, parent);
            }
            int section = getSection(position);
            if (position != mHeaderPositions[section]) {
                // Rows are made from left to right, so this is the cell made just before in the row.
                return new HeaderGridView.FillerView(parent.getContext(), mLastView);
            }
            HeaderCell cell = convertView == null ? new HeaderCell(parent.getContext()) : (HeaderCell) convertView;
            cell.bind(mSectionStarts[section]);
            return mLastView = cell;
        }
    }
}
