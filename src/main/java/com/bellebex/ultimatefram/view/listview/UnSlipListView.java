package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.widget.ListView;

/**
 * ListView that does not scroll by itself: it is as high as all its rows, for use inside a
 * scrolling parent.
 */
public class UnSlipListView extends ListView {

    public UnSlipListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
