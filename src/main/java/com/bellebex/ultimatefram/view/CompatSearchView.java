/*
 * Search bar built entirely in code: a rounded white box holding a search icon, a single-line
 * EditText and a clear icon, followed by a cancel label. Text changes reach onTextChanged through
 * an UltimateTextWatcher, and its wasEmpty flag toggles the clear icon. Tapping that icon empties
 * the field, which runs the watchers again. Callers reach the EditText through forwarding methods
 * and receive cancel taps through OnCancelListener.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;

public class CompatSearchView extends LinearLayout implements View.OnClickListener, UltimateTextWatcher.OnTextChangedListener {

    private LinearLayout mLinSearch;
    private EditText mEt;
    private TypefaceTextView tvClean;
    private TextView tvCancel;

    private OnCancelListener mCancelListener;

    public CompatSearchView(Context context) {
        this(context, null);
    }

    public CompatSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CompatSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        // The bar sets its own full-width params with a height from Compatible.compatibleSize; a
        // parent that adds it with other params replaces them.
        LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Compatible.compatibleSize(163));
        setLayoutParams(linearLayoutParams);
        setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        setPadding((int) ScreenInfo.dip2Px(11), 0, (int) ScreenInfo.dip2Px(11), 0);
        setGravity(Gravity.CENTER_VERTICAL);
        mLinSearch = new LinearLayout(getContext());
        // Zero width with weight 1 lets the box take all the width left after the cancel label.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        mLinSearch.setLayoutParams(layoutParams);
        mLinSearch.setOrientation(HORIZONTAL);
        mLinSearch.setGravity(Gravity.CENTER_VERTICAL);
        mLinSearch.setPadding((int) ScreenInfo.dip2Px(7), 0, (int) ScreenInfo.dip2Px(7), 0);
        // The stroke is 1 raw pixel, while the corner radius is converted from dp.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setStroke(1, getResources().getColor(R.color.c_c9c9c9));
        drawable.setCornerRadius(ScreenInfo.dip2Px(5));
        mLinSearch.setBackgroundDrawable(drawable);

        TypefaceTextView iconSearch = new TypefaceTextView(getContext());
        // Both icons use the same icon font, and their glyphs come from string resources.
        iconSearch.setTypefacePath("ultimateIconfont/iconfont.ttf");
        iconSearch.setText(R.string.text_icon_search);
        iconSearch.setTextColor(getResources().getColor(R.color.c_999999));
        iconSearch.setTextSize(50f);

        tvClean = new TypefaceTextView(getContext());
        tvClean.setTypefacePath("ultimateIconfont/iconfont.ttf");
        tvClean.setText(R.string.xe6b4);
        tvClean.setTextColor(getResources().getColor(R.color.c_999999));
        tvClean.setTextSize(50f);
        // A separate listener is used because this class's own onClick is reserved for the cancel
        // label.
        tvClean.setOnClickListener(new OnCleanClickListener());

        mEt = new EditText(getContext());
        mEt.setHint(android.R.string.search_go);
        // Inside the box, the EditText also takes weight 1 and fills the space between the two
        // icons.
        LayoutParams layoutParams1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT,
                1);
        mEt.setLayoutParams(layoutParams1);
        // An empty BitmapDrawable replaces the EditText's default background.
        mEt.setBackgroundDrawable(new BitmapDrawable());
        // The size is given in pixels, so the value from compatTextSize is applied without sp
        // scaling.
        mEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(40f));
        // This watcher drives onTextChanged; callers can add their own through
        // addTextChangedListener.
        mEt.addTextChangedListener(new UltimateTextWatcher(this));
        mEt.setSingleLine();
        mEt.setTextColor(getResources().getColor(R.color.c_343434));
        mEt.setHintTextColor(getResources().getColor(R.color.c_999999));
        // Focus is requested while the view is still being built, before it is attached to a
        // window.
        mEt.requestFocus();
        // Shows a search action on the keyboard; callers handle that action through
        // setOnEditorActionListener.
        mEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEt.setGravity(Gravity.CENTER_VERTICAL);
        mEt.setPadding((int) ScreenInfo.dip2Px(10.5f), (int) ScreenInfo.dip2Px(8.5f),
                (int) ScreenInfo.dip2Px(10.5f), (int) ScreenInfo.dip2Px(8.5f));

        mLinSearch.addView(iconSearch);
        mLinSearch.addView(mEt);
        mLinSearch.addView(tvClean);
        addView(mLinSearch);

        // The CompatTextView is held in a plain TextView field, so later code uses only TextView
        // methods on it.
        tvCancel = new CompatTextView(getContext());
        tvCancel.setTextSize(45f);
        tvCancel.setText(android.R.string.cancel);
        // The whole view is the cancel label's click listener; onClick does not check which view
        // was clicked and only fires the cancel callback.
        tvCancel.setOnClickListener(this);
        tvCancel.setPadding((int) ScreenInfo.dip2Px(11), 0, 0, 0);
        addView(tvCancel);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, a cancel tap does nothing.
        if (mCancelListener != null) {
            mCancelListener.onCancel();
        }
    }

    @Override
    public void onTextChanged(final Editable editable, boolean wasEmpty) {
        // INVISIBLE rather than GONE keeps the icon's space, so the EditText width does not change
        // as text comes and goes.
        if (!wasEmpty) {
            tvClean.setVisibility(View.VISIBLE);
        } else {
            tvClean.setVisibility(View.INVISIBLE);
        }

    }

    public void setOnCancelClickListener(OnCancelListener mCancelListener) {
        this.mCancelListener = mCancelListener;

    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        this.mEt.setOnEditorActionListener(editorActionListener);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        this.mEt.addTextChangedListener(textWatcher);
    }

    public void setText(String text) {
        mEt.setText(text);
    }

    public void setHint(String hintText) {
        mEt.setHint(hintText);
    }

    /**
     * Converts the Editable to a String, so an empty field gives an empty string.
     */
    public String getText() {
        return mEt.getText().toString();
    }

    public void setCancelVisibility(int visibility) {
        tvCancel.setVisibility(visibility);
    }

    public void setCancelTextColor(int color) {
        tvCancel.setTextColor(color);
    }

    /**
     * Replaces the rounded drawable that init set on the box.
     */
    public void setSearchViewBackgroundResource(int id) {
        mLinSearch.setBackgroundResource(id);
    }

    public void clearSearchViewFocus() {
        mEt.clearFocus();
    }

    private class OnCleanClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Setting null empties the field and runs the text watchers, including the one that
            // toggles this icon.
            mEt.setText(null);
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
