/*
 * Wraps PopupWindow so subclasses supply a content view, either by layout id or as a view, and
 * fill it in initView and initEvent, which init calls once during construction. The content view's
 * key listener handles the back key, the touch interceptor handles outside touches, and onDismiss
 * handles dismissal. onDismiss restores the host Activity window's alpha, which setAlpha may have
 * changed, and then notifies the listeners added with addOnDismissListener. Calling
 * setOutsideTouchable(true) switches off focus and the background, which overrides the back-key
 * setup that init made.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个PopupWindow封装能设置其大小，也能通过设置全宽来任意puwindow
 */
public abstract class UltimatePopupWindow extends PopupWindow implements View.OnKeyListener, View.OnTouchListener, PopupWindow.OnDismissListener {
    /**
     * Null when init received a null context; getResources then throws.
     */
    private Context mContext;
    private Object mTag;
    private int mFlag;
    /**
     * The host Activity's window, set only when the context is an Activity; otherwise setAlpha
     * does nothing and getWindow returns null.
     */
    private Window mWindow;

    public UltimatePopupWindow(Context context) {
        // -2 is WRAP_CONTENT for both sides, layout id 0 means no content view, and focus defaults
        // to true through the four-argument constructor.
        this(context, 0, -2, -2);
    }

    public UltimatePopupWindow(Context mContext, int width, int height, boolean isFocusedEnable) {
        this(mContext, 0, width, height, isFocusedEnable);
    }

    public UltimatePopupWindow(Context mContext, int layoutId, int width, int height) {
        this(mContext, layoutId, width, height, true);
    }

    public UltimatePopupWindow(Context mContext, int layoutId, int width, int height, boolean isFocusedEnable) {
        // Layout id 0 skips inflation, so the popup starts without a content view, and
        // findViewById or setOnClick fail until one is set.
        this(mContext, layoutId != 0 ? LayoutInflater.from(mContext).inflate(layoutId, null, false) : null,width,height,isFocusedEnable);
    }

    public UltimatePopupWindow(Context mContext, View layoutView, boolean isFocusedEnable) {
        this(mContext, layoutView, -2, -2, isFocusedEnable);
    }

    public UltimatePopupWindow(Context mContext, View layoutView, int width, int height, boolean isFocusedEnable) {
        super(width, height);
        this.init(mContext, layoutView, isFocusedEnable);
    }

    /**
     * With a null context nothing is configured and initView and initEvent never run. Because this
     * runs from the super-constructor chain, subclass field initializers have not run yet when
     * initView and initEvent execute.
     */
    protected void init(Context mContext, View layoutView, boolean isFocusedEnable) {
        if (mContext != null) {
            this.mContext = mContext;
            if (mContext instanceof Activity) {
                this.mWindow = ((Activity) mContext).getWindow();
            }
            if (layoutView != null) {
                // The content view has to be focusable in touch mode to receive key events, which
                // is how onKey sees the back key.
                layoutView.setOnKeyListener(this);
                layoutView.setFocusable(true);
                layoutView.setFocusableInTouchMode(true);
                this.setContentView(layoutView);
            }
            this.setBackPressEnable(true);
            this.setFocusable(isFocusedEnable);
            this.setTouchable(true);
            this.setTouchInterceptor(this);
            // Subclasses should use addOnDismissListener, since replacing this listener would skip
            // onDismiss and leave the window alpha unrestored.
            this.setOnDismissListener(this);
            this.initView();
            this.initEvent();
        }
    }

    protected abstract void initView();

    protected abstract void initEvent();


    /**
     * Changes the alpha of the whole Activity window, not of the popup. For example, 0.5 dims the
     * screen behind the popup until onDismiss resets it to 1.
     */
    public void setAlpha(double alpha) {
        if (mWindow != null) {
            WindowManager.LayoutParams attrs = mWindow.getAttributes();
            attrs.alpha = (float) alpha;
            mWindow.setAttributes(attrs);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_OUTSIDE is consumed either way, but the popup is dismissed only while outside
        // touch is off.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (!isOutsideTouchable()) {
                dismiss();
            }
            return true;
        }
        return false;
    }

    public void setColorBackGroundDrawable(String ARGB, int alpha) {
        //设置PopWindow背景色为ARGB颜色
        ColorDrawable drawable = new ColorDrawable(Color.parseColor(ARGB));
        drawable.setAlpha(alpha);
        this.setBackgroundDrawable(drawable);
    }

    /**
     * 为多个控件设置同一点击监听
     */
    public void setOnClick(View.OnClickListener listener, int... viewIds) {
        for (int viewId : viewIds) {
            // Each id must exist in the content view, otherwise findViewById returns null and this
            // line throws.
            this.findViewById(viewId).setOnClickListener(listener);
        }
    }

    public <V extends View> V findViewById(int viewId) {
        // Needs a content view; the generic return type lets the caller assign the result to its
        // own view type without a cast.
        return getContentView().findViewById(viewId);
    }

    @Override
    public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        if (touchable) {
            // Turning outside touch on also clears focus and the background, so setFocusable or
            // setBackPressEnable must be called again afterwards to get either back.
            setFocusable(false);
            setBackPressEnable(false);
        }
    }

    /**
     * 增加摧毁监听
     *
     * @param listener the listerner
     */
    public void addOnDismissListener(OnDismissListener listener) {
        if (mDismissListenerList == null) {
            mDismissListenerList = new ArrayList<>();
        }
        this.mDismissListenerList.add(listener);
    }

    private List<OnDismissListener> mDismissListenerList;

    @Override
    public void onDismiss() {
        // Restores full opacity of the host window first, then calls the listeners in the order
        // they were added.
        this.setAlpha(1.0f);
        if (mDismissListenerList != null) {
            for (OnDismissListener listener : mDismissListenerList) {
                listener.onDismiss();
            }
        }
    }

    public interface OnPopupKeyListener {
        boolean onKey(View v, int keyCode, KeyEvent event);
    }

    private OnPopupKeyListener onKeyListener;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean res = false;
        if (onKeyListener != null) {
            // The custom listener goes first; returning true from it stops the back-key dismissal
            // below and is also this method's result.
            res = onKeyListener.onKey(v, keyCode, event);
        }
        // Only the ACTION_DOWN of the back key dismisses, so the matching ACTION_UP does nothing
        // more.
        if (!res && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismiss();
        }
        return res;
    }

    public UltimatePopupWindow setOnKeyListener(OnPopupKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
        return this;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }


    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    public int getFlag() {
        return mFlag;
    }

    public Context getContext() {
        return mContext;
    }

    public Window getWindow() {
        return mWindow;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public void setAdjustInputMethod(boolean isAdjust) {
        // ADJUST_RESIZE lets the popup resize when the soft keyboard shows, while ADJUST_NOTHING
        // leaves it as laid out.
        if (isAdjust) {
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    /**
     * 设置返回按钮(键)是否响应，默认响应
     */
    public void setBackPressEnable(boolean isResponse) {
        if (isResponse) {
            // Any non-null background counts here; passing null also removes a color set by
            // setColorBackGroundDrawable.
            this.setBackgroundDrawable(new BitmapDrawable());
        } else {
            this.setBackgroundDrawable(null);
        }
    }

    public void showAtTop(View mParent) {
        int[] location = new int[2];
        // x is the parent's left edge in screen coordinates, so the popup's left side lines up
        // with the parent.
        mParent.getLocationOnScreen(location);
        int width = location[0];
        // getHeight is the height set for the popup; when it is WRAP_CONTENT or MATCH_PARENT the
        // content view is measured instead. Example: parent top at y=800 and height 300 gives
        // y=500, so the popup ends at the parent's top.
        int popupHeight = this.getHeight();
        if (popupHeight < 0 && getContentView() != null) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            getContentView().measure(spec, spec);
            popupHeight = getContentView().getMeasuredHeight();
        }
        int height = location[1] - popupHeight;
        this.showAtLocation(mParent, Gravity.NO_GRAVITY, width, height);
    }

}
