/*
 * Builds and posts status-bar notifications for incoming chats and mail, following the current
 * user's per-login settings read through GestureLockChecker: alerts on or off, sound, vibration
 * and quiet mode. A chat notification is posted from a shared daemon Timer 500 ms after it is
 * built, and each new one cancels any post still pending. Tapping either kind opens
 * ClientTabActivity on the chat list. cancelNotifications removes everything this app has posted
 * and also calls NotificationFilter's clear.
 */
package com.dortefen.crm.qudao.logic.mx.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MailMessage;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.logic.mx.notification.NotificationFilter;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Notification helper.
 */
public class NotificationHelper {

	/**
	 * Holds the single pending chat post; each showChatNotification call replaces it.
	 */
	private static Timer notifyTimer = null;

	/**
	 * Cancel all the notifications.
	 * 
	 * @param context
	 */
	public static void cancelNotifications(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		NotificationFilter.getInstance().clear();
	}

	/**
	 * Show the notification for chat.
	 * 
	 * @param context
	 * @param message
	 */
	public static void showChatNotification(final Context context, final ChatMessage message, boolean passive) {
		final MXCurrentUser user = MXAPI.getInstance(context).currentUser();
		// With no logged-in user or with chat alerts turned off, nothing is recorded or shown.
		if (user == null || !GestureLockChecker.isNotificationEnabled(context, user.getLoginName()))
			return;
		if (!passive) {// if the message is active, then add the message to the notification filter.
			NotificationFilter.getInstance().record(message);
		}
		String alertMessage = NotificationFilter.getInstance().getTitle(context, message);

		boolean showAlert = true;
		// Mode 0 always alerts, mode 1 alerts only between 08:00 and 22:00 local time, and any
		// other value is silent. Silence drops only sound and vibration; the notification itself
		// is still posted.
		int mode = GestureLockChecker.getNotificationMode(context, user.getLoginName());
		if (mode == 1) {
			// Alerts are only allowed between 8:00 and 22:00.
			Calendar startDate = Calendar.getInstance();
			startDate.set(Calendar.HOUR_OF_DAY, 8);
			startDate.set(Calendar.MINUTE, 0);
			startDate.set(Calendar.SECOND, 0);
			Calendar endDate = Calendar.getInstance();
			endDate.set(Calendar.HOUR_OF_DAY, 22);
			endDate.set(Calendar.MINUTE, 0);
			endDate.set(Calendar.SECOND, 0);
			Calendar current = Calendar.getInstance();
			current.setTime(new Date());
			// Both ends are strict comparisons against today's 08:00:00 and 22:00:00, with the
			// current milliseconds kept. At 23:15, current is not before endDate, so the alert is
			// muted; at 12:00 it passes.
			if (!(current.before(endDate) && current.after(startDate))) {
				showAlert = false;
			}

		} else if (mode != 0) {
			showAlert = false;
		}
		Intent intent = new Intent(context, ClientTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("show_chat_list", true);
		intent.putExtra("auto_chat_id", message.getChatID());

		long when = message.getCreatedTime();
		// A created time of 0 is replaced with the current time, so the notification never shows
		// the epoch.
		if (when == 0) {
			when = System.currentTimeMillis();
		}
		final Notification notification = new Notification(R.drawable.wuba_mis_launcher, alertMessage, when);
		// Lights are always requested; sound is OR-ed in only when both the user's sound setting
		// and the quiet-hours check allow it.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		boolean playSound = GestureLockChecker.isSoundEnabled(context, user.getLoginName()) && showAlert;
		boolean vibrate = GestureLockChecker.isVibrateEnabled(context, user.getLoginName()) && showAlert;
		if (playSound) {
			notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
		}

		// Using the chat ID as the request code keeps one PendingIntent per chat, and
		// FLAG_UPDATE_CURRENT refreshes its extras from this intent.
		PendingIntent pi = PendingIntent.getActivity(context, message.getChatID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, message.getName(), alertMessage, pi);
		notification.flags |= (Notification.FLAG_AUTO_CANCEL);
		// Timer.cancel discards a post that has not run yet. If two messages arrive within 500 ms,
		// only the later one is shown and vibrates.
		if (notifyTimer != null) {
			notifyTimer.cancel();
			notifyTimer = null;
		}
		// A daemon timer thread does not keep the process alive.
		notifyTimer = new Timer(true);
		final boolean vibrateParam = vibrate;
		notifyTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The chat ID is also the notification ID, so a newer message in the same chat
				// replaces the earlier one.
				manager.notify(message.getChatID(), notification);
				if (vibrateParam) {
					Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					// The pattern opens with a 300 ms pause, then vibrates 300, pauses 300 and
					// vibrates 300; the -1 plays it once without repeating.
					vibrator.vibrate(new long[] { 300, 300, 300, 300 }, -1);
				}
			}
		}, 500);

	}

	/**
	 * Show the notification for a new mail, while the user's mail alerts are on. Each mailbox
	 * keeps one notification (its address is the tag); it opens the chat list with the mail row.
	 */
	public static void showMailNotification(Context context, MailMessage message) {
		MXCurrentUser user = MXAPI.getInstance(context).currentUser();
		if (user == null || !GestureLockChecker.isMailNotificationEnabled(context, user.getLoginName()))
			return;
		Intent intent = new Intent(context, ClientTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("show_chat_list", true);
		// Stamped with the posting time rather than any time carried by the mail.
		Notification notification = new Notification(R.drawable.wuba_mis_launcher, message.getSubject(), System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_LIGHTS;
		if (GestureLockChecker.isSoundEnabled(context, user.getLoginName())) {
			notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
		}
		// Request code 0 is shared by every mail notification, so all of them open the same
		// chat-list intent.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, message.getFrom(), message.getSubject(), pi);
		notification.flags |= (Notification.FLAG_AUTO_CANCEL);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(message.getAccountEmail(), 0, notification);
	}
}
