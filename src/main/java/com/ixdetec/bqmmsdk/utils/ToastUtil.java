/*
 * Shows a short toast with the given text in the given context.
 */
package com.ixdetec.bqmmsdk.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
