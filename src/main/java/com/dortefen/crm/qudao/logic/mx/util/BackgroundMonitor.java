package com.dortefen.crm.qudao.logic.mx.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is responsible to check the status of whether the user returns
 * from background.
 */
public class BackgroundMonitor {

	private Timer timer;
	// the flag to indicate whether the application is in idle.
	private boolean idle = true;
	private boolean suspended = false;
	private boolean checkPending = false; // whether the check is going on. as
	// the check is async, so it should be
	// marked.
	private Handler handler;

	public static BackgroundMonitor instance = null;

	public static BackgroundMonitor getInstance() {
		if (instance == null) {
			instance = new BackgroundMonitor();
		}
		return instance;
	}

	/**
	 * The lock is armed only when not suspended, a user is logged in, and both the gesture and the
	 * lock settings are enabled. Any earlier timer is cancelled, so at most one lock is pending.
	 */
	private void refreshState(Context context) {
		MXCurrentUser user = MXAPI.getInstance(context).currentUser();
		if (!suspended && user != null && GestureLockChecker.isGestureEnabled(context, user.getLoginName()) && GestureLockChecker.isLockEnabled(context, user.getLoginName())) {
			idle = false;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// After 20 s the app locks, unless startMonitoring reset idle or the monitor
					// was suspended in the meantime.
					if (!idle && !suspended) {
						GestureLockChecker.setLocked(context, true);
					}

				}

			}, 20 * 1000);
		}
	}

	/**
	 * Set the check pending flag.
	 * 
	 * @param checkPending
	 */
	public void setCheckPending(boolean checkPending) {
		this.checkPending = checkPending;
	}

	/**
	 * Return whether the check is going on.
	 * 
	 * @return true if so; otherwise return false.
	 */
	public boolean isCheckPending() {
		return this.checkPending;
	}

	/**
	 * Check whether the application needs to lock.
	 * 
	 * @param context
	 * @return true if so; otherwise return false;
	 */
	public boolean isLockRequired(Context context) {
		// A lock is never required while idle or suspended.
		if (idle || suspended)
			return false;
		return GestureLockChecker.shouldLock(context);
	}

	/**
	 * Starting to monitor the application on the stop status.
	 */
	public void startMonitoring(final Context context) {

		// Check whether the handler exists.
		if (handler == null) {
			// The handler is assigned on the new thread, so it stays null until that looper is
			// running. Until then, onAppBackgrounded schedules no check.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
						}
					};
					Looper.loop();
				}
			}, "appBackgeoundCheckThread").start();
		}
		idle = true;
		GestureLockChecker.setLocked(context, false);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// -1 marks the app as returned, which makes any pending background check a no-op. timedOut
		// is also cleared.
		backgroundTimestamp = -1;
		this.timedOut = false;
	}

	/**
	 * This method is to suspend/resume the gesture password function.
	 * 
	 * @param suspended
	 */
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	private static long backgroundTimestamp = 0;
	private boolean timedOut = false;

	public void onAppBackgrounded(final Context context) {
		// Set as resumable.
		setSuspended(false);
		// Record the timestamp
		backgroundTimestamp = System.currentTimeMillis();
		// Check whether the handler is ready or not.
		if (handler != null) {
			// send a message to check the status whether the screen is locked
			// off after the time of 10s.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The runnable fires 10 s after backgrounding, so the 5 s test fails only if a
					// later call moved the timestamp forward. For example, a call 8 s later leaves
					// 2 s elapsed.
					if (backgroundTimestamp != -1) {
						if (System.currentTimeMillis() - backgroundTimestamp > 5000) {
							timedOut = true;
							checkLockState(context);
						}
					}
				}
			}, 10000);
		}
	}

	/**
	 * Check the status of the lock state.
	 * 
	 * @param context
	 */
	public void checkLockState(final Context context) {

		// Bound to the calling thread's looper. When called from the background check, it runs on
		// that thread.
		Handler checkHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message arg0) {
				// Perform to check whether the screen goes off, and the
				// activity is timed out.
				if (isScreenOff(context) || timedOut) {
					refreshState(context);
				}
				return false;
			}
		});
		checkHandler.sendMessage(new Message());
	}

	/**
	 * Return whether the screen is off.
	 * 
	 * @param context
	 * @return true if the screen is off; otherwise return false.
	 */
	public boolean isScreenOff(Context context) {
		PowerManager pw = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return !pw.isScreenOn();
	}

}
