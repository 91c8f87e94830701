/*
 * A reload list container whose inner scrolling view is a HeaderGridView. buildAbsListView creates
 * that grid and keeps it in mGv. initReloadAbsListView then applies the ReloadGridView XML
 * attributes for padding, scrollbars and column count to the grid, not to this container. The
 * column and spacing setters forward to the same grid.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;

public class ReloadGridView extends ReloadAbsListView {
    protected GridView mGv;

    public ReloadGridView(Context context) {
        this(context, null);
    }

    public ReloadGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected AbsListView buildAbsListView() {
        mGv = new HeaderGridView(getContext());
        return mGv;
    }

    /**
     * Reads mGv, so it works only after buildAbsListView has set it.
     */
    @Override
    protected void initReloadAbsListView(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ReloadGridView);

        // Each side falls back to android:padding, then to 0. For example, padding=8px with
        // paddingLeft=2px gives 2 on the left and 8 on the other sides.
        int padding = a.getDimensionPixelSize(R.styleable.ReloadGridView_android_padding, 0);
        int paddingLeft = a.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingLeft, padding);
        int paddingTop = a.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingTop, padding);
        int paddingRight = a.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingRight, padding);
        int paddingBottom = a.getDimensionPixelSize(R.styleable.ReloadGridView_android_paddingBottom, padding);
        mGv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Without the attribute, the grid keeps its default scrollbars; a value of 0x300 has both
        // bits set and enables both bars.
        if (a.hasValue(R.styleable.ReloadGridView_android_scrollbars)) {
            // 0x200 = vertical scrollbars, 0x100 = horizontal scrollbars
            int scrollbars = a.getInt(R.styleable.ReloadGridView_android_scrollbars, 0x200);
            mGv.setVerticalScrollBarEnabled((scrollbars & 0x200) != 0);
            mGv.setHorizontalScrollBarEnabled((scrollbars & 0x100) != 0);
        }

        // Defaults to one column when the attribute is missing.
        int vertical = a.getInt(R.styleable.ReloadGridView_android_numColumns, 1);
        setNumColumns(vertical);
        a.recycle();
    }

    public void setNumColumns(int numColumns) {
        mGv.setNumColumns(numColumns);
    }

    /**
     * Takes dp and converts to pixels, truncating any fraction; setHorizontalSpacing does the
     * same.
     */
    public void setVerticalSpacing(int spacingPixelDP) {
        mGv.setVerticalSpacing((int) ScreenInfo.dip2Px(spacingPixelDP));
    }

    public void setHorizontalSpacing(int spacingPixelDP) {
        mGv.setHorizontalSpacing((int) ScreenInfo.dip2Px(spacingPixelDP));
    }
}
