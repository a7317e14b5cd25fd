/*
 * Runs a daemon timer that checks once a minute, after a first delay of one minute, and exits the
 * whole app through SysApplication. It exits when the screen is locked, or when no touch has
 * updated mLastActionTime for more than ten minutes.
 */
package com.Lorvetro.DAO;

import android.app.KeyguardManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 关机计时器：长时间无操作或锁屏时退出程序
 */
public class TimerTasker {

	/** 无操作多久后退出(毫秒) */
	public static final long IDLE_LIMIT = 10 * 60 * 1000;
	private static final long PERIOD = 60 * 1000;

	/** 最后一次触屏的时间，各界面在触屏时更新 */
	public static long mLastActionTime;
	public static int bcount;
	public static KeyguardManager keyguardManager;
	private static Timer timer;

	//只启动一次
	public static synchronized void startTimer() {
		if (timer == null) {
			// Resets the idle clock so that the first check does not count time from before the
			// timer started.
			mLastActionTime = System.currentTimeMillis();
			timer = new Timer(true);
			timer.schedule(new MyTimerTask(), PERIOD, PERIOD);
		}
	}

	public static class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// When keyguardManager is null the lock check is skipped and only idle time counts.
			boolean locked = keyguardManager != null
					&& keyguardManager.inKeyguardRestrictedInputMode();
			if (locked || System.currentTimeMillis() - mLastActionTime > IDLE_LIMIT) {
				new SysApplication().exit();
			}
		}
	}
}
