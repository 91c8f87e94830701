package com.ixdetec.bqmmsdk.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdetec.bqmmsdk.codexml.FailedLoadViewFactory;

/**
 * "Page failed to load" view with its reload button. Its tag is the name-to-id map of
 * FailedLoadViewFactory ("btfailed" is the button).
 */
public class FailedLoadLayout extends LinearLayout {

    public FailedLoadLayout(Context context) {
        super(context);
        View content = FailedLoadViewFactory.createFailedLoadView(context);
        addView(content);
        setTag(content.getTag());
    }
}
