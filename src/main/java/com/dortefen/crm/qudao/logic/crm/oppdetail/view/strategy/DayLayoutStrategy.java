package com.dortefen.crm.qudao.logic.crm.oppdetail.view.strategy;

import java.util.Calendar;

/** Slider row that steps by one day. */
public class DayLayoutStrategy extends LayoutStrategy {

	public DayLayoutStrategy(String format) {
		super(format);
	}

	@Override
	protected void step(Calendar time, int steps) {
		time.add(Calendar.DAY_OF_MONTH, steps);
	}
}
