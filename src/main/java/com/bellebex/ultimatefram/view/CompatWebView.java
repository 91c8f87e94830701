/*
 * WebView preset for loading pages inside the app: JavaScript and DOM storage are on, pages fit
 * the screen width, links open in this view, and the back key steps back through history. Touch
 * handling follows the same edge rule as CompatScrollView, without the gesture detector. It finds
 * the bottom by comparing the scaled content height with scrollY plus the view height.
 * onTouchEvent then sets the parent's intercept flag again for each event it receives, releasing
 * it on up or cancel.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView with settings that fit pages to the screen, back-key navigation
 * and handling of nested scrolling with its parent.
 */

public class CompatWebView extends WebView implements View.OnKeyListener {

    public static final String MIME_TYPE_CHARSET_UTF8 = "text/html;charset=UTF-8";

    private final String mimeType = "text/html";
    private boolean mDisallowIntercept = true;

    private float mLastY;
    private boolean mInterceptTouch = true;

    /**
     * Overwritten by every getScaleIfNeed call, so the starting -1 is never returned.
     */
    private float mScale = -1f;

    public CompatWebView(Context context) {
        this(context, null);
    }

    public CompatWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWebViewClient(new CompatWebClient());
        // Registers itself so onKey receives key events while the view has focus.
        setOnKeyListener(this);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // A wide viewport with overview mode loads pages zoomed out to fit the width;
        // SINGLE_COLUMN also lays the text out in one column.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // shut down zoom button
        webSettings.setDisplayZoomControls(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float eventY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = eventY;
                mInterceptTouch = true;
                //是否允许事件向上传递
                mDisallowIntercept = getScrollY() == 0 || Math.abs(getWebHeight() - getCurrentWebHeight()) <= 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mInterceptTouch) {
                    reportDisallowInterceptTouchEvent(false);
                    return false;
                }
                //当修改了方向 下一次事件又是ACTION_MOVE 不会走ACTION_DOWN
                if (mDisallowIntercept) {
                    //WebView滚动到开始位置 并且是往下方向滚动 交给父布局处理
                    if (eventY - mLastY > 2 && getScrollY() == 0) {
                        mInterceptTouch = false;
                        reportDisallowInterceptTouchEvent(false);
                        return false;
                    } else if (mLastY - eventY > 2 && Math.abs(getWebHeight() - getCurrentWebHeight()) <= 2) {
                        //WebView滚动到底部位置 且是往上方向滚动 也交给父布局处理
                        mInterceptTouch = false;
                        reportDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                break;
        }
        reportDisallowInterceptTouchEvent(mInterceptTouch);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否通知父层控件不要拦截事件 此方法主要是兼容 ScrollView嵌套ScrollView处理 内层一个ScrollView处理自己的滚动事件
     * 其余的事件向上层传递 这样保证了 内嵌的ScrollView事件不会向上层传递造成滑动冲突
     *
     * @param requestDisallowTouchEvent true为不需要传递此事件 反之需要传递
     */
    private void reportDisallowInterceptTouchEvent(boolean requestDisallowTouchEvent) {
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(requestDisallowTouchEvent);
    }

    public int getWebHeight() {
        // Content height is in CSS pixels; multiplying by the scale gives view pixels, for example
        // 800 * 1.5 = 1200.
        return (int) (getContentHeight() * getScaleIfNeed());
    }

    private float getScaleIfNeed() {
        // The scale is read on every call so zoom changes and new pages are reflected.
        mScale = getScale();
        return mScale;
    }

    public int getCurrentWebHeight() {
        // Bottom edge of the visible region, measured in the same pixels as getWebHeight.
        return getHeight() + getScrollY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent flag is set after the WebView has processed the event. For events that reach
        // here, it overrides the request dispatchTouchEvent made just before.
        boolean result = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                getParent().requestDisallowInterceptTouchEvent(true);
        }
        return result;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //监听返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    private class CompatWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link loads in this same view, and returning true stops the system from handling
            // the URL elsewhere.
            view.loadUrl(url);
            return true;
        }
    }
}
