/*
 * Lets the user schedule an appointment for the opportunity whose id arrives as the
 * "opportunityId" intent extra, choosing a start time and a reminder lead time, adding an optional
 * note, and sending them to the server. The chosen time lives in appointmentTime as "yyyy-MM-dd
 * HH:mm" text. A rounded default sets it at startup, the date slider dialog replaces it, the
 * submit button checks it against the current time, and the request sends it with seconds
 * appended. remindMinutes is set from a popup list and used both to check the reminder moment and
 * as the notice value. On success the time and note go back to the caller as JSON in the result
 * intent and the screen closes; request errors go to the inherited callback.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.DateFormatter;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.strategy.DayLayoutStrategy;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.strategy.MinuteStrategy;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.strategy.MonthLayoutStrategy;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.timeview.ScrollLayout;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.timeview.SliderContainer;
import com.dortefen.crm.qudao.unit.http.Task;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.dialog.DateSliderDialog;
import com.dortefen.crm.qudao.view.dialog.SimpleDateSliderDialog;
import com.dortefen.crm.qudao.view.popwindow.RemindTimePopWindow;
import com.dortefen.crm.qudao.view.widget.MisTitleBar;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppointOppActivity extends BaseActivity implements
        View.OnClickListener, Response.ErrorListener {

    private Button submitBtn = null;
    private Button startTimeBtn = null;
    private MisTitleBar titleBar = null;
    private Button remindBtn = null;
    private EditText remarkText = null;

    private List<String> remindTimes = null;
    /**
     * Minutes of advance reminder, kept as text because it is shown on the button and sent as-is.
     * It must parse as an integer, since submit subtracts it from the appointment time.
     */
    private String remindMinutes = "30";

    /**
     * Starts null but is filled by initDefaultAppointTime during onCreate, so submit always has a
     * value to parse even if the date dialog is never opened.
     */
    private String appointmentTime = null;
    private String opportunityId = null;

    private SimpleDateSliderDialog dateDialog = null;
    private RemindTimePopWindow remindPopWindow = null;

    /**
     * Length filter for text input. It refuses an insertion when the existing text and the new
     * text together exceed 40 bytes, measured in the "Unicode" charset.
     */
    private InputFilter lengthFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
            try {
                int destBytes = dest.toString().getBytes("Unicode").length;
                int sourceBytes = source.toString().getBytes("Unicode").length;
                Log.e("filter", String.valueOf(destBytes + sourceBytes));

                // Returning "" replaces the incoming text with nothing, so an insertion that would
                // pass the limit is dropped whole rather than cut short.
                if (destBytes + sourceBytes > 40) {
                    source = "";
                } else if (source.length() < 1) {
                    if (dend - dstart >= 1) {
                        source = dest.subSequence(dstart, dend - 1);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If the charset cannot be used, all input is refused.
                source = "";
            }
            return source;
        }
    };



    /**
     * Success handler for the appointment request. The response body is not read. The JSON passed
     * back holds appointmentTime and the remark text as they are when the response arrives.
     */
    private Response.Listener<String> appointListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleAppointSuccess(response);
        }

        public void handleAppointSuccess(String response) {
            dismissLoadingDialog();

            Toast.makeText(AppointOppActivity.this, R.string.appoint_success,
                    Toast.LENGTH_LONG).show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appointmentTime", appointmentTime);
            jsonObject.put("appointmentNote", (!TextUtils.isEmpty(remarkText
                    .getText().toString())) ? remarkText.getText().toString()
                    : "");
            Intent intent = new Intent();
            intent.putExtra("action_to_appoint_opp_info",
                    jsonObject.toJSONString());
            // The caller receives RESULT_OK with the JSON string under
            // "action_to_appoint_opp_info"; finish() closes the screen after that.
            setResult(RESULT_OK, intent);
            finish();
        }

    };

    private DateSliderDialog.OnDateSetListener dateSelectListener = new DateSliderDialog.OnDateSetListener() {
        @Override
        public void onTimeSet(DateSliderDialog dialog, Calendar calendar) {
            try {
                Date date = calendar.getTime();
                // Uses the same pattern that isTimeAfter and getCurrentTime use, so the
                // submit-time comparison can parse this value.
                appointmentTime = DateFormat.format("yyyy-MM-dd HH:mm", date)
                        .toString();

                startTimeBtn.setText(appointmentTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 判断一个时间是否再当前时间之后
     */
    @SuppressLint("SimpleDateFormat")
    private boolean isTimeAfter(String now, String time) {
        // Stays false if either string fails to parse, so malformed input counts as "not after".
        boolean r = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            Date nowDate = sdf.parse(now);
            Date afterDate = sdf.parse(time);
            // Strictly after, to the minute: an appointment equal to the current minute returns
            // false.
            r = afterDate.after(nowDate);
        } catch (Exception e) {
        }

        return r;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MisApplication.getInstance().addActivity(this);

        titleBar = getTitleBar();

        titleBar.setRightLayoutVisiable(false);
        titleBar.setTitleText(getResources().getString(R.string.appiont_opp_title));
        titleBar.setLeftBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The layout must be in place before bindViews, which looks up the views with
        // findViewById.
        setCRMContentView(R.layout.wuba_act_appoint_opp);

        bindViews();
        bindListeners();
        readOpportunityId();
    }

    private void bindViews() {

        submitBtn = (Button) findViewById(R.id.appoint_opp_submit_btn);
        startTimeBtn = (Button) findViewById(R.id.appoint_opp_start_time_btn);
        remindBtn = (Button) findViewById(R.id.appoint_opp_advance_remind_btn);
        remarkText = (EditText) findViewById(R.id.appoint_opp_remark_text);
        remindTimes = Arrays.asList(getResources().getStringArray(
                R.array.remind_time_list));
        remindBtn.setText(remindMinutes + getString(R.string.minute));
        // Besides returning the label, initDefaultAppointTime stores the same value in
        // appointmentTime.
        startTimeBtn.setText(initDefaultAppointTime());
    }

    private void bindListeners() {
        submitBtn.setOnClickListener(this);
        startTimeBtn.setOnClickListener(this);
        remindBtn.setOnClickListener(this);
    }

    private void readOpportunityId() {
        Intent intent = getIntent();
        opportunityId = intent.getStringExtra("opportunityId");
    }

    private HashMap<String, String> buildAppointParams() {
        HashMap<String, String> dataset = new HashMap<String, String>();

        dataset.put("ownerId",
                PrefsUtil.getString("com.dortefen.crm.ownerid"));
        dataset.put("userName",
                PrefsUtil.getString("com.dortefen.crm.username"));
        dataset.put("bspId",
                PrefsUtil.getString("com.dortefen_crm.bspid"));
        dataset.put("salesId",
                PrefsUtil.getString("com.dortefen_crm.bspid"));
        dataset.put("token",
                PrefsUtil.getString("com.dortefen.crm.token"));
        dataset.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        dataset.put(
                "appNote",
                (!TextUtils.isEmpty(remarkText.getText().toString())) ? remarkText
                        .getText().toString() : "");
        dataset.put("noticeMin", remindMinutes);
        // The pattern has only minutes, so ":00" adds the seconds field.
        dataset.put("appDate", appointmentTime + ":00");
        dataset.put("soId", opportunityId);
        dataset.put("vdate", DateFormatter.formatTime(System.currentTimeMillis()));
        return dataset;
    }

    private void showDateDialog() {

        // 设置默认的分钟
        Calendar defaultCalendar = Calendar.getInstance();
        int minute = defaultCalendar.get(Calendar.MINUTE);
        // Rounds the dialog's starting time to the half hour after the next one. At 10:40 it adds
        // 90 - 40 = 50 minutes, giving 11:30; at 10:10 it adds 60 - 10 = 50 minutes, giving 11:00.
        if (minute >= 30) {
            defaultCalendar.add(Calendar.MINUTE, 60 - minute + 30);
        } else {
            defaultCalendar.add(Calendar.MINUTE, 30 - minute + 30);
        }

        // 设置可选择的时间
        Calendar maxCalendar = Calendar.getInstance();
        // maxCalendar is fifty years from now.
        maxCalendar.add(Calendar.YEAR, 50);

        // 显示
        LayoutInflater mInflater = LayoutInflater.from(this);
        View sliderView = mInflater.inflate(
                R.layout.wuba_dialog_date_slider, null);
        SliderContainer sliderContainer = (SliderContainer) sliderView
                .findViewById(R.id.dateSliderContainer);
        // Three sliders are added in order: month with year ("%tb %tY"), day of month with weekday
        // ("%td %ta"), and 24-hour time ("%tR"). They use the standard Formatter date conversions.
        ScrollLayout monthScrollLayout = new ScrollLayout(this, null);
        MonthLayoutStrategy mMonthSlice = new MonthLayoutStrategy("%tb %tY");
        monthScrollLayout.setChildWidth(70);
        monthScrollLayout.setLabelerClass(mMonthSlice);
        sliderContainer.addView(monthScrollLayout);
        ScrollLayout mDayScrollLayout = new ScrollLayout(this, null);
        DayLayoutStrategy mDaySlice = new DayLayoutStrategy("%td %ta");
        mDayScrollLayout.setChildWidth(70);
        mDayScrollLayout.setLabelerClass(mDaySlice);
        sliderContainer.addView(mDayScrollLayout);
        ScrollLayout mMinuteScrollLayout = new ScrollLayout(this, null);
        MinuteStrategy mMinuteSlice = new MinuteStrategy("%tR");
        mMinuteScrollLayout.setChildWidth(70);
        mMinuteScrollLayout.setLabelerClass(mMinuteSlice);
        sliderContainer.addView(mMinuteScrollLayout);
        // defaultCalendar is passed in two argument positions, and maxCalendar goes alongside it.
        // The chosen value comes back through dateSelectListener.
        dateDialog = new SimpleDateSliderDialog(this, sliderView,
                dateSelectListener, defaultCalendar, defaultCalendar, maxCalendar,
                30);
        dateDialog.show();
    }

    private void showRemindDialog() {
        remindPopWindow = new RemindTimePopWindow(this, remindTimes);
        remindPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                remindPopWindow.dismiss();
                // Stores the list entry text as-is. The remind_time_list strings therefore have to
                // be plain integers, or Integer.parseInt in onClick throws.
                remindMinutes = remindTimes.get(position);
                remindBtn.setText(remindMinutes + getString(R.string.minute));
            }
        });

        remindPopWindow.show();
    }

    @SuppressLint("SimpleDateFormat")
    public String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date());
    }

    public String initDefaultAppointTime() {
        Calendar calendar = Calendar.getInstance();

        int minute = calendar.get(Calendar.MINUTE);
        // Adds five minutes of margin, then jumps to the next hour or half hour. Calendar is
        // lenient, so 60 and 90 carry into the next hour. At 10:20 the sum is 25, so the result is
        // 11:00. At 10:26 the sum is 31, so the result is 11:30. Seconds are left as they are, but
        // the pattern drops them.
        minute += 5;
        if (minute > 30) {
            minute = 90;
        } else if (minute <= 30) {
            minute = 60;
        }

        calendar.set(Calendar.MINUTE, minute);
        appointmentTime = DateFormat.format("yyyy-MM-dd HH:mm",
                calendar.getTime()).toString();

        return appointmentTime;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appoint_opp_submit_btn:
                // If the appointment is not later than the current minute, the click does nothing
                // and shows no message.
                if (isTimeAfter(getCurrentTime(), appointmentTime) == true) {
                    // The reminder moment is the appointment minus the lead time. For an 11:00
                    // appointment with "30" it is 10:30, and a submit at 10:40 is refused with the
                    // toast below.
                    String remindtime = DateFormatter.addTime(appointmentTime,
                            "yyyy-MM-dd HH:mm", Calendar.MINUTE,
                            -Integer.parseInt(remindMinutes));

                    if (isTimeAfter(getCurrentTime(), remindtime) == false) {
                        Toast.makeText(this, "提醒时间已过，请重新设置！", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    // The loading dialog is dismissed by either appointListener or
                    // onErrorResponse.
                    showLoadingDialog(R.string.add_order_opp, false, null);
                    Task.createAppiontment(buildAppointParams(),
                            appointListener, this);
                }
                break;
            case R.id.appoint_opp_start_time_btn:
                showDateDialog();
                break;
            case R.id.appoint_opp_advance_remind_btn:
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

                // 隐藏键盘
                imm.hideSoftInputFromWindow(v
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                showRemindDialog();
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissLoadingDialog();
        // The loading dialog is dismissed first so the screen is usable again. The error itself
        // goes to the callback inherited from BaseActivity.
        callback.onException(error);
    }

}
