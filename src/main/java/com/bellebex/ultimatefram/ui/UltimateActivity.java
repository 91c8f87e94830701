/*
 * Base activity for the framework whose final onCreate runs a set sequence. It locks the screen to
 * portrait, initializes ScreenInfo, registers with AppManager, sets the content view, opens a
 * fragment requested through intent extras, and then calls the subclass's initView and initEvent.
 * Fragments are shown inside android.R.id.content and found again by their simple class name, so
 * startFragment switches between them by hiding and showing rather than replacing. Intent helpers
 * build and read extras whose type is chosen by key prefix. Key events are offered to visible
 * UltimateFragment instances first, and onDestroy unregisters from AppManager.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.AppManager;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UltimateActivity extends AppCompatActivity {
    /**
     * 默认传入activity的what的Key
     */
    public static final String WHAT_KEY = "what_ultimate_key";
    /**
     * What Key对应加载Activity中Frag是的跳转Frag相关Key
     */
    public static final String WHAT_KEY_FRAG_JUMP = "key_ultimate_frag_jump";
    /**
     * What Key对应加载Activity中Frag是的跳转Frag的类名相关Key
     */
    public static final String WHAT_JUMP_CLASS = "ultimate_jump_class";

    /**
     * Final, so subclasses hook in only through setContentView, setCustomContentView, initView and
     * initEvent. initView runs after the content view is set, so findViewById can reach the
     * layout.
     */
    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set it be portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Called for its side effect; the returned instance is discarded.
        ScreenInfo.getInstance(this);
        AppManager.getAppManager().addActivity(this);
        // Both hooks are always queried, and a non-null custom view wins. Example: SingleActivity
        // returns 0 and no custom view, so neither setContentView overload runs and the screen
        // holds only fragments added by init.
        int layoutId = setContentView();
        View customView = setCustomContentView();
        if (customView != null) {
            setContentView(customView);
        } else if (layoutId != 0) {
            setContentView(layoutId);
        }
        init();
        initView();
        initEvent(savedInstanceState);
    }

    /**
     * 初始化数据,进行数据交换
     */
    private void init() {
        // A fragment class is read from WHAT_JUMP_CLASS and opened only when the WHAT_KEY extra
        // equals WHAT_KEY_FRAG_JUMP.
        if (getStringExtra(WHAT_KEY).equals(WHAT_KEY_FRAG_JUMP)) {
            String[] keys = new String[]{WHAT_JUMP_CLASS};
            Map<String, Object> exMap = getExtras(keys);
            Object clazzCls = exMap.get(keys[0]);
            // getExtras maps a missing extra to an empty string rather than null, so an absent
            // class lands in the logging branch below.
            if (clazzCls instanceof Class) {
                Class clazz = (Class) clazzCls;
                Object o;
                try {
                    // newInstance needs an accessible no-argument constructor. Any exception it or
                    // startFragment throws is only logged, and the activity continues without the
                    // fragment.
                    o = clazz.newInstance();
                    if (o instanceof Fragment) {
                        Fragment fragment = (Fragment) o;
                        Bundle extras = getIntent().getExtras();
                        // The intent's extras become the fragment's arguments, with b_is_finish
                        // set to true. startFragment is called without the back-stack flag, so no
                        // back-stack entry is made.
                        if (extras == null) extras = new Bundle();
                        extras.putBoolean("b_is_finish", true); // 默认返回处理结束Frag
                        startFragment(fragment, extras);
                    } else {
                        UltimateLogger.d("The jump class value must be extends Fragment");
                    }
                } catch (Exception e) {
                    UltimateLogger.d("Unable to create jump fragment " + clazz + ": " + e);
                }
            } else {
                UltimateLogger.d(clazzCls + " is not Fragment class.");
            }
        }
    }

    /**
     * 在Fragment容器中加载一个Fragment，默认不把当前容器的Fragment(慎用，因为这应该是一个FragmentContainer容器)加到回退栈中
     *
     * @param targetFrag 目标Fragment的实现对象
     */
    public void startFragment(Fragment targetFrag) {
        startFragment(targetFrag, null, false);
    }

    /**
     * 在Fragment容器中加载一个Fragment
     *
     * @param targetFrag    目标Fragment的实现对象
     * @param addCurrCntrFG 目标Fragment跳入的当前Fragment是否在回退时保存
     */
    public void startFragment(Fragment targetFrag, boolean addCurrCntrFG) {
        startFragment(targetFrag, null, addCurrCntrFG);
    }

    /**
     * 在Fragment容器中加载一个Fragment，默认不把当前容器的Fragment(慎用，因为这应该是一个FragmentContainer容器)加到回退栈中
     *
     * @param targetFrag   目标Fragment的实现对象
     * @param outerBundles 在目标Fragment中通过getArguments获取的outerBundles
     */
    public void startFragment(Fragment targetFrag, Bundle outerBundles) {
        startFragment(targetFrag, outerBundles, false);
    }

    /**
     * 在Fragment容器中加载一个Fragment
     *
     * @param targetFrag    目标Fragment的实现对象
     * @param outerBundles  在目标Fragment中通过getArguments获取的outerBundles
     * @param addCurrCntrFG 目标Fragment跳入的当前Fragment是否在回退时保存
     */
    public void startFragment(Fragment targetFrag, Bundle outerBundles, boolean addCurrCntrFG) {
        // Fragments are tagged by simple class name. When a fragment with that tag already exists,
        // targetFrag is ignored and the existing one is reused and shown, with its arguments
        // replaced only when outerBundles is non-null.
        FragmentManager supportFragMgr = getSupportFragmentManager();
        String tagName = targetFrag.getClass().getSimpleName();
        Fragment tagFrag = supportFragMgr.findFragmentByTag(tagName);
        UltimateLogger.d(getClass().getSimpleName() + "startFragment:" + tagName + " tagFragment:" + tagFrag);
        boolean hasFrag = tagFrag != null;
        FragmentTransaction fragTsction = supportFragMgr.beginTransaction();
        // A back-stack entry is added only for a new fragment, only when addCurrCntrFG is true,
        // and only if some fragment is already present. Example: with A showing, startFragment(new
        // B(), true) records entry "B", adds B to android.R.id.content, hides A and shows B;
        // popping that entry reverses the transaction so A is shown again.
        if (!hasFrag && addCurrCntrFG && !UltimateUtils.isListEmpty(getFragments(supportFragMgr))) {
            fragTsction.addToBackStack(tagName);
        }
        tagFrag = hasFrag ? tagFrag : targetFrag;
        Fragment lastOne = null;
        // Picks the last non-hidden fragment in android.R.id.content in the manager's list order.
        // Only that one is hidden, so any other visible fragment stays visible.
        for (Fragment f : getFragments(supportFragMgr)) {
            if (f.getId() == android.R.id.content && !f.isHidden()) lastOne = f;
        }
        if (outerBundles != null) {
            tagFrag.setArguments(outerBundles);
        }
        // Added only when new; an existing fragment is just shown again.
        if (!tagFrag.isAdded() && !hasFrag) {
            fragTsction.add(android.R.id.content, tagFrag, tagName);
        }
        if (lastOne != null)
            fragTsction.hide(lastOne);
        fragTsction.show(tagFrag);
        // commitAllowingStateLoss lets the switch happen even after the activity state was saved,
        // at the cost that the transaction may be lost if the activity is restored.
        fragTsction.commitAllowingStateLoss();
    }

    /**
     * 通过key获取值
     *
     * @param key intent的key
     * @return 将要返回的值
     */
    public String getStringExtra(String key) {
        return UltimateUtils.getString(getIntent().getStringExtra(key));
    }

    /**
     * 通过key数组获取返回的值Map
     *
     * @param keys intent的key数组
     * @return 返回的值map
     */
    public Map<String, Object> getExtras(String... keys) {
        // Every requested key gets an entry. Missing or null extras, including an intent with no
        // extras at all, map to an empty string, so callers never get null for those keys.
        Map<String, Object> retMap = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        for (String key : keys) {
            Object obj = extras.get(key);
            retMap.put(key, obj == null ? "" : obj);
        }
        return retMap;
    }

    /**
     * 打开一个activity
     *
     * @param clazz    目标activity的class对象
     * @param isFinish 当前activity是否finish
     */
    public void startActivity(Class<?> clazz, boolean isFinish) {
        startActivity(clazz, null, null, isFinish);
    }

    /**
     * 打开一个activity
     *
     * @param clazz      目标activity的class对象
     * @param keys       传递参数的key数组
     * @param vals       传递参数的value数组
     * @param isFinisher 当前activity是否finish
     */
    public void startActivity(Class<?> clazz, String[] keys, Object[] vals, boolean isFinisher) {
        Intent intent = new Intent(this, clazz);
        // With null keys or values, setBundleArgument returns an empty Bundle, so no extras are
        // added.
        Bundle bundle = setBundleArgument(keys, vals);
        intent.putExtras(bundle);
        startActivity(intent, isFinisher);
    }


    /**
     * 根据keys数组和values数组创立Bundle键值对
     *
     * @param keys   Bundle key的字符串格式
     * @param values Bundle value
     * @return Bundle对象
     */
    public Bundle setBundleArgument(String[] keys, Object[] values) {
        Bundle bundle = new Bundle();

        boolean boolVal;
        int intVal;
        long longVal;
        double doubleVal;
        String stringVal;
        if (keys != null && values != null) {
            for (int i = 0; i < keys.length; i++) {
                // The first letter of each key picks the type: b boolean, i int, l long, d double,
                // s string, anything else Serializable. Values are parsed from String.valueOf, so
                // "iCount" with 5 or "5" both store int 5, and a key such as "description" is
                // parsed as a double. Boolean.valueOf yields false for any text other than "true"
                // ignoring case, and a non-number under i, l or d throws NumberFormatException.
                // Non-serializable values under other prefixes are dropped, and an empty key or a
                // values array shorter than keys throws.
                switch (keys[i].charAt(0)) {
                    // boolean
                    case 'b':
                        boolVal = Boolean.valueOf(String.valueOf(values[i]));
                        bundle.putBoolean(keys[i], boolVal);
                        break;
                    // integer
                    case 'i':
                        intVal = Integer.valueOf(String.valueOf(values[i]));
                        bundle.putInt(keys[i], intVal);
                        break;
                    // long
                    case 'l':
                        longVal = Long.valueOf(String.valueOf(values[i]));
                        bundle.putLong(keys[i], longVal);
                        break;
                    // double
                    case 'd':
                        doubleVal = Double.valueOf(String.valueOf(values[i]));
                        bundle.putDouble(keys[i], doubleVal);
                        break;
                    // string
                    case 's':
                        stringVal = UltimateUtils.isEmpty(values[i]) ? "" : values[i].toString();
                        bundle.putString(keys[i], stringVal);
                        break;
                    default:
                        if (values[i] instanceof Serializable) {
                            bundle.putSerializable(keys[i], (Serializable) values[i]);
                        }
                }
            }
        }
        return bundle;
    }

    /**
     * 开启一个无参数的activity
     *
     * @param intent     开启activity的intent
     * @param isFinisher 当前activity是否finish
     */
    public void startActivity(Intent intent, boolean isFinisher) {
        // finish runs only after the new activity has been requested.
        startActivity(intent);
        if (isFinisher) {
            finish();
        }
    }

    /**
     * 给页面上的一些view设置点击事件，通过它们的id list(R.id.xxx)
     *
     * @param listener 点击事件
     * @param ids      view id list
     */
    public void setOnClick(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            // Each id is resolved with findViewById and passed to the View overload. An id missing
            // from the layout yields null, which that overload dereferences.
            setOnClick(listener, findViewById(id));
        }
    }

    /**
     * 给页面上的一些view设置点击事件，通过view的list
     *
     * @param listener 点击事件
     * @param views    要设置的view list
     */
    public void setOnClick(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * 设置页面布局
     */
    @LayoutRes
    protected abstract int setContentView();

    /**
     * 设置自定义View的capture,默认返回null，也就是说默认是使用setContentView()的方法
     */
    protected View setCustomContentView() {
        return null;
    }

    /**
     * 初始化页面元素实现
     */
    protected abstract void initView();

    /**
     * 初始化页面事件的实现
     *
     * @param savedInstanceState 保存的bundle
     */
    protected abstract void initEvent(@Nullable Bundle savedInstanceState);

    /**
     * 获取sharedPreference中的键值对
     *
     * @param tag  标记
     * @param keys 键list
     * @return 值Map
     */
    public Map<String, Object> getPreference(String tag, String... keys) {
        return UltimatePreferenceHelper.get(tag, keys);
    }

    /**
     * 编辑sharedPreference中的键值对
     *
     * @param tag  标记
     * @param keys 键list
     * @param vals 值list
     */
    public void editPreference(String tag, String[] keys, Object[] vals) {
        UltimatePreferenceHelper.editPreference(tag, keys, vals);
    }

    /**
     * 获取编辑preference的对象
     *
     * @param tag 标记
     * @return preference的editor
     */
    public SharedPreferences.Editor getPreferenceEditor(String tag) {
        return UltimatePreferenceHelper.getEditor(tag);
    }

    /**
     * fragment的onKeyDown实现层，用来处理UltimateFragment的onKeyDown事件
     *
     * @param keyCode 键code
     * @param event   事件动作
     * @return TRUE表示处理拦截成功，FALSE表示没有处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For each visible UltimateFragment, its current child fragment (if also an
        // UltimateFragment) gets the key first, then the fragment itself, and the first that
        // returns true consumes the event. Example: a visible parent whose child returns false and
        // which itself returns true stops here; if none handle it, default activity handling runs.
        List<Fragment> fragments = getFragments(getSupportFragmentManager());
        if (!UltimateUtils.isListEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof UltimateFragment && fragment.isVisible()) {
                    UltimateFragment ultiFrag = (UltimateFragment) fragment;
                    Fragment currentChildFragment = ultiFrag.getCurrentChildFragment();
                    if (currentChildFragment instanceof UltimateFragment) {
                        boolean childKey = processOnKeyDownInner((UltimateFragment) currentChildFragment, keyCode, event);
                        if (childKey) return true;
                    }
                    if (processOnKeyDownInner(ultiFrag, keyCode, event)) return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理fragment的onKeyDown事件
     *
     * @param ultiFrag fragment实现
     * @param keyCode  键code
     * @param event    事件动作
     * @return TRUE表示处理拦截成功，FALSE表示没有处理
     */
    private boolean processOnKeyDownInner(UltimateFragment ultiFrag, int keyCode, KeyEvent event) {
        return ultiFrag.onKeyDown(keyCode, event);
    }

    /**
     * 获取要加载的fragment control manager
     *
     * @param fragmentManager fragment control manager
     * @return Fragment list
     */
    public List<Fragment> getFragments(FragmentManager fragmentManager) {
        return fragmentManager.getFragments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The destroyed activity is handed to the application's ref watcher only when isInitInApp
        // accepts it; removal from AppManager happens either way.
        if (UltimateUtils.isInitInApp(UltimateApplication.getRefWatcher())) {
            UltimateApplication.getRefWatcher().watch(this);
        }
        // remove current activity from the app manager
        AppManager.getAppManager().removeActivity(this);
    }
}
