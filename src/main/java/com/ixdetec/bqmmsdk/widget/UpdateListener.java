package com.ixdetec.bqmmsdk.widget;

/**
 * Told when an AnimatedGifDrawable shows its next frame, so the view holding it redraws.
 */
public interface UpdateListener {
    void update();
}
