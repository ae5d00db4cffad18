/*
 * Keeps every ScrollLayout row of the slider on one shared time. A row gets the current interval,
 * bounds and time when it is added. A drag in a row arrives through onTimeScrolled, which copies
 * the time into the other rows and notifies the listener. The min, max and time setters store
 * copies, then updateRows clamps the time, pushes bounds and time to the rows, and notifies.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.view.timeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Stacks the ScrollLayout rows of the date slider (e.g. month, day, time) and keeps them on one
 * shared time: a drag in any row updates the others and is reported to the OnTimeChangeListener.
 * The time is kept between the optional min and max times.
 */
public class SliderContainer extends LinearLayout implements ScrollLayout.OnScrollListener {

	public interface OnTimeChangeListener {
		void onTimeChange(Calendar currentTime);
	}

	private Calendar time = Calendar.getInstance();
	private Calendar minTime;
	private Calendar maxTime;
	private int minuteInterval = 1;
	private OnTimeChangeListener onTimeChangeListener;

	public SliderContainer(Context context) {
		this(context, null);
	}

	public SliderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * ViewGroup sends its other addView overloads here, including those used during inflation, so
	 * a row declared in XML is set up as soon as it is attached.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child instanceof ScrollLayout) {
			ScrollLayout row = (ScrollLayout) child;
			row.setOnScrollListener(this);
			row.setMinuteInterval(minuteInterval);
			row.setBounds(minTime, maxTime);
			row.setTime(time);
		}
	}

	public void setOnTimeChangeListener(OnTimeChangeListener listener) {
		this.onTimeChangeListener = listener;
	}

	/**
	 * Only passes the interval to the rows. It neither clamps the time nor notifies the listener.
	 */
	public void setMinuteInterval(int minuteInterval) {
		this.minuteInterval = minuteInterval;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ScrollLayout) {
				((ScrollLayout) getChildAt(i)).setMinuteInterval(minuteInterval);
			}
		}
	}

	public void setMinTime(Calendar minTime) {
		this.minTime = (Calendar) minTime.clone();
		updateRows();
	}

	public void setMaxTime(Calendar maxTime) {
		this.maxTime = (Calendar) maxTime.clone();
		updateRows();
	}

	public void setTime(Calendar time) {
		this.time = (Calendar) time.clone();
		updateRows();
	}

	/** A copy of the selected time. */
	public Calendar getTime() {
		return (Calendar) time.clone();
	}

	@Override
	public void onTimeScrolled(ScrollLayout layout, Calendar newTime) {
		// newTime is already a copy from the row's getTime(). The source row is skipped because it
		// has already relabelled itself.
		time = newTime;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != layout && child instanceof ScrollLayout) {
				((ScrollLayout) child).setTime(time);
			}
		}
		notifyChange();
	}

	/**
	 * With a min of 9:00 and a time of 8:30, the time becomes a copy of 9:00 before any row is
	 * updated. Each row then relabels, since setTime and setBounds both do.
	 */
	private void updateRows() {
		if (minTime != null && time.before(minTime)) {
			time = (Calendar) minTime.clone();
		}
		if (maxTime != null && time.after(maxTime)) {
			time = (Calendar) maxTime.clone();
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ScrollLayout) {
				ScrollLayout row = (ScrollLayout) getChildAt(i);
				row.setBounds(minTime, maxTime);
				row.setTime(time);
			}
		}
		notifyChange();
	}

	/**
	 * The listener gets a copy, so changing it cannot move the shared time.
	 */
	private void notifyChange() {
		if (onTimeChangeListener != null) {
			onTimeChangeListener.onTimeChange(getTime());
		}
	}
}
