/*
 * Drives a client dashboard screen: once the view exists it wires the buttons, styles a line chart
 * and starts four network requests whose listeners fill in rank texts, a closed-amount figure, a
 * twelve-month performance chart, a private-library quota flag and a cached source list. The
 * lifecycle order is onCreateView inflating the layout, then onViewCreated calling initViews
 * before setListeners, so every view field is set before any listener or request callback touches
 * it. A single loading dialog is shown in initViews and several response and error handlers
 * dismiss it. onResume briefly opens the pull layout on the first resume after the view is built,
 * and a delayed handler message closes it again.
 */
package com.dortefen.crm.qudao.logic.crm.main.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.DateFormatter;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.LibCount;
import com.dortefen.crm.qudao.logic.base.bean.MonthPerf;
import com.dortefen.crm.qudao.logic.base.bean.PreOppInfo;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks.ResultCallback;
import com.dortefen.crm.qudao.logic.crm.library.activity.LibraryOppActivity;
import com.dortefen.crm.qudao.logic.crm.main.bean.SalesAchievementBean;
import com.dortefen.crm.qudao.logic.crm.main.view.PullLayout;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.NearbyOppActivity;
import com.dortefen.crm.qudao.logic.crm.remind.activity.Remind4ClientActivity;
import com.dortefen.crm.qudao.logic.crm.search.activity.OppSearchActivity;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.widget.RankMarkView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CrmClientFragment extends Fragment implements View.OnClickListener, Response.ErrorListener {

    /**
     * Set true in initViews and cleared in onResume, so the pull-open animation plays once per
     * view creation, not on every resume.
     */
    private boolean needsRefresh = true;
    /**
     * Starts true, so adding is allowed until the quota response arrives; privateQuotaListener
     * recomputes it on each response.
     */
    private boolean canAddPrivateOpp = true;
    /**
     * Written by PreOppListener from the response's extData status; left unchanged when extData is
     * absent.
     */
    private boolean extStatusActive = false;

    private PullLayout pullLayout;
    private LineChart lineChart;
    private Button libraryPrivateBtn, libraryPublicBtn, libraryTempBtn, remindBtn, findBtn, searchBtn;
    private TextView rankCountryTxt, rankCityTxt, closeRankTxt;
    private ImageButton backBtn, addOppBtn;
    private ImageView remindCountImg, blurEffectImg;

    private ResultCallback addOppCallback;
    private ArrayList<PreOppInfo> preOppList = new ArrayList<PreOppInfo>();
    private PreOppListener preOppListener = new PreOppListener();
    private MonthPerfListener monthPerfListener = new MonthPerfListener();
    /**
     * Any message closes the pull layout; the message code sent from onResume is not inspected.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pullLayout.close();
        }
    };

    private void setListeners() {
        remindBtn.setOnClickListener(this);
        remindBtn.setOnClickListener(this);
        findBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        libraryPrivateBtn.setOnClickListener(this);
        libraryPublicBtn.setOnClickListener(this);
        libraryTempBtn.setOnClickListener(this);
        remindBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        addOppBtn.setOnClickListener(this);
    }

    /**
     * Reads the private-library counts from the quota response and blocks adding when privateTotal
     * equals privateUseable, for example 50 and 50 give false, 50 and 48 give true.
     */
    private Response.Listener<String> privateQuotaListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                // Parse errors or a missing data object land in the catch and go to the activity's
                // exception callback, leaving canAddPrivateOpp as it was.
                JSONObject obj = JSON.parseObject(response);
                JSONObject extData = obj.getJSONObject("data");
                // LibCount's setters store the counts the input form checks before it submits.
                extData.toJavaObject(LibCount.class);
                if (extData.getIntValue("privateTotal") == extData.getIntValue("privateUseable")) {
                    canAddPrivateOpp = false;
                } else {
                    canAddPrivateOpp = true;
                }
            } catch (Exception e) {
                ((BaseActivity) getActivity()).callback.onException(e);
            }
        }
    };

    /**
     * Builds the chart from scratch on each call: months sets the number of x labels, and each
     * bean becomes one point placed by its month, so a list with gaps leaves those months without
     * points.
     */
    private void drawPerformanceChart(int months, List<SalesAchievementBean> list) {
        ArrayList<String> xValus = new ArrayList<String>();
        for (int i = 0; i < months; i++) {
            // Labels are one-based, "1月" to "12月" when months is 12, while entries use a
            // zero-based x index.
            xValus.add((i + 1) + "月");
        }
        ArrayList<Entry> yValus = new ArrayList<Entry>();
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                double orderAmount = list.get(i).allOrderAmount;
                // DecimalFormat "0" rounds half-even with no grouping, so 1234.5 becomes "1234"
                // and 1235.5 becomes "1236"; amounts beyond int range make parseInt throw, which
                // the caller's catch handles.
                DecimalFormat df = new DecimalFormat("0");
                Integer order = Integer.parseInt(df.format(orderAmount));
                String tempValue = list.get(i).vMonth;
                // The vMonth date string is reformatted to its month number, so "3" gives x index
                // 2, under the "3月" label.
                tempValue = DateFormatter.convertFormat(tempValue, "M");
                Integer monthValue = Integer.parseInt(tempValue);
                yValus.add(new Entry(order, monthValue - 1));
            }
        }
        lineChart.getAxisLeft().setStartAtZero(true);
        LineDataSet set1 = new LineDataSet(yValus, "");
        set1.setColor(Color.WHITE);
        set1.setLineWidth(1.0f);
        set1.setDrawCircles(true);
        set1.setDrawFilled(false);
        set1.setDrawValues(false);
        set1.setDrawCubic(false);
        set1.setDrawCircleHole(true);
        set1.setCircleSize(4.0f);
        set1.setCircleColor(Color.WHITE);
        set1.setCircleColorHole(Color.parseColor("#FD9940"));
        //没有数据时不画点
        if (yValus.isEmpty()) {
            set1.setDrawCircles(false);
        }
        
        // Caps the left axis at 6000 only while every point is at or below 6000; one value such as
        // 7200 switches back to the automatic maximum so the line is not clipped.
        boolean shouldSetMaxAxisVal = true;
        for (int i = 0; i < yValus.size(); i++) {
            if (yValus.get(i).getVal() > 6000.0f) {
                shouldSetMaxAxisVal = false;
                break;
            }
        }
        
        if(shouldSetMaxAxisVal){
            lineChart.getAxisLeft().setAxisMaxValue(6000.0f);
        } else{
            lineChart.getAxisLeft().resetAxisMaxValue();
        }
        
        
        LineData data = new LineData(xValus, set1);
        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * Besides finding views, this starts all data loads, so each fragment view creation issues the
     * four requests again.
     */
    private void initViews(View root) {
        blurEffectImg = (ImageView) root.findViewById(R.id.radar_client_blureffect_img);
        pullLayout = (PullLayout) root.findViewById(R.id.radar_pull_layout);
        lineChart = (LineChart) root.findViewById(R.id.line_chart);
        libraryPrivateBtn = (Button) root.findViewById(R.id.client_library_private_btn);
        libraryPublicBtn = (Button) root.findViewById(R.id.client_library_public_btn);
        libraryTempBtn = (Button) root.findViewById(R.id.client_library_temp_btn);
        remindBtn = (Button) root.findViewById(R.id.client_remind_btn);
        findBtn = (Button) root.findViewById(R.id.client_find_btn);
        searchBtn = (Button) root.findViewById(R.id.client_search_btn);
        rankCountryTxt = (TextView) root.findViewById(R.id.rank_country_txt);
        rankCityTxt = (TextView) root.findViewById(R.id.rank_city_txt);
        closeRankTxt = (TextView) root.findViewById(R.id.close_rank_txt);
        backBtn = (ImageButton) root.findViewById(R.id.radar_client_back_btn);
        addOppBtn = (ImageButton) root.findViewById(R.id.radar_client_add_opp_btn);
        remindCountImg = (ImageView) root.findViewById(R.id.client_remind_count);
        needsRefresh = true;

        setupChart();
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        Task.getSalesRank(buildRankParams(), new SalesRankListener(), this);
        // Separate listener instances handle success and error for the achievement request, so
        // neither shares state with the other.
        Task.getSalesAchievement(buildPerfParams(), new SalesAchievementListener(),
                new SalesAchievementListener());
        Task.getDataSource(buildSourceParams(), new OppSourceListener(), this);
        // Quota request reuses the source parameters, which carry bspId rather than userId and
        // deptId.
        Task.getRepertoryInfo(buildSourceParams(), privateQuotaListener, this);
    }

    /**
     * Several chart flags are set twice below; the later call is the one in effect, so touch ends
     * enabled and the highlight indicator ends disabled.
     */
    private void setupChart() {
        lineChart.setDescription("");
        //是否允许高亮显示
        lineChart.setHighlightEnabled(true);
        //设置是否可以触摸
        lineChart.setTouchEnabled(false);
        //是否可以拖拽
        lineChart.setDragEnabled(false);
        //是否可以缩放
        lineChart.setScaleEnabled(false);
        //不绘制网格背景
        lineChart.setDrawGridBackground(false);
        //暂无图表显示的时候的文本
        lineChart.setNoDataText("");
        //x,y轴同时缩放
        lineChart.setPinchZoom(false);
        lineChart.setBackgroundColor(getResources().getColor(
                R.color.transparent));
        XAxis mXAxis = lineChart.getXAxis();//获取X轴
        //设置字体
        mXAxis.setTextSize(8f);
        //设置字体颜色
        mXAxis.setTextColor(Color.WHITE);
        //是否显示网格线
        mXAxis.setDrawGridLines(false);
        //网格线的宽度
        mXAxis.setGridLineWidth(0.5f);
        //线的宽度
        mXAxis.setAxisLineWidth(0.5f);
        //是否绘制轴线
        mXAxis.setDrawAxisLine(true);
        //设置轴线的颜色
        mXAxis.setAxisLineColor(Color.parseColor("#4Dffffff"));
        //设置字体间距
        mXAxis.setSpaceBetweenLabels(1);
        //设置描述的位置
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置网格线颜色
        mXAxis.setGridColor(Color.WHITE);

        YAxis mYAxis = lineChart.getAxisLeft();//获取Y轴
        //左边Y轴字体颜色
        mYAxis.setTextColor(Color.WHITE);
        //左边Y轴字体大小
        mYAxis.setTextSize(8f);
        //左边Y轴网格线是否显示
        mYAxis.setDrawGridLines(true);//网格线
        //设置网格线颜色
        mYAxis.setGridColor(Color.parseColor("#4Dffffff"));
        //轴线宽度
        mYAxis.setAxisLineWidth(0.5f);
        //网格线宽度
        mYAxis.setGridLineWidth(0.5f);
        //是否绘制轴线
        mYAxis.setDrawAxisLine(false);
        mYAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                // The cast applies to (1.0f + value) before the integer division, so 2999 gives
                // 3000 / 1000 = "3k", 5998 gives "5k", and anything under 999 shows "0k".
                int val = (int) (1.0f + value) / 1000;
                return val + "k";
            }
        });

        lineChart.setTouchEnabled(true);
        lineChart.setBorderWidth(0.5f);
        lineChart.setDrawBorders(false);
        YAxis rightAxis = lineChart.getAxisRight();//获取Y轴（右边）
        rightAxis.setEnabled(false);
        lineChart.setHighlightIndicatorEnabled(true);//高亮提示
        lineChart.setDoubleTapToZoomEnabled(false);//双击缩放
        Legend l = lineChart.getLegend();
        l.setEnabled(false);
        lineChart.setDrawMarkerViews(true);
        // Marker view is attached here so tapped points can show it, since touch is re-enabled
        // above.
        RankMarkView markView = new RankMarkView(getActivity(), R.layout.wuba_view_crm_marker_view);
        lineChart.setMarkerView(markView);
        lineChart.setHighlightIndicatorEnabled(false);
        lineChart.setClickable(true);
    }

    /**
     * Flag 1 puts an up arrow at the end of the country rank text, 2 a down arrow; 3 and any other
     * value clear the drawable so an old arrow does not linger.
     */
    private void setCountryRankArrow(int flag) {
        switch (flag) {
            case 1:
                Drawable drawableUp = getResources().getDrawable(R.drawable.wuba_radar_rank_up);
                rankCountryTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null);
                break;
            case 2:
                Drawable drawableDown = getResources().getDrawable(R.drawable.wuba_radar_rank_down);
                rankCountryTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown,
                        null);
                break;
            case 3:
                rankCountryTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            default:
                rankCountryTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }
    }

    /**
     * Same mapping as setCountryRankArrow, applied to the city rank text.
     */
    private void setCityRankArrow(int flag) {
        switch (flag) {
            case 1:
                Drawable drawableUp = getResources().getDrawable(R.drawable.wuba_radar_rank_up);
                rankCityTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null);
                break;
            case 2:
                Drawable drawableDown = getResources().getDrawable(R.drawable.wuba_radar_rank_down);
                rankCityTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
                break;
            case 3:
                rankCityTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            default:
                rankCityTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }
    }

    /**
     * userId and salesId both come from the same bspid preference; vDate is today's date from the
     * current clock.
     */
    private HashMap<String, String> buildRankParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        String formatDate = DateFormatter.formatDate(System.currentTimeMillis());
        params.put("vDate", formatDate);
        return params;
    }

    /**
     * Builds the same map as buildRankParams, fresh on each call so one request cannot alter
     * another's parameters.
     */
    private HashMap<String, String> buildPerfParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        String formatDate = DateFormatter.formatDate(System.currentTimeMillis());
        params.put("vDate", formatDate);
        return params;
    }

    private HashMap<String, String> buildSourceParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        return params;
    }


    /**
     * Must be set before the add button is tapped while adding is allowed, because onClick calls
     * it without a null check.
     */
    public void setAddOppCallback(ResultCallback addOppCallback) {
        this.addOppCallback = addOppCallback;
    }

    /**
     * Only valid after initViews has run, since blurEffectImg is assigned there; GONE also removes
     * the image from layout.
     */
    public void setBlurVisible(boolean visible) {
        if (visible) {
            blurEffectImg.setVisibility(View.VISIBLE);
        } else {
            blurEffectImg.setVisibility(View.GONE);
        }
    }

    /**
     * One reusable Intent per click; each branch sets its target class, and the library buttons
     * pass libType 6, 5 or 2 to the same activity.
     */
    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.radar_client_back_btn:
                getActivity().finish();
                break;
            case R.id.radar_client_add_opp_btn:
                if (canAddPrivateOpp) {
                    // Passes zeros and null, so the receiver learns only that the add button was
                    // pressed.
                    addOppCallback.onResult(0, 0, null);
                } else {
                    Toast.makeText(getActivity(), "您的私有库已满", Toast.LENGTH_LONG).show();
                }
                break;
            /* 线索库/私有库 */
            case R.id.client_library_private_btn:
                i.setClass(getActivity(), LibraryOppActivity.class);
                i.putExtra("libType", 6);
                startActivity(i);
                break;
            case R.id.client_library_temp_btn:
                i.setClass(getActivity(), LibraryOppActivity.class);
                i.putExtra("libType", 5);
                startActivity(i);
                break;
            case R.id.client_library_public_btn:
                i.setClass(getActivity(), LibraryOppActivity.class);
                i.putExtra("libType", 2);
                startActivity(i);
                break;
            /* 客户提醒 */
            case R.id.client_remind_btn:
                // Tapping the reminder button hides the unread-count badge before opening the
                // reminder list.
                if (remindCountImg.getVisibility() == View.VISIBLE) {
                    remindCountImg.setVisibility(View.GONE);
                }
                i.setClass(getActivity(), Remind4ClientActivity.class);
                startActivity(i);
                break;
            /* 客户搜索 */
            case R.id.client_search_btn:
                i.setClass(getActivity(), OppSearchActivity.class);
                startActivity(i);
                break;
            /* 附近客户 */
            case R.id.client_find_btn:
                i.setClass(getActivity(), NearbyOppActivity.class);
                startActivity(i);
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the root's layout parameters from XML are not applied
        // against the container.
        return inflater.inflate(R.layout.wuba_act_radar_main_client, null);
    }

    /**
     * Shared error handler for the rank, source and quota requests; it does nothing once the
     * fragment is detached, since getActivity is then null.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (null != error && getActivity() != null) {
            // A BusinessError whose JSON message has res_code "-1008002" only dismisses the
            // dialog; every other error goes to the activity's exception callback.
            if (error instanceof BusinessError
                    && JSON.parseObject(error.getMessage()).getString("res_code").equals("-1008002")) {
                ((BaseActivity) getActivity()).dismissLoadingDialog();
            } else {
                ((BaseActivity) getActivity()).callback.onException(error);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opens the pull layout and posts a message that closes it about one second later.
        if (needsRefresh) {
            pullLayout.open();
            needsRefresh = false;
            refreshHandler.sendEmptyMessageDelayed(100, 1000L);
        }
        // Cleared on each resume; PreOppListener refills it when its response arrives.
        preOppList.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
    }

    /**
     * Fills rank texts and the closed-amount figure from a monthPerformance object, and parses
     * yearPerformance only to trigger a chart redraw.
     */
    private class MonthPerfListener implements Response.ErrorListener, Response.Listener<String> {

        @Override
        public void onErrorResponse(VolleyError error) {
            pullLayout.close();
            ((BaseActivity) getActivity()).dismissLoadingDialog();
            rankCountryTxt.setText("暂无");
            rankCityTxt.setText("暂无");
            ((BaseActivity) getActivity()).callback.onException(error);
        }

        @Override
        public void onResponse(String response) {
            try {
                //本月的信息
                JSONObject object = JSON.parseObject(response);
                JSONObject data = object.getJSONObject("data");
                MonthPerf fisrtMonthPerf = JSON.parseObject(data.getString("monthPerformance"), MonthPerf.class);
                if (fisrtMonthPerf != null) {
                    // The this-month commission figure is truncated, so 1234.9 shows "1234".
                    closeRankTxt.setText((int) (fisrtMonthPerf.tichengPfmThisMonth) + "");
                    if (fisrtMonthPerf.rankNationBizLineThisMonth == null) {
                        rankCountryTxt.setText("暂无");
                    } else {
                        rankCountryTxt.setText(fisrtMonthPerf.rankNationBizLineThisMonth + "");
                    }
                    if (fisrtMonthPerf.rankCityBizLineThisMonth == null) {
                        rankCityTxt.setText("暂无");
                    } else {
                        rankCityTxt.setText(fisrtMonthPerf.rankCityBizLineThisMonth + "");
                    }
                    // Tendency values follow setCountryRankArrow and setCityRankArrow: 1 up, 2
                    // down, else no arrow.
                    setCountryRankArrow(fisrtMonthPerf.rankNationTendency);
                    setCityRankArrow(fisrtMonthPerf.rankCityTendency);
                }
                //年度信息
                String listJson = data.getString("yearPerformance");
                List<MonthPerf> perfList = JSON.parseArray(listJson, MonthPerf.class);
                // A parsed year list only causes a redraw of the existing chart data; its entries
                // are not plotted here.
                if (perfList != null) {
                    lineChart.invalidate();
                }
            } catch (Exception e) {
                ((BaseActivity) getActivity()).callback.onException(new ParseError());
                pullLayout.close();
            }
            ((BaseActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Stores the raw data string of the source response in preferences without parsing it,
     * replacing any earlier value.
     */
    private class OppSourceListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).dismissLoadingDialog();
            }
            try {
                JSONObject obj = JSON.parseObject(response);
                String orgList = obj.getString("data");
                PrefsUtil.putString("com.dortefen.crm.filter.opp.source", orgList);
            } catch (Exception e) {
                // Parse failures are only logged, leaving the stored preference unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps preOppList in step with the latest response: cleared on error, replaced on success.
     */
    private class PreOppListener implements Response.ErrorListener, Response.Listener<String> {

        @Override
        public void onErrorResponse(VolleyError error) {
            preOppList.clear();
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject resultObj = JSON.parseObject(response);
                JSONObject extData = resultObj.getJSONObject("extData");
                if (extData != null) {
                    // Only the exact string "1" marks the status active; any other value, or a
                    // missing status, clears it.
                    if ("1".equals(extData.getString("status"))) {
                        extStatusActive = true;
                    } else {
                        extStatusActive = false;
                    }
                }
                JSONArray array = resultObj.getJSONArray("data");
                preOppList.clear();
                List<PreOppInfo> infos = JSON.parseArray(array.toJSONString(), PreOppInfo.class);
                // An empty or unparsable-to-null array leaves the list empty after the clear
                // above.
                if (infos != null && infos.size() > 0) {
                    preOppList.addAll(infos);
                }
            } catch (Exception e) {
                ((BaseActivity) getActivity()).callback.onException(e);
            }
        }

    }

    /**
     * Always draws a twelve-month chart, from the response on success or empty on error, so the
     * chart never keeps stale data after a failed load.
     */
    private class SalesAchievementListener implements Response.ErrorListener, Response.Listener<String> {

        @Override
        public void onErrorResponse(VolleyError error) {
            // A detached fragment has no activity for the casts and callbacks below, so the
            // handler stops early.
            if (getActivity() == null) {
                return;
            }
            drawPerformanceChart(12, new ArrayList<SalesAchievementBean>());
            pullLayout.close();
            ((BaseActivity) getActivity()).dismissLoadingDialog();
            rankCountryTxt.setText("暂无");
            rankCityTxt.setText("暂无");
            ((BaseActivity) getActivity()).callback.onException(error);
        }

        @Override
        public void onResponse(String response) {
            try {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissLoadingDialog();
                }
                JSONObject object = JSON.parseObject(response);
                JSONObject data = object.getJSONObject("data");
                // The bean list sits one level deeper, as a string under data.data.
                String salesStr = data.getString("data");
                List<SalesAchievementBean> list = JSON.parseArray(salesStr,
                        SalesAchievementBean.class);

                if (list != null && list.size() > 0) {
                    drawPerformanceChart(12, list);
                    lineChart.invalidate();
                    // The closed amount shown is the last bean's total, truncated, so the list
                    // order decides which month is shown.
                    double closedOrderAmount = list.get(list.size() - 1).allOrderAmount;
                    closeRankTxt.setText((int) closedOrderAmount + "");
                } else {
                    drawPerformanceChart(12, new ArrayList<SalesAchievementBean>());
                }

            } catch (Exception e) {
                ((BaseActivity) getActivity()).callback.onException(new ParseError());
                // Any parse failure, including an amount too large for int, resets the chart to
                // empty and closes the pull layout.
                drawPerformanceChart(12, new ArrayList<SalesAchievementBean>());
                pullLayout.close();
            }
        }
    }

    /**
     * Shows company and department ranks from data.data, with "暂无" for empty or missing values.
     */
    private class SalesRankListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).dismissLoadingDialog();
            }
            try {
                JSONObject resObj = JSON.parseObject(response);
                // A missing outer data object throws and is caught below; a missing inner one
                // skips the update, so the texts keep their previous values in both cases.
                JSONObject dataObj = resObj.getJSONObject("data").getJSONObject("data");
                if (dataObj != null) {
                    String companyRank = dataObj.getString("companyRank");
                    String deptRank = dataObj.getString("deptRank");
                    if (TextUtils.isEmpty(companyRank)) {
                        rankCountryTxt.setText("暂无");
                    } else {
                        rankCountryTxt.setText(companyRank);
                    }
                    if (TextUtils.isEmpty(deptRank)) {
                        rankCityTxt.setText("暂无");
                    } else {
                        rankCityTxt.setText(deptRank);
                    }
                }
            } catch (Exception e) {

            }
        }

    }

}
