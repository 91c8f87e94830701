package com.ixdetec.common.util;

import android.content.Context;

/**
 * dp to pixels for the screens built in code. The three names are the ones the builders use.
 */
public final class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
