package com.ixdetec.bqmmsdk.widget;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Span that draws its drawable afresh on each redraw, so an AnimatedGifDrawable plays in text.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {
    private final Drawable drawable;

    public AnimatedImageSpan(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
