/*
 * A date-time picker dialog built around a slider container. The constructor copies and rounds the
 * starting time. onCreate installs the supplied content view, binds the slider, title and
 * OK/Cancel buttons, and pushes the interval, start time and optional bounds into the slider.
 * While the user drags, the slider's change callback refreshes the title with the formatted time.
 * OK reports the slider's current time to the optional listener and closes the dialog; Cancel only
 * closes it. The selected time is saved to and restored from the instance-state bundle under the
 * key "time".
 */
package com.dortefen.crm.qudao.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.timeview.SliderContainer;

import java.util.Calendar;

/**
 * 时间选择弹出对话选择
 */
public class DateSliderDialog extends AlertDialog {

    protected TextView titleTextView;
    protected SliderContainer sliderContainer;
    protected OnDateSetListener listener;
    /**
     * Start time handed to the slider in onCreate; after that, the live value is read from the
     * slider.
     */
    protected Calendar selectedTime;
    protected Calendar minTime;
    protected Calendar maxTime;
    protected View contentView;
    protected int minuteInterval;

    public static interface OnDateSetListener {
        void onTimeSet(DateSliderDialog dialog, Calendar time);
    }

    private View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onTimeSet(DateSliderDialog.this, getSelectedTime());
            }
            dismiss();
        }
    };

    private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private SliderContainer.OnTimeChangeListener onTimeChangeListener = new SliderContainer.OnTimeChangeListener() {
        @Override
        public void onTimeChange(Calendar currentTime) {
            updateTitle();
        }
    };

    public DateSliderDialog(Context context, View contentView, OnDateSetListener listener, Calendar selectedTime, Calendar minTime, Calendar maxTime,
            int minuteInterval) {
        super(context);
        this.contentView = contentView;
        this.listener = listener;
        this.minTime = minTime;
        this.maxTime = maxTime;
        // The caller's Calendar is copied into a new instance in the same time zone, so the
        // rounding below does not change the caller's object.
        this.selectedTime = Calendar.getInstance(selectedTime.getTimeZone());
        this.selectedTime.setTimeInMillis(selectedTime.getTimeInMillis());

        this.minuteInterval = minuteInterval;
        // round the initial minute to the nearest multiple of the interval
        if (minuteInterval > 1) {
            int minute = this.selectedTime.get(Calendar.MINUTE);
            // Integer division rounds to the nearest multiple, with halves going up. With interval
            // 15, minute 37 gives (37+7)/15*15 = 30, a gap of -7. Minute 53 gives 60, a gap of +7,
            // and Calendar.add carries into the next hour.
            int gap = (minute + minuteInterval / 2) / minuteInterval * minuteInterval - minute;
            this.selectedTime.add(Calendar.MINUTE, gap);
        }
    }

    /**
     * Reads the slider, so it only works after onCreate has assigned sliderContainer.
     */
    protected Calendar getSelectedTime() {
        return sliderContainer.getTime();
    }

    protected void updateTitle() {
        if (titleTextView != null) {
            Calendar time = getSelectedTime();
            String formatTime = DateUtils.formatDateTime(getContext(), time.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
            titleTextView.setText(formatTime);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored time replaces the constructor's rounded value, so a recreated dialog reopens
        // at the time the user had chosen.
        if (savedInstanceState != null) {
            Calendar newSelectedTime = (Calendar) savedInstanceState.getSerializable("time");
            if (newSelectedTime != null) {
                selectedTime = newSelectedTime;
            }
        }

        setContentView(contentView);
        titleTextView = (TextView) findViewById(R.id.dateSliderTitleText);
        sliderContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
        sliderContainer.setOnTimeChangeListener(onTimeChangeListener);
        sliderContainer.setMinuteInterval(minuteInterval);
        sliderContainer.setTime(selectedTime);

        if (minTime != null) {
            sliderContainer.setMinTime(minTime);
        }
        if (maxTime != null) {
            sliderContainer.setMaxTime(maxTime);
        }

        Button okButton = (Button) findViewById(R.id.dateSliderOkButton);
        okButton.setOnClickListener(onOkClickListener);

        Button cancelButton = (Button) findViewById(R.id.dateSliderCancelButton);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        if (state == null) {
            state = new Bundle();
        }
        // Stores the slider's live time, not the constructor's start time, under the same key that
        // onCreate reads back.
        state.putSerializable("time", getSelectedTime());
        return state;
    }
}
