package com.dortefen.crm.qudao.logic.crm.oppdetail.view.strategy;

import java.util.Calendar;

/** Slider row that steps by one month. */
public class MonthLayoutStrategy extends LayoutStrategy {

	public MonthLayoutStrategy(String format) {
		super(format);
	}

	@Override
	protected void step(Calendar time, int steps) {
		time.add(Calendar.MONTH, steps);
	}
}
