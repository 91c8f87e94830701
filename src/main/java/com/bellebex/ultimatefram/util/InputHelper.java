/*
 * Shows and hides the soft keyboard for a given view through one InputMethodManager held in a
 * static field. getInstance must be called once with a Context to fetch that service, and each
 * static method then passes it to UltimateUtils.isInitInApp before use. The TextNull variants also
 * clear the text of TextView instances after changing the keyboard.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class InputHelper {
    private static InputMethodManager mInputService;
    private static InputHelper mInstance;

    private InputHelper(Context context) {
        mInputService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static InputHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new InputHelper(context);
        }
        return mInstance;
    }

    public static void hideInputTextNull(View view) {
        InputHelper.hideInput(view);
        if (view instanceof TextView) {
            ((TextView) view).setText(null);
        }
    }

    public static void hideInput(View view) {
        UltimateUtils.isInitInApp(mInputService);
        if (view != null) {
            mInputService.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showInput(View view) {
        UltimateUtils.isInitInApp(mInputService);
        if (view != null) {
            view.setFocusable(true);
            view.requestFocus();
            // toggleSoftInputFromWindow flips the keyboard state, so calling this while the
            // keyboard is already up can hide it.
            mInputService.toggleSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void showInputTextNull(View view) {
        InputHelper.showInput(view);
        if (view instanceof TextView) {
            ((TextView) view).setText(null);
        }
    }

    public static boolean isActive(View view) {
        UltimateUtils.isInitInApp(mInputService);
        return mInputService.isActive(view);
    }
}
