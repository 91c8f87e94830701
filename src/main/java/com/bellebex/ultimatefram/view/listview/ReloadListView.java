/*
 * Supplies a ListView as the inner list of the ReloadAbsListView base and applies list attributes
 * from XML to that inner list. buildAbsListView creates the list. initReloadAbsListView reads the
 * list back through getAbsListView, caches it in mLv, and copies padding, divider and scrollbar
 * settings from the styled attributes onto it. The public divider setters go through mLv, so they
 * only work once initReloadAbsListView has run.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bellebex.ultimatefram.R;

public class ReloadListView extends ReloadAbsListView {

    /**
     * Cached inner list; it stays null until initReloadAbsListView assigns it.
     */
    private ListView mLv;

    public ReloadListView(Context context) {
        this(context, null);
    }

    public ReloadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected AbsListView buildAbsListView() {
        // Subclasses such as ReloadSwipeListView override this to supply another list type, and
        // getAbsListView below casts the result to ListView.
        return new ListView(getContext());
    }

    @Override

    protected void initReloadAbsListView(AttributeSet attrs, int defStyle) {
        Context context = getContext();
        mLv = getAbsListView();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ReloadListView);

        final int padding = a.getDimensionPixelSize(R.styleable.ReloadListView_android_padding, 0);
        // Each side falls back to the general padding value. With padding 8px and paddingTop 16px
        // this gives 8, 16, 8, 8; with neither set, every side is 0.
        final int paddingLeft = a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingLeft, padding);
        final int paddingTop = a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingTop, padding);
        final int paddingRight = a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingRight, padding);
        final int paddingBottom = a.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingBottom, padding);
        // The divider and divider height are only set when they are declared, so otherwise the
        // ListView keeps its own defaults.
        if (a.hasValue(R.styleable.ReloadListView_android_divider)) {
            final Drawable divider = a.getDrawable(R.styleable.ReloadListView_android_divider);
            mLv.setDivider(divider);
        }
        if (a.hasValue(R.styleable.ReloadListView_android_dividerHeight)) {
            final int dividerHeight = a.getDimensionPixelSize(R.styleable.ReloadListView_android_dividerHeight, 1);
            mLv.setDividerHeight(dividerHeight);
        }
        // The padding goes on the inner list, not on this container.
        mLv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        if (a.hasValue(R.styleable.ReloadListView_android_scrollbars)) {
            // 0x0200 = vertical scrollbars, 0x0100 = horizontal scrollbars
            final int scrollbars = a.getInt(R.styleable.ReloadListView_android_scrollbars, 0x0200);
            // A flags value of 0x0300 enables both bars, while 0x0200 enables vertical and turns
            // horizontal off; when the attribute is absent, the list keeps its own scrollbar
            // settings.
            mLv.setVerticalScrollBarEnabled((scrollbars & 0x0200) != 0);
            mLv.setHorizontalScrollBarEnabled((scrollbars & 0x0100) != 0);
        }


        // This runs after the last read, because the TypedArray must not be used once it is
        // recycled.
        a.recycle();
    }

    public void setDividerHeight(int height) {
        mLv.setDividerHeight(height);
    }

    public void setDivider(Drawable drawable) {
        mLv.setDivider(drawable);
    }

    @Override
    public ListView getAbsListView() {
        return (ListView) super.getAbsListView();
    }
}
