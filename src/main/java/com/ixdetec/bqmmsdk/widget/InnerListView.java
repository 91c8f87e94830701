package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * A list as tall as all its rows, for use inside a ScrollView.
 */
public class InnerListView extends ListView {

    public InnerListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
