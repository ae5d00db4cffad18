/*
 * Shows a paged list of sales opportunities from one of four libraries (private, temporary,
 * open-sea, completed), chosen by the "libType" extra or the title menu. From it the user can
 * filter, sort, refresh, open an opportunity's details and call its contact. Every list load goes
 * through requestList, which builds parameters from the shared fields libType, conditionType,
 * tabType, pageNo and the filter values. A success reply goes to OppListListener and a failure to
 * onErrorResponse. Changing tab, sort order or filter first updates those fields and sets pageNo
 * back to 1, then reloads; parseList replaces or appends to the single opportunities list that
 * both adapters share. A separate count request and each list reply fill libCount, which drives
 * the title text.
 */
package com.dortefen.crm.qudao.logic.crm.library.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.DateFormatter;
import com.dortefen.crm.qudao.api.tools.LogUtil;
import com.dortefen.crm.qudao.api.tools.StringTools;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.CallCenter;
import com.dortefen.crm.qudao.logic.base.bean.LibCount;
import com.dortefen.crm.qudao.logic.base.bean.LibraryOpportunitiy;
import com.dortefen.crm.qudao.logic.base.bean.OppDbModle;
import com.dortefen.crm.qudao.logic.base.bean.OpportunityBean;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.OppInputActivity;
import com.dortefen.crm.qudao.logic.crm.addopp.db.DbHelper;
import com.dortefen.crm.qudao.logic.crm.library.adapter.ErrorAdapter;
import com.dortefen.crm.qudao.logic.crm.library.adapter.OpportunityAdapter;
import com.dortefen.crm.qudao.logic.crm.library.adapter.PrivateLibraryAdapter;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppDetailAcrivity;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogListener;
import com.dortefen.crm.qudao.view.widget.MisTitleBar;
import com.dortefen.crm.qudao.view.widget.filterhead.FilterHeadView;
import com.dortefen.crm.qudao.view.widget.filterhead.OnFilterChangeListener;
import com.dortefen.crm.qudao.view.widget.pulltorefresh.PullToRefreshView;
import com.dortefen.crm.qudao.view.widget.swipelistview.SwipeMenu;
import com.dortefen.crm.qudao.view.widget.swipelistview.SwipeMenuCreator;
import com.dortefen.crm.qudao.view.widget.swipelistview.SwipeMenuItem;
import com.dortefen.crm.qudao.view.widget.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 我的商机界面
 */
public class LibraryOppActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseActivity.OnMenuItemSelectedListener,
        Response.ErrorListener, SimpleDialogListener, OnFilterChangeListener,
        PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener,
        SwipeMenuListView.OnMenuItemClickListener {
    private MisTitleBar titleBar = null;
    // 数据列表
    private PullToRefreshView refreshView;
    private SwipeMenuListView listView;
    /**
     * Both adapters are built over the same opportunities list. Private and temporary libraries
     * use privateAdapter with the swipe call menu; the open-sea and completed libraries use
     * opportunityAdapter.
     */
    private OpportunityAdapter opportunityAdapter = null;
    private PrivateLibraryAdapter privateAdapter = null;
    private String selectedTab;

    /**
     * Rows per page, and also the divisor onFooterLoad uses to work out the next page number.
     */
    private int pageSize = 10;
    /**
     * 1-based page to request next. Every reload path sets it to 1 so that parseList replaces the
     * rows rather than appending to them.
     */
    private int pageNo = 1;
    /**
     * The one row list shared by both adapters. It is cleared and refilled in place, so the
     * adapters keep seeing the same object.
     */
    private List<LibraryOpportunitiy> opportunities = new ArrayList<LibraryOpportunitiy>();
    /**
     * Tab index of the last list that replaced the rows. When it differs from the inherited
     * mSelectId, a reply belongs to a newly chosen tab: parseList then replaces instead of
     * appending, and onErrorResponse resets the list.
     */
    private int lastSelectId = -1;
    private View headerView;
    // 筛选控件
    private FilterHeadView filterView;
    // 暂无标记
    private boolean hasData = false;
    /**
     * Two timeout views toggled by onErrorResponse and parseList; the reload button hides
     * loadTimeoutLayout before retrying.
     */
    private LinearLayout libraryTimeoutLayout;
    private LinearLayout loadTimeoutLayout;
    private boolean fixedList;
    /**
     * Row total reported by the last list reply, compared with the number of rows held to turn
     * footer loading on or off.
     */
    private int totalCount = 0;
    // 商机状态:处理状态
    private String processTypes = null;
    /**
     * Condition code sent with every list request. It is empty after choosing the completed tab
     * from the menu, and still null when the screen opens on the completed library.
     */
    private String conditionType;
    // 商机状态:展示类型
    private String tabType;
    private CallCenter callCenter = null;
    private LinearLayout guideLayout;
    private Button reloadButton;
    private ImageView emptyImage;
    /**
     * Current library code, one of 6, 5, 2 or 9. It picks the endpoint in requestList, the
     * adapter, the sort labels and how a sort choice maps to request codes.
     */
    private int libType = 6;
    /**
     * Counts shown in the title. Totals come from each list reply and usable counts from the count
     * request, so the title is built from both halves as they arrive.
     */
    private LibCount libCount;
    private int selectedPosition = 0;
    /**
     * Id of the row last tapped. OppDetailListener copies it onto the parsed detail, because the
     * detail reply is handled without access to the row.
     */
    private String oppId; // 保存所选商机的id

    /**
     * Source tag stamped on an opportunity bean before it is passed to OppInputActivity.
     */
    private static final String LIB_OPP_ACTIVITY_FROM = "1";
    /**
     * Number chosen through the swipe menu, kept until the confirm dialog's positive button
     * triggers callPhone.
     */
    private String phoneNumber;
    /**
     * Filter values sent with every list request and passed to FilterActivity as its starting
     * state; they are replaced when FilterActivity returns under request code 51.
     */
    private String dataSource = "16000";
    private String processType = "18000";
    private String cityId = "";

    /**
     * Gives tabType a default so that a request built before any tab choice still carries a value;
     * initViews overwrites it for the known library codes.
     */
    public LibraryOppActivity() {
        tabType = "30012";
    }

    /**
     * The title bar listeners are set first: the left button closes the screen and the right text
     * button opens the filter. setCRMContentView must run before initViews, because initViews
     * looks up views inside that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MisApplication.getInstance().addActivity(this);
        titleBar = getTitleBar();
        titleBar.setRightBtnTxt("筛选");
        titleBar.setRightTxtBtnVisiable(true);
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightTxtBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter();
            }
        });
        setCRMContentView(R.layout.wuba_act_crm_library_opp);
        initViews();

        MobclickAgent.onEvent(this, "event_58mis_crm_opp");
    }

    /**
     * Finds the views, attaches a spacer header and picks the starting tab from the libType extra,
     * which defaults to 6. It then starts the first list request under a loading dialog and,
     * alongside it, the count request whose reply updates the title.
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_lv);
        listView = (SwipeMenuListView) findViewById(R.id.opp_listview);
        guideLayout = (LinearLayout) findViewById(R.id.library_opp_guide_page);
        reloadButton = (Button) findViewById(R.id.reload_btn);
        libraryTimeoutLayout = (LinearLayout) findViewById(R.id.library_load_timeout);
        loadTimeoutLayout = (LinearLayout) findViewById(R.id.load_timeout_ly);
        refreshView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.wuba_progress_circular));
        refreshView.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.wuba_progress_circular));
        filterView = (FilterHeadView) findViewById(R.id.filter_view);
        filterView.setOnFilterChangedListener(this);
        headerView = LayoutInflater.from(LibraryOppActivity.this).inflate(
                R.layout.library_header_view, null);
        // The height 10 is in raw pixels, unlike the row divider, which parseList converts through
        // dpToPx.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 10);
        headerView.setLayoutParams(params);
        listView.addHeaderView(headerView);
        emptyImage = (ImageView) findViewById(R.id.search_no_data_img);

        bindListeners();
        // 初始化tab菜单
        mMenuList = Arrays.asList(getResources().getStringArray(R.array.array_library_menu_list));
        libCount = new LibCount();
        libType = getIntent().getIntExtra("libType", 6);
        updateFilterButtons(libType);
        // Maps each library code to its menu index in mSelectId: 6 to 0, 5 to 1, 2 to 2 and 9 to
        // 3. Any other code matches no case, which leaves mSelectId unchanged, conditionType null
        // and tabType at its constructor default; requestList then uses the open-sea endpoint.
        switch (libType) {
            case 6:// 从私有库点进来
                fixedList = true;
                filterView.setCanSort(false);
                mSelectId = 0;
                lastSelectId = mSelectId;
                selectedTab = "5";
                processTypes = StringTools.join("4", "1", "3", "9");
                conditionType = "40020";
                tabType = "30012";
                // The first title uses counts cached in preferences; updateTitleCount replaces
                // them once replies have filled libCount.
                titleBar.setTitleText("私有库("
                        + PrefsUtil.getInt("private_library_input")
                        + "/" + PrefsUtil.getInt("private_library_count")
                        + ")");
                break;
            case 5:// 从临时库点进来
                fixedList = true;
                filterView.setCanSort(false);
                mSelectId = 1;
                lastSelectId = mSelectId;
                selectedTab = "5";
                processTypes = StringTools.join("4", "1", "3", "9");
                conditionType = "40010";
                tabType = "30012";
                titleBar.setTitleText("临时库("
                        + PrefsUtil.getInt("temp_library_input")
                        + "/" + PrefsUtil.getInt("temp_library_count")
                        + ")");
                break;
            case 2:// 从公海库点进来
                mSelectId = 2;
                lastSelectId = mSelectId;
                selectedTab = "2";
                processTypes = StringTools.join("1", "5", "3", "9");
                conditionType = "40040";
                tabType = "30022";
                titleBar.setTitleText(mMenuList.get(2));
                break;
            case 9:// 从已完成点进来
                mSelectId = 3;
                lastSelectId = mSelectId;
                selectedTab = null;
                titleBar.setTitleText(mMenuList.get(3));
                break;
        }
        privateAdapter = new PrivateLibraryAdapter(this, opportunities);
        opportunityAdapter = new OpportunityAdapter(this, opportunities);
        // Only the private and temporary libraries can show the guide overlay and keep the swipe
        // call menu; the other libraries switch the menu off.
        if (libType == 6 || libType == 5) {
            showGuideIfNeeded();
            listView.setAdapter(privateAdapter);
        } else {
            listView.setMenuEnable(false);
            listView.setAdapter(opportunityAdapter);
        }

        // The dialog is closed in parseList or in onErrorResponse, whichever path the reply takes.
        showLoadingDialog(R.string.loading_message, false, null);
        requestList(libType);
        // 请求私有库、临时库商机数
        Task.getCustomerCount(buildCountParams(), new UseableCountListener(), this);
    }

    /**
     * The activity itself handles title menu choices, footer and header pulls, row taps, the
     * reload button, taps on the guide overlay and swipe menu taps.
     */
    private void bindListeners() {
        setOnMenuItemSelectedListener(this);
        refreshView.setOnFooterLoadListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        listView.setOnItemClickListener(this);
        reloadButton.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        // 侧滑菜单：拨打电话
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem callItem = new SwipeMenuItem(LibraryOppActivity.this);
                callItem.setBackground(new ColorDrawable(Color.rgb(255, 160, 86)));
                callItem.setWidth(dpToPx(75));
                callItem.setTitle("拨打");
                callItem.setTitleSize(20);
                callItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(callItem);
            }
        };
        // Every row gets one orange call item 75 dp wide, and a tap on it arrives in
        // onMenuItemClick.
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(this);
    }

    /**
     * Tells FilterActivity which library to filter, by menu index: 0 gives 6, 1 gives 5 and 2
     * gives 2. On the completed tab no filtertype is added. The current filter values go along,
     * and the result comes back under request code 51.
     */
    private void openFilter() {
        MobclickAgent.onEvent(this, "event_58mis_crm_opp_filter");
        Intent intent = new Intent();
        intent.setClass(this, FilterActivity.class);
        switch (mSelectId) {
            case 0:
                intent.putExtra("filtertype", 6);
                break;
            case 1:
                intent.putExtra("filtertype", 5);
                break;
            case 2:
                intent.putExtra("filtertype", 2);
                break;
        }
        intent.putExtra("action_to_filter_source", dataSource);
        intent.putExtra("action_to_filter_complate", processType);
        intent.putExtra("action_to_filter_city", cityId);
        startActivityForResult(intent, 51);
    }

    /**
     * 更新筛选排序器的按钮显示
     */
    private void updateFilterButtons(int libType) {
        // Resets the sort header, then labels its three buttons for the library. Private and
        // temporary share the same labels; open-sea uses refresh, release and create time; the
        // completed library hides the header. Any other code only resets it.
        filterView.resetFilter();
        switch (libType) {
            case 6:// 从私有库进入
                filterView.setVisibility(View.VISIBLE);
                filterView.setBtnText(0, "刷新时间");
                filterView.setBtnText(1, "跟进时间");
                filterView.setBtnText(2, "释放时间");
                break;
            case 5:// 从临时库进入
                filterView.setVisibility(View.VISIBLE);
                filterView.setBtnText(0, "刷新时间");
                filterView.setBtnText(1, "跟进时间");
                filterView.setBtnText(2, "释放时间");
                break;
            case 2:// 从公海库进入
                filterView.setVisibility(View.VISIBLE);
                filterView.setBtnText(0, "刷新时间");
                filterView.setBtnText(1, "释放时间");
                filterView.setBtnText(2, "创建时间");
                break;
            case 9:// 从已成交进入
                filterView.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * 更新标题栏库统计信息
     */
    private void updateTitleCount(LibCount count) {
        // Acts only for the private (6) and temporary (5) libraries, and also sets mSelectId to
        // their menu index; titles of other libraries stay as the menu set them. The title shows
        // total/usable, for example 12/30 when the list reply gave 12 and the count reply 30.
        // Until both halves arrive, it shows whatever libCount holds at that moment.
        switch (libType) {
            case 6:
                mSelectId = 0;
                titleBar.setTitleText("私有库("
                        + count.getPrivateTotal()
                        + "/"
                        + count.getPrivateUseable() + ")");
                break;
            case 5:
                mSelectId = 1;
                titleBar.setTitleText("临时库("
                        + count.getTmpTotal()
                        + "/"
                        + count.getTmpUseable() + ")");
                break;
        }
    }

    private void showCallConfirm(String phoneString) {
        // With a number, the message reads 确认拨打, a space, the number and a full-width question
        // mark; with an empty number, only 确认拨打 is shown.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("确认拨打");
        if (!TextUtils.isEmpty(phoneString)) {
            stringBuffer.append(" ");
            stringBuffer.append(phoneString);
            stringBuffer.append("？");
        }

        // Request code 259 routes the positive button to callPhone in onPositiveButtonClicked. The
        // back key cannot cancel this dialog, but a touch outside it can.
        SimpleDialogFragment
                .createBuilder(LibraryOppActivity.this, getSupportFragmentManager())
                .setTitle("温馨提示")
                .setMessage(stringBuffer.toString())
                .setRequestCode(259)
                .setPositiveButtonText("确定")
                .setNegativeButtonText("取消")
                .setCancelable(false)
                .setCancelableOnTouchOutside(true).show();
    }

    /**
     * Shows the guide at most once. Both the intent extra and the stored flag must allow it, and
     * both default to true. Only libraries 6 and 5 have a guide image; after showing it, the flag
     * is stored as false. A tap on the overlay hides it in onClick.
     */
    private void showGuideIfNeeded() {
        if (getIntent().getBooleanExtra("need_show_help", true)
                && PrefsUtil.getBoolean("com.dortefen.crm.lib.opp.guidepage", true)) {
            if (libType == 6) {
                guideLayout.setBackgroundResource(R.drawable.wuba_mis_crm_xiaoshou_yindao_siyouku);
            } else if (libType == 5) {
                guideLayout.setBackgroundResource(R.drawable.wuba_mis_crm_xiaoshou_yindao_linshiku);
            } else {
                return;
            }
            guideLayout.setVisibility(View.VISIBLE);
            // 存储打开过页面的sp
            PrefsUtil.putBoolean("com.dortefen.crm.lib.opp.guidepage",
                    Boolean.valueOf(false));
        }
    }

    /**
     * 私有库、临时库调用一个接口，其他库调用公海库接口
     */
    private void requestList(int type) {
        // Both endpoints take the same parameters and send their reply to OppListListener, with
        // this activity as the error listener. Every caller passes the current libType.
        HashMap<String, String> params = buildListParams(conditionType, dataSource,
                processType, cityId, pageSize, pageNo, tabType);
        if (type == 6 || type == 5) {
            Task.getOppListByType(params, new OppListListener(), this);
        } else {
            Task.getOpenseaListInfo(params, new OppListListener(), this);
        }
    }

    /**
     * 构造商机列表请求参数
     */
    private HashMap<String, String> buildListParams(String conditionType, String dataSource, String processType, String cityId, int pageSize, int pageNo, String tabType) {

        // Identity values are read from preferences on each call. bspId fills both bspId and
        // salesId, flag is fixed at -3, and vdate carries the current time formatted by
        // DateFormatter.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("conditionType", conditionType);
        params.put("dataSource", dataSource);
        params.put("processType", processType);
        params.put("cityId", cityId);
        params.put("flag", -3 + "");
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("tabType", tabType);
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("vdate", DateFormatter.format(System.currentTimeMillis()));
        return params;
    }

    /**
     * use for dp to px
     */
    private int dpToPx(int dp) {
        // Scales by display density and truncates the result: 75 dp at density 2.0 gives 150 px,
        // and 10 dp at density 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * index picks the library from the parallel tables; for example, index 2 gives libType 2,
     * conditionType 40040 and tabType 30022. An index outside 0 to 3 throws before the switch is
     * reached. The choice is saved to preferences and the sort header is relabelled or hidden. The
     * rows are then cleared and pageNo is reset to 1 before reloading. lastSelectId stays at the
     * old tab, so the next reply can tell that the tab changed.
     */
    @Override
    public void onItemSelected(View anchorView, String item, int index) {
        libType = new int[]{6, 5, 2, 9}[index];
        conditionType = new String[]{"40020", "40010", "40040", ""}[index];
        tabType = new String[]{"30012", "30012", "30022", "30012"}[index];
        switch (index) {
            case 0:
                fixedList = true;
                processTypes = StringTools.join("4", "1", "3");
                PrefsUtil.putInt("com.dortefen.opp.list.lib.type", 6);
                updateFilterButtons(6);
                selectedTab = "5";
                privateAdapter.setDisplayMode(0);
                MobclickAgent.onEvent(this, "event_58mis_crm_opp_private");
                break;
            case 1:
                fixedList = true;
                processTypes = StringTools.join("4", "1", "3");
                PrefsUtil
                        .putInt("com.dortefen.opp.list.lib.type", 5);
                updateFilterButtons(5);
                selectedTab = "5";
                privateAdapter.setDisplayMode(0);
                MobclickAgent.onEvent(this, "event_58mis_crm_opp_temp");
                break;
            case 2:
                fixedList = false;
                processTypes = StringTools.join("1", "5", "3");
                PrefsUtil.putInt("com.dortefen.opp.list.lib.type", 2);
                updateFilterButtons(2);
                selectedTab = "2";
                opportunityAdapter.setDisplayMode(0);
                MobclickAgent.onEvent(this, "event_58mis_crm_opp_public");
                break;
            case 3:
                fixedList = false;
                processTypes = null;
                // The completed tab turns sorting off and hides the header directly, instead of
                // going through updateFilterButtons.
                filterView.setCanSort(false);
                PrefsUtil
                        .putInt("com.dortefen.opp.list.lib.type", 9);
                filterView.setVisibility(View.GONE);
                opportunityAdapter.setDisplayMode(0);
                selectedTab = null;
                MobclickAgent.onEvent(this, "event_58mis_crm_opp_complete");
                break;
        }
        titleBar.setTitleText(item);
        pageNo = 1;
        opportunities.clear();

        mSelectId = index;
        // A timeout panel left by an earlier failure is hidden before the new tab loads.
        if (loadTimeoutLayout.getVisibility() == View.VISIBLE) {
            loadTimeoutLayout.setVisibility(View.GONE);
        }
        showLoadingDialog(R.string.loading_message, false, null);
        requestList(libType);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 17 and 34 reload the list from page 1 without a loading dialog.
        if ((requestCode == 17 || requestCode == 34)
                && resultCode == RESULT_OK) {
            pageNo = 1;
            requestList(libType);
        }
        // Request code 1 forwards the returned opportunity to OppInputActivity, tagged with this
        // screen's source value; if none came back, an empty one is sent.
        if (resultCode == RESULT_OK && requestCode == 1) {
            OpportunityBean bean = (OpportunityBean) data
                    .getSerializableExtra("data");
            if (bean == null) {
                bean = new OpportunityBean();
            }
            bean.setSource(LIB_OPP_ACTIVITY_FROM);
            Intent intentOppInput = new Intent(this, OppInputActivity.class);
            intentOppInput.putExtra("data", bean);
            startActivity(intentOppInput);

        }
        // FilterActivity results replace the three filter values, and the list reloads from page 1
        // under a loading dialog.
        if (requestCode == 51 && resultCode == RESULT_OK) {
            dataSource = data.getStringExtra("action_to_filter_source");
            processType = data.getStringExtra("action_to_filter_complate");
            cityId = data.getStringExtra("action_to_filter_city");
            pageNo = 1;
            this.showLoadingDialog(R.string.loading_message, false, null);
            requestList(libType);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // reload_btn hides the timeout panel and retries the current library at the current
        // pageNo.
        switch (v.getId()) {
            case R.id.reload_btn:
                loadTimeoutLayout.setVisibility(View.GONE);
                showLoadingDialog(R.string.loading_message, false, null);
                requestList(libType);
                break;
            case R.id.library_opp_guide_page:
                guideLayout.setVisibility(View.GONE);
                break;
            case R.id.loading_cancel:
                dismissLoadingDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The loading dialog is closed first. If the tab changed since the last list that replaced the
     * rows, resetList drops the old rows for the error placeholder. Timeouts show both timeout
     * views; any other error hides the library timeout view but still shows loadTimeoutLayout.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        dismissLoadingDialog();
        if (lastSelectId != mSelectId) {
            lastSelectId = mSelectId;
            resetList();
        }
        // ConnectTimeoutException is not a subtype of VolleyError, so the cast to Object is what
        // lets this instanceof test compile.
        if (error instanceof TimeoutError
                || (Object) error instanceof ConnectTimeoutException) {
            if (libraryTimeoutLayout.getVisibility() == View.GONE) {
                libraryTimeoutLayout.setVisibility(View.VISIBLE);
            }
            if (loadTimeoutLayout.getVisibility() == View.GONE) {
                loadTimeoutLayout.setVisibility(View.VISIBLE);
            }
        } else {
            libraryTimeoutLayout.setVisibility(View.GONE);
            loadTimeoutLayout.setVisibility(View.VISIBLE);
        }
        // A business error carries a JSON message whose res_code picks the handling. -1008002
        // swaps in the error placeholder and -109002 shows the timeout views. -1008109 reads
        // realName and oaName from data for showOppBoundedDialog. Any other code, or a missing
        // code, goes to the inherited callback.
        if (error instanceof BusinessError) {
            JSONObject json = JSON.parseObject(error.getMessage());
            String errorCode = json.getString("res_code");
            if (errorCode != null) {
                if (errorCode.equals("-1008002")) {
                    if (hasData) {
                        hasData = false;
                        headerView.setVisibility(View.GONE);
                    }
                    listView.setMenuEnable(false);
                    listView.setAdapter(new ErrorAdapter(this));
                    listView.setOnItemClickListener(null);
                    listView.setDividerHeight(0);
                } else if (errorCode.equals("-109002")) {
                    if (libraryTimeoutLayout.getVisibility() == View.GONE) {
                        libraryTimeoutLayout.setVisibility(View.VISIBLE);
                    }
                    if (loadTimeoutLayout.getVisibility() == View.GONE) {
                        loadTimeoutLayout.setVisibility(View.VISIBLE);
                    }
                }
                else if(errorCode.equals("-1008109"))
                {
                    JSONObject jsonObject = json.getJSONObject("data");
                    String realName = jsonObject.getString("realName");
                    String oaName = jsonObject.getString("oaName");
                    showOppBoundedDialog(realName,oaName);
                }else {
                    callback.onException(error);
                }
            } else {
                callback.onException(error);
            }
        } else {
            callback.onException(error);
        }

        // 刷新完毕
        refreshView.onHeaderRefreshFinish();
        refreshView.onFooterLoadFinish();
    }
    /**
     * type is the sort button pressed (0, 1 or 2), and together with libType it sets tabType and
     * the adapter's display mode. For example, button 1 on the private or temporary library gives
     * tabType 30010 and display mode 1, the only case that uses mode 1. For the completed library,
     * tabType is left unchanged. Every change reloads page 1 under a loading dialog.
     */
    @Override
    public void onFilterChanged(int type, boolean asc) {
        switch (type) {
            case 0:// 刷新时间
                switch (libType)
                {
                    case 5:
                    case 6:
                        selectedTab = "5";
                        privateAdapter.setDisplayMode(0);
                        tabType = "30012";
                        break;
                    case 2:
                        selectedTab = "2";
                        opportunityAdapter.setDisplayMode(0);
                        tabType = "30022";
                        break;
                    default:
                        selectedTab = null;
                        opportunityAdapter.setDisplayMode(0);
                        break;
                }
                break;
            case 1:
                switch (libType)
                {
                    case 5:
                    case 6:
                        selectedTab = "3";
                        privateAdapter.setDisplayMode(1);
                        tabType = "30010";
                        break;
                    case 2:
                        selectedTab = "4";
                        opportunityAdapter.setDisplayMode(0);
                        tabType = "30023";
                        break;
                    default:
                        selectedTab = null;
                        opportunityAdapter.setDisplayMode(0);
                        break;
                }
                break;
            case 2:
                switch (libType)
                {
                    case 5:
                    case 6:
                        selectedTab = "2";
                        privateAdapter.setDisplayMode(0);
                        tabType = "30011";
                        break;
                    case 2:
                        selectedTab = "1";
                        opportunityAdapter.setDisplayMode(0);
                        tabType = "30024";
                        break;
                    default:
                        opportunityAdapter.setDisplayMode(0);
                        selectedTab = null;
                        break;
                }
                break;
        }
        pageNo = 1;
        showLoadingDialog(R.string.loading_message, false, null);
        requestList(libType);
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // The page after the rows held is requested without a loading dialog, because the footer
        // shows its own progress. A page that failed is requested again.
        pageNo = opportunities.size() / pageSize + 1;
        // With 20 rows held and pageSize 10, pageNo becomes 20 / 10 + 1 = 3; with 25 rows held,
        // integer division also gives 3.
        requestList(libType);
    }

    /**
     * A pull-down reloads page 1 without a dialog; parseList then replaces the rows and stops the
     * header indicator.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageNo = 1;
        requestList(libType);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        LibraryOpportunitiy item = (LibraryOpportunitiy) parent
                .getItemAtPosition(position);
        // A null item, as for a position that holds no opportunity, is ignored.
        if (item != null) {

            //由商机池过来的商机，点击后，会把对应的商机标识status标记为已读状态
            if (libType == 2) {
                // For the open-sea library, a tapped opportunity is recorded once in the local
                // database, keyed by its opportunityId, and both adapters are told to redraw.
                List<OppDbModle> oppDbModleList = DbHelper.query.where("oppId = ?", item.getOpportunityId()).find(OppDbModle.class);
                if (oppDbModleList == null || oppDbModleList.size() == 0) {
                    OppDbModle oppDbModle = new OppDbModle();
                    oppDbModle.setOppId(item.getOpportunityId());
                    oppDbModle.save();
                    opportunityAdapter.notifyDataSetChanged();
                    privateAdapter.notifyDataSetChanged();
                }
            }

            // The row's id is kept in oppId for OppDetailListener, and the detail request runs
            // under a loading dialog that the listener closes.
            oppId = item.id;
            showLoadingDialog(R.string.loading_message, false, null);
            Task.getOpportunityDetailInfo(buildDetailParams(item.id), new
                    OppDetailListener(), this);
        }
    }
    /**
     * Back first closes the inherited title menu popup and consumes the key. Otherwise the screen
     * finishes and the key is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mTitleMenuPopu != null && mTitleMenuPopu.isShowing()) {
                dismissPopupWindow();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * position indexes opportunities directly. Without a phone number, a toast is shown; otherwise
     * the confirm dialog opens and the number is stored for callPhone.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        selectedPosition = position;
        if (TextUtils.isEmpty(opportunities.get(position).tel)) {
            Toast.makeText(this,
                    "商机无联系电话！", Toast.LENGTH_LONG).show();
        } else {
            showCallConfirm(opportunities.get(position).tel);
            phoneNumber = opportunities.get(position).tel;
        }

        return false;
    }
    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }
    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }
    /**
     * Only request code 259, the call confirmation, has an action here.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        super.onPositiveButtonClicked(requestCode);
        switch (requestCode) {
            case 259:
                callPhone();
                break;
        }
    }
    /**
     * ACTION_CALL places the call directly instead of opening the dialer, which Android allows
     * only with the CALL_PHONE permission.
     */
    private void callPhone() {
        startActivity(new Intent(Intent.ACTION_CALL, Uri
                .parse("tel:" + phoneNumber)));
    }

    /**
     * Handles every list reply, from page 1 or a later page and from either endpoint.
     */
    private class OppListListener implements Response.Listener<String> {

        /**
         * 解析列表数据
         */
        private void parseList(String result) {
            try {
                JSONObject object = JSON.parseObject(result);
                // totalCount comes from total. Depending on libType, customerTotal fills the
                // private or temporary total in libCount, and the title is then refreshed.
                totalCount = object.getIntValue("total");

                if (libType == 6) {
                    libCount.setPrivateTotal(object
                            .getIntValue("customerTotal"));
                } else if (libType == 5) {
                    libCount.setTmpTotal(object
                            .getIntValue("customerTotal"));
                }
                updateTitleCount(libCount);
                if (libraryTimeoutLayout.getVisibility() == View.VISIBLE) {
                    libraryTimeoutLayout.setVisibility(View.GONE);
                    loadTimeoutLayout.setVisibility(View.VISIBLE);
                }
                // When parsing yields null, the rows and adapter are left as they were; only the
                // empty image and the indicators below are updated.
                List<LibraryOpportunitiy> list = JSON.parseArray(object.getString("data"),LibraryOpportunitiy.class);
                if (list != null) {
                    // An empty page shows a no-more-data toast and, on page 1, also empties the
                    // list. Once no rows remain, the swipe menu and the spacer header are turned
                    // off.
                    if (list.size() == 0) {
                        ToastUtil.show(getApplicationContext(), "没有更多数据",
                                false);
                        if (pageNo == 1) {
                            opportunities.clear();
                        }
                        if (hasData && opportunities.size() == 0) {
                            hasData = false;
                            listView.setMenuEnable(false);
                            headerView.setVisibility(View.GONE);
                        }
                    } else if (list.size() > 0) {
                        headerView.setVisibility(View.VISIBLE);
                        // Page 1 replaces the rows. A later page appends, unless the tab changed
                        // since the last replace, in which case it replaces. Example: with 20 rows
                        // held on the same tab, a page 3 reply of 10 rows leaves 30 rows.
                        if (pageNo == 1) {
                            opportunities.clear();
                            opportunities.addAll(list);
                            lastSelectId = mSelectId;
                        } else if (pageNo > 1) {
                            if (mSelectId != lastSelectId) {
                                opportunities.clear();
                                opportunities.addAll(list);
                                lastSelectId = mSelectId;
                            } else {
                                opportunities.addAll(list);
                            }
                        }
                    }
                    // hasData records that rows are on screen; the empty-page and error paths use
                    // it to hide the header only when going from some rows to none.
                    if (!hasData) {
                        if (opportunities.size() > 0) {
                            hasData = true;
                        }
                    }
                    // The adapter is set again on every parsed reply because the error paths may
                    // have swapped in ErrorAdapter. The divider height and the row click listener,
                    // which those paths clear, are restored below.
                    if (libType == 6 || libType == 5) {
                        listView.setMenuEnable(true);
                        privateAdapter.setOpportunities(opportunities);
                        listView.setAdapter(privateAdapter);
                        privateAdapter.notifyDataSetChanged();
                    } else {
                        opportunityAdapter.setOpportunities(opportunities);
                        listView.setAdapter(opportunityAdapter);
                        opportunityAdapter.notifyDataSetChanged();
                    }
                    //填装数据后，重新设置分隔栏高度
                    listView.setDividerHeight(dpToPx(10));
                    listView.setOnItemClickListener(LibraryOppActivity.this);
                    // The list is placed at the first of the last ten rows: with 30 rows that is
                    // position 20, and with 10 or fewer it is position 0.
                    int size = opportunities.size();
                    int pos = size > 10 ? (size - 10) : 0;
                    listView.setSelectionFromTop(pos, 0);
                    updateLoadMore(size);
                }
            } catch (Exception e) {
                // Any parsing failure is reported to the inherited callback as a ParseError; the
                // cleanup below runs on both paths.
                e.printStackTrace();
                callback.onException(new ParseError());
            }
            // Runs after success or failure alike: the empty image follows the row count, and the
            // dialog and both pull indicators are closed.
            if (opportunities.size() > 0) {
                emptyImage.setVisibility(View.GONE);
            } else {
                emptyImage.setVisibility(View.VISIBLE);
            }
            dismissLoadingDialog();
            // 刷新完毕
            refreshView.onHeaderRefreshFinish();
            refreshView.onFooterLoadFinish();
        }

        @Override
        public void onResponse(String result) {
            parseList(result);
        }

    }

    /**
     * 解析我的商机统计
     */
    private class UseableCountListener implements Response.Listener<String> {
        /**
         * The first object in data maps condition codes to usable counts. The entries under 40020
         * and 40010, the codes the private and temporary tabs send as conditionType, fill
         * libCount's usable values before the title is refreshed.
         */
        public void parseCount(String result) {
            JSONObject obj = JSON.parseObject(result);
            JSONArray data = obj.getJSONArray("data");
            List<HashMap> list = JSON.parseArray(data.toJSONString(), HashMap.class);
            HashMap<String, Integer> map = list.get(0);
            int private_useable = map
                    .get("40020");
            int temp_useable = map
                    .get("40010");
            libCount.setPrivateUseable(private_useable);
            libCount.setTmpUseable(temp_useable);
            updateTitleCount(libCount);
        }

        @Override
        public void onResponse(String result) {
            parseCount(result);
        }

    }

    /**
     * Footer loading stays on while the server reports more rows than are held: a total of 30 with
     * 20 held turns it on, and 30 with 30 held turns it off.
     */
    private void updateLoadMore(int currentSize) {
        if (totalCount - currentSize > 0) {
            refreshView.setLoadMoreEnable(true);
        } else {
            refreshView.setLoadMoreEnable(false);
        }
    }

    /**
     * Identity fields only, with no paging or filters; one count reply covers both the private and
     * temporary libraries.
     */
    private HashMap<String, String> buildCountParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        return params;
    }

    /**
     * Clears the shared row list through whichever adapters exist. It then swaps in ErrorAdapter
     * with no row clicks, no swipe menu, no header and a zero divider; parseList undoes these on
     * the next parsed reply.
     */
    private void resetList() {
        if (opportunityAdapter != null) {
            opportunities.clear();
            opportunityAdapter.setOpportunities(opportunities);
            opportunityAdapter.notifyDataSetChanged();
        }
        if (privateAdapter != null) {
            opportunities.clear();
            privateAdapter.setOpportunities(opportunities);
            privateAdapter.notifyDataSetChanged();
        }
        hasData = false;
        listView.setMenuEnable(false);
        headerView.setVisibility(View.GONE);
        listView.setAdapter(new ErrorAdapter(this));
        listView.setOnItemClickListener(null);
        listView.setDividerHeight(0);
    }

    /**
     * The same identity fields as the other requests, plus the opportunity id and the current
     * time.
     */
    private HashMap<String, String> buildDetailParams(String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("opportunityId", id);
        params.put("vdate ", DateFormatter.format(System.currentTimeMillis()));

        return params;
    }

    /**
     * Turns the detail reply into a BaseInfo and opens OppDetailAcrivity with it.
     */
    private class OppDetailListener implements Response.Listener<String> {
        private void parseDetail(String result) {
            LogUtil.log("BaseInfoReqListener", result);
            try {
                JSONObject o = JSON.parseObject(result);
                // An empty data array is reported as a ParseError, and handling stops here.
                JSONArray array = JSON.parseArray(o.getString("data"));
                if (array.size() == 0) {
                    callback.onException(new ParseError());
                    dismissLoadingDialog();
                    return;
                }
                // Only the first element is used. Its id is replaced by the tapped row's oppId,
                // and libType and libCount are sent along with it. Request code 17 makes an OK
                // return reload page 1 through onActivityResult.
                BaseInfo info = JSON.parseObject(array.getString(0), BaseInfo.class);
                if (info != null) {
                    dismissLoadingDialog();
                    Intent i = new Intent(LibraryOppActivity.this,
                            OppDetailAcrivity.class);
                    info.id = oppId;
                    i.putExtra("action_opp_base_info", info);
                    i.putExtra("action_to_detail_lib_type", libType);
                    i.putExtra("action_to_detail_lib_count", libCount);
                    i.putExtra(
                            "action_to_detail_address_able", true);
                    startActivityForResult(i, 17);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onException(new ParseError());
            }
            dismissLoadingDialog();
        }

        @Override
        public void onResponse(String response) {
            parseDetail(response);
        }

    }
}
