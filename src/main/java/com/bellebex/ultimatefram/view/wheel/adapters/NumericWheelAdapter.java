/*
 * Maps wheel indexes to consecutive integers. Index i shows min + i, so min 1 and max 12 give 12
 * items, with index 0 showing "1".
 */
package com.bellebex.ultimatefram.view.wheel.adapters;

import android.content.Context;

/**
 * 数字滚轮适配器，条目为min到max
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int mMinValue;
    private final int mMaxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf(mMinValue + index);
        }
        // Indexes outside 0 to count - 1 get null text.
        return null;
    }

    @Override
    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }
}
