package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Download button. State 0 is the plain button; state 1 (downloading) fills the background from
 * the left by the progress in percent, or fully while the progress is unknown (-1).
 */
public class AnimDownloadProgressButton extends TextView {
    private final Paint progressPaint = new Paint();
    private int state;
    private float progress = -1;

    public AnimDownloadProgressButton(Context context) {
        super(context);
        progressPaint.setColor(0xFF36CAB6);
    }

    public void setStateTextColor(int color) {
        setTextColor(color);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /**
     * Shows text followed by the progress in percent; a negative progress shows the text alone.
     */
    public void setProgressText(String text, float progress) {
        this.progress = progress;
        setText(progress < 0 ? text : text + (int) progress + "%");
        invalidate();
    }

    public void setCurrentText(String text) {
        setText(text);
    }

    public void reset() {
        state = 0;
        progress = -1;
        invalidate();
    }

    public void setButtonTextSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == 1) {
            canvas.drawRect(0, 0, progress < 0 ? getWidth() : getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
