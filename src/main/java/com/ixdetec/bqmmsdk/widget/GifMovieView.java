/*
 * Holds one decoded Movie at a time. setMovieResourceByUri decodes a file on the calling thread,
 * while setResource decodes a download on a worker thread and hands the result back with post.
 * setMovie resets the clock and requests a new layout. After that, onDraw loops the frames by
 * invalidating itself on every draw.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetec.common.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Plays a GIF, from a local file or from a URL, sized to the picture.
 */
public class GifMovieView extends View {
    private Movie movie;
    /**
     * Uptime of the first frame drawn. A value of 0 means not started, so the clock starts at the
     * first draw rather than at load.
     */
    private long start;

    public GifMovieView(Context context) {
        this(context, null);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie only draws on a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResourceByUri(String path) {
        setMovie(Movie.decodeFile(path));
    }

    /**
     * Fetches the GIF at url off the UI thread, then plays it.
     */
    public void setResource(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Movie loaded = null;
                // try-with-resources closes the stream whether decoding succeeds or fails.
                try (InputStream in = new BufferedInputStream(new URL(url).openStream())) {
                    loaded = Movie.decodeStream(in);
                } catch (IOException e) {
                    // After a network error, result stays null, and setMovie(null) clears any
                    // earlier picture.
                    Logger.log("gif load failed " + url);
                }
                final Movie result = loaded;
                // post runs setMovie on the UI thread, which requestLayout and invalidate need.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setMovie(result);
                    }
                });
            }
        }).start();
    }

    private void setMovie(Movie movie) {
        this.movie = movie;
        start = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Takes the picture's own size in pixels and ignores the parent's measure specs.
            setMeasuredDimension(movie.width(), movie.height());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (start == 0) {
                start = now;
            }
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            movie.setTime((int) ((now - start) % duration));
            movie.draw(canvas, 0, 0);
            // Invalidating on every draw keeps frames coming. Once movie is null, the loop stops.
            invalidate();
        }
    }
}
