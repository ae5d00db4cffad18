package com.dortefen.crm.qudao.logic.crm.oppdetail.view.timeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.logic.crm.oppdetail.view.strategy.LayoutStrategy;

import java.util.Calendar;

/**
 * One horizontal row of the date slider. It shows a strip of labels, one per unit of its
 * LayoutStrategy (month, day or minute interval), with the selected time in the middle. Dragging
 * the strip sideways moves the time one unit for every label width passed; the time never leaves
 * the bounds set by the SliderContainer, and labels outside them stay blank.
 */
public class ScrollLayout extends LinearLayout {

	/** Told each time a drag moves this row's time. */
	interface OnScrollListener {
		void onTimeScrolled(ScrollLayout layout, Calendar time);
	}

	private static final int COLOR_SELECTED = Color.parseColor("#333333");
	private static final int COLOR_OTHER = Color.parseColor("#9a9a9a");

	private LayoutStrategy strategy;
	private int childWidth;
	private Calendar time = Calendar.getInstance();
	private Calendar minTime;
	private Calendar maxTime;
	private OnScrollListener scrollListener;

	private float lastX;
	/** Pixels dragged past the middle label; positive means toward later times. */
	private int offset;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		childWidth = dp(70);
	}

	/** Width of one label, in dp. */
	public void setChildWidth(int widthDp) {
		childWidth = Math.max(1, dp(widthDp));
		removeAllViews();
		requestLayout();
	}

	public void setLabelerClass(LayoutStrategy strategy) {
		this.strategy = strategy;
		relabel();
	}

	public LayoutStrategy getLabelerClass() {
		return strategy;
	}

	void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	void setMinuteInterval(int minuteInterval) {
		if (strategy != null) {
			strategy.setMinuteInterval(minuteInterval);
		}
		relabel();
	}

	void setBounds(Calendar minTime, Calendar maxTime) {
		this.minTime = minTime;
		this.maxTime = maxTime;
		relabel();
	}

	public void setTime(Calendar time) {
		this.time = (Calendar) time.clone();
		relabel();
	}

	public Calendar getTime() {
		return (Calendar) time.clone();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Enough labels to cover the width plus one spare on each side, an odd count so one sits
		// in the middle.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = width / childWidth + 3;
		if (count % 2 == 0) {
			count++;
		}
		if (getChildCount() != count) {
			removeAllViews();
			for (int i = 0; i < count; i++) {
				TextView label = new TextView(getContext());
				label.setGravity(Gravity.CENTER);
				label.setSingleLine(true);
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				label.setPadding(0, dp(10), 0, dp(10));
				addView(label, new LayoutParams(childWidth, LayoutParams.WRAP_CONTENT));
			}
			relabel();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateScroll();
	}

	private void updateScroll() {
		// Centres the middle label, then shifts by the drag offset.
		int base = (getChildCount() * childWidth - getWidth()) / 2;
		scrollTo(base + offset, 0);
	}

	private void relabel() {
		int count = getChildCount();
		int middle = count / 2;
		for (int i = 0; i < count; i++) {
			TextView label = (TextView) getChildAt(i);
			String text = "";
			if (strategy != null) {
				Calendar labelTime = strategy.add(time, i - middle);
				if (!isBeforeMin(labelTime) && !isAfterMax(labelTime)) {
					text = strategy.getText(labelTime);
				}
			}
			label.setText(text);
			label.setTextColor(i == middle ? COLOR_SELECTED : COLOR_OTHER);
			label.setTypeface(null, i == middle ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	private boolean isBeforeMin(Calendar t) {
		return minTime != null && t.before(minTime);
	}

	private boolean isAfterMax(Calendar t) {
		return maxTime != null && t.after(maxTime);
	}

	/**
	 * Moves the time by steps units. A step that would cross a bound stops at the bound; returns
	 * false when the time already sits there.
	 */
	private boolean step(int steps) {
		if (strategy == null) {
			return false;
		}
		Calendar next = strategy.add(time, steps);
		if (isBeforeMin(next)) {
			if (!time.after(minTime)) {
				return false;
			}
			next = (Calendar) minTime.clone();
		} else if (isAfterMax(next)) {
			if (!time.before(maxTime)) {
				return false;
			}
			next = (Calendar) maxTime.clone();
		}
		time = next;
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += (int) (lastX - event.getX());
			lastX = event.getX();
			boolean moved = false;
			while (offset > childWidth / 2) {
				if (!step(1)) {
					break;
				}
				offset -= childWidth;
				moved = true;
			}
			while (offset < -childWidth / 2) {
				if (!step(-1)) {
					break;
				}
				offset += childWidth;
				moved = true;
			}
			// At a bound the strip cannot be dragged further that way.
			if (!canMove(1)) {
				offset = Math.min(offset, 0);
			}
			if (!canMove(-1)) {
				offset = Math.max(offset, 0);
			}
			if (moved) {
				relabel();
				if (scrollListener != null) {
					scrollListener.onTimeScrolled(this, getTime());
				}
			}
			updateScroll();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps back so the selected label sits in the middle.
			offset = 0;
			updateScroll();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean canMove(int direction) {
		if (direction > 0) {
			return maxTime == null || time.before(maxTime);
		}
		return minTime == null || time.after(minTime);
	}
}
