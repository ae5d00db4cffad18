package com.dortefen.crm.qudao.logic.crm.oppdetail.view.strategy;

import java.util.Calendar;

/**
 * What one row of the date slider (a ScrollLayout) steps by and how it labels a time. The label
 * format is a java.util.Formatter pattern that receives the time for each of its conversions,
 * e.g. "%tb %tY" gives "Mar 2024" and "%tR" gives "14:30".
 */
public abstract class LayoutStrategy {

	private final String format;

	/** Only the minute row uses it; the slider container hands it to every row. */
	protected int minuteInterval = 1;

	protected LayoutStrategy(String format) {
		this.format = format;
	}

	public void setMinuteInterval(int minuteInterval) {
		this.minuteInterval = Math.max(1, minuteInterval);
	}

	/** Returns a new Calendar that is {@code time} moved by {@code steps} units of this row. */
	public Calendar add(Calendar time, int steps) {
		Calendar result = (Calendar) time.clone();
		step(result, steps);
		return result;
	}

	protected abstract void step(Calendar time, int steps);

	public String getText(Calendar time) {
		return String.format(format, time, time);
	}
}
