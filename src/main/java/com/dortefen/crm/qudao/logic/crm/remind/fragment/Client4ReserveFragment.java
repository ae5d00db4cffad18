/*
 * Shows a paged, pull-to-refresh list of opportunities awaiting an appointment and lets the user
 * open one or call its phone number. onViewCreated sets up the views and listeners, then
 * reloadData requests page 1 through Task.getAppiontment. appointmentListener reads the total and
 * the data array, and showAppointments either replaces reserveList (page 1) or appends to it
 * before the adapter is rebound. A row tap fetches detail info and opens OppDetailAcrivity with
 * request code 11; an OK result reloads page 1. The swipe menu's call item shows a confirm dialog
 * with request code 8192, and a positive answer opens the dialer.
 */
package com.dortefen.crm.qudao.logic.crm.remind.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.LibTypeDic;
import com.dortefen.crm.qudao.api.tools.DateFormatter;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.AppointmentOpportunitiy;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks;
import com.dortefen.crm.qudao.logic.crm.library.adapter.ErrorAdapter;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppDetailAcrivity;
import com.dortefen.crm.qudao.logic.crm.remind.adapter.AppointmentOpportunityAdapter;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogListener;
import com.dortefen.crm.qudao.view.widget.pulltorefresh.PullToRefreshView;
import com.dortefen.crm.qudao.view.widget.swipelistview.SwipeMenu;
import com.dortefen.crm.qudao.view.widget.swipelistview.SwipeMenuCreator;
import com.dortefen.crm.qudao.view.widget.swipelistview.SwipeMenuItem;
import com.dortefen.crm.qudao.view.widget.swipelistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 待预约商机提醒
 */
public class Client4ReserveFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        Response.ErrorListener, SimpleDialogListener, PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener, SwipeMenuListView.OnMenuItemClickListener {

    /**
     * Container whose header-refresh and footer-load callbacks lead to loadAppointments; each
     * response or error must call its finish methods to stop the spinners.
     */
    private PullToRefreshView refreshView = null;
    private SwipeMenuListView listView = null;
    private Button reloadButton;
    private AppointmentOpportunityAdapter reserveAdapter;
    /**
     * reloadData calls onResult(2, 0, null) on this, and reloadData runs from onViewCreated, so
     * setPageListener has to be called before the view is created.
     */
    private ResultCallbacks.ResultCallback pageListener;
    private LinearLayout reserveTimeoutLayout;//加载超时的提示布局
    private RelativeLayout noDataLayout;//没有预约商机的提示
    /**
     * Read only when total > 0 to decide whether the no-data layout is hidden; resetListState sets
     * it back to false.
     */
    private boolean headerAdded = false;
    private View headerView;//留一块空白区域
    /**
     * Backing list for the adapter. Page 1 replaces it with a new instance, later pages append to
     * it, and a business no-data error clears it.
     */
    private List<AppointmentOpportunitiy> reserveList = new ArrayList<>();
    /**
     * Page number sent with each request, starting at 1. showAppointments reads this field when
     * the response arrives to choose between replace and append, so it must already hold the
     * requested page.
     */
    private int pageNo = 1;
    /**
     * Set by a footer load and cleared only by a successful list response. While it is set,
     * another footer load re-requests the same page instead of skipping one.
     */
    private boolean footerPagePending = false;
    private int pageSize = 10;
    /**
     * Server-side total across all pages, compared with the loaded size to enable or disable
     * loading more.
     */
    private int totalCount = 0;
    /**
     * Kept so the detail response can stamp the requested id onto the parsed BaseInfo.
     */
    private String opportunityId;
    private int clickedPosition = 0; //拨打商机电话的位置

    private LinearLayout loadTimeoutLayout;

    /**
     * dp转px
     */
    private int dpToPx(int dp) {
        // Converts dp using the display density and truncates; for example, 10 dp at density 2.0
        // gives 20 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 11 is the request code used when the detail page is opened; only a RESULT_OK return
        // reloads from page 1.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK){
            pageNo = 1;
            loadAppointments(pageNo, pageSize);
        }
    }

    /**
     * On message 0, recomputes every row's remind time against the current clock and rebinds the
     * adapter; refreshAdapter removes queued message 0 first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateRemindTimes();
                    refreshAdapter();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 重新加载
     */
    public void reloadData() {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        // The listener is notified before the page is reset and the request is sent.
        pageListener.onResult(2, 0, null);
        // Resetting to page 1 makes showAppointments replace the list rather than append.
        pageNo = 1;

        loadAppointments(pageNo, pageSize);
    }

    /**
     * 设置回调监听
     */
    public void setPageListener(ResultCallbacks.ResultCallback listener) {
        this.pageListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wuba_crm_remind_fragment_client_reserve, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        reloadData();
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        refreshView = (PullToRefreshView) view.findViewById(R.id.wuba_remind_reserve_refresh_lv);
        listView = (SwipeMenuListView) view.findViewById(R.id.wuba_remind_reserve_listview);

        refreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.wuba_progress_circular));
        refreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.wuba_progress_circular));

        reloadButton = (Button) view.findViewById(R.id.reload_btn);
        reserveTimeoutLayout = (LinearLayout) view.findViewById(R.id.wuba_remind_reserve_load_timeout);
        loadTimeoutLayout = (LinearLayout) view.findViewById(R.id.load_timeout_ly);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.wuba_remind_reserve_no_data_layout);

        // Header row whose layout height is 10 raw pixels, not dp. It takes adapter position 0, so
        // onItemClick subtracts 1 to index reserveList.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.library_header_view, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 10);
        headerView.setLayoutParams(params);
        listView.addHeaderView(headerView);//加一块空白区域
    }

    /**
     * 获取待预约商机接口
     */
    private void loadAppointments(int pageNo, int pageSize) {
        // Success goes to appointmentListener and any failure to this fragment's onErrorResponse.
        Task.getAppiontment(buildAppointmentParams(pageNo, pageSize), appointmentListener, this);
    }

    private Response.Listener<String> appointmentListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            ((BaseActivity) getActivity()).dismissLoadingDialog();
            // Clearing the flag lets the next footer load advance pageNo.
            footerPagePending = false;

            refreshView.onHeaderRefreshFinish();
            refreshView.onFooterLoadFinish();

            // A successful load hides the list's timeout prompt and shows loadTimeoutLayout.
            if (reserveTimeoutLayout.getVisibility() == View.VISIBLE) {
                reserveTimeoutLayout.setVisibility(View.GONE);
                loadTimeoutLayout.setVisibility(View.VISIBLE);
            }
            try {
                JSONObject jsonObject = JSON.parseObject(response);

                // Moves the stored orderNumber out of totalRemindNumber and zeroes it. For
                // example, total 7 and order 3 become total 4 and order 0, and a later response
                // subtracts 0.
                int remindCount = PrefsUtil.getInt("totalRemindNumber") - PrefsUtil.getInt("orderNumber");
                PrefsUtil.putInt("orderNumber", 0);
                PrefsUtil.putInt("totalRemindNumber", remindCount);
                // fastjson's getIntValue yields 0 when "total" is absent, so the response is then
                // treated as having nothing to load.
                totalCount = jsonObject.getIntValue("total");
                // A positive total with headerAdded false hides the no-data prompt, re-enables row
                // clicks and restores the 10 dp divider that resetListState removed.
                if (totalCount > 0 && !headerAdded) {

                    noDataLayout.setVisibility(View.GONE);
                    listView.setOnItemClickListener(Client4ReserveFragment.this);

                    listView.setDividerHeight(dpToPx(10));
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    // 这里是没有待预约的提示
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                JSONArray dataArr = jsonObject.getJSONArray("data");
                showAppointments(dataArr);
            } catch (Exception e) {
                e.printStackTrace();
                ((BaseActivity) getActivity()).callback.onException(e);
            }
        }

    };

    /**
     * 打开商机详情页
     */
    private void loadOpportunityDetail(String opportunityId) {
        this.opportunityId = opportunityId;
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        Task.getOpportunityDetailInfo(buildOpportunityParams(opportunityId), opportunityDetailListener, this);
    }

    private Response.Listener<String> opportunityDetailListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
            try {

                JSONObject object = JSON.parseObject(response);
                // "data" is read as a string and re-parsed as an array; only its first element is
                // used, and an empty array is reported as a ParseError.
                JSONArray dataArray = JSON.parseArray(object.getString("data"));

                if (dataArray.size() == 0) {
                    ((BaseActivity) getActivity()).callback.onException(new ParseError());
                } else {
                    BaseInfo info = JSON.parseObject(dataArray.getString(0), BaseInfo.class);
                    if (info != null) {
                        // The parsed info's id is overwritten with the id that was requested.
                        info.id = opportunityId;
                        gotoOppDetailPage(info);
                    }
                }

            } catch (Exception e) {
                ((BaseActivity) getActivity()).callback.onException(e);
            }
        }
    };

    /**
     * 打开商机详情
     */
    private void gotoOppDetailPage(BaseInfo info) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();

        // Maps the library type through LibTypeDic and parses it as an int. This runs inside the
        // detail listener's try, so a failed conversion reaches callback.onException.
        int type = Integer.valueOf(LibTypeDic.fromValue(info.getLibraryType()));

        Intent intent = new Intent(getActivity(), OppDetailAcrivity.class);
        intent.putExtra("action_opp_base_info", info);
        intent.putExtra("action_to_detail_lib_type", type);
        intent.putExtra("action_to_detail_address_able", true);

        // Request code 11 is matched in onActivityResult to reload after the detail page returns
        // OK.
        startActivityForResult(intent, 11);
    }

    /**
     * 加载数据并展示
     */
    private void showAppointments(JSONArray dataArr) {
        // The replacement creates a new list instance, which is why refreshAdapter calls setItems
        // instead of only notifying.
        if (pageNo == 1) {
            reserveList.clear();
            reserveList = JSON.parseArray(dataArr.toJSONString(), AppointmentOpportunitiy.class);
        } else {
            List<AppointmentOpportunitiy> tempList = JSON.parseArray(dataArr.toString(), AppointmentOpportunitiy.class);
            reserveList.addAll(tempList);
        }
        updateLoadMoreState(reserveList.size());
        updateRemindTimes();
        refreshAdapter();
    }

    /**
     * 计算并刷新提醒时间
     */
    private void updateRemindTimes() {
        // Remind times are relative to the moment they are computed, so they are recalculated
        // whenever the list is rebound.
        String nowTime = DateFormatter.formatNow("yyyy-MM-dd HH:mm:ss");

        for (int i = 0; i < reserveList.size(); i++) {
            reserveList.get(i).remindTime = DateFormatter.getRemindTime(nowTime, reserveList.get(i).appointmentTime);
        }
    }


    private void refreshAdapter() {

        // Drops any queued message 0 so a pending timed refresh does not run on top of this
        // rebind.
        handler.removeMessages(0);

        // The adapter is created when missing and reused after that. setItems is required because
        // reserveList may be a new instance.
        if (reserveAdapter == null) {
            reserveAdapter = new AppointmentOpportunityAdapter(getActivity(), reserveList);

            listView.setAdapter(reserveAdapter);
        } else {
            reserveAdapter.setItems(reserveList);
            reserveAdapter.notifyDataSetChanged();
        }
    }

    /**
     * More is loadable while loaded rows are fewer than the total; for example, total 25 with 20
     * loaded leaves 5 and enables loading, while 25 loaded disables it.
     */
    private void updateLoadMoreState(int size) {
        if (totalCount - size > 0) {
            refreshView.setLoadMoreEnable(true);
        } else {
            refreshView.setLoadMoreEnable(false);
        }
    }

    private void initListeners() {
        reloadButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        refreshView.setOnFooterLoadListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        // Builds the swipe menu as one orange "call" item 75 dp wide, whose clicks go to
        // onMenuItemClick.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "call" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0xA0,
                        0x56)));
                // set item width
                openItem.setWidth(dpToPx(75));
                // set item title
                openItem.setTitle("拨打");
                // set item title fontsize
                openItem.setTitleSize(20);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // listener item click event
        listView.setOnMenuItemClickListener(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();

        refreshView.onHeaderRefreshFinish();
        refreshView.onFooterLoadFinish();

        // 这里判断是否是超时或者网络没接通
        if ((error instanceof TimeoutError) || ((Object) error instanceof ConnectTimeoutException)) {
            if (reserveTimeoutLayout.getVisibility() == View.GONE) {
                reserveTimeoutLayout.setVisibility(View.VISIBLE);
            }
            if (loadTimeoutLayout.getVisibility() == View.GONE) {
                loadTimeoutLayout.setVisibility(View.VISIBLE);
            }
            noDataLayout.setVisibility(View.GONE);
        } else {
            reserveTimeoutLayout.setVisibility(View.GONE);
            loadTimeoutLayout.setVisibility(View.VISIBLE);
        }
        // A BusinessError carries JSON in its message. res_code -1008002 is handled as an empty
        // result by showing the no-data prompt and resetting the list; every other error goes to
        // the activity callback.
        if (error instanceof BusinessError) {
            String resCode = JSON.parseObject(error.getMessage()).getString("res_code");
            if (resCode != null && resCode.equals("-1008002")) {
                noDataLayout.setVisibility(View.VISIBLE);
                resetListState();
            } else {
                ((BaseActivity) getActivity()).callback.onException(error);
            }
        } else {
            ((BaseActivity) getActivity()).callback.onException(error);
        }
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Advances to the next page. showAppointments appends that page because pageNo is no
        // longer 1. A page that has not loaded yet is requested again instead.
        if (!footerPagePending) {
            pageNo++;
        }
        footerPagePending = true;
        loadAppointments(pageNo, pageSize);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down reloads page 1 without a loading dialog and leaves footerPagePending as it is.
        pageNo = 1;
        loadAppointments(pageNo, pageSize);
    }


    /**
     * 获取待预约商机列表的请求参数列表
     */
    private HashMap<String, String> buildAppointmentParams(int pageNo, int pageSize) {
        // Request parameters come from stored preferences; salesId is filled from the same
        // preference key as bspId.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        map.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        map.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        map.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        map.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        // A fixed condition value sent with every list request.
        map.put("conditionType", "40002");
        // Numeric values are sent as strings, because the map holds only strings.
        map.put("pageSize", "" + pageSize);
        map.put("pageNo", "" + pageNo);
        return map;
    }

    /**
     * 打开商机详情的请求参数列表
     */
    private HashMap<String, String> buildOpportunityParams(String opportunityId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        map.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        map.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        map.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        map.put("token", PrefsUtil.getString("com.dortefen.crm.token"));

        map.put("opportunityId", opportunityId);
        map.put("vdate ", DateFormatter.formatTime(System.currentTimeMillis()));
        return map;
    }

    /**
     * Shows an empty placeholder in place of the list. Setting reserveAdapter to null makes the
     * next refreshAdapter build a new adapter and attach it again, and clearing the click listener
     * and divider stops taps on the placeholder.
     */
    private void resetListState() {
        if (reserveAdapter != null) {
            reserveList.clear();
            reserveAdapter.setItems(reserveList);
            reserveAdapter.notifyDataSetChanged();
        }

        headerAdded = false;

        headerView.setVisibility(View.GONE);
        listView.setAdapter(new ErrorAdapter(getActivity(), R.color.white));
        reserveAdapter = null;
        listView.setOnItemClickListener(null);
        listView.setDividerHeight(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retries the page held in pageNo, not necessarily page 1, with a loading dialog.
            case R.id.reload_btn:
                loadTimeoutLayout.setVisibility(View.GONE);
                ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
                loadAppointments(pageNo, pageSize);
                break;
            case R.id.loading_cancel:    //用户取消加载
                ((BaseActivity) getActivity()).dismissLoadingDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // 位置0是列表头部的空白区域
        if (reserveList != null && i > 0 && reserveList.size() > i - 1) {
            loadOpportunityDetail(reserveList.get(i - 1).getOpportunityId());

        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The menu position is used directly as an index into reserveList, without the header
        // offset used in onItemClick.
        clickedPosition = position;
        if (TextUtils.isEmpty(reserveList.get(position).telephone)) {
            Toast.makeText(getActivity(), "商机无联系电话！", Toast.LENGTH_LONG).show();
        } else {
            showCallConfirmDialog(reserveList.get(position).telephone);
        }
        return false;

    }

    /**
     * 展示拨打确认框
     */
    private void showCallConfirmDialog(String phone) {
        // The message is "确认拨打", a space, the number and "？".
        StringBuffer message = new StringBuffer("确认拨打");
        message.append(" ");
        message.append(phone).append("？");
        SimpleDialogFragment.Builder builder = SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager());
        // The phone number is attached as data so it comes back as the Serializable in
        // onPositiveButtonClicked, where request code 8192 selects the dialing branch.
        builder.setTitle("温馨提示").setMessage(message.toString())
                .setRequestCode(8192).setData(phone)
                .setPositiveButtonText("确定").setNegativeButtonText("取消").setCancelable(false).setCancelableOnTouchOutside(true).show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        System.out.println("requestCode " + requestCode);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Serializable serializable) {
        switch (requestCode) {
            case 8192:
                // Dials only when the SIM check passes; otherwise a short toast is shown.
                if (ToastUtil.isSimReady(getActivity())) {
                    dialPhone((String) serializable);
                } else {
                    Toast.makeText(getActivity(),"SIM卡不可用！",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Serializable serializable) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Serializable serializable) {

    }

    /**
     * 拨打电话
     */
    private void dialPhone(String number) {
        // ACTION_DIAL opens the dialer with the number filled in, and the user still starts the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startActivity(intent);
    }
}
