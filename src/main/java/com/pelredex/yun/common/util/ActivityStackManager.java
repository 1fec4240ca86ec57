/*
 * Keeps one process-wide list of open activities so screens can be finished singly or all at once.
 * Every method synchronizes on the single instance, and the stack holds strong references until an
 * activity is removed.
 */
package com.pelredex.yun.common.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出。
 */
public class ActivityStackManager {
	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final ActivityStackManager instance = new ActivityStackManager();

	private ActivityStackManager() {
	}

	/** 单一实例 */
	public static ActivityStackManager getAppManager() {
		return instance;
	}

	/** 添加Activity到堆栈 */
	public synchronized void addActivity(Activity activity) {
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** 结束指定的Activity（已结束或不在堆栈中的也可传入） */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 结束所有Activity，退出应用程序 */
	public synchronized void AppExit(Context context) {
		// The loop walks a copy, so finishing an activity cannot change the list being iterated.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
