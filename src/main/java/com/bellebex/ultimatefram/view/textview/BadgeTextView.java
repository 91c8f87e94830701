/*
 * A TypefaceTextView that draws a red circular badge near its top-right corner, with the badge
 * count drawn in white on it when the count is positive. onMeasure grows the radius to fit the
 * count text and enlarges the view by that radius, and onDraw paints the badge before the text.
 * Each setter stores its value and calls refresh, which both redraws and relayouts, so the radius
 * is re-measured before the next draw. Gravity always carries CENTER_VERTICAL.
 */
package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

/**
 * 具有Badge的TextView
 */
public class BadgeTextView extends TypefaceTextView {

    private int mBadgeCount = 0;
    /**
     * Badge radius in pixels, starting at 4dp. onMeasure keeps the larger of its diameter and the
     * text extent, so it grows but never shrinks beyond dropping its fraction.
     */
    private float mRadius = ScreenInfo.dip2Px(4);
    private Paint mBadgePaint;
    /**
     * Zero means the badge text follows the view's own size, at two fifths of getTextSize.
     */
    private float mBadgeTextSize = 0f;
    private boolean mBadgeVisible = true;

    public BadgeTextView(Context context) {
        super(context);

    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        mBadgePaint = new Paint();
        setGravity(android.view.Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBadgeVisible) {
            mBadgePaint.setColor(Color.RED);
            // Example: with no badge size set and a 40px view text size, the digits are drawn at
            // 16px.
            mBadgePaint.setTextSize(mBadgeTextSize == 0 ? (getTextSize() * 2 / 5) : Compatible.compatTextSize(mBadgeTextSize));

            // The centre sits one radius in from the right padding edge. Vertically it sits near
            // the top of the first line's glyphs: the baseline plus the negative ascent, plus 3px.
            float cx = getWidth() - getPaddingRight() - mRadius;
            float cy = getBaseline() + getPaint().getFontMetricsInt().ascent + 3;
            canvas.drawCircle(cx, cy, mRadius, mBadgePaint);

            if (mBadgeCount > 0) {
                mBadgePaint.setColor(Color.WHITE);
                Paint.FontMetricsInt fontMetrics = mBadgePaint.getFontMetricsInt();
                // This baseline puts the midpoint of the digits' top and bottom at cy. Example: cy
                // 20, top -12, bottom 4 gives (40 - 4 + 12) / 2 = 24, so the glyphs span 12 to 28,
                // centred on 20.
                float baseline = (cy * 2 - fontMetrics.bottom - fontMetrics.top) / 2;
                mBadgePaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(mBadgeCount), cx, baseline, mBadgePaint);
            }
        }
        // The text is drawn after the badge, so it paints over the circle where they overlap.
        super.onDraw(canvas);
    }

    /**
     * Grows the badge radius to fit the count text and enlarges the measured size by the radius.
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mBadgeVisible) {
            // Uses the text size the paint received in the last onDraw; before the first draw that
            // is the Paint's default size.
            float textMax = Math.max(GraphicsUtil.getPaintFontWidth(mBadgePaint, String.valueOf(mBadgeCount)), GraphicsUtil.getPaintFontHeight(mBadgePaint));

            // Example: radius 8 and a text extent of 20 give max(16, 20) / 2 = 10.
            mRadius = (int) (Math.max(mRadius * 2, textMax) / 2);
            // One radius is added to both measured width and height, whatever the measure spec
            // mode.
            setMeasuredDimension((int) (getMeasuredWidth() + mRadius), (int) (getMeasuredHeight() + mRadius));
        }
    }

    /**
     * Sets the badge radius.
     *
     * @param radius
     */
    public void setBadgeRadius(int radius) {
        this.mRadius = Compatible.compatibleSize(radius);
        refresh();
    }

    /**
     * Sets the badge count and shows the badge.
     *
     * @param count
     */
    public void setBadgeCount(int count) {
        // Setting any count shows the badge. A count of zero or below shows the circle without
        // digits.
        this.mBadgeCount = count;
        if (!isBadgeVisible()) {
            setBadgeVisible(true);
        } else {
            refresh();
        }
    }

    /**
     * @return the badge count
     */
    public int getBadgeCount() {
        return mBadgeCount;
    }

    /**
     * Sets the badge text size.
     *
     * @param textSize
     */
    public void setBadgeTextSize(int textSize) {
        this.mBadgeTextSize = textSize;
        refresh();
    }

    private void setBadgeGravity(int gravity) {
    }

    @Override
    public void setGravity(int gravity) {
        // CENTER_VERTICAL bits are OR-ed into every requested gravity, including the call made
        // from init.
        int verticalGrivaty = Gravity.CENTER_VERTICAL;
        gravity |= verticalGrivaty;
        super.setGravity(gravity);
    }

    /**
     * Shows or hides the badge.
     *
     * @param visible
     */
    public void setBadgeVisible(boolean visible) {
        this.mBadgeVisible = visible;
        refresh();
    }

    private void refresh() {
        // invalidate redraws the badge, and requestLayout reruns onMeasure so the size and radius
        // follow the new count, text size or visibility.
        invalidate();
        requestLayout();
    }

    /**
     * @return whether the badge is shown
     */
    public boolean isBadgeVisible() {
        return this.mBadgeVisible;
    }
}
