package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.Checkable;

import com.bellebex.ultimatefram.R;

/**
 * 具有选中的TextView
 */
public class ToggleTextView extends TypefaceTextView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean mChecked;

    private OnCheckedChangeListener mOnCheckedChangeListener;

    private CharSequence mTextOn;
    private CharSequence mTextOff;

    public ToggleTextView(Context context) {
        super(context);
    }

    public ToggleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ToggleTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context,attrs);
        setClickable(true);
        // Labels that were not set are taken from the text present at construction. With no
        // text yet they stay unset until the first toggle or update().
        if (!TextUtils.isEmpty(getText())) syncTextState();
    }

    private void syncTextState() {
        boolean checked = isChecked();
        // A label that was never set is filled from the text shown at that moment.
        if (mTextOn == null) mTextOn = getText();
        if (mTextOff == null) mTextOff = getText();
        if (checked) {
            // The label is passed as the format argument of the on and off string resources.
            setText(getResources().getString(R.string.text_f_toggle_on, mTextOn));
        } else {
            setText(getResources().getString(R.string.text_f_toggle_off, mTextOff));
        }
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick lets click listeners see the new checked state.
        toggle();
        final boolean result = super.performClick();
        // super.performClick plays the click sound only when a click listener ran, so the sound is
        // played here otherwise.
        if (!result) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return result;
    }


    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same state does nothing, so the listener fires only on real changes.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            syncTextState();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener
                        .onCheckedChanged(this, mChecked);
            }
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state of the view has changed.
         *
         * @param buttonView The view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        void onCheckedChanged(ToggleTextView buttonView, boolean isChecked);
    }

    /**
     * <p>Register a callback to be invoked when the checked state of this view
     * changes.</p>
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public CharSequence getTextOn() {
        return mTextOn;
    }

    public void setTextOn(CharSequence textOn) {
        // The displayed text changes only at the next toggle or update().
        this.mTextOn = textOn;
    }

    public CharSequence getTextOff() {
        return mTextOff;
    }

    public void setTextOff(CharSequence textOff) {
        this.mTextOff = textOff;
    }

    public void update() {
        syncTextState();
    }
}
