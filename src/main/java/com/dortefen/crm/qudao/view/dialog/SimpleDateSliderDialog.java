/*
 * A date slider dialog that adds nothing to its parent. The constructor forwards every argument
 * unchanged, so rounding, restore and button handling are inherited.
 */
package com.dortefen.crm.qudao.view.dialog;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

/**
 * 简单时间选择器
 */
public class SimpleDateSliderDialog extends DateSliderDialog {

    public SimpleDateSliderDialog(Context context, View contentView, OnDateSetListener listener, Calendar selectedTime, Calendar minTime, Calendar maxTime,
            int minuteInterval) {
        super(context, contentView, listener, selectedTime, minTime, maxTime, minuteInterval);
    }
}
