package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The chat's send button; BQMM.setSendButton makes it send the edit view's text.
 */
public class BQMMSendButton extends Button {

    public BQMMSendButton(Context context) {
        super(context);
    }

    public BQMMSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
