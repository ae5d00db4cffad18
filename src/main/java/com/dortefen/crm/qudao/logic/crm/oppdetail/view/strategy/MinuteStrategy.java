package com.dortefen.crm.qudao.logic.crm.oppdetail.view.strategy;

import java.util.Calendar;

/** Slider row that steps by the minute interval of the slider (e.g. 30 minutes). */
public class MinuteStrategy extends LayoutStrategy {

	public MinuteStrategy(String format) {
		super(format);
	}

	@Override
	protected void step(Calendar time, int steps) {
		time.add(Calendar.MINUTE, steps * minuteInterval);
	}
}
