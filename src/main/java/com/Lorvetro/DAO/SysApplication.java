/*
 * Keeps a static list of registered activities, and on exit finishes each of them and then ends
 * the process.
 */
package com.Lorvetro.DAO;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有注册的界面，退出时一起关闭
 */
public class SysApplication {

	private static final List<Activity> activityList = new ArrayList<Activity>();
	private static SysApplication instance;

	/**
	 * 异常列表的标题与类型号，列表和详细界面之间共用
	 */
	public static String Types;
	public static String typeNums;

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	//关闭所有注册的界面并结束程序
	public void exit() {
		// Loops over a copy so that a finish which touches the list cannot break the loop.
		// System.exit then ends the process.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
		System.exit(0);
	}
}
