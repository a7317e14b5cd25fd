/*
 * Reads and writes one int in a private SharedPreferences file. When nothing has been saved yet,
 * the read returns DEFAULT_VALUE.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读卡器输出功率，保存在SharedPreferences中
 */
public class PowerValue {
	private static final String PREFS = "power";
	private static final String KEY = "valueNum";
	/** 默认功率，在功率设置SeekBar的范围(0-30)之内 */
	public static final int DEFAULT_VALUE = 20;

	public static int getValueNum(Context context) {
		return prefs(context).getInt(KEY, DEFAULT_VALUE);
	}

	public static boolean setValueNum(int value, Context context) {
		// commit writes synchronously and returns whether the write succeeded. The value is stored
		// without any range check.
		return prefs(context).edit().putInt(KEY, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
