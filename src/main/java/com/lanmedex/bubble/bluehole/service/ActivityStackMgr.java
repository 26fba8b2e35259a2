package com.lanmedex.bubble.bluehole.service;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的页面栈: 页面创建时压栈, finish 时出栈(只出栈, 不再 finish)
 */
public class ActivityStackMgr {

    private static ActivityStackMgr instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityStackMgr() {
    }

    public static synchronized ActivityStackMgr getActivityStackMgr() {
        if (instance == null) {
            instance = new ActivityStackMgr();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * 从栈中移除, 不调用 finish (the caller is already finishing it)
     */
    public void popNofinishActivity(Activity activity) {
        activityStack.remove(activity);
    }
}
