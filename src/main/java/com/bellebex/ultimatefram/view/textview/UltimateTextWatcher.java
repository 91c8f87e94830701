/*
 * TextWatcher that ignores the before and during callbacks. After each edit it hands one listener
 * the edited text and whether it is now empty.
 */
package com.bellebex.ultimatefram.view.textview;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 文本变化监听，变化后回调文本及是否为空
 */
public class UltimateTextWatcher implements TextWatcher {

    private final OnTextChangedListener mListener;

    public UltimateTextWatcher(OnTextChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With a null listener the watcher does nothing.
        if (mListener != null) {
            // TextUtils.isEmpty is true for null or zero-length text.
            mListener.onTextChanged(s, TextUtils.isEmpty(s));
        }
    }

    public interface OnTextChangedListener {
        /**
         * @param s       变化后的文本
         * @param isEmpty 变化后文本是否为空
         */
        void onTextChanged(Editable s, boolean isEmpty);
    }
}
