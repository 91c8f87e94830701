package com.ixdetec.bqmmsdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading state over an empty list; hidden once the list has data.
 */
public class EmptyLayout extends FrameLayout {

    public EmptyLayout(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
