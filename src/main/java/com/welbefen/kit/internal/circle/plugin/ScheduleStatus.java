/*
 * Lists display states for schedules and actions. Each constant holds a string resource id for its
 * label and two drawable ids for its top and bottom backgrounds. getActionStatus chooses between
 * the two action states by comparing the current time with a parsed end time.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;

import com.welbefen.kit.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public enum ScheduleStatus {

	ONGOING(R.string.mx_schedule_ongoing, R.drawable.mx_scheduel_status_ongoing_top,
			R.drawable.mx_scheduel_status_ongoing_bottom),

	ACTION_ONGOING(R.string.mx_schedule_action_ongoing, R.drawable.mx_scheduel_status_ongoing_top,
			R.drawable.mx_scheduel_status_ongoing_bottom),

	ENDING(R.string.mx_schedule_will_expired, R.drawable.mx_scheduel_status_ending_top,
			R.drawable.mx_scheduel_status_ending_bottom),

	OVERDUE(R.string.mx_schedule_expired, R.drawable.mx_scheduel_status_overdue_top,
			R.drawable.mx_scheduel_status_overdue_bottom),

	UNSETTING(R.string.mx_schedule_not_set, R.drawable.mx_scheduel_status_unsetting_top,
			R.drawable.mx_scheduel_status_unsetting_bottom),

	COMPLETED(R.string.mx_schedule_complete, R.drawable.mx_scheduel_status_completed_top,
			R.drawable.mx_scheduel_status_completed_bottom),

	ACTION_OVERDUE(R.string.mx_schedule_start_date, R.drawable.mx_scheduel_status_overdue_top,
			R.drawable.mx_scheduel_status_overdue_bottom);

	/**
	 * Not assigned by the constructor. getDesc takes its Context as a parameter instead.
	 */
	Context mContext;
	int resourceId;
	int top;
	int bottom;

	/**
	 * descId is the string resource; topId is the top drawable.
	 */
	private ScheduleStatus(int descId, int topId, int bottom) {
		resourceId = descId;
		top = topId;
		this.bottom = bottom;

	}

	public String getDesc(Context context) {
		return context.getResources().getString(resourceId);
	}

	public int getTopbg() {
		return top;
	}

	public int getBottombg() {
		return bottom;
	}

	/**
	 * Parses actionEndTime with the date pattern from resources. Text that will not parse gives
	 * UNSETTING. The result is ACTION_ONGOING only while now is strictly before the end time, so
	 * an end time equal to now already counts as ACTION_OVERDUE.
	 */
	public static ScheduleStatus getActionStatus(Context context, String actionEndTime) {
		DateFormat dateFormat = new SimpleDateFormat((context.getString(R.string.mx_date_foemat_y_m_d_h_m_s)));
		Calendar now = Calendar.getInstance();
		Calendar target = Calendar.getInstance();
		try {
			now.setTime(now.getTime());
			target.setTime(dateFormat.parse(actionEndTime));

		} catch (ParseException e) {
			return UNSETTING;
		}
		return now.compareTo(target) < 0 ? ACTION_ONGOING : ACTION_OVERDUE;
	}
}
