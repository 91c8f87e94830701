package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header rows above the items. Each header takes a whole row: its cell is as wide as
 * the grid and the other cells of the row stay empty. As in ListView, positions count the header
 * rows' cells first.
 */
public class HeaderGridView extends GridView {

    private final List<View> mHeaderViews = new ArrayList<>();
    private HeaderAdapter mHeaderAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public void addHeaderView(View v) {
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        mHeaderViews.add(container);
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mHeaderAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is only known after measuring, e.g. with auto_fit.
        if (mHeaderAdapter != null) {
            mHeaderAdapter.setNumColumns(getNumColumns());
        }
    }

    /**
     * Header cell: measured as wide as the grid's content, so it spans all columns.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
        }
    }

    /**
     * Empty cell, as high as the given cell of its row (here the header), so the next row starts
     * below that cell. Also used by StickyHeaderGridView.
     */
    static class FillerView extends View {
        private final View mRowCell;

        FillerView(Context context, View rowCell) {
            super(context);
            mRowCell = rowCell;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mRowCell.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        private int mNumColumns = 1;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        void setNumColumns(int numColumns) {
            if (numColumns > 0 && numColumns != mNumColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        private int getHeaderCount() {
            return mHeaderViews.size() * mNumColumns;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The grid hears both the header changes made here and the wrapped adapter's changes.
            super.registerDataSetObserver(observer);
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return getHeaderCount() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < getHeaderCount() ? null : mAdapter.getItem(position - getHeaderCount());
        }

        @Override
        public long getItemId(int position) {
            return position < getHeaderCount() ? -1 : mAdapter.getItemId(position - getHeaderCount());
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mHeaderViews.isEmpty() && mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the header cell itself is clickable, not the empty cells beside it.
            return position < getHeaderCount() ? position % mNumColumns == 0 : mAdapter.isEnabled(position - getHeaderCount());
        }

        @Override
        public int getItemViewType(int position) {
            return position < getHeaderCount() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : mAdapter.getItemViewType(position - getHeaderCount());
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < getHeaderCount()) {
                View header = mHeaderViews.get(position / mNumColumns);
                return position % mNumColumns == 0 ? header : new FillerView(parent.getContext(), header);
            }
            return mAdapter.getView(position - getHeaderCount(), convertView, parent);
        }
    }
}
