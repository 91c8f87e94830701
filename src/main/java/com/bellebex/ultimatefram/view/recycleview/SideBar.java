/*
 * Draws a vertical strip of unique letters and reports which letter a finger is over. The letters
 * are stored in insertion order and drawn top to bottom at x 0, separated by mSpace pixels. Unless
 * a dimension is EXACTLY, measuring sizes the view to the widest letter and to the total letter
 * heights plus gaps. Touches map their y position proportionally to a letter index, and each
 * change of index notifies the listener. Adding letters or changing the gap requests a new layout.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {

    /**
     * The insertion order is the drawing order. Both addLetter methods reject duplicates.
     */
    private final List<Character> mLetterList = new ArrayList<>();
    /**
     * -1 means no letter is chosen; it is reset when the finger lifts or the gesture is cancelled.
     */
    private int mCurrentChoose = -1;
    private Paint mPaint;
    private OnTouchingLetterChangedListener mTouchingLetterListener;
    /**
     * Vertical gap between letters in pixels, 2dp by default.
     */
    private int mSpace = (int) ScreenInfo.dip2Px(2);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SideBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.c_676767));
        mPaint.setAntiAlias(true);
        // 设置字体大小
        mPaint.setTextSize(Compatible.compatTextSize(36));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        // Under AT_MOST or UNSPECIFIED, specSize is ignored and the width is the widest letter, or
        // 0 with no letters.
        if (specMode != MeasureSpec.EXACTLY) {
            int width = 0;
            if (mLetterList.size() > 0) {
                for (char letter : mLetterList)
                    width = (int) Math.max(GraphicsUtil.getPaintFontWidth(mPaint, String.valueOf(letter)), width);
            }
            return width;
        } else {
            return specSize;
        }
    }

    private int measureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            int height = 0;
            if (mLetterList.size() > 0) {
                // For example, five letters 40px tall with a 2px gap give 5*40 + 4*2 = 208.
                height += (int) (GraphicsUtil.getPaintFontHeight(mPaint) * mLetterList.size());
                height += (mLetterList.size() - 1) * mSpace;
            }
            return height;
        } else {
            return specSize;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLetterList.size() == 0) return;
        float position = 0;
        float letterHeight = GraphicsUtil.getPaintFontHeight(mPaint);
        for (int i = 0; i < mLetterList.size(); i++) {
            if (i == 0) {
                position = letterHeight;
            } else {
                // Letter i's baseline is (i+1)*letterHeight + i*mSpace, so with 40px letters and a
                // 2px gap the baselines fall at 40, 82 and 124. The i == 0 case gives the same
                // value.
                position = (i + 1) * letterHeight + mSpace * i;
            }
            canvas.drawText(String.valueOf(mLetterList.get(i)), 0, position, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isTouch = true;
        final float y = event.getY();
        final int oldChoose = mCurrentChoose;
        // The y position is scaled to the letter count. With a height of 208 and five letters, y =
        // 100 gives 100/208*5 = 2.4, which truncates to index 2.
        final int index = (int) (y / getHeight() * mLetterList.size());
        // Only a change of letter consumes the event and fires the listener. The chosen index is
        // cleared when the finger lifts, so touching the same letter again later fires it again.
        if (oldChoose != index) {
            // An out-of-range index leaves the selection unchanged, but the event is still
            // consumed because isTouch stays true.
            if (index >= 0 && index < mLetterList.size()) {
                if (mTouchingLetterListener != null) {
                    mTouchingLetterListener.onTouchingLetterChanged(String.valueOf(mLetterList.get(index)));
                }
                mCurrentChoose = index;
                invalidate();
            }
        } else {
            isTouch = super.dispatchTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mCurrentChoose = -1;
        }
        return isTouch;
    }

    /**
     * 添加字母
     *
     * @param letter 字母
     */
    public void addLetter(char letter){
        // Layout is requested only when the letter is new, since only then can the measured size
        // change.
        if (mLetterList.contains(letter) == false) {
            mLetterList.add(letter);
            requestLayout();
        }
    }

    /**
     * 添加字母集合
     *
     * @param letter list
     */
    public void addLetter(List<Character> letter) {
        // If every letter is already present, nothing happens. Otherwise only the letters that
        // are not already there are appended.
        if (!mLetterList.containsAll(letter)) {
            for (Character c : letter) {
                if (!mLetterList.contains(c)) mLetterList.add(c);
            }
            requestLayout();
        }
    }

    /**
     * 设置字母间隔
     *
     * @param space px值
     */
    public void setSpace(int space) {
        // Takes pixels, not dp, and remeasures because the height depends on the gap.
        mSpace = space;
        requestLayout();
    }

    /**
     * 设置字母改变监听
     *
     * @param l onTouchingLetterChangedListener Listener
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener l) {
        this.mTouchingLetterListener = l;
    }

    /**
     * 设置字母颜色
     *
     * @param color 颜色
     */
    public void setLetterColor(int color){
        // No invalidate is made, so the new colour shows on the next draw.
        mPaint.setColor(color);
    }

    /**
     * 设置字母大小
     *
     * @param size  size 大小 sp值
     */
    public void setLetterSize(float size){
        // No requestLayout is made, so the measured size reflects the new text size only after the
        // next layout pass.
        mPaint.setTextSize(Compatible.compatTextSize(size));
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
