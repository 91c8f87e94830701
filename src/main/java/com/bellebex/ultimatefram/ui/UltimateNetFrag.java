/*
 * Base fragment that sends network requests and routes their replies to subclass hooks. The many
 * openUrl overloads fill in defaults where the caller leaves them out (method 1, flag 0,
 * supportList true, no file params) and end in the seven-argument openUrl. That method can show a
 * progress popup and puts supportList in front of the caller's tags before handing the request to
 * RequestNet. onResponse and onError take that first tag off again, parse the reply, and pass
 * control to onConnComplete, onConnError or a screen switch, depending on the reply's code. The
 * no-argument openUrl runs either from initEvent or, with lazy loading, from setUserVisibleHint.
 */
package com.bellebex.ultimatefram.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.net.MultiPartStringRequest;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.Map;

public abstract class UltimateNetFrag extends UltimateFragment implements MultiPartStringRequest.RequestListener<String> {

    /**
     * When true, initEvent skips loading, and the first openUrl() waits until setUserVisibleHint
     * reports the fragment visible.
     */
    private boolean mIsLazyLoad = false;

    /**
     * 延迟加载次数
     */
    private int mLazyLoadCount = -1;

    /**
     * One id shared by showPopupWindow, dismissPopup, onCreatePopup and onPreparePopup, so they
     * all refer to the same progress popup.
     */
    private static final int POPUP_WINDOW_ID = 17;

    @Override
    public void initEvent(Bundle state) {
        // With lazy loading on, the first load is left to setUserVisibleHint instead.
        if (!mIsLazyLoad) {
            openUrl();
        }
    }

    /**
     * Does nothing by default; subclasses override it to send their first request, and both
     * initEvent and the lazy-load path call it.
     */
    public void openUrl() {
    }

    public void openUrl(String url, Map<String, String> params, Object... tags) {
        // Resolves to the Integer-flag overload, so it reaches the full openUrl with method 1,
        // flag 0, no file params and supportList true.
        openUrl(url, params, 0, tags);
    }

    public void openUrl(String url, Map<String, String> params, Boolean supportList, Object... tags) {
        openUrl(url, params, 0, supportList, tags);
    }

    public void openUrl(String url, Map<String, String> valueParams, Map<String, RequestFileParams.FileParams> fileParams, Boolean supportList, Object... tags) {
        openUrl(url, 1, valueParams, fileParams, 0, supportList, tags);
    }

    public void openUrl(String url, Map<String, String> params, Integer flag, Object... tags) {
        openUrl(url, 1, params,flag,tags);
    }

    public void openUrl(String url,int method, Map<String, String> params, Object... tags) {
        openUrl(url, method, params, 0, tags);
    }

    public void openUrl(String url,int method, Map<String, String> params, Boolean supportList, Object... tags) {
        openUrl(url, method, params, 0, supportList, tags);
    }

    public void openUrl(String url, Map<String, String> params, Integer flag, Boolean supportList,  Object... tags) {
        openUrl(url,1,params,flag,supportList,tags);
    }
    public void openUrl(String url, Map<String, String> params, Map<String, RequestFileParams.FileParams> fileParams) {
        // Passes flag 0 with no extra tags; the chain then adds method 1 and supportList true.
        openUrl(url, params, fileParams, 0);
    }

    public void openUrl(String url, Map<String, String> params, Map<String, RequestFileParams.FileParams> fileParams, Integer flag, Object... tags) {
        openUrl(url, params, fileParams, flag, true, tags);
    }

    public void openUrl(String url, Map<String, String> params, Map<String, RequestFileParams.FileParams> fileParams, Integer flag, Boolean supportList, Object... tags) {
        openUrl(url,1,params,fileParams,flag,supportList,tags);
    }

    public void openUrl(String url, int method, Map<String, String> params, Integer flag, Object... tags) {
        openUrl(url, method, params, null, flag, true, tags);
    }

    public void openUrl(String url, int method, Map<String, String> params, Integer flag, Boolean supportList, Object... tags) {
        openUrl(url, method, params, null, flag, supportList, tags);
    }

    public void openUrl(final String url, int method, Map<String, String> valueParams, Map<String, RequestFileParams.FileParams> fileParams, Integer flag, Boolean supportList, Object... tags) {
        hideInput();

        //网络开始请求
        if (isShowWindow(flag)) {
            // isShowWindow returns false unless overridden, so by default no popup appears.
            showProgressPopup(flag);
        }

        // supportList travels as tag 0 so onResponse can hand it to JsonFormat.simpleFormat; for
        // example, tags ("a", "b") with supportList true become [true, "a", "b"].
        Object[] newTags = new Object[tags.length + 1];
        newTags[0] = supportList;
        // Copies newTags.length - 1 elements, which equals tags.length, into the slots after the
        // first.
        if(tags.length > 0) System.arraycopy(tags, 0, newTags, 1, newTags.length - 1);

        RequestNet.obtainRequest(this, this)
                .setTag(newTags)
                .openUrl(url, method, valueParams, fileParams, flag);
    }

    @Override
    public void onResponse(String response, int flag, Object... tag) {
        // The popup closes before any parsing, so it goes away even when checkContinue later stops
        // the dispatch.
        if (isDismissWindow(flag)) {
            dismissProgressPopup();
        }

        UltimateLogger.d(getClass().getSimpleName() + ":    " + response);

        // Relies on tag[0] being the Boolean supportList that the full openUrl inserts.
        Map<String, Object> resultMap = JsonFormat.simpleFormat(response, (Boolean) tag[0]);

        Object code = resultMap.get("code");
        // Drops tag[0]; tags stays null when the caller gave no tags of its own, so [true] gives
        // null and [true, 5] gives [5].
        Object[] tags = tag.length > 1 ? new Object[tag.length - 1] : null;
        if (null != tags) {
            System.arraycopy(tag, 1, tags, 0, tags.length);
        }

        // Stops before any hook runs when the fragment is detached or the reply has no code.
        if(!checkContinue(code)) return;

        // The codes are tested in a fixed order; a code that none of the four UltimateUtils checks
        // accepts is dropped without calling a hook.
        if (UltimateUtils.isMessage200(code)) {
            if (null != tags) {
                // The reply's data entry is cast to String, so JsonFormat has to leave it as a
                // string.
                onConnComplete((String) resultMap.get("data"), flag, tags);
            } else {
                // Called with no varargs, so subclasses see an empty tag array.
                onConnComplete((String) resultMap.get("data"), flag);
            }
        } else if (UltimateUtils.isMessage201(code)) {
            startMainEntryAct();
        } else if (UltimateUtils.isMessage500(code)) {
            if (null != tags) {
                onConnError((String) resultMap.get("data"), flag, tags);
            } else {
                onConnError((String) resultMap.get("data"), flag);
            }
        } else if (UltimateUtils.isMessage600(code)) {
            startSingleAct();
        }
    }

    /**
     * The supportList Boolean at index 0 is stripped as in onResponse. The popup is dismissed
     * whatever isDismissWindow returns.
     */
    @Override
    public void onError(VolleyError error, int flag, Object... tag) {
        dismissProgressPopup();
        UltimateLogger.d("onError():" + error.getMessage() + "    tag:" + Arrays.toString(tag));
        onConnError(error.getMessage(), flag, tag.length > 1 ? Arrays.copyOfRange(tag, 1, tag.length) : new Object[0]);
    }

    /**
     * 校验处理
     *
     * @param code
     * @return true or false
     */
    protected boolean checkContinue(Object code) {
        // Subclasses can override this to add checks; returning false suppresses every hook for
        // that reply.
        return isFragAttach() && !UltimateUtils.isEmpty(code);
    }


    public final void showProgressPopup(final int flag) {

        // Runs the popup code directly on the main thread, and otherwise posts it there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            displayProgressPopup(flag);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayProgressPopup(flag);
                }
            });
        }
    }

    private void displayProgressPopup(int flag) {
        // Skipped while detached or not resumed; flag goes in as the popup data, which
        // onPreparePopup reads back as an Integer.
        if (isFragAttach() && isResumed()) showPopupWindow(POPUP_WINDOW_ID, null, flag);
    }

    /**
     * Hook for setting up the progress popup each time it is prepared, before it is shown.
     */
    public void onProgressPopupShow(ProgressPopupWindow pw, int flag) {

    }

    /**
     * Override to return true for the flags that should show the progress popup.
     */
    public boolean isShowWindow(int flag) {
        return false;
    }

    /**
     * Override to keep the popup open for some flags in onResponse; onError closes it regardless.
     */
    public boolean isDismissWindow(int flag) {
        return true;
    }

    public void dismissProgressPopup() {
        dismissPopup(POPUP_WINDOW_ID);
    }

    @Override
    protected PopupWindow onCreatePopup(int id, Bundle args, Object data) {
        switch (id) {
            case POPUP_WINDOW_ID:
                // Only the progress popup id is handled; any other id gets null.
                return new ProgressPopupWindow(getActivity());
        }
        return null;
    }

    @Override
    protected void onPreparePopup(int id, PopupWindow popup, Bundle args, Object data) {
        switch (id) {
            case POPUP_WINDOW_ID:
                onProgressPopupShow((ProgressPopupWindow) popup, (Integer) data);
                // Skips showAtLocation when the popup is already showing.
                if (!popup.isShowing()) {
                    popup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
                }
                break;
        }
    }

    public UltimateNetFrag setLazyLoad(boolean lazyLoad) {
        this.mIsLazyLoad = lazyLoad;
        return this;
    }

    /**
     * Limits how many times becoming visible triggers openUrl(): -1, the default, means every
     * time, 0 means never, and n > 0 means n more times.
     */
    public UltimateNetFrag setLazyLoadCount(int lazyLoadCount) {
        this.mLazyLoadCount = lazyLoadCount;
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mIsLazyLoad) {
            // With a count of 2, the first visible call loads and sets 1, the second loads and
            // sets 0, and later calls load nothing. With -1 every visible call loads and the count
            // never changes.
            if (mLazyLoadCount != 0) {
                openUrl();
            }

            if (mLazyLoadCount != -1 && mLazyLoadCount != 0) {
                mLazyLoadCount--;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels this fragment's requests through RequestManager before the superclass teardown
        // runs.
        RequestManager.cancelAll(this);
        super.onDestroy();
    }

    /**
     * Receives the reply's data entry when isMessage200 accepts the code; flag and tags are the
     * ones given to openUrl, without supportList.
     */
    public abstract void onConnComplete(String successStr, int flag, Object... tag);

    /**
     * Called for replies whose code isMessage500 accepts, and for Volley errors, where errorStr is
     * the error message; does nothing by default.
     */
    public void onConnError(String errorStr, int flag, Object... tag) {
    }
}
