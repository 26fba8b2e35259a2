/*
 * Keeps one process-wide stack of open Activities, so any page can reach the newest one, close a
 * given one, close them all, or end the app. Both finish methods remove pages before finishing
 * them, and AppExit finishes every page before killing the process.
 */
package com.lanmedex.bubble.bluehole.service;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 页面管理和退出应用
 */
public class AppManager {

    private static AppManager instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    /**
     * synchronized makes the lazy creation happen at most once, even when several threads make
     * their first call at the same time.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加页面到栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 当前(最后加入的)页面, 没有时返回 null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 从栈中移除并结束页面
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束所有页面
     */
    public void finishAllActivity() {
        // Iterating a copy keeps the loop unaffected if the stack changes while the pages are
        // being finished.
        List<Activity> activities = new ArrayList<Activity>(activityStack);
        activityStack.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用: 结束所有页面, 结束进程 (context: the activity asking to exit)
     */
    public void AppExit(Context context) {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
