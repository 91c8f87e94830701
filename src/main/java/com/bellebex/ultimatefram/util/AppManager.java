/*
 * Process-wide stack of activities that callers push with addActivity and drop with
 * removeActivity. The finish methods call finish on the recorded activities and take them off the
 * stack, so the stack only knows the activities that registered themselves.
 */
package com.bellebex.ultimatefram.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理类
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (null == instance)
            instance = new AppManager();
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从栈中移除Activity
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束除指定类以外的所有Activity
     */
    public void finishAllActivityExcept(Class<?> cls) {
        // The loop runs over a copy because it removes from activityStack; removing from the stack
        // while iterating it directly would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Compares exact classes, so subclasses of cls are finished too.
            if (activity.getClass() != cls) {
                activity.finish();
                activityStack.remove(activity);
            }
        }
    }

    /**
     * 结束所有Activity，进程不被杀死，以便随后启动新的入口页面
     */
    public void finishAllActivityAndExit() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        // The stack is emptied at once rather than waiting for each finished activity to remove
        // itself.
        activityStack.clear();
    }
}
