/*
 * Shows messages through one Toast held in a static field. getInstance must run first to store the
 * application context. Every show path ends in make, which creates the toast from that context on
 * first use and afterwards only replaces its text.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static ToastUtils mInstance = null;
    private static Toast mToast;
    private static Context mContext;

    public static ToastUtils getInstance(Context context) {
	if (mInstance == null) {
	    mInstance = new ToastUtils(context);
	}
	return mInstance;
    }

    private ToastUtils(Context context) {
	// The application context is kept so the static field never holds an Activity.
	mContext = context.getApplicationContext();
    }

    public static void show(int resId, int duration) {
	make(resId, duration);
    }

    public static void show(String text, int duration) {
	make(text, duration);
    }

    public static void showShort(int resId) {
	make(resId, Toast.LENGTH_SHORT);
    }

    public static void showShort(String text) {
	make(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
	make(resId, Toast.LENGTH_LONG);
    }

    public static void showLong(String text) {
	make(text, Toast.LENGTH_LONG);
    }

    private static void make(int resId, int duration) {
	if (mToast == null) {
	    mToast = Toast.makeText(mContext, resId, duration);
	} else {
	    // On reuse only the text changes, so the duration given when the toast was first created
	    // stays in effect.
	    mToast.setText(resId);
	}
	show();
    }

    private static void make(String text, int duration) {
	if (mToast == null) {
	    mToast = Toast.makeText(mContext, text, duration);
	} else {
	    mToast.setText(text);
	}
	show();
    }

    private static void show() {
	mToast.show();
    }
}
