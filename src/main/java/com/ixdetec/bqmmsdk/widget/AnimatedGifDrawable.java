/*
 * Decodes the picture once, in the constructor. Each draw picks its frame from the time elapsed
 * since construction, then schedules one main-thread callback that asks the listener to redraw.
 * That redraw calls draw again, so playback continues only while a view keeps drawing this
 * drawable.
 */
package com.ixdetec.bqmmsdk.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A GIF as a Drawable for text spans. It plays by asking its listener for a redraw every 100 ms.
 * The stream is read first; the file at path is read when the stream gives no picture.
 */
public class AnimatedGifDrawable extends Drawable implements Runnable {
    private final Movie movie;
    private final UpdateListener listener;
    private final long start = SystemClock.uptimeMillis();
    /**
     * Callbacks run on the main thread, where the listener can invalidate views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AnimatedGifDrawable(InputStream in, String path, UpdateListener listener) {
        // Makes sure the decoder gets a stream that supports mark and reset.
        Movie decoded = Movie.decodeStream(in.markSupported() ? in : new BufferedInputStream(in));
        this.movie = decoded != null ? decoded : Movie.decodeFile(path);
        this.listener = listener;
        setBounds(0, 0, movie.width(), movie.height());
    }

    @Override
    public void draw(Canvas canvas) {
        // A zero duration, as in a single-frame picture, falls back to 1000 ms so the modulo below
        // never divides by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // Example: 2500 ms after construction with a 1000 ms duration, the frame at 500 ms is
        // shown.
        movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
        movie.draw(canvas, getBounds().left, getBounds().top);
        // Removing first keeps at most one callback pending, however often draw runs within 100
        // ms.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 100);
    }

    @Override
    public void run() {
        listener.update();
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
