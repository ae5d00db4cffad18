/*
 * Builds a full-screen overlay in code: a dimmed backdrop and, anchored at the bottom, a white
 * panel holding a button bar and three PickerView columns for day, hour and minute. setDate fills
 * the day column with 366 dates and selects the date, hour and minute, and getPickedTime joins the
 * three selected strings. show and hide only toggle visibility, so the selection is kept between
 * showings. Until setConfirmBtnClickListener is called, confirm only hides, the same as cancel.
 */
package com.dortefen.crm.qudao.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Overlay for picking a date and a time, with day, hour and minute columns and a cancel and a
 * confirm button. The picked time reads "yyyy-MM-dd HH:mm". Tapping the dim background or cancel
 * hides it; confirm runs the listener given by setConfirmBtnClickListener.
 */
public class DateTimePicker extends RelativeLayout {

    /** Days offered in the day column, starting with the earlier of today and the set date. */
    private static final int DAYS = 366;

    /**
     * Strings from this format are both the rows of the day column and the keys setDate looks up,
     * so both uses share this one pattern.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private PickerView dayPicker;
    private PickerView hourPicker;
    private PickerView minutePicker;
    private TextView confirmBtn;

    public DateTimePicker(Context context) {
        super(context);
        initView();
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View background = new View(getContext());
        // Black at alpha 0x80, so the screen below shows through dimmed.
        background.setBackgroundColor(0x80000000);
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // A clickable panel consumes taps on its empty areas; otherwise they would fall through to
        // the backdrop below and close the picker.
        panel.setClickable(true);

        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelBtn = barButton("取消");
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        confirmBtn = barButton("确定");
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        bar.addView(cancelBtn, new LinearLayout.LayoutParams(0, dp(44), 1f));
        bar.addView(confirmBtn, new LinearLayout.LayoutParams(0, dp(44), 1f));
        panel.addView(bar);

        LinearLayout columns = new LinearLayout(getContext());
        columns.setOrientation(LinearLayout.HORIZONTAL);
        dayPicker = new PickerView(getContext());
        hourPicker = new PickerView(getContext());
        minutePicker = new PickerView(getContext());
        // Weights 2:1:1 give the day column half the width, as its strings are the longest; the
        // fixed 200dp matches the five 40dp rows PickerView asks for.
        columns.addView(dayPicker, new LinearLayout.LayoutParams(0, dp(200), 2f));
        columns.addView(hourPicker, new LinearLayout.LayoutParams(0, dp(200), 1f));
        columns.addView(minutePicker, new LinearLayout.LayoutParams(0, dp(200), 1f));
        panel.addView(columns);

        LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        panelParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(panel, panelParams);

        // Each row's index equals its value, so setSelected(int) with HOUR_OF_DAY or MINUTE picks
        // the matching row, e.g. 9 selects "09".
        hourPicker.setData(numbers(24));
        minutePicker.setData(numbers(60));
        // Starts on the current moment, so a picker shown without a call to setDate offers today
        // at the current hour and minute.
        setDate(new Date());
    }

    private TextView barButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.parseColor("#fc8529"));
        return button;
    }

    private static List<String> numbers(int count) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Zero-padded to two digits so getPickedTime yields "HH:mm", e.g. 7 becomes "07".
            list.add(String.format(Locale.CHINA, "%02d", i));
        }
        return list;
    }

    /** Selects the given date and time, rebuilding the day column around it. */
    public void setDate(Date date) {
        Calendar picked = Calendar.getInstance();
        picked.setTime(date);
        // day starts at the current moment and moves back to date only when date is in the past,
        // so the column begins at the earlier of the two and runs 366 days forward.
        Calendar day = Calendar.getInstance();
        if (date.before(day.getTime())) {
            day.setTime(date);
        }
        List<String> days = new ArrayList<String>();
        for (int i = 0; i < DAYS; i++) {
            days.add(dayFormat.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        dayPicker.setData(days);
        // Selected by its formatted string; a date not among the 366 strings gives index -1, which
        // setSelected ignores, leaving the middle entry that setData chose.
        dayPicker.setSelected(dayFormat.format(date));
        hourPicker.setSelected(picked.get(Calendar.HOUR_OF_DAY));
        minutePicker.setSelected(picked.get(Calendar.MINUTE));
    }

    /** The picked time as "yyyy-MM-dd HH:mm". */
    public String getPickedTime() {
        // The hour and minute rows are zero-padded, so joining with a space and a colon gives the
        // fixed "yyyy-MM-dd HH:mm" shape.
        return dayPicker.getDefaultSelect() + " " + hourPicker.getDefaultSelect() + ":"
                + minutePicker.getDefaultSelect();
    }

    /** Replaces the built-in listener that hides the picker, so the given one must call hide(). */
    public void setConfirmBtnClickListener(OnClickListener l) {
        confirmBtn.setOnClickListener(l);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 2.75, 44dp is 121.0, plus 0.5 truncates to 121.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
