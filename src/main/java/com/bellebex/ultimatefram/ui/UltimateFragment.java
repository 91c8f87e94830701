/*
 * Base fragment that builds every page inside a shared frame: onCreateView inflates a base layout
 * holding a title bar (FlexibleBar) and a content container, places the subclass's view in the
 * container, then calls initView and initEvent. Around that frame it offers helpers that all
 * resolve views through one per-view cache, id-keyed dialogs and popup windows built once by
 * subclass hooks, and fragment switching that hides the current page and records it so it can be
 * told to reshow on return. Results travel to a target fragment by a direct onActivityResult call,
 * and argument bundles take each value's type from the first letter of its key. onDestroy stops
 * the thread pool, dismisses managed dialogs and popups and removes window views, so those helpers
 * depend on the fragment's lifecycle order.
 */
package com.bellebex.ultimatefram.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.AppManager;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.FlexibleBar;
import com.bellebex.ultimatefram.view.textview.CompatTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Ultimate基类Fragment
 */
public abstract class UltimateFragment extends Fragment implements FlexibleBar.OnFlexibleBarClickListener {
    /**
     * The key starts with 'b', so getArgument reads it as a boolean defaulting to false; when
     * true, the bar's left button sets the Activity result and finishes instead of popping the
     * back stack.
     */
    public static final String IS_FINISH = "b_is_finish";
    /**
     * The key starts with 's', so getArgument returns "" when it is absent; only a non-empty value
     * replaces the bar title in onCreateView.
     */
    public static final String FLEX_TITLE = "s_flex_title";
    /**
     * Dialogs stored under the caller's id, created on the first showDialog for that id and set
     * back to null in onDestroy.
     */
    private SparseArray<ManagedDialog> mManagedDialogs;
    /**
     * Popup windows stored under the caller's id with the same create-once rule as the dialogs;
     * set back to null in onDestroy.
     */
    private SparseArray<ManagedPopupWindow> mManagedPopups;
    /**
     * Filled by findViewById and rebuilt in every onCreateView, so findViewById and the helpers
     * built on it need onCreateView to have run first.
     */
    private SparseArray<View> mViews; // 缓存查找后的View
    /**
     * Root of the base layout; every id lookup and removeView runs against it, and it is what
     * onCreateView returns.
     */
    private ViewGroup mView;
    /**
     * Views added to a WindowManager, keyed by the id passed to the add methods; a second view
     * under the same id replaces the first entry, and onDestroy only removes entries under key 0.
     */
    private SparseArray<View> mWindowViews; // WindowManager的View集合
    private FlexibleBar mFlexibleBar;
    /**
     * Result code sent by onLeftClickListener, whether to the Activity or to the target fragment;
     * stays 0 unless setResultCode changes it.
     */
    private int mResultCode = 0; // 统一处理setResult,在返回键后使用
    /**
     * Page hidden when this fragment was shown through replaceFragment; popBackStack and the back
     * key tell it to reshow through onReshow.
     */
    private Fragment mTransferFrag;
    private View mContentView;
    /**
     * Receives results in setResult. It is copied from getTargetFragment in onCreateView or set
     * directly by startFragmentForResult, and while it is set every replaceFragment call from this
     * page is turned into a start-for-result with the same target.
     */
    private Fragment mTargetFragment;
    /**
     * Request code used by the setResult overloads that take none; set only by
     * startFragmentForResult, otherwise 0.
     */
    private int mTargetRequestCode;
    /**
     * Created on the first run or buildThreadPool call and shut down by shutdownAll, which
     * onDestroy calls.
     */
    private ExecutorService mThreadPool;
    /**
     * Set in init by Compatible.inject on the base root while onCreateView runs.
     */
    protected Compatible mCompatible;

    // info
    protected int mScreenHeight;
    /**
     * Screen values copied from ScreenInfo in init, so they are 0 until onCreateView has run.
     */
    protected int mScreenWidth;
    protected float mScreenScale;
    // args
    protected boolean mIsFinish;

    /**
     * 初始化view可使用
     */
    @LayoutRes
    public abstract int setContentView();

    /**
     * A non-null view returned here is placed in the container instead of inflating the layout id
     * from setContentView.
     */
    public View setCustomContentView() {
        return null;
    }

    /**
     * Null until onCreateView has inflated the base layout.
     */
    public ViewGroup getRootView() {
        return mView;
    }

    /**
     * Stays null when setCustomContentView returns null and setContentView returns 0, since
     * nothing is added to the container then.
     */
    public View getContentView() {
        return mContentView;
    }

    /**
     * 获取弹性布局是否显示
     */
    protected boolean getFlexibleVisibility() {
        // Returning false makes init remove the bar from the root; mFlexibleBar still references
        // the removed bar, so the bar setters keep acting on it.
        return true;
    }

    /**
     * 获取弹性布局
     */
    public FlexibleBar getFlexibleBar() {
        return mFlexibleBar;
    }

    /**
     * 设置回调
     */
    public void setOnFlexibleClickListener() {
        // The bar reports clicks to onLeftClickListener, onRightClickListener and
        // onTitleClickListener only once this has been called; onCreateView does not call it.
        mFlexibleBar.setOnFlexibleClickListener(this);
    }

    /**
     * 设置右侧文字是否可用
     */
    public void setFlexRightTextEnable(boolean isEnable) {
        mFlexibleBar.setRightTextEnable(isEnable);
    }

    /**
     * 设置右侧文字
     */
    public void setFlexRightText(String flexRightText) {
        mFlexibleBar.setRightText(flexRightText);
    }

    /**
     * 设置右侧文字
     */
    public void setFlexRightText(int flexRightText) {
        // getString needs the fragment attached to an Activity; this overload, unlike
        // setFlexTitle(int), has no isAdded check.
        setFlexRightText(getString(flexRightText));
    }

    /**
     * 设置标题文字
     */
    public void setFlexTitle(String flexTitle) {
        mFlexibleBar.setTitle(flexTitle);
    }

    /**
     * 设置标题文字大小
     */
    public void setFlexTitleTextSize(float size) {
        mFlexibleBar.setTitleTextSize(size);
    }

    /**
     * 获取标题文字
     */
    public String getFlexTitle() {
        return mFlexibleBar.getTitle();
    }

    /**
     * 设置标题文字
     */
    public void setFlexTitle(int flexTitle) {
        // Skipped when the fragment is not added, since getString needs an attached Activity.
        if (isAdded()) {
            setFlexTitle(getString(flexTitle));
        }
    }

    /**
     * 设置左侧文字
     */
    public void setFlexLeftText(String flexLeftText) {
        mFlexibleBar.setLeftText(flexLeftText);
    }

    /**
     * 设置左侧文字
     */
    public void setFlexLeftText(int flexLeftText) {
        setFlexLeftText(getString(flexLeftText));
    }

    /**
     * 设置右侧文字是否显示
     */
    public void setFlexRightTextVisible(int rightTextVisibility) {
        mFlexibleBar.setRightTextVisible(rightTextVisibility);
    }

    /**
     * 设置右侧文字大小
     */
    public void setFlexRightTextSize(float textSize) {
        mFlexibleBar.setRightTextSize(textSize);
    }

    /**
     * 设置左侧文字大小
     */
    public void setFlexLeftTextSize(float textSize) {
        mFlexibleBar.setLeftTextSize(textSize);
    }

    /**
     * 设置自定义标题
     */
    public void setCustomFlexTitle(View customFlexTitle) {
        mFlexibleBar.setCustomFlexTitle(customFlexTitle);
    }

    /**
     * 设置背景色
     */
    public void setFlexBackgroundColor(int color) {
        mFlexibleBar.setBackgroundColor(color);
    }

    /**
     * 设置右侧文字颜色
     */
    public void setFlexRightTextColor(int color) {
        mFlexibleBar.setRightTextColor(color);
    }

    /**
     * 设置右侧文字颜色
     */
    public void setFlexRightTextColor(ColorStateList color) {
        mFlexibleBar.setRightTextColor(color);
    }

    /**
     * 设置左侧文字颜色
     */
    public void setFlexLeftTextColor(int color) {
        mFlexibleBar.setLeftTextColor(color);
    }

    /**
     * 设置左侧文字颜色
     */
    public void setFlexLeftTextColor(ColorStateList color) {
        mFlexibleBar.setLeftTextColor(color);
    }

    /**
     * 设置左侧徽章数字
     */
    public void setFlexLeftBadgeCount(int leftBadgeCount) {
        mFlexibleBar.setLeftBadgeCount(leftBadgeCount);
    }

    /**
     * 设置左侧徽章是否显示
     */
    public void setFlexLeftBadgeVisible(boolean isVisible) {
        mFlexibleBar.setLeftBadgeVisible(isVisible);
    }

    /**
     * 设置右侧徽章是否显示
     */
    public void setFlexRightBadgeVisible(boolean isVisible) {
        mFlexibleBar.setRightBadgeVisible(isVisible);
    }

    /**
     * Picks how the left button closes the page. With mIsFinish set, the Activity result is set
     * and the Activity finishes. Otherwise, when the manager holding this fragment has back stack
     * entries, a page with a target sends mResultCode through setResult, which also pops, and any
     * other page just pops. With an empty back stack the flag is set and the method runs again.
     */
    @Override
    public void onLeftClickListener() {
        if (mIsFinish) {
            setActivityResult(mResultCode, null);
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            if (mTargetFragment != null) {
                setResult(mResultCode, null);
            } else {
                popBackStack();
            }
        } else {
            mIsFinish = true;
            // Runs at most once more: mIsFinish is now true, so this call takes the first branch
            // and finishes the Activity, e.g. the bottom page of a stack with 0 entries.
            onLeftClickListener();
        }
    }

    @Override
    public void onRightClickListener() {
    }

    @Override
    public void onTitleClickListener() {
    }

    /**
     * 设置返回键时的resultCode
     */
    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    /**
     * 设置View是否显示
     */
    public void setViewVisible(@IdRes int[] texts, int... visible) {
        // visible is read by the same index as texts, so it needs at least texts.length entries or
        // the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < texts.length; i++) {
            setViewVisible(texts[i], visible[i]);
        }
    }

    /**
     * 设置View是否显示
     */
    public void setViewVisible(View[] texts, int[] visible) {
        for (int i = 0; i < texts.length; i++) {
            setViewVisible(texts[i], visible[i]);
        }
    }

    /**
     * 设置view是否显示
     *
     * @param visibility 传值使用GONE, VISIBLE, INVISIBLE
     */
    public void setViewVisible(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * 设置view是否显示，需要id
     *
     * @param id         IdRes
     * @param visibility 传值使用GONE, VISIBLE, INVISIBLE
     */
    public void setViewVisible(@IdRes int id, int visibility) {
        // findViewById returns null for an id not in the root, so this call then throws
        // NullPointerException.
        findViewById(id).setVisibility(visibility);
    }

    /**
     * 设置text文字
     */
    public void setText(@IdRes int textViewRes, @StringRes int text) {
        setText(findViewById(textViewRes), text);
    }

    /**
     * 设置text文字
     */
    public void setText(@IdRes int textViewRes, Object text) {
        setText(findViewById(textViewRes), text);
    }

    /**
     * 设置text文字
     */
    @SuppressWarnings("ResourceType")
    public void setText(View textView, Object text) {
        // Views that are not TextViews are ignored; a value that UltimateUtils.isEmpty counts as
        // empty shows "", anything else shows its toString().
        if (textView instanceof TextView) {
            ((TextView) textView).setText(isEmpty(text) ? "" : text.toString());
        }
    }

    /**
     * 设置text文字
     */
    public void setText(View textView, @StringRes int text) {
        // A plain int argument selects this overload and is used as a string resource id, so to
        // show a number as text pass it as an object and use setText(View, Object).
        if (textView instanceof TextView) {
            ((TextView) textView).setText(text);
        }
    }

    /**
     * 设置text文字
     */
    public void setText(@IdRes int[] texts, Object[] values) {
        // Ids are first turned into views through the cache, then the view overload does the work,
        // so both overloads share one code path.
        View[] views = new View[texts.length];
        for (int i = 0; i < texts.length; i++) {
            views[i] = findViewById(texts[i]);
        }
        setText(views, values);
    }

    /**
     * 设置text文字
     */
    public void setText(View[] textViewRes, Object[] values) {
        // values is read by the same index as the views and each entry is turned to text by
        // UltimateUtils.getString; non-TextViews are skipped.
        for (int i = 0; i < textViewRes.length; i++) {
            if (textViewRes[i] instanceof TextView) {
                ((TextView) textViewRes[i]).setText(UltimateUtils.getString(values[i]));
            }
        }
    }

    /**
     * 设置text文字
     */
    public void setText(@IdRes int[] texts, String[] values, @StringRes int[] res) {
        // Ids are first turned into views through the cache, then the view overload applies values
        // and formats.
        View[] views = new View[texts.length];
        for (int i = 0; i < texts.length; i++) {
            views[i] = findViewById(texts[i]);
        }
        setText(views, values, res);
    }

    /**
     * 设置text文字
     */
    public void setText(View[] textView, String[] values, @StringRes int[] res) {
        for (int i = 0; i < textView.length; i++) {
            if (textView[i] instanceof TextView) {
                // A 0 in res means the raw value is shown; otherwise the value is passed as the
                // single format argument, e.g. a resource "Total: %s" with value "5" shows "Total:
                // 5".
                if (res[i] == 0) {
                    ((TextView) textView[i]).setText(values[i]);
                } else {
                    ((TextView) textView[i]).setText(getString(res[i], values[i]));
                }
            }
        }
    }

    /**
     * 获取text文字
     */
    public String getTextViewText(@IdRes int textViewRes) {
        return getTextViewText(findViewById(textViewRes));
    }

    /**
     * 获取text文字
     */
    public String getTextViewText(View textView) {
        // Returns null for a view that is not a TextView, a null view included.
        return textView instanceof TextView ? ((TextView) textView).getText().toString() : null;
    }

    /**
     * 获取text文字，空内容使用default
     */
    public String getTextViewText(@IdRes int textViewRes, String def) {
        return getTextViewText(findViewById(textViewRes), def);
    }

    /**
     * 获取text文字，空内容使用default
     */
    public String getTextViewText(View textView, String def) {
        // def is kept when the view is not a TextView or its text is empty by
        // UltimateUtils.isEmpty.
        if (textView instanceof TextView) {
            String string = ((TextView) textView).getText().toString();
            if (!isEmpty(string)) {
                def = string;
            }
        }
        return def;
    }

    /**
     * 设置text文字的提示
     */
    public void setTextHint(@IdRes int textViewRes, Object text) {
        setTextHint(findViewById(textViewRes), text);
    }

    /**
     * 设置text文字的提示
     */
    @SuppressWarnings("ResourceType")
    public void setTextHint(View textView, Object text) {
        if (textView instanceof TextView) {
            ((TextView) textView).setHint(UltimateUtils.getString(text));
        }
    }

    /**
     * 设置文字颜色
     */
    public void setTextColorResource(@IdRes int viewRes, @ColorRes int color) {
        // The color resource is resolved through getResources(), so the fragment must be attached.
        setTextColor(viewRes, getResources().getColor(color));
    }

    /**
     * 设置文字颜色
     */
    public void setTextColorResource(View viewRes, @ColorRes int color) {
        setTextColor(viewRes, getResources().getColor(color));
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(@IdRes int viewRes, @ColorInt int color) {
        setTextColor(findViewById(viewRes), color);
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(View viewRes, @ColorInt int color) {
        if (viewRes instanceof TextView) {
            ((TextView) viewRes).setTextColor(color);
        }
    }

    /**
     * 兼容文字大小
     */
    public void compatTextSize(@IdRes int... list) {
        // Each id must name a TextView, since the cast fails otherwise; the view's current size in
        // pixels is sent through the same mapping as the other overloads.
        for (int i : list) {
            TextView textView = (TextView) findViewById(i);
            compatTextSize(textView, textView.getTextSize());
        }
    }

    /**
     * 兼容文字大小
     */
    public void compatTextSize(TextView... list) {
        // Each TextView's current pixel size from getTextSize is passed on to
        // compatTextSize(TextView, float).
        for (TextView textView : list) {
            compatTextSize(textView, textView.getTextSize());
        }
    }

    /**
     * 兼容文字大小
     */
    public void compatTextSize(TextView[] list, float[] sizes) {
        // sizes is read by the same index as list, so it must be at least as long.
        for (int i = 0; i < list.length; i++) {
            compatTextSize(list[i], sizes[i]);
        }
    }

    /**
     * 兼容文字大小
     */
    public void compatTextSize(@IdRes int viewRes, Float textSize) {
        compatTextSize((TextView) findViewById(viewRes), textSize);
    }

    /**
     * 兼容文字大小
     */
    public void compatTextSize(TextView view, float textSize) {
        // A CompatTextView gets the value through its own setTextSize(float); any other TextView
        // gets the value mapped by Compatible.compatTextSize and applied as pixels.
        if (view instanceof CompatTextView) {
            view.setTextSize(textSize);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(textSize));
        }
    }

    /**
     * 判断是否为空
     */
    public boolean isEmpty(Object object) {
        return UltimateUtils.isEmpty(object);
    }

    /**
     * 设置点击监听
     */
    public void setOnClick(View.OnClickListener clickListener, @IdRes int... viewRes) {
        // Each id goes through the view cache, and all of them share the one listener.
        for (int aViewRes : viewRes) {
            setOnClick(clickListener, findViewById(aViewRes));
        }
    }

    /**
     * 设置点击监听
     */
    public void setOnClick(View.OnClickListener clickListener, View... viewRes) {
        for (View view : viewRes) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置是否可点击
     *
     * @param isDeep 是否遍历嵌套可否以相同点击属性点击
     */
    public void setEnables(@IdRes int[] res, boolean enables[], boolean... isDeep) {
        // enables is read by the same index as res, and the isDeep flag applies to every view in
        // the call.
        for (int i = 0; i < res.length; i++) {
            setEnable(res[i], enables[i], isDeep);
        }
    }

    /**
     * 设置是否可点击
     *
     * @param isDeep 是否遍历嵌套可否以相同点击属性点击
     */
    public void setEnables(View[] res, boolean enables[], boolean... isDeep) {
        for (int i = 0; i < res.length; i++) {
            setEnable(res[i], enables[i], isDeep);
        }
    }

    /**
     * 设置是否可点击
     *
     * @param isDeep 是否遍历嵌套可否以相同点击属性点击
     */
    public void setEnable(@IdRes int res, boolean enabled, boolean... isDeep) {
        setEnable(findViewById(res), enabled, isDeep);
    }

    /**
     * 设置是否可点击
     *
     * @param isDeep 是否遍历嵌套可否以相同点击属性点击
     */
    public void setEnable(View res, boolean enabled, boolean... isDeep) {
        // Only isDeep[0] is read, e.g. a LinearLayout holding a FrameLayout that holds a Button
        // disables the LinearLayout and the FrameLayout but leaves the Button unchanged.
        res.setEnabled(enabled);
        // 只处理直接子View
        if (isDeep.length > 0 && isDeep[0] && res instanceof ViewGroup) {
            int childCount = ((ViewGroup) res).getChildCount();
            for (int i = 0; i < childCount; i++) {
                ((ViewGroup) res).getChildAt(i).setEnabled(enabled);
            }
        }
    }

    /**
     * 判断是否可点击
     */
    public boolean isEnable(@IdRes int res) {
        return isEnable(findViewById(res));
    }

    /**
     * 判断是否可点击
     */
    private boolean isEnable(View res) {
        return res.isEnabled();
    }

    /**
     * 设置view带参数
     */
    public void setViewTag(@IdRes int res, Object tag) {
        setViewTag(findViewById(res), tag);
    }

    /**
     * 设置view带参数
     */
    public void setViewTag(View res, Object tag) {
        res.setTag(tag);
    }

    /**
     * 获取view带参数
     */
    public Object getViewTag(@IdRes int res) {
        return getViewTag(findViewById(res));
    }

    /**
     * 获取view带参数
     */
    private Object getViewTag(View res) {
        return res.getTag();
    }

    /***************************************** Dialog ******************************************/

    /**
     * see {@link #showDialog(int, Bundle, Object)}
     */
    public final boolean showDialog(int id) {
        return showDialog(id, null, null);
    }

    /**
     * see {@link #showDialog(int, Bundle, Object)}
     */
    public final boolean showDialog(int id, Bundle args) {
        return showDialog(id, args, null);
    }

    /**
     * 创建dialog，用于快捷显示dialog管理（同一id的dialog唯一，只在第一次通过onCreateDialog生成）<br/>
     * 模拟Activity的dialog管理。<br/>
     * 使用时一般需和{@link #dismissDialog(int)} 成对使用<br/>
     *
     * @param id   dialog的ID，用于查询该dialog是否已经生成。
     * @param args 回调使用参数
     * @param tag  回调使用参数
     * @return Whether the dialog was successfully shown.
     */
    public final boolean showDialog(int id, Bundle args, Object tag) {
        // The store is created on first use, so findDialog and removeDialog treat a null store as
        // having no dialogs.
        if (this.mManagedDialogs == null) {
            this.mManagedDialogs = new SparseArray<ManagedDialog>();
        }
        // An id already stored reuses its dialog, so onCreateDialog runs once per id until
        // removeDialog drops it.
        ManagedDialog mManagedDialog = this.mManagedDialogs.get(id);
        if (mManagedDialog == null) {
            mManagedDialog = new ManagedDialog();
            mManagedDialog.mDialog = createDialog(id, null, args, tag);
            // Nothing is stored for the id in this case, so the next showDialog with that id asks
            // onCreateDialog again.
            if (mManagedDialog.mDialog == null) {
                // dialog无效，直接返回
                return false;
            }
            this.mManagedDialogs.put(id, mManagedDialog);
        }
        // Args and tag are overwritten on every call and handed to onPrepareDialog before show(),
        // so a reused dialog can be refreshed per call.
        mManagedDialog.mArgs = args;
        mManagedDialog.mTag = tag;
        onPrepareDialog(id, mManagedDialog.mDialog, args, tag);
        mManagedDialog.mDialog.show();
        return true;
    }

    /**
     * see {@link #showDialog(int, android.app.Dialog, Bundle, Object)}
     */
    public final boolean showDialog(int id, Dialog dialog) {
        return showDialog(id, dialog, null, null);
    }

    /**
     * 显示dialog，用于快捷显示dialog管理（同一id的dialog唯一，已存在时忽略传递进来的dialog）<br/>
     * 模拟Activity的dialog管理。<br/>
     * 使用时一般需和{@link #dismissDialog(int)} 成对使用<br/>
     *
     * @param id     dialog的ID，用于查询该dialog是否已经生成
     * @param dialog 传递进来的dialog
     * @param args   回调使用参数
     * @param tag    回调使用参数
     * @return Whether the dialog was successfully shown.
     */
    public final boolean showDialog(int id, Dialog dialog, Bundle args, Object tag) {
        // A null dialog returns false without creating or changing any stored entry.
        if (dialog == null) {
            return false;
        }
        if (this.mManagedDialogs == null) {
            this.mManagedDialogs = new SparseArray<ManagedDialog>();
        }
        ManagedDialog mManagedDialog = this.mManagedDialogs.get(id);
        // When the id is already stored, the dialog passed in is ignored and the stored one is
        // prepared and shown.
        if (mManagedDialog == null) {
            mManagedDialog = new ManagedDialog();
            mManagedDialog.mDialog = dialog;
            this.mManagedDialogs.put(id, mManagedDialog);
        }
        mManagedDialog.mArgs = args;
        mManagedDialog.mTag = tag;
        onPrepareDialog(id, mManagedDialog.mDialog, args, tag);
        mManagedDialog.mDialog.show();
        return true;
    }

    /**
     * Forwards to onCreateDialog; a null result passes through so showDialog can return false.
     */
    private Dialog createDialog(Integer id, Bundle state, Bundle args, Object tag) {
        final Dialog dialog = onCreateDialog(id, args, tag);
        if (dialog == null) {
            return null;
        }
        return dialog;
    }

    /**
     * Subclasses build the dialog for an id here; the default null makes showDialog(int, Bundle,
     * Object) return false for every id.
     */
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        return null;
    }

    /**
     * Called on every showDialog, first show included, right before the dialog is shown.
     */
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object tag) {
    }

    /** 以show开头的方法匹配后才会使用此方法 */
    public final void dismissDialog(int id) {
        // An id with no stored dialog throws IllegalArgumentException, while dismissPopup only
        // logs in the same case.
        if (this.mManagedDialogs == null) {
            throw missingDialog(id);
        }
        final ManagedDialog mManagedDialog = this.mManagedDialogs.get(id);
        if (mManagedDialog == null) {
            throw missingDialog(id);
        }
        // The dialog stays stored after dismissing, so the next showDialog for the id shows the
        // same instance.
        mManagedDialog.mDialog.dismiss();
    }

    /** 未找到dialog时的异常 */
    private IllegalArgumentException missingDialog(int id) {
        return new IllegalArgumentException("no dialog with id " + id + " was ever "
                + "shown via Activity#showDialog");
    }

    /** 关闭并移除dialog */
    public final void removeDialog(int id) {
        // An unknown id does nothing; after removal the next showDialog for the id builds a new
        // dialog through onCreateDialog.
        if (this.mManagedDialogs != null) {
            final ManagedDialog mManagedDialog = this.mManagedDialogs.get(id);
            if (mManagedDialog != null) {
                mManagedDialog.mDialog.dismiss();
                this.mManagedDialogs.remove(id);
            }
        }
    }

    /** 查找已生成的dialog */
    public final Dialog findDialog(int id) {
        // Returns null for any id whose dialog was never stored or has been removed.
        if (this.mManagedDialogs != null) {
            ManagedDialog mManagedDialog = this.mManagedDialogs.get(id);
            if (mManagedDialog != null) {
                return mManagedDialog.mDialog;
            }
        }
        return null;
    }

    /**
     * Holds one dialog together with the args and tag of its latest show call.
     */
    private static class ManagedDialog {
        Dialog mDialog;
        Bundle mArgs;
        Object mTag;
    }
    /** end of managerDialog */

    /***************************************** PopupWindow ******************************************/

    /** see {@link #showPopupWindow(int, Bundle, Object)} */
    public final boolean showPopupWindow(int id) {
        return showPopupWindow(id, null, null);
    }

    /** see {@link #showPopupWindow(int, Bundle, Object)} */
    public final boolean showPopupWindow(int id, Bundle args) {
        return showPopupWindow(id, args, null);
    }

    /**
     * 创建popupWindow，用于快捷显示popupWindow管理（同一id的popupWindow唯一，只在第一次通过onCreatePopup生成）<br/>
     * 模拟Activity的popupWindow管理，显示需在onPreparePopup内处理<br/>
     * 使用时一般需和{@link #dismissPopup(int)} 成对使用<br/>
     *
     * @param id   popupWindow的ID，用于查询该popupWindow是否已经生成。
     * @param args 回调使用参数
     * @param tag  回调使用参数
     * @return Whether the popupWindow was successfully created.
     */
    public final boolean showPopupWindow(int id, Bundle args, Object tag) {
        // The store is created on first use, as for dialogs.
        if (this.mManagedPopups == null) {
            this.mManagedPopups = new SparseArray<ManagedPopupWindow>();
        }
        ManagedPopupWindow manageMpw = this.mManagedPopups.get(id);
        if (manageMpw == null) {
            manageMpw = new ManagedPopupWindow();
            // Built only on the first call for this id; later calls reuse the stored popup until
            // removePopup drops it.
            manageMpw.mPopupWindow = createPopupWindow(id, null, args, tag);
            if (manageMpw.mPopupWindow == null) {
                // popupWindow无效，直接返回
                return false;
            }
            this.mManagedPopups.put(id, manageMpw);
        }
        // Args and tag are refreshed on every call before onPreparePopup receives them.
        manageMpw.mArgs = args;
        manageMpw.mTag = tag;
        // 展开在方法内使用
        onPreparePopup(id, manageMpw.mPopupWindow, args, tag);
        // True means the popup exists, not that it is visible; this method never calls a show
        // method on the popup.
        return true;
    }

    private PopupWindow createPopupWindow(Integer id, Bundle state, Bundle args, Object tag) {
        // Forwards to onCreatePopup; a null result passes through so showPopupWindow can return
        // false.
        final PopupWindow popup = onCreatePopup(id, args, tag);
        if (popup == null) {
            return null;
        }
        return popup;
    }

    /**
     * Subclasses build the popup for an id here; the default null makes showPopupWindow return
     * false for every id.
     */
    protected PopupWindow onCreatePopup(int id, Bundle args, Object tag) {
        return null;
    }

    /**
     * Called on every showPopupWindow call; the subclass shows the popup here, for example with
     * showAsDropDown or showAtLocation.
     */
    protected void onPreparePopup(int id, PopupWindow popup, Bundle args, Object tag) {
    }

    /** 以show开头的方法匹配后才会使用此方法 */
    public final void dismissPopup(int id) {
        // An unknown id is only logged at debug level and the method returns, unlike
        // dismissDialog, which throws.
        if (this.mManagedPopups == null) {
            String logString =
                    "no popupwindow with id " + id + " was ever " + "shown via Activity#showPopupWindow";
            UltimateLogger.d(logString);
            return;
        }
        final ManagedPopupWindow manageMpw = this.mManagedPopups.get(id);
        if (manageMpw == null) {
            String logString =
                    "no popupwindow with id " + id + " was ever " + "shown via Activity#showPopupWindow";
            UltimateLogger.d(logString);
            return;
        }
        // The popup stays stored after dismissing, so the next showPopupWindow for the id reuses
        // it.
        manageMpw.mPopupWindow.dismiss();
    }

    /** 关闭并移除popupWindow */
    public final void removePopup(int id) {
        // An unknown id does nothing; after removal the next showPopupWindow for the id builds a
        // new popup through onCreatePopup.
        if (this.mManagedPopups != null) {
            final ManagedPopupWindow manageMpw = this.mManagedPopups.get(id);
            if (manageMpw != null) {
                manageMpw.mPopupWindow.dismiss();
                this.mManagedPopups.remove(id);
            }
        }
    }

    /** 查找已生成的popupWindow */
    public final PopupWindow findPopup(int id) {
        // Returns null for any id whose popup was never stored or has been removed.
        if (this.mManagedPopups != null) {
            ManagedPopupWindow manageMpw = this.mManagedPopups.get(id);
            if (manageMpw != null) {
                return manageMpw.mPopupWindow;
            }
        }
        return null;
    }

    /**
     * Holds one popup together with the args and tag of its latest show call.
     */
    private static class ManagedPopupWindow {
        PopupWindow mPopupWindow;
        Bundle mArgs;
        Object mTag;
    }
    /** end of managerPopupWindow */

    /***************************************** FragmentOperation ******************************************/
    /**
     * 查找Fragment
     */
    public Fragment findFragmentByTag(String tag) {
        // Null when the fragment is not added or its Activity is gone or finishing, because
        // getSupportFragmentManager returns null then.
        FragmentManager manager = getSupportFragmentManager();
        return manager == null ? null : manager.findFragmentByTag(tag);
    }

    /**
     * 查找Fragment
     */
    public Fragment findFragmentById(int id) {
        // Same null rule as findFragmentByTag, using the Activity's manager rather than the child
        // manager.
        return this.getSupportFragmentManager() == null ? null : this.getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * 查找子Fragment
     */
    public Fragment findChildFragmentById(@IdRes int id) {
        // Searches only fragments added through this fragment's child manager.
        return this.getChildFragmentManager().findFragmentById(id);
    }

    /**
     * 查找子Fragment
     */
    public Fragment findChildFragmentByTag(String tag) {
        return this.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * 获取Fragment管理类
     */
    public FragmentManager getSupportFragmentManager() {
        // The Activity's manager, not the one holding this fragment; null when detached or
        // finishing, which makes replaceFragment return without a transaction.
        return isFragAttach() ? this.getActivity().getSupportFragmentManager() : null;
    }

    /**
     * 获取当前子Fragment
     */
    public Fragment getCurrentChildFragment() {
        // Returns the first child in the manager's list that is visible, has the user-visible hint
        // and is resumed, or null when none qualifies.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (!UltimateUtils.isListEmpty(fragmentList)) {
            for (Fragment fragment : fragmentList) {
                if (fragment.isVisible() && fragment.getUserVisibleHint() && fragment.isResumed()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * The class is instantiated through its no-argument constructor; when that fails the stack
     * trace is printed and nothing is replaced.
     */
    public void replaceFragment(@NonNull Class<? extends Fragment> clazz, boolean isSave) {
        try {
            // Goes through replaceFragmentTransfer, so a page that has a target starts the new
            // page for a result with that target instead.
            replaceFragmentTransfer(getSupportFragmentManager(), clazz.newInstance(), android.R.id.content, isSave);
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void replaceFragment(@NonNull Fragment fragment, boolean isSave) {
        // Uses the Activity's content frame as the container, through the same transfer step as
        // the class overload.
        replaceFragmentTransfer(getSupportFragmentManager(), fragment, android.R.id.content, isSave);
    }

    public void replaceFragment(@NonNull Fragment fragment, @IdRes int layoutId, boolean isSave) {
        // layoutId must be a container in the Activity's view, since the Activity's manager
        // performs the transaction.
        replaceFragmentTransfer(getSupportFragmentManager(), fragment, layoutId, isSave);
    }


    /**
     * 替换子Fragment
     *
     * @param fragment 替换Fragment，若已存在则直接显示
     * @param layoutId 布局Id
     * @param isSave   是否保存
     */
    public void replaceChildFragment(@NonNull Fragment fragment, @IdRes int layoutId, boolean isSave) {
        // Uses this fragment's child manager, so layoutId must be a container inside this
        // fragment's own view.
        replaceFragmentTransfer(getChildFragmentManager(), fragment, layoutId, isSave);
    }

    public void replaceChildFragment(@NonNull Class<? extends Fragment> clazz, @IdRes int layoutId, boolean isSave) {
        // Instantiated through the no-argument constructor; on failure the stack trace is printed
        // and nothing is replaced.
        try {
            replaceChildFragment(clazz.newInstance(), layoutId, isSave);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void startFragmentForResult(@NonNull Fragment fragment, int requestCode) {
        // This fragment becomes the target, so its onActivityResult receives the started page's
        // result.
        startFragmentForResult(fragment, this, requestCode);
    }

    /**
     * 启动Fragment并等待结果返回
     *
     * @param targetFragment 设置的targetFragment，若为空即为本身
     */
    public void startFragmentForResult(@NonNull Fragment fragment, Fragment targetFragment, int requestCode) {
        // A null target falls back to this fragment.
        targetFragment = (targetFragment == null ? this : targetFragment);
        // The support library refuses a target of another manager (a page of a pager); such a
        // target is then kept by the started fragment itself.
        if (targetFragment.getFragmentManager() == getSupportFragmentManager()) {
            // The started fragment reads this through getTargetFragment in its onCreateView and
            // copies it into mTargetFragment.
            fragment.setTargetFragment(targetFragment, requestCode);
        } else if (fragment instanceof UltimateFragment) {
            ((UltimateFragment) fragment).mTargetFragment = targetFragment;
        }
        // Stored on every UltimateFragment so that setResult(int) and the other overloads without
        // a request code send this code back.
        if (fragment instanceof UltimateFragment) {
            ((UltimateFragment) fragment).mTargetRequestCode = requestCode;
        }
        // Always the Activity's content frame with a back stack entry; calling replaceFragment
        // directly rather than replaceFragmentTransfer keeps a page with a target from re-entering
        // this method.
        replaceFragment(getSupportFragmentManager(), fragment, android.R.id.content, true);
    }

    /**
     * 存在targetFragment时以结果方式启动，否则直接替换
     */
    private void replaceFragmentTransfer(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment,
                                         @IdRes int layoutId, boolean isSave) {
        // With a target set, the new page is started for a result with the same target and request
        // code, so a result from further down the chain reaches the first requester; the given
        // manager, layoutId and isSave are then not used.
        if (mTargetFragment != null) {
            startFragmentForResult(fragment, mTargetFragment, mTargetRequestCode);
        } else {
            replaceFragment(fragmentManager, fragment, layoutId, isSave);
        }
    }

    /**
     * 替换Fragment
     *
     * @param fragment 替换Fragment，若已存在则直接显示
     * @param layoutId 布局Id
     * @param isSave   是否保存
     */
    private void replaceFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment,
                                 @IdRes int layoutId, boolean isSave) {
        // Returns without a transaction when the Activity is gone or finishing, or when the
        // manager is null, as getSupportFragmentManager gives for a detached fragment.
        if (isActHasRemoved() || fragment == null || fragmentManager == null) {
            return;
        }
        // The keyboard is hidden before the page switch, while the current focus still belongs to
        // the outgoing page.
        hideInput();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The simple class name is the tag, so each manager holds one page per class: replacing
        // with a second new instance of the same class shows the existing one and leaves the new
        // one unused.
        String tag = fragment.getClass().getSimpleName();
        Fragment findFragment = fragmentManager.findFragmentByTag(tag);
        boolean isExist = findFragment != null;
        // A page that already exists is shown again without a new back stack entry; with isSave
        // false no entry is added, so back does not return to the hidden page.
        if (!isExist && isSave) {
            transaction.addToBackStack(tag);
        }
        Fragment showFragment = isExist ? findFragment : fragment;
        Fragment mHideFragment;
        // True for the child manager: the visible child page is hidden. Otherwise this fragment is
        // hidden, or its parent fragment when it is nested, so the whole parent page gives way.
        boolean isTarget = fragmentManager == getChildFragmentManager();
        // 获取需要隐藏的Fragment
        Fragment mFragment = getParentFragment();
        if (mFragment == null) {
            // 说明此时父容器为Activity
            mHideFragment = isTarget ? getCurrentChildFragment() : this;
        } else {
            // 说明已经存在一个Fragment，类型为父容器的Fragment类型
            mHideFragment = isTarget ? getCurrentChildFragment() : mFragment;
        }
        // showFragment is the passed fragment only when no tagged fragment exists, so together
        // these checks add a page just when it is new to the manager.
        if (!showFragment.isAdded()) {
            // 避免重复add
            if (!isExist) {
                transaction.add(layoutId, showFragment, tag);
            }
        }
        // The fragment passed in, not the one shown, records the hidden page; reportParentReshow
        // later calls onReshow on it.
        if (mHideFragment != null) {
            transaction.hide(mHideFragment);
            if (fragment instanceof UltimateFragment) {
                ((UltimateFragment)fragment).setTransferFragment(mHideFragment);
            }
        }
        transaction.show(showFragment);

        // commitAllowingStateLoss lets the switch run after the Activity saved its state, at the
        // cost that such a switch can be missing after a restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 判断Activity是否已经移除<br/>
     * 可用来判断Fragment是否可用<br/>
     */
    public boolean isActHasRemoved() {
        // True also while the Activity is finishing, so callers stop before starting new
        // transactions on it.
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * 判断Fragment是否已经添加且Activity可用
     */
    public boolean isFragAttach() {
        // Both checks are needed: a fragment can be added while its Activity is finishing.
        return isAdded() && !isActHasRemoved();
    }

    /** 设置结果返回，关闭最顶层Fragment */
    public void setResult(int resultCode) {
        // Uses the stored request code and pops the top back stack entry of the manager holding
        // this fragment.
        setResult(mTargetRequestCode, resultCode, null, null, 0);
    }

    /** 设置结果返回，关闭最顶层Fragment */
    public void setResult(int resultCode, Intent intent) {
        setResult(mTargetRequestCode, resultCode, intent, null, 0);
    }

    /** 设置结果返回，关闭最顶层Fragment */
    public void setResult(int requestCode, int resultCode, Intent intent) {
        setResult(requestCode, resultCode, intent, null, 0);
    }

    /** 设置结果返回，关闭指定点Fragment */
    public void setResult(int resultCode, String name, int flags) {
        // Sends no Intent; name and flags pick how far the back stack is popped.
        setResult(resultCode, null, name, flags);
    }

    /**
     * 设置结果返回，关闭指定点Fragment，默认设置targetFragment
     */
    public void setResult(int resultCode, Intent intent, String name, int flags) {
        setResult(mTargetRequestCode, resultCode, intent, name, flags);
    }

    /**
     * 设置结果返回，关闭指定点Fragment，设置requestCode
     */
    public void setResult(int requestCode, int resultCode, Intent intent, String name, int flags) {
        // The result is a direct synchronous call to the target's onActivityResult, made before
        // the pop; without a target the page is only popped.
        if (mTargetFragment != null) {
            mTargetFragment.onActivityResult(requestCode, resultCode, intent);
        }
        popBackStack(name, flags);
    }

    /** 设置结果返回，并退出至栈底部Fragment */
    public void setResultToTop(int resultCode, Intent intent) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry of the manager holding this
        // fragment, back to the page that was never on its back stack.
        setResult(mTargetRequestCode, resultCode, intent, null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** 退出最顶层fragment到基本Fragment */
    public void popBackStack() {
        // A null name with flags 0 pops only the top entry.
        popBackStack(null, 0);
    }

    /** 退出至栈底部Fragment */
    public void popBackToTop() {
        popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** 退出指定点fragment */
    public void popBackStack(String name, int flags) {
        // The keyboard is hidden before the outgoing page goes away.
        hideInput();
        // The manager that holds this fragment, a parent's child manager when nested; popBackStack
        // only queues the pop, so reportParentReshow runs before it is carried out.
        getFragmentManager().popBackStack(name, flags);
        // 页面回退后，让上级页面重新加载
        reportParentReshow();
    }

    /** 上级页面重新加载 */
    private void reportParentReshow() {
        // Does nothing unless the recorded hidden page is an UltimateFragment; otherwise that page
        // and its current visible child each get onReshow.
        Fragment parentFrag = this.mTransferFrag;
        if (parentFrag instanceof UltimateFragment) {
            UltimateFragment ultiFrag = (UltimateFragment) parentFrag;
            ultiFrag.onReshow();
            Fragment childFrag = ultiFrag.getCurrentChildFragment();
            if (childFrag instanceof UltimateFragment) {
                ((UltimateFragment) childFrag).onReshow();
            }
        }
    }

    /** 设置Activity的结果码，并做finish操作 */
    public void setActivityResult(int resultCode, Intent intent) {
        // getActivity() must be non-null here, unlike in finish, which checks it.
        getActivity().setResult(resultCode, intent);
        finish();
    }

    /** 隐藏输入 */
    public void hideInput() {
        // Skipped when detached or finishing; otherwise the keyboard is closed for the view that
        // holds focus.
        if (isFragAttach()) {
            InputHelper.hideInput(getActivity().getCurrentFocus());
        }
    }

    /**
     * 关闭当前Fragment所在模拟Activity
     */
    public void finish() {
        // Finishes the host Activity, so any other pages in it close too.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** 上级页面重新显示 */
    public void onReshow() {

    }

    /** 设置转递的fragment */
    void setTransferFragment(Fragment frag) {
        // Package-private; only replaceFragment sets it, on the page being shown.
        this.mTransferFrag = frag;
    }

    /***************************************** view ******************************************/
    /**
     * 查找View
     */
    public <T extends View> T findViewById(int viewId) {
        // A cache miss searches the base root and stores the result; a null result is stored too,
        // but a null entry reads back as a miss, so the next call searches again.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mView.findViewById(viewId);
            mViews.put(viewId, view);
        }
       // Unchecked cast: the call's expected type must match the view, or the ClassCastException
       // surfaces at the call site.
       return (T) view;
    }

    /**
     * 移除View
     */
    public void removeView(@IdRes int viewId) {
        removeView(findViewById(viewId));
    }

    /**
     * 移除View
     */
    public void removeView(View view) {
        // Dropping the cache entry makes a later findViewById for that id search the tree again
        // instead of returning the removed view.
        if (view != null) {
            if (mViews.get(view.getId()) != null) {
                mViews.remove(view.getId());
            }
            mView.removeView(view);
        }
    }

    /***************************************** 转递、获取参数 ******************************************/
    /**
     * 启动Activity
     */
    public void startActivity(Class<?> activity, boolean isFinish) {
        // Nothing happens when detached; with isFinish the host Activity finishes after the start
        // call.
        if (getActivity() != null) {
            startActivity(new Intent().setClass(getActivity(), activity));
            if (isFinish) {
                finish();
            }
        }
    }

    /**
     * 启动Activity
     */
    public void startActivity(Class<?> activity, String[] jumpKey, Object[] jumpValue, boolean isFinish) {
        if (getActivity() != null) {
            Intent intent = new Intent().setClass(getActivity(), activity);
            // Extras follow setBundleArgument's first-letter typing, so keys and values must match
            // its rules.
            intent.putExtras(setBundleArgument(jumpKey, jumpValue));
            startActivity(intent);
            if (isFinish) {
                finish();
            }
        }
    }

    /**
     * 启动Activity
     */
    public void startActivityForResult(Class<?> activity, String[] jumpKey, Object[] jumpValue, int requestCode) {
        if (getActivity() != null) {
            Intent intent = new Intent().setClass(getActivity(), activity);
            intent.putExtras(setBundleArgument(jumpKey, jumpValue));
            // A nested fragment launches through its parent, so the result comes to the parent's
            // onActivityResult, which passes it on to its shown child in R.id.content.
            if(getParentFragment() != null){
                getParentFragment().startActivityForResult(intent, requestCode);
            } else{
                startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the shown child in this layout's R.id.content container,
        // not to other children (tabs kept hidden there included).
        if (!UltimateUtils.isListEmpty(getChildFragmentManager().getFragments())) {
            // If more than one child matches, the last one in the manager's list gets the result.
            Fragment fragment = null;
            for (Fragment child : getChildFragmentManager().getFragments())
                if (child != null && child.getId() == R.id.content && !child.isHidden()) fragment = child;
            if(fragment != null){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** 设置参数传递 */
    public UltimateFragment setArgument(Bundle bundle) {
        // Returns this so argument calls can be chained while building a fragment.
        super.setArguments(bundle);
        return this;
    }

    /** 设置参数传递 */
    public UltimateFragment setArgument(String[] argument, Object... tObject) {
        // Replaces any earlier arguments with a bundle built by setBundleArgument's first-letter
        // typing.
        setArguments(setBundleArgument(argument, tObject));
        return this;
    }

    /**
     * 增加参数传递
     *
     * @param args Bundle
     * @return UltimateFragment
     */
    public UltimateFragment appendArguments(Bundle args) {
        // With no arguments yet, the given entries are copied into a new Bundle, so the caller's
        // Bundle is not used as the arguments; otherwise they are merged in and equal keys are
        // overwritten.
        if (args != null) {
            Bundle arguments = getArguments();
            if (arguments == null) {
                Bundle tBundle = new Bundle();
                tBundle.putAll(args);
                setArgument(tBundle);
            } else {
                arguments.putAll(args);
            }
        }
        return this;
    }

    /**
     * 增加参数传递
     *
     * @return UltimateFragment
     */
    public UltimateFragment appendArgument(String[] key, Object[] value) {
        // The arrays are converted by setBundleArgument, then merged like appendArguments.
        appendArguments(setBundleArgument(key, value));
        return this;
    }

    /** 实现参数传递，类型由key的首字母决定 */
    public Bundle setBundleArgument(String[] argument, Object[] tObject) {
        // Null arrays give an empty Bundle, while arrays of different lengths throw
        // IllegalArgumentException; each key needs at least one character, since its first
        // character is read.
        Bundle bundle = new Bundle();
        if (argument == null || tObject == null) {
            return bundle;
        }
        if (argument.length != tObject.length) {
            throw new IllegalArgumentException("must be equal to the length");
        }
        for (int i = 0; i < argument.length; i++) {
            // The first character picks the type, e.g. key "i_count" with value "12" stores int 12
            // and key "s_name" stores a string.
            switch (argument[i].charAt(0)) {
                case 'i':
                    // The value goes through String.valueOf and is parsed, so "12" gives 12 while
                    // "1.5" or a null value ("null") throw NumberFormatException.
                    bundle.putInt(argument[i], Integer.valueOf(String.valueOf(tObject[i])));
                    break;
                case 'd':
                    bundle.putDouble(argument[i], Double.valueOf(String.valueOf(tObject[i])));
                    break;
                case 'b':
                    // Boolean.valueOf(String) is true only for "true" in any case; every other
                    // value, null included, stores false.
                    bundle.putBoolean(argument[i], Boolean.valueOf(String.valueOf(tObject[i])));
                    break;
                case 'l':
                    bundle.putLong(argument[i], Long.valueOf(String.valueOf(tObject[i])));
                    break;
                case 's':
                    bundle.putString(argument[i], UltimateUtils.getString(tObject[i]));
                    break;
                case 'L':
                    // Unchecked cast: the value must be an ArrayList of strings, or a
                    // ClassCastException follows.
                    bundle.putStringArrayList(argument[i], (ArrayList<String>) tObject[i]);
                    break;
                case 'B':
                    // The Bundle's own entries are merged at the top level; the key itself is not
                    // stored.
                    bundle.putAll((Bundle) tObject[i]);
                    break;
                default:
                    // Any other first letter stores the value only when it is Serializable; other
                    // values are left out without an error.
                    if (tObject[i] instanceof Serializable) {
                        bundle.putSerializable(argument[i], (Serializable) tObject[i]);
                    }
                    break;
            }
        }
        return bundle;
    }

    /**
     * 获取参数传递，类型由key的首字母决定
     *
     * @return 有序Map
     */
    public Map<String, Object> getArgument(String... argument) {
        // Missing arguments act as an empty Bundle, so each key gets a default: 0, 0.0, false, 0L
        // or "" by its first letter; LinkedHashMap keeps the keys in call order.
        Bundle bundle = getArguments();
        bundle = (bundle == null) ? new Bundle() : bundle;
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (String aKey : argument) {
            switch (aKey.charAt(0)) {
                case 'i':
                    map.put(aKey, bundle.getInt(aKey, 0));
                    break;
                case 'd':
                    map.put(aKey, bundle.getDouble(aKey, 0D));
                    break;
                case 'b':
                    map.put(aKey, bundle.getBoolean(aKey, false));
                    break;
                case 'l':
                    map.put(aKey, bundle.getLong(aKey, 0L));
                    break;
                case 's':
                    // A null or empty stored string becomes "", so 's' keys never give null.
                    String string = bundle.getString(aKey);
                    if (isEmpty(string)) {
                        string = "";
                    }
                    map.put(aKey, string);
                    break;
                default:
                    // Every other first letter, 'L' and 'B' included, gives the raw stored value,
                    // or null when it is absent.
                    map.put(aKey, bundle.get(aKey));
                    break;
            }
        }
        return map;
    }

    /***************************************** Message ******************************************/
    /**
     * post一个消息
     *
     * @param operationType the MessageHandler operation type, e.g. MessageHandler.WHAT_TOAST.
     */
    public void sendMessage(View mView, Object text, final Object tag, int operationType) {
        // Sends with no listener, no extra data and flag 0.
        sendMessage(mView, text, tag, operationType, null);
    }

    /**
     * post一个消息
     */
    public void sendMessage(View mView, Object text, final Object tag, int operationType, MessageHandler.MessageInfo.OnMessageListener listener,
                            final Object... mDataInfo) {
        // Uses flag 0.
        sendMessage(mView, text, tag, operationType, listener, 0, mDataInfo);
    }

    /**
     * post一个消息
     */
    public void sendMessage(View mView, Object text, final Object tag, int operationType, MessageHandler.MessageInfo.OnMessageListener listener,
                            int flag, final Object... mDataInfo) {
        // The view, text, tag, listener, flag and data are packed into one MessageInfo by
        // MessageHandler, then sent with the operation type.
        MessageHandler.MessageInfo info = MessageHandler.MessageInfo.getMessageInfo(mView, text, tag, listener, flag, mDataInfo);
        MessageHandler.sendMessage(info, operationType);
    }

    public void postDelay(Runnable runnable, int delayMillis) {
        // Posted through MessageHandler; onDestroy does not cancel posted runnables, and
        // removeCallback cancels one that has not run yet.
        MessageHandler.postDelay(runnable, delayMillis);
    }

    public void removeCallback(Runnable runnable) {
        MessageHandler.removeCallback(runnable);
    }

    /***************************************** Preference ******************************************/
    /**
     * 获取本地缓存
     */
    public Map<String, Object> getPreference(String preName, String... keyValues) {
        // Delegates to UltimatePreferenceHelper with the preference file name and the keys to
        // read.
        return UltimatePreferenceHelper.get(preName, keyValues);
    }

    /**
     * 设置本地缓存
     */
    public void editPreference(String preName, String[] keyValues, Object[] values) {
        // keyValues and values are handed on as parallel arrays to UltimatePreferenceHelper.
        UltimatePreferenceHelper.editPreference(preName, keyValues, values);
    }

    /**
     * 获取PreferenceEditor
     */
    public SharedPreferences.Editor getPreferenceEditor(String preName) {
        return UltimatePreferenceHelper.getEditor(preName);
    }

    // region Thread

    /**
     * 该方法用于处理线程任务，任务在{@link #onBackground(int, Object...)}中执行
     *
     * @return 始终返回null
     */
    public Future<?> run(final int tag, final Object... mObject) {
        // The first call builds a two-thread pool; after shutdownAll or onDestroy the shut-down
        // pool is kept, so execute then throws RejectedExecutionException.
        buildThreadPool(2);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; view work from onBackground has to go through
                // runOnUiThread.
                onBackground(tag, mObject);
            }
        });
        return null;
    }

    /**
     * 构建ThreadPool
     *
     * @param nThreads 线程池已存在时忽略
     */
    public void buildThreadPool(int nThreads) {
        // Only the first call's nThreads counts, e.g. buildThreadPool(4) after run has created the
        // pool still leaves two threads.
        if (mThreadPool == null) {
            mThreadPool = Executors.newFixedThreadPool(nThreads);
        }
    }

    /**
     * 后台完成的任务，可换
     */
    public void onBackground(int tag, Object... mObject) {

    }

    /**
     * 关闭线程池
     **/
    public void shutdownAll() {
        if (mThreadPool != null && !mThreadPool.isShutdown()) {
            // shutdownNow interrupts running tasks and drops queued ones.
            mThreadPool.shutdownNow();
        }
    }

    /**
     * Whether ThreadPool is UnAble.
     */
    public boolean isThreadPoolShutdown() {
        // True both before the pool exists and after it has been shut down.
        return mThreadPool == null || mThreadPool.isShutdown();
    }

    /**
     * 运行在UI主线程
     */
    public void runOnUiThread(Runnable mRunAble) {
        // The runnable is dropped when the fragment is detached or its Activity is finishing.
        if (isFragAttach()) {
            getActivity().runOnUiThread(mRunAble);
        }
    }

    // endregion Thread
    // region OnKeyDown

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event tells the recorded hidden page to reshow, and returning
        // false reports the key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            reportParentReshow();
        }
        return false;
    }

    // endregion OnKeyDown

    // region HIDE

    /**
     * 获取App名称
     */
    public String getApplicationName() {
        // The label comes from the hosting Activity's package through its PackageManager, so an
        // attached Activity is needed.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getActivity().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * 获取全局Context
     */
    public final Context getApplicationContext() {
        // Needs an attached Activity, since getActivity() is used without a check.
        return getActivity().getApplicationContext();
    }

    /**
     * 添加View到WindowManager下，将被优先显示，onDestroy时移除
     */
    public final void addViewToWindow(View view, WindowManager.LayoutParams params) {
        // Id 0 marks the view for removal in onDestroy.
        int id = 0;
        addWindowViewInner(getWindowManager(), view, params, id);
    }

    /**
     * 添加View到全局WindowManager下，将被优先显示
     *
     * @param id 标识，只有为0的View会在onDestroy时移除
     */
    public final void addViewToAppWindow(View view, WindowManager.LayoutParams params, int id) {
        // Views added under a non-zero id are not removed in onDestroy and stay on screen.
        addWindowViewInner(getAppWindowManager(), view, params, id);
    }

    /**
     * 添加View到WindowManager下，将被优先显示
     */
    private void addWindowViewInner(WindowManager wm, View view, WindowManager.LayoutParams params, int id) {
        if (mWindowViews == null) {
            mWindowViews = new SparseArray<View>();
        }
        boolean isAppWindowType = false;
        // The two application window types can be added without the overlay permission.
        isAppWindowType = params.type == WindowManager.LayoutParams.TYPE_APPLICATION
                || params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        // On API 23 and later, window types other than the two application types need the overlay
        // permission. Without it the settings screen is opened and the view is not added.
        if (!isAppWindowType && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 非应用级别的窗口,若没有权限则跳转请求权限
            if (!Settings.canDrawOverlays(getActivity())) {
                // The view is not added on this path; the permission result comes to
                // onActivityResult with REQUEST_OVERLAY_PERMISSION, and the add call has to be
                // made again after it is granted.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName())), UltimateService.REQUEST_OVERLAY_PERMISSION);
                return;
            }
        }
        // The view is stored under its id only after addView, so the stored views are the ones
        // that reached the window manager.
        wm.addView(view, params);
        mWindowViews.put(id, view);
    }

    /***************************************** Window ******************************************/
    /**
     * 获取WindowManager
     */
    public final WindowManager getWindowManager() {
        // Needs an attached Activity, since getActivity() is used without a check.
        return getActivity().getWindowManager();
    }

    /**
     * 获取全局WindowManager
     */
    public final WindowManager getAppWindowManager() {
        // Taken from the application context, so views added through it are not tied to this
        // Activity's window.
        return (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /***************************************** Common ******************************************/
    /**
     * 获取缓存的sessid
     */
    public String getSessId() {
        // Read from the "app_info" preferences, the same file that startMainEntryAct clears.
        return getPreference("app_info", new String[] {"s_sess_id"})
                .get("s_sess_id").toString();
    }

    /***************************************** Other ******************************************/
    /**
     * 启动主页面
     */
    public void startMainEntryAct() {
        // Does nothing when no entry class is set; otherwise the stored "app_info" data, session
        // id included, is cleared with a blocking commit before the Activities are closed.
        if (UltimateOptions.entryActClass != null) {
            getPreferenceEditor("app_info").clear().commit();
            // 移除所有Activity，退出
            AppManager.getAppManager().finishAllActivityAndExit();
            // getActivity() is still used as the Intent context after finishAllActivityAndExit has
            // been called.
            Intent intent = new Intent(getActivity(), UltimateOptions.entryActClass);
            startActivity(intent);
        }
    }

    /**
     * 单Activity模式跳转
     */
    public void startSingleAct() {
        if (UltimateOptions.singleFragClass != null) {
            // Neither key starts with a typed letter, so setBundleArgument stores both values
            // through putSerializable; the String and the Class object are both Serializable.
            startActivity(SingleActivity.class, new String[] {"what_ultimate_key", "ultimate_jump_class"},
                    new Object[] {"key_ultimate_frag_jump", UltimateOptions.singleFragClass}, false);
        }
    }

    // region Override

    /**
     * 添加自定义逻辑
     */
    public abstract void initView();

    /**
     * Runs right after initView, with the state passed to onCreateView.
     */
    public abstract void initEvent(Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new cache for each view creation, so views cached from an earlier view are never
        // returned.
        mViews = new SparseArray<>();
        Map<String, Object> mArgs = getArgument(new String[] {
                IS_FINISH,
                FLEX_TITLE});
        // The cast is safe because getArgument always puts a Boolean for a key starting with 'b'.
        mIsFinish = (boolean) mArgs.get(IS_FINISH);
        // The container is used only for layout params; the base root is returned, not attached
        // here.
        mView = (ViewGroup) inflater.inflate(R.layout.lay_base, container, false);
        // The base layout must contain R.id.content and R.id.flexible, since both casts and later
        // calls depend on them.
        FrameLayout mContainer = (FrameLayout) findViewById(R.id.content);
        mFlexibleBar = (FlexibleBar) findViewById(R.id.flexible);
        Object title = mArgs.get(FLEX_TITLE);
        if (!isEmpty(title)) {
            setFlexTitle(UltimateUtils.getString(title));
        }
        // For a page started in the same manager, startFragmentForResult used setTargetFragment,
        // and the target is picked up here.
        if (getTargetFragment() != null) {
            mTargetFragment = getTargetFragment();
        }
        // Screen info, keyboard, bar removal and Compatible setup happen before the subclass
        // content is added.
        init();
        // 加载布局
        int contentResId = setContentView();
        // A custom view wins; a layout id of 0 with no custom view leaves the container empty.
        View view = setCustomContentView();
        if (view != null) {
            mContentView = view;
            mContainer.addView(view);
        } else if (contentResId != 0) {
            // Inflated against the base root only to get layout params, then added to the
            // container.
            mContentView = inflater.inflate(contentResId, mView, false);
            mContainer.addView(mContentView);
        }
        // Runs after the content is in place, so findViewById reaches content views.
        initView();
        initEvent(savedInstanceState);
        return mView;
    }

    private void init() {
        // getInstance is called with the Activity before the static getters read width, height and
        // scale.
        ScreenInfo.getInstance(getActivity());
        mScreenWidth = ScreenInfo.getWidth();
        mScreenHeight = ScreenInfo.getHeight();
        mScreenScale = ScreenInfo.getScale();
        hideInput();
        // Removed from the root only; the field keeps the bar object.
        if (!getFlexibleVisibility()) {
            mView.removeView(mFlexibleBar);
        }
        // Runs after the bar is removed, so a hidden bar is not part of the injected root.
        mCompatible = Compatible.inject(mView);
    }

    @Override
    public void onDestroy() {
        // 结束线程池
        shutdownAll();
        if (mManagedDialogs != null) {
            final int numDialogs = mManagedDialogs.size();
            for (int i = 0; i < numDialogs; i++) {
                final ManagedDialog mManagedDialog = mManagedDialogs.valueAt(i);
                // Only showing dialogs are dismissed; dropping the store means later show calls
                // build new dialogs through the hooks.
                if (mManagedDialog.mDialog.isShowing()) {
                    mManagedDialog.mDialog.dismiss();
                }
            }
            mManagedDialogs = null;
        }
        if (mManagedPopups != null) {
            final int numPopups = mManagedPopups.size();
            for (int i = 0; i < numPopups; i++) {
                final ManagedPopupWindow manageMpw = mManagedPopups.valueAt(i);
                // Only showing popups are dismissed; dropping the store means later show calls
                // build new popups through onCreatePopup.
                if (manageMpw.mPopupWindow.isShowing()) {
                    manageMpw.mPopupWindow.dismiss();
                }
            }
            mManagedPopups = null;
        }
        // Entries under key 0 are removed through the Activity's WindowManager; views stored under
        // any other id stay on screen.
        if (mWindowViews != null) {
            final int numWindowViews = mWindowViews.size();
            // 移除添加到Activity窗口的View
            WindowManager mWindowManager = getWindowManager();
            for (int i = 0; i < numWindowViews; i++) {
                int key = mWindowViews.keyAt(i);
                if (key == 0) {
                    mWindowManager.removeView(mWindowViews.valueAt(i));
                }
            }
        }
        super.onDestroy();
        // After super.onDestroy, the fragment is handed to the application's RefWatcher to be
        // watched once destroyed.
        UltimateApplication.getRefWatcher().watch(this);
    }

    // endregion Override
    // endregion HIDE
}
