/*
 * Static helpers that forward visibility, enabled state, colours and text to Android views, plus a
 * builder that styles ranges of a TextView's text with colour or size spans. Each TextSpanSet
 * carries parallel int arrays and a SpanType, which choose the span class setTextSpanSet creates
 * for each index.
 */
package com.bellebex.ultimatefram.util;

import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class UltimateViewHelper {

    public static boolean isViewVisibility(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public static int getViewVisibility(View view) {
        return view.getVisibility();
    }

    public static void setViewEnable(View view, boolean enable) {
        view.setEnabled(enable);
    }

    public static boolean getViewEnable(View view) {
        return view.isEnabled();
    }

    public static void setTextViewColor(TextView textView, int color) {
        textView.setTextColor(color);
    }

    public static void setTextViewHintColor(TextView textView, int color) {
        textView.setHintTextColor(color);
    }

    /**
     * Returns the text only for TextView instances, including subclasses such as EditText; any
     * other view yields null rather than throwing.
     */
    public static CharSequence getViewText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText();
        } else {
            return null;
        }
    }

    public static void setViewBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    /**
     * set keyWord text,keyWord can css
     */
    public static void setTextSpanSet(View view, Object contentObject, TextSpanSet... textEntityArray) {
        // When UltimateUtils.isEmpty reports the content empty, the method returns early and the
        // view keeps its current text.
        if (UltimateUtils.isEmpty(contentObject)) return;
        String content = contentObject.toString();
        SpannableStringBuilder styledText = new SpannableStringBuilder(content);

        // Sets are applied in argument order, and overlapping spans all stay attached to the
        // builder.
        for (TextSpanSet httpTextEntity : textEntityArray) {
            int[] startArray = httpTextEntity.getStart();
            int[] endArray = httpTextEntity.getEnd();
            int[] dataArray = httpTextEntity.getData();
            int[] flagsArray = httpTextEntity.getFlag();

            switch (httpTextEntity.getSpanType()) {
                case ForegroundColorSpan:
                    // The loop bound is the data array's length, so the start, end and flag arrays
                    // need at least that many entries. Index i forms one span; for example, data
                    // {0xFFFF0000}, start {0} and end {3} colour the first three characters red.
                    for (int i = 0; i < dataArray.length; i++)
                        styledText.setSpan(new ForegroundColorSpan(dataArray[i]), startArray[i], endArray[i], flagsArray[i]);
                    break;
                case AbsoluteSizeSpan:
                    // Each size value passes through Compatible.compatTextSize before it becomes
                    // the span's size.
                    for (int i = 0; i < dataArray.length; i++)
                        styledText.setSpan(new AbsoluteSizeSpan(Compatible.compatTextSize(dataArray[i])), startArray[i], endArray[i], flagsArray[i]);
                    break;

            }
        }
        ((TextView) view).setText(styledText);
    }

    /**
     * The arrays are stored by reference without copying, so later changes to them show in the
     * next setTextSpanSet call.
     */
    public static class TextSpanSet {
        private SpanType spanType;
        private int[] start;
        private int[] end;
        private int[] data;
        private int[] flag;

        public TextSpanSet(SpanType spanType, int[] start, int[] end, int[] data, int[] flag) {
            this.spanType = spanType;
            this.start = start;
            this.end = end;
            this.data = data;
            this.flag = flag;
        }

        public SpanType getSpanType() {
            return spanType;
        }

        public int[] getStart() {
            return start;
        }

        public int[] getEnd() {
            return end;
        }

        public int[] getData() {
            return data;
        }

        public int[] getFlag() {
            return flag;
        }
    }

    /**
     * Each constant's name matches the android.text.style class that setTextSpanSet builds for it.
     */
    public enum SpanType {
        ForegroundColorSpan,
        AbsoluteSizeSpan;
    }
}
