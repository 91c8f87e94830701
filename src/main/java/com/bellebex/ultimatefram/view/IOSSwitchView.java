/*
 * Toggle switch drawn as a rounded track with a white circular knob, whose track colour and knob
 * position follow mFraction from 0 (off) to 1 (on). setOn changes the state either at once or
 * through a 200 ms animator that updates mFraction and redraws on each frame. A click goes through
 * performClick, which toggles with animation, marks the change as the user's, and then notifies
 * the listener; setOn never calls the listener.
 */
package com.bellebex.ultimatefram.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * IOS风格的开关，点击切换状态
 */
public class IOSSwitchView extends View {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFE5E5E5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private boolean mIsOn;
    // 最近一次状态是否由用户点击改变
    private boolean mIsSwitchByUser;
    // 滑块位置，0为关，1为开
    private float mFraction;
    private ValueAnimator mAnimator;

    private OnSwitchStateChangeListener mListener;

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean on);
    }

    public IOSSwitchView(Context context) {
        this(context, null);
    }

    public IOSSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 51 x 31 dp, for example 102 x 62 px at density 2; resolveSize lets
        // EXACTLY or AT_MOST specs from the parent override it.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = h / 2;
        mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mFraction));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // With h 62, the radius is 31 and the knob radius is 31 - 3.875, leaving a thin ring of
        // track colour around the knob.
        float border = h / 16;
        // The knob centre moves across w - h: at fraction 0 it sits one radius from the left edge,
        // and at 1 one radius from the right.
        float cx = getPaddingLeft() + radius + (w - h) * mFraction;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, getPaddingTop() + radius, radius - border, mPaint);
    }

    @Override
    public boolean performClick() {
        setOn(!mIsOn, true);
        // Set after setOn, because setOn resets the flag to false.
        mIsSwitchByUser = true;
        if (mListener != null) {
            mListener.onSwitchStateChange(mIsOn);
        }
        return super.performClick();
    }

    public boolean isOn() {
        return mIsOn;
    }

    public void setOn(boolean on) {
        setOn(on, false);
    }

    /**
     * 代码设置开关状态，不回调监听
     *
     * @param animated 是否以动画过渡
     */
    public void setOn(boolean on, boolean animated) {
        mIsOn = on;
        mIsSwitchByUser = false;
        // Any running animation is cancelled so that two animators never write mFraction at once.
        if (mAnimator != null) mAnimator.cancel();
        if (animated) {
            // The animation starts from the current mFraction, so reversing mid-way continues from
            // where the knob is.
            mAnimator = ValueAnimator.ofFloat(mFraction, on ? 1 : 0).setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mFraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mFraction = on ? 1 : 0;
            invalidate();
        }
    }

    public boolean isSwitchByUser() {
        return mIsSwitchByUser;
    }

    public void setSwitchByUser(boolean switchByUser) {
        mIsSwitchByUser = switchByUser;
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * Interpolates each ARGB channel linearly and truncates. For example, red at fraction 0.5 from
     * 0xE5 to 0x4C is 229 + (76 - 229) * 0.5 = 152.5, which becomes 152.
     */
    private static int blend(int from, int to, float fraction) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
