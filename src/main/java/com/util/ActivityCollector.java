/*
 * A static registry of live activities. Screens add themselves in onCreate and remove themselves
 * in onDestroy, and finishAll finishes every one that is not already finishing.
 */
package com.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理器：记录存活的界面，一键全部关闭
 */
public class ActivityCollector {

	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		// Loops over a copy because finishing leads to onDestroy, which can remove the activity
		// from the live list during the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
