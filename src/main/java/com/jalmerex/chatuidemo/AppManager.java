/*
 * Keeps the open activities on a static stack so the app can find the top one or close them all at
 * once. BaseActivity pushes each activity in onCreate and removes it in onDestroy. getAppManager
 * must run before the other methods, because it is what creates the stack.
 */
package com.jalmerex.chatuidemo;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 当前Activity（最后压入的）；没有时为null
	 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * 移出栈并结束（已在结束中的只移出，onDestroy中调用不会重复finish）
	 */
	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		// Copying the stack and then clearing it means finish() never touches the stack being
		// looped over, even if finishing leads back into finishActivity.
		Activity[] activities = activityStack.toArray(new Activity[0]);
		activityStack.clear();
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
