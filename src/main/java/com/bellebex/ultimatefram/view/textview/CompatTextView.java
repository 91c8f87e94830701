/*
 * A TextView that passes every setTextSize value through Compatible.compatTextSize and applies it
 * in pixels, whatever unit the caller names. The constructors run the overridable init unless in
 * edit mode, and init reads an optional compatSize attribute.
 */
package com.bellebex.ultimatefram.view.textview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;

public class CompatTextView extends TextView {
    public CompatTextView(Context context) {
        this(context, null);
    }

    public CompatTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            init(context, attrs);
    }

    @TargetApi(21)
    public CompatTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode())
            init(context, attrs);
    }

    /**
     * compatSize is read as a dimension with 15 as the default. A value of exactly 15, or no
     * attribute, keeps the size from the regular attributes; any other value goes through
     * setTextSize and is scaled.
     */
    protected void init(Context context, AttributeSet attrs) {

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CompatTextView);
        float compatSize = array.getDimension(R.styleable.CompatTextView_compatSize, 15);
        array.recycle();

        if (compatSize != 15) {
            setTextSize(compatSize);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The unit argument is ignored. TextView's one-argument setTextSize also lands here, so
        // every size is scaled and set as pixels.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(size));
    }


}
