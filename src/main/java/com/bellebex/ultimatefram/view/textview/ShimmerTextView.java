/*
 * A CompatTextView that paints its text with a moving LinearGradient to make a sweeping shimmer.
 * init takes the colors, tile mode, direction, stop positions and frame interval from attributes,
 * or uses defaults. onSizeChanged builds the shader once the first non-zero width is known. Each
 * onDraw then shifts the gradient by a tenth of that width and schedules the next frame with
 * postInvalidateDelayed. The mode and color setters rebuild the shader, while the enable, interval
 * and reverse setters take effect on a later frame.
 */
package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.bellebex.ultimatefram.R;

import java.util.Arrays;

public class ShimmerTextView extends CompatTextView {

    /**
     * Width taken on the first size change that gives a positive width. It sets the gradient's
     * span and the step size, and later size changes do not update it.
     */
    private int mViewWidth = 0;
    /**
     * Current horizontal offset of the gradient in pixels; it cycles from -width up to just past
     * twice the width.
     */
    private int mTranslate = 0;
    private Matrix mGradientMatrix;
    private LinearGradient mLinearGradient;
    private boolean mShimmerEnable = true;
    /**
     * Fallback colors. buildShader uses mGradientColors whenever it is non-null.
     */
    private int[] mDefGradientColors;
    private int[] mGradientColors;
    private Shader.TileMode mShimmerMode;

    /**
     * 是否反转显示方向
     */
    private boolean mShimmerReverse;
    /**
     * Optional gradient stop positions. Null spreads the colors evenly; otherwise its length must
     * match the color count for LinearGradient.
     */
    private float[] mShimmerPosition;
    private int mShimmerInterval;

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShimmerTextView(Context context) {
        this(context, null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShimmerTextView);
            int shimmerRes = typedArray.getResourceId(R.styleable.ShimmerTextView_shimmerColors, 0);
            if (shimmerRes != 0) {
                mGradientColors = getResources().getIntArray(shimmerRes);
            } else {
                mDefGradientColors = getResources().getIntArray(R.array.c_array_light);
            }

            // Attribute values 0, 1 and 2 map to CLAMP, MIRROR and REPEAT. REPEAT is the default,
            // and any other value makes construction fail.
            int shimmerMode = typedArray.getInt(R.styleable.ShimmerTextView_shimmerMode, 2);
            switch (shimmerMode) {
                case 0:
                    mShimmerMode = Shader.TileMode.CLAMP;
                    break;
                case 1:
                    mShimmerMode = Shader.TileMode.MIRROR;
                    break;
                case 2:
                    mShimmerMode = Shader.TileMode.REPEAT;
                    break;
                default:
                    throw new IllegalArgumentException("Must is CLAMP,MIRROR or REPEAT");
            }

            mShimmerReverse = typedArray.getBoolean(R.styleable.ShimmerTextView_shimmerReverse, false);
            CharSequence[] textArray = typedArray.getTextArray(R.styleable.ShimmerTextView_shimmerPosition);
            if (textArray != null) {
                mShimmerPosition = new float[textArray.length];
                for (int i = 0; i < textArray.length; i++) {
                    // Each entry is parsed from text; a non-numeric entry throws
                    // NumberFormatException.
                    mShimmerPosition[i] = Float.valueOf(textArray[i].toString());
                }
            }
            // Delay in milliseconds between shimmer frames, 100 unless set.
            mShimmerInterval = typedArray.getInt(R.styleable.ShimmerTextView_shimmerInterval, 100);
            typedArray.recycle();
        } else {
            mDefGradientColors = getResources().getIntArray(R.array.c_array_light);
            mShimmerMode = Shader.TileMode.REPEAT;
            mShimmerInterval = 100;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first non-zero width builds the shader. A zero width leaves mViewWidth at 0, so
        // the next size change tries again.
        if (mViewWidth == 0) {
            mViewWidth = getMeasuredWidth();
            if (mViewWidth > 0) {
                buildShader();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing animates until buildShader has created a gradient.
        if (mLinearGradient != null) {
            if (mGradientMatrix == null) {
                mGradientMatrix = new Matrix();
            }
            if (mShimmerEnable) {
                // Example: width 300 gives a step of 30, so the offset runs 30, 60, ... 600, then
                // 630 exceeds 600 and resets to -300. A width under 10 gives a step of 0 and the
                // gradient stays still.
                mTranslate += mViewWidth / 10;

                if (mTranslate > 2 * mViewWidth) {
                    mTranslate = -mViewWidth;
                }

                // Reverse negates the offset, so the sweep runs right to left.
                mGradientMatrix.setTranslate(mShimmerReverse ? -mTranslate : mTranslate, 0);
                mLinearGradient.setLocalMatrix(mGradientMatrix);
                // Each frame schedules the next one, so the animation runs for as long as it is
                // enabled. Disabling it breaks the chain, and re-enabling needs some other
                // invalidate to start it again.
                postInvalidateDelayed(mShimmerInterval);
            }
        }

    }

    public void setShimmerEnable(boolean shimmerEnable) {
        this.mShimmerEnable = shimmerEnable;
    }

    public void setShimmerMode(Shader.TileMode shimmerMode) {
        if (mShimmerMode != shimmerMode) {
            this.mShimmerMode = shimmerMode;
            buildShader();
        }
    }

    /**
     * shimmerColors is an integer-array resource id. The shader is rebuilt only when the colors or
     * the positions differ from the current ones.
     */
    public void setShimmerColorPosition(int shimmerColors, float[] shimmerPosition) {

        int[] shimmerColorsAry = getResources().getIntArray(shimmerColors);
        boolean colorsChanged = false;

        if (!Arrays.equals(mGradientColors, shimmerColorsAry)) {
            colorsChanged = true;
        }

        if (colorsChanged) {
            mGradientColors = shimmerColorsAry;
        }

        boolean positionChanged = false;
        if (!Arrays.equals(this.mShimmerPosition, shimmerPosition)) {
            positionChanged = true;
        }
        if (positionChanged) {
            this.mShimmerPosition = shimmerPosition;
        }

        if (colorsChanged || positionChanged) {
            buildShader();
        }
    }

    public void setShimmerInterval(int sleepTime) {
        mShimmerInterval = sleepTime;
    }

    public void setShimmerReverse(boolean reverse) {
        mShimmerReverse = reverse;
    }

    private void buildShader() {
        mLinearGradient = null;
        // The gradient spans from -width to 0, one view width to the left, and the matrix
        // translation in onDraw slides it across the text. Setting it on the text paint makes the
        // next draw use it.
        mLinearGradient = new LinearGradient(-mViewWidth, 0, 0, 0, mGradientColors == null ? mDefGradientColors : mGradientColors, mShimmerPosition, mShimmerMode);
        getPaint().setShader(mLinearGradient);
    }
}
