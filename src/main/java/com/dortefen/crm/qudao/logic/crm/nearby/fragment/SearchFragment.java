/*
 * Shows nearby business opportunities as a paged list and lets the user filter, page, call, bind
 * or add them. Results come from two searches: when currentRange is "百度地图", requestNearbyOpps
 * fetches up to 100 map results at once and onFooterLoad/onHeaderRefresh slice them ten at a time
 * into displayedOpps; otherwise requestNearbyOppsPage asks the server for one page of ten CRM
 * opportunities per call. Every request object reports back through onSuccess or onFail, which
 * switch on NearByInterfaceType and update searchResults, displayedOpps, totalCount and the list
 * adapter. The three filter tabs write radius, categoryId and libraryTypeIds and then restart the
 * search at page 1. onViewCreated runs bindViews, bindListeners, initFromIntent and
 * registerMapReceiver in that order, because the later steps use the views found by bindViews.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.welbefen.kit.api.MXAPI;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.pinyin.CharacterParser;
import com.dortefen.crm.qudao.api.pinyin.PinyinComparator;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.DisplayUtils;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.CallCenter;
import com.dortefen.crm.qudao.logic.base.bean.FilterLabel;
import com.dortefen.crm.qudao.logic.base.bean.FilterModel;
import com.dortefen.crm.qudao.logic.base.bean.ProductLine;
import com.dortefen.crm.qudao.logic.base.bean.UserCity;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.OppInputActivity;
import com.dortefen.crm.qudao.logic.crm.library.adapter.ErrorAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.IndustryListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.MyOppListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppBaiduDetailsActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppCRMDetailAcrivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.ShowPoiMapActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.WhatIsOppCircleListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.ItemClickListener;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.MapPoiAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.OppListAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.KeyWordObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.LocationObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.CreatePlate;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.CategoryQueryRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.LastContactPhoneRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.NearBindOppRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.NearOpportunitySearchTask;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.NearbyOppRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppDetailRequest2;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppStatusRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.view.CircleWaveView;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppBindDialogActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.unit.map.location.GeoCodeManager;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.dortefen.crm.qudao.unit.map.receiver.MapSDKReceiver;
import com.dortefen.crm.qudao.view.dialog.KeyWordDialog;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogListener;
import com.dortefen.crm.qudao.view.popwindow.filterwindow.FilterPopWindow;
import com.dortefen.crm.qudao.view.widget.pulltorefresh.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索结果界面
 */
public class SearchFragment extends Fragment implements View.OnClickListener, NearByCallback, Response.ErrorListener, LocationManager.LocationCallback, SimpleDialogListener, PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener {

    private CircleWaveView waveView;//我的地址，正在上面动画的view
    private ProgressBar locationProgressBar;//我的地址，定位动画效果
    private ImageView loadingImage;//我的地址，定位动画效果
    /*汉字转成拼音，按照拼音排序*/
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Built on first use by showCreateCircleDialogInternal and shown again on later taps, so its
     * listener and texts are set up once.
     */
    private KeyWordDialog keyWordDialog;
    /*入口类型，库类型，类别，库类型id，选中商机id，范围*/
    private String actionType, currentRange = "", categoryId = "", libraryTypeIds = "40010,40020,40040", selectedOppId, radius = "5000";
    private ImageButton backButton, toMapButton, circleButton;//返回按钮，地图按钮，创建商圈按钮
    private Button searchButton, reloadButton;//搜索按钮，重新加载
    private LinearLayout leftLayout, midLayout, rightLayout, loadTimeoutLayout, loadTimeoutLy;//下拉选框，加载超时布局
    private RelativeLayout myAddressLayout;//我的地址布局
    private ImageView leftImage, midImage, rightImage;//下拉菜单三角 小箭头
    private TextView leftText, midText, rightText, myAddressText;//获取的是下拉选框文字
    private ListView resultListView;//商机搜索列表
    private FrameLayout filterLayout;//放popwindow的layout
    private PullToRefreshView refreshView;//下拉加载
    
    private LinearLayout filterLineLayout;
    private View filterLineLeft, filterLineMiddle, filterLineRight;

    /**
     * Set by showLocatingAnimation and cleared by hideLocatingAnimation. onLocation ignores
     * location updates while it is false.
     */
    private boolean locating = false;//是否正在定位
    /**
     * leftFilterModels and rightFilterModels are built lazily from string arrays. midFilterModels
     * stays null until the category query succeeds in onSuccess.
     */
    private List<FilterModel> leftFilterModels, midFilterModels, rightFilterModels;//筛选器左中右所有元素数据
    /**
     * Holds one FilterLabel per tab. Label "8" belongs to the left tab, "7" to the middle tab and
     * "2" to the right tab. Each label records the selected model and its position.
     */
    private List<FilterLabel> filterLabels;//筛选器所有元素数据

    private FilterPopWindow filterPopup;//下拉菜单
    /**
     * animateFilterTab also reads this value. For the middle tab (1) it leaves filterLayout's
     * show/hide animation alone.
     */
    private int selectedTab = -1;//被选中的下拉列表窗口:0是左边窗口，1是中间窗口，2是右边窗口
    /**
     * totalCount is the server's "total" for the whole query. fetchedCount is the number of items
     * in the last response, and the map-mode local paging computes its page count from it.
     */
    private int totalCount, fetchedCount;//总条数，已加载条数
    /**
     * One-based page number. It is reset to 1 whenever a filter changes, raised by onFooterLoad
     * and lowered by onHeaderRefresh.
     */
    private int pageIndex = 1;//页数
    /**
     * Assigned only in onFooterLoad. The other page requests pass the literal "10".
     */
    private int pageSize = 10;//每页条数

    /**
     * In CRM mode onSuccess makes displayedOpps the same list object as searchResults. In map mode
     * displayedOpps is a separate list holding one ten-item slice of searchResults.
     */
    private List<OppDetails> searchResults, displayedOpps;//搜索结果，当前显示结果
    /**
     * Both adapters start on the same displayedOpps list. oppAdapter shows CRM results and routes
     * item menus to crmOppClickListener. mapOppAdapter shows map results and routes them to
     * baiduOppClickListener.
     */
    private OppListAdapter oppAdapter;//系统商机列表
    private MapPoiAdapter mapOppAdapter;//地图poi
    private KeyWordObject keyWordObject;//关键词
    private LocationObject locationObject;//位置信息
    /**
     * Set at the start of each item-menu click. The status, phone and bind responses that arrive
     * later read it.
     */
    private OppDetails selectedOpp;//当前选中的商机

    private List<ProductLine> productLines;//产品线
    private List<UserCity> userCities;//用户管理城市
    /**
     * While false, the map list's ADD and CALL menus act directly instead of first asking the
     * server for the opportunity's status.
     */
    private boolean inBindMode;
    private CallCenter callCenter;
    /**
     * Holds the menuId (0 add, 1 call) of the map-item action that is waiting for the status
     * response. onSuccess returns it to -1 after handling that response.
     */
    private int pendingActionIndex = -1;

    /**
     * Each requester is built with this fragment as its callback. Their results all arrive in
     * onSuccess/onFail, tagged with a NearByInterfaceType.
     */
    private OppDetailRequest2 detailRequester;//获取商机详情
    private NearBindOppRequest bindRequester;//绑定商机到自己系统
    private CreatePlate createCircleRequester;//创建商圈
    private OppStatusRequest oppStatusRequester;//获取商机状态，add/call
    private NearbyOppRequest nearbySearchRequester;//百度地图搜索
    private NearOpportunitySearchTask nearbyPageRequester;//搜索附近的crm系统商机（分页）
    private LastContactPhoneRequest phoneRequester;//获取最近联系电话
    private CategoryQueryRequest initRequester;//查询类别
    /**
     * Registered in registerMapReceiver and unregistered in onDestroy, so both must run as a pair.
     */
    public MapSDKReceiver mapSdkReceiver = null;

    /**
     * Runs before any view exists. It only prepares lists, requesters and preference data, and
     * starts the category query whose result fills the middle filter.
     */
    public SearchFragment() {
        searchResults = new ArrayList<OppDetails>();
        displayedOpps = new ArrayList<OppDetails>();

        detailRequester = new OppDetailRequest2(this);
        bindRequester = new NearBindOppRequest(this);
        createCircleRequester = new CreatePlate(this);
        oppStatusRequester = new OppStatusRequest(this);
        nearbySearchRequester = new NearbyOppRequest(this);
        nearbyPageRequester = new NearOpportunitySearchTask(this);
        phoneRequester = new LastContactPhoneRequest(this);
        initRequester = new CategoryQueryRequest(this);

        /**初始化数据**/
        String strProductLines = PrefsUtil.getString("com.dortefen.crm.product.lines");
        String strCities = PrefsUtil.getString("com.dortefen.crm.user.cities");
        if (!TextUtils.isEmpty(strProductLines)) {
            productLines = new ArrayList<ProductLine>();
            // Product lines and cities are stored as JSON objects that map key to value. Bad
            // entries are dropped. If a preference is empty, its list stays null, and
            // baiduOppClickListener then sends no city or product line.
            try {
                JSONObject json = new JSONObject(strProductLines);
                Iterator it = json.keys();
                while (it.hasNext()) {
                    try {
                        ProductLine modal = new ProductLine();
                        String key = (String) it.next();
                        modal.setKey(key);
                        modal.setValue(json.getString(key));
                        productLines.add(modal);
                    } catch (Exception e1) {
                    }

                }
            } catch (Exception e1) {
            }
        }

        if (!TextUtils.isEmpty(strCities)) {
            userCities = new ArrayList<UserCity>();
            try {
                JSONObject json = new JSONObject(strCities);
                Iterator it = json.keys();
                while (it.hasNext()) {
                    try {
                        UserCity modal = new UserCity();
                        String key = (String) it.next();
                        modal.setKey(key);
                        modal.setValue(json.getString(key));
                        userCities.add(modal);
                    } catch (Exception e1) {
                    }

                }
            } catch (Exception e1) {
            }
        }

        // Nothing else in this class assigns inBindMode, so it stays false here.
        inBindMode = false;
        if (productLines != null && userCities != null && productLines.size() == 1 && userCities.size() == 1) {
        }

        // Fired from the constructor so the middle-tab categories can arrive before the user opens
        // that tab. The ACTION_QUERY_CATEGORY branch of onSuccess stores them.
        this.initRequester.requestQueryCategory();
    }

    /**
     * Creates one FilterModel per array entry and sets only its value. The tab listeners read the
     * display text from getValue.
     */
    private List<FilterModel> toFilterModels(String[] array) {
        List<FilterModel> modelList = new ArrayList<FilterModel>();
        for (int i = 0; i < array.length; i++) {
            FilterModel modal = new FilterModel();
            modal.setValue(array[i]);
            modelList.add(modal);
        }
        return modelList;
    }

    /**
     * Shows the result count on the search button. For example, a count of 23 with an empty
     * keyword shows "[23条]", and the same count with a keyword prefixes the keyword. A count of 0
     * restores the default label.
     */
    private void updateResultCount(int count) {
        if (count == 0) {
            searchButton.setText("百度地图搜商机");
        } else {
            if (TextUtils.isEmpty(keyWordObject.getKeyWord())) {
                searchButton.setText("[" + count + "条]");
            } else {
                searchButton.setText(keyWordObject.getKeyWord() + "[" + count + "条]");
            }

        }
    }

    /**
     * Looks up every view this fragment uses. It must run before bindListeners and initFromIntent,
     * which dereference these fields.
     */
    private void bindViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.nearby_opp_search_result_back_btn);
        toMapButton = (ImageButton) view.findViewById(R.id.nearby_opp_search_result_to_map_btn);
        searchButton = (Button) view.findViewById(R.id.nearby_opp_search_result_search_btn);

        leftLayout = (LinearLayout) view.findViewById(R.id.nearby_opp_search_result_left_layout);
        leftImage = (ImageView) view.findViewById(R.id.nearby_opp_search_result_left_img);
        leftText = (TextView) view.findViewById(R.id.nearby_opp_search_result_left_tv);

        midLayout = (LinearLayout) view.findViewById(R.id.nearby_opp_search_result_mid_layout);
        midImage = (ImageView) view.findViewById(R.id.nearby_opp_search_result_mid_img);
        midText = (TextView) view.findViewById(R.id.nearby_opp_search_result_mid_tv);

        rightLayout = (LinearLayout) view.findViewById(R.id.nearby_opp_search_result_right_layout);
        rightImage = (ImageView) view.findViewById(R.id.nearby_opp_search_result_right_img);
        rightText = (TextView) view.findViewById(R.id.nearby_opp_search_result_right_tv);

        myAddressLayout = (RelativeLayout) view.findViewById(R.id.nearby_opp_search_result_poi_my_address_layout);
        waveView = (CircleWaveView) view.findViewById(R.id.nearby_opp_search_result_poi_my_address_bg);
        locationProgressBar = (ProgressBar) view.findViewById(R.id.nearby_opp_search_result_poi_loading_bar);
        loadingImage = (ImageView) view.findViewById(R.id.nearby_opp_search_result_poi_loading_image);


        reloadButton = (Button) view.findViewById(R.id.reload_btn);//重新加载
        loadTimeoutLayout = (LinearLayout) view.findViewById(R.id.nearby_opp_search_result_load_timeout);//显示或隐藏加载失败的框框
        loadTimeoutLy = (LinearLayout) view.findViewById(R.id.load_timeout_ly);//显示或隐藏加载失败的文字

        resultListView = (ListView) view.findViewById(R.id.nearby_opp_search_result_poi_listview);
        myAddressText = (TextView) view.findViewById(R.id.nearby_opp_search_result_poi_my_address_tv);

        refreshView = (PullToRefreshView) view.findViewById(R.id.nearby_opp_search_result_refresh_lv);
        circleButton = (ImageButton) view.findViewById(R.id.nearby_opp_search_result_circle_btn);
        filterLayout = (FrameLayout) view.findViewById(R.id.nearby_opp_search_result_poi_filter_layout);

        filterLineLayout = (LinearLayout) view.findViewById(R.id.wuba_nearby_opp_search_result_filter_line_layout);
        filterLineLeft = (View) view.findViewById(R.id.wuba_nearby_opp_search_result_filter_line_left_tv);
        filterLineMiddle = (View) view.findViewById(R.id.wuba_nearby_opp_search_result_filter_line_middle_tv);
        filterLineRight = (View) view.findViewById(R.id.wuba_nearby_opp_search_result_filter_line_right_tv);

        //设置下拉刷新上下刷新图片
        refreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.wuba_progress_circular));
        refreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.wuba_progress_circular));
    }

    /**
     * Sends the keyword, the typed name, the current locationObject and radius. isMap is "0" in
     * map mode and "1" otherwise. The ACTION_CREATE_PLATE success opens the "enter circle?"
     * dialog.
     */
    private void createCircle(String plateName) {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.create_trade_area, false, null);
        String isMap = currentRange.equals("百度地图") ? "0" : "1";
        createCircleRequester.createPlate(keyWordObject.getKeyWord(), plateName, locationObject.getLatitude(), locationObject.getLongitude(),
                radius, locationObject.getAddress(), isMap);
    }

    /**
     * Keeps oppId in selectedOppId because the detail success handler stamps it onto the returned
     * detail before opening the detail screen.
     */
    private void requestOppDetail(String oppId, String ownerId) {
        selectedOppId = oppId;
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        detailRequester.requestOppDetail(oppId);
    }

    /**
     * Always asks for page "1" with size "100". Later paging in map mode slices this single
     * response locally instead of calling the server again.
     */
    private void requestNearbyOpps(String keyword, String location, String radius, String categoryId) {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        nearbySearchRequester.requestNearbyOpps(keyword, location, radius, categoryId, "1", "100");
    }

    /**
     * Only oppUid and libType reach the request. The ACTION_NEAR_BIND_OPP success shows the server
     * message and reloads the current CRM page.
     */
    private void bindOpp(String keyword, String ownerId, String oppUid, String libType, String oppName) {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.submiting_message, false, null);
        bindRequester.requestBindOpp(oppUid, libType);
    }

    /**
     * Passes every value as a string. The result arrives as ACTION_SEARCH_NEAR_OPPORTUNITY in
     * onSuccess, or in onFail.
     */
    private void requestNearbyOppsPage(String latitude, String longitude, String radius, String categoryId, String libraryTypeIds, String pageIndex, String pageSize) {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        nearbyPageRequester.search(latitude, longitude, radius, categoryId, libraryTypeIds, pageIndex, pageSize);
    }

    /**
     * Registers this fragment for clicks, pull-to-refresh and location updates. onDestroy clears
     * the location callback set here.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        toMapButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        midLayout.setOnClickListener(this);
        circleButton.setOnClickListener(this);

        reloadButton.setOnClickListener(this);

        rightLayout.setOnClickListener(this);
        refreshView.setOnFooterLoadListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        myAddressLayout.setOnClickListener(this);
        LocationManager.getInstance().setCallback(this);

        //隐藏下拉列表
        filterLayout.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // A touch on the dimmed area behind a popup closes it. Returning true keeps the
                // touch from reaching views underneath.
                resetFilterTab();
                dismissFilterPopup();
                return true;//消费事件
            }
        });

        //拖动创建商圈按钮
        circleButton.setOnTouchListener(new View.OnTouchListener() {
            // lastX/lastY track the previous move position in screen pixels. downX/downY keep
            // where the finger went down, so ACTION_UP can tell a drag from a tap.
            int lastX, lastY;
            int downX, downY;
            // Screen size is read once when the listener is created and serves as the limit for
            // the drag clamp below.
            final int screenWidth = DisplayUtils.getScreenWidth(getActivity());
            final int screenHeight = DisplayUtils.getScreenHeight(getActivity());

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getAction()) {
                    // Records the starting point and returns false, so the button still gets the
                    // down event it needs to treat the gesture as a click.
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves the button by the raw finger delta since the last event, keeping
                        // its width and height.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int l = v.getLeft() + dx;
                        int t = v.getTop() + dy;
                        int r = v.getRight() + dx;
                        int b = v.getBottom() + dy;
                        // 下面判断移动是否超出屏幕
                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }
                        // Each edge is clamped and the opposite edge recomputed from the size. For
                        // example, with a screen width of 1080 and a 150-pixel button, a left of
                        // 1000 gives right 1150, which is clamped to 1080 with left 930.
                        if (r > screenWidth) {
                            r = screenWidth;
                            l = r - v.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }
                        if (b > screenHeight) {
                            b = screenHeight;
                            t = b - v.getHeight();
                        }
                        // layout() moves the view directly without changing its layout params, so
                        // the next layout pass of the parent may put it back.
                        v.layout(l, t, r, b);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Compares the down point with the last move point, not the up point
                        // itself.
                        int downDx = Math.abs(downX - lastX);
                        int downDy = Math.abs(downY - lastY);
                        // A movement of more than 10 pixels on either axis counts as a drag.
                        // Returning true then consumes the up event so the click handler does not
                        // open the create-circle dialog.
                        if (downDx > 10 || downDy > 10) {
                            result = true;
                        }
                        break;
                }
                return result;
            }
        });

        // While the timeout panel is visible, touches that no child handles stop here and never
        // reach the list below it.
        loadTimeoutLayout.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;//拦截触摸事件
            }
        });
    }

    /**
     * Enables load-more when the server reports more items than are shown. For example, a total of
     * 25 with 10 shown leaves 15, so it is enabled.
     */
    private void updateLoadMore(int currentShowTotal) {
        int left = totalCount - currentShowTotal;
        if (left > 0) {
            refreshView.setLoadMoreEnable(true);
        } else {
            refreshView.setLoadMoreEnable(false);
        }
    }

    /**
     * The result arrives as ACTION_GET_LAST_CONTACT_PHONE_INFO, where phoneRequester's phoneNo and
     * contactName build the CallCenter.
     */
    private void requestContactPhone(String oppId) {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        phoneRequester.requestLastContactPhone(oppId);
    }

    /**
     * With a non-empty second argument, shows a dialog with request code 4099 that carries that
     * value as its param. onPositiveButtonClicked passes the param to MXAPI viewPersonInfo. An
     * empty value only shows a toast.
     */
    private void showBindConfirmDialog(String name, String phone) {
        if (!TextUtils.isEmpty(phone)) {
            SimpleDialogFragment.newBuilder(getActivity(), getActivity().getSupportFragmentManager())
                    .setTitle("温馨提示")
                    .setMessage("该商机已被" + name + "绑定，是否联系他？")
                    .setRequestCode(4099)
                    .setParam((Serializable) phone)
                    .setPositiveButton("确定")
                    .setNegativeButton("取消")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true).showDialog();
        } else {
            Toast.makeText(getActivity(), "该商机已被绑定！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The reply is handled in the ACTION_GET_OPP_STATUS_FOR_OP branch of onSuccess, which uses
     * pendingActionIndex to decide between the add and call flows.
     */
    private void requestOppStatus(String custName, String custTypeId, String phoneNo, String cityId, String productLineId) {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        oppStatusRequester.requestOppStatus(custName, custTypeId, phoneNo, cityId, productLineId);
    }

    /**
     * 将JSON的数据解析成相应的映射对象
     */
    @SuppressLint("DefaultLocale")
    private List<FilterModel> parseFilterModels(String json) {
        // Builds one model per key/value pair of the JSON object. Any entry that fails is skipped,
        // and a body that does not parse gives an empty list. characterParser must already be set,
        // as the category branch of onSuccess does just before calling this.
        List<FilterModel> modelList = new ArrayList<FilterModel>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                try {
                    FilterModel modal = new FilterModel();
                    String key = (String) it.next();
                    modal.setKey(key);
                    modal.setValue(jsonObject.getString(key));
                    // 汉字转换成拼音
                    String pinyin = characterParser.getSelling(jsonObject.getString(key));
                    String sortString = "";
                    // The sort letter is the upper-cased first pinyin letter. For example, pinyin
                    // starting with "c" gives "C", while a first character outside A to Z, or no
                    // pinyin at all, gives "#".
                    if (pinyin.length() > 0) {
                        sortString = pinyin.substring(0, 1).toUpperCase();
                    }
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        modal.setSortLetters(sortString.toUpperCase());
                    } else {
                        modal.setSortLetters("#");
                    }
                    modelList.add(modal);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        return modelList;
    }

    /**
     * Reads the launching intent to decide the first search. "action_from_map" shows results
     * passed in by the caller. "action_from_industry" starts a request, either the CRM page search
     * or the map search.
     */
    private void initFromIntent() {
        oppAdapter = new OppListAdapter(getActivity(), displayedOpps);
        oppAdapter.setItemClickListener(crmOppClickListener);
        mapOppAdapter = new MapPoiAdapter(getActivity(), displayedOpps);
        mapOppAdapter.setItemClickListener(baiduOppClickListener);


        Intent intent = getActivity().getIntent();
        actionType = intent.getStringExtra("action_to_search_result");
        // When no location extra is present, only the label shows "未知地址" and locationObject stays
        // null. The map-search branch below and the filter listeners then have no location to
        // read.
        locationObject = intent.getParcelableExtra("action_data_location");
        if (locationObject != null) {
            myAddressText.setText(locationObject.getAddress());
        } else {
            myAddressText.setText("未知地址");
        }
        // A missing keyword extra yields an empty KeyWordObject, so updateResultCount and later
        // searches still have an object to read.
        if (intent.hasExtra("action_data_key_word")) {
            keyWordObject = intent.getParcelableExtra("action_data_key_word");
        } else {
            keyWordObject = new KeyWordObject();
        }

        // Results from the map screen are CRM data, so the right tab shows "全部" and the
        // create-circle button is hidden.
        if (actionType.equals("action_from_map")) {
            currentRange = "全部";
            rightText.setText("全部");
            circleButton.setVisibility(View.GONE);
            searchResults = intent.getParcelableArrayListExtra("action_to_search_result_data");
            // Ten or more items enable load-more. Because currentRange is "全部", onFooterLoad then
            // requests CRM page 2 from the server.
            if ((searchResults != null) && (searchResults.size() >= 10)) {
                displayedOpps = searchResults;
                oppAdapter.setOpps(displayedOpps);
                resultListView.setAdapter(oppAdapter);
                updateResultCount(searchResults.size());
                oppAdapter.notifyDataSetChanged();
                refreshView.setPullRefreshEnable(false);
                refreshView.setLoadMoreEnable(true);

            } else if ((searchResults != null) && (searchResults.size() > 0) && (searchResults.size() < 10)) {
                // One to nine items fit on one page, so both pull directions are disabled.
                displayedOpps = searchResults;
                oppAdapter.setOpps(displayedOpps);
                resultListView.setAdapter(oppAdapter);
                updateResultCount(searchResults.size());
                resultListView.setOnItemClickListener(null);//去掉listview的item点击监听
                resultListView.setDividerHeight(0);//去掉listview之间的分割线
                refreshView.setPullRefreshEnable(false);
                refreshView.setLoadMoreEnable(false);
                oppAdapter.notifyDataSetChanged();
            } else {
                // A null or empty list is replaced with an empty one, so later size checks such as
                // the map button's still work, and ErrorAdapter shows the no-data view.
                searchResults = new ArrayList<OppDetails>();
                resultListView.setAdapter(new ErrorAdapter(getActivity()));//展示没有数据
                resultListView.setOnItemClickListener(null);//去掉listview的item点击监听
                resultListView.setDividerHeight(0);//去掉listview之间的分割线
                refreshView.setPullRefreshEnable(false);
                refreshView.setLoadMoreEnable(false);
            }

        } else if (actionType.equals("action_from_industry")) {
            // With this extra the screen behaves as if opened from the map and loads CRM page 1
            // around the device's last location instead of the intent location.
            if (intent.hasExtra("action_more_opp_recommend")) {
                actionType = "action_from_map";
                currentRange = "全部";
                rightText.setText("全部");
                circleButton.setVisibility(View.GONE);
                requestNearbyOppsPage("" + getCurrentLatLng().latitude, "" + getCurrentLatLng().longitude,
                        radius, categoryId, libraryTypeIds, "1", "10");
            } else {
                // Without the extra it runs a map search around the intent location with the
                // keyword from the intent.
                currentRange = "百度地图";
                rightText.setText("百度地图");
                String location = locationObject.getLatitude() + "," + locationObject.getLongitude();
                requestNearbyOpps(keyWordObject.getKeyWord(), location, radius, categoryId);
            }
        }
        // Must run before any filter listener fires, since those listeners loop over filterLabels.
        initFilterLabels();//初始化筛选器的所有数据
    }

    //注册广播监听地图SDK的key验证是否通过，网络不可用广播
    private void registerMapReceiver() {
        // These two actions are the ones MapSDKReceiver is registered for. The receiver is created
        // fresh on each call, and onDestroy unregisters it.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mapSdkReceiver = new MapSDKReceiver();
        getActivity().registerReceiver(mapSdkReceiver, iFilter);
    }

    //询问是否拨打电话
    private void showCallConfirmDialog(String phone) {
        // The question always starts with the same text, and the number and "？" are added only
        // when the phone is non-empty. Request code 4100 carries the phone to
        // onPositiveButtonClicked, which opens the dialer.
        StringBuffer sb = new StringBuffer();
        sb.append("是否确认拨打电话");
        if (!TextUtils.isEmpty(phone)) {
            sb.append(phone);
            sb.append("？");
        }
        SimpleDialogFragment.newBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("温馨提示")
                .setMessage(sb.toString())
                .setRequestCode(4100)
                .setParam((Serializable) phone)
                .setPositiveButton("确定")
                .setNegativeButton("取消")
                .setCancelable(false)
                .setCanceledOnTouchOutside(true).showDialog();
    }

    /**
     * The order is left ("8"), middle ("7"), right ("2"). buildFilterValueJson reads labels "7"
     * and "2".
     */
    private void initFilterLabels() {
        filterLabels = new ArrayList<FilterLabel>();

        FilterLabel fl8 = new FilterLabel();
        fl8.setLabel("8");
        FilterLabel fl7 = new FilterLabel();
        fl7.setLabel("7");
        FilterLabel fl2 = new FilterLabel();
        fl2.setLabel("2");

        filterLabels.add(fl8);
        filterLabels.add(fl7);
        filterLabels.add(fl2);
    }

    /**
     * 创建商圈对话框
     */
    private void showCreateCircleDialogInternal() {
        // The first call builds the dialog and later calls only show it again, so the listener
        // below captures the same keyWordDialog instance.
        if (keyWordDialog != null) {
            keyWordDialog.show();
        } else {
            keyWordDialog = new KeyWordDialog
                    .Builder(getActivity())
                    .setCancelable(true)
                    .setTitle("创建商圈")
                    .setHint("请输入商圈名称")
                    .setBlankKeywordMessage("商圈名称不能全为空格")
                    .setEmptyKeywordMessage("商圈名称不能为空")
                    .setEnterText("确定")
                    .setCancelText("取消")
                    .setHelpVisible(true)
                    .setOnKeyWordListener(new KeyWordDialog.OnKeyWordListener() {
                        @Override
                        public void onCancel() {
                            keyWordDialog.dismiss();
                        }

                        @Override
                        public void onEnter(String plainText) {
                            // The dialog is dismissed before the request starts so the loading
                            // dialog shown by createCircle is not hidden behind it.
                            keyWordDialog.dismiss();
                            createCircle(plainText);
                        }

                        @Override
                        public void onHelp() {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WhatIsOppCircleListActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.wuba_anim_bottom_show, R.anim.wuba_anim_bottom_hide);
                        }
                    })
                    .create();

            keyWordDialog.show();
        }
    }


    private void showLeftFilterPopup() {
        // The left list comes from a resource array and is built on first use. The existing popup
        // is closed first so only one filter popup exists at a time.
        if (leftFilterModels == null) {
            leftFilterModels = toFilterModels(getResources().getStringArray(R.array.nearby_opp_search_left_list));
        }

        if (filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }

        filterPopup = new FilterPopWindow(getActivity(), filterLineLayout, leftFilterModels);
        filterPopup.setOnDismissListener(onDismissListener);
        filterPopup.setItemClickCallback(leftFilterListener);
        filterPopup.show();
        animateFilterTab(false, leftImage);
    }

    private void showMidFilterPopup() {
        if (filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }
        // Uses the popup variant with the extra argument 1 and the category list from the server.
        // If the category query has not succeeded yet, midFilterModels is still null here.
        filterPopup = new FilterPopWindow(getActivity(), filterLineLayout, 1, midFilterModels);
        filterPopup.setOnDismissListener(onDismissListener);
        filterPopup.setItemClickCallback(midFilterListener);
        filterPopup.show();
        animateFilterTab(false, midImage);
    }

    private void showRightFilterPopup() {
        // The right list depends on how the screen was opened. From the map it shows the CRM
        // library choices, and from the industry list it shows the choices that include the map
        // search.
        if (rightFilterModels == null) {
            if (actionType.equals("action_from_map")) {
                rightFilterModels = toFilterModels(getResources()
                        .getStringArray(R.array.nearby_opp_search_right_crm_list));
            } else if (actionType.equals("action_from_industry")) {
                rightFilterModels = toFilterModels(getResources()
                        .getStringArray(R.array.nearby_opp_search_right_map_list));
            }
        }

        if (filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }
        filterPopup = new FilterPopWindow(getActivity(), filterLineLayout, rightFilterModels);
        filterPopup.setOnDismissListener(onDismissListener);
        filterPopup.setItemClickCallback(rightFilterListener);
        filterPopup.show();
        animateFilterTab(false, rightImage);
    }

    private void resetFilterTab() {
        // Reverts the arrow, the underline colour and, for tabs other than the middle one,
        // filterLayout for whichever tab is open. It then clears selectedTab, so a second call in
        // a row does nothing.
        switch (selectedTab) {
            case 0:
                animateFilterTab(true, leftImage);
                filterLineLeft.setBackgroundColor(getResources().getColor(R.color.color_dddddd));
                break;
            case 1:
                animateFilterTab(true, midImage);
                filterLineMiddle.setBackgroundColor(getResources().getColor(R.color.color_dddddd));
                break;
            case 2:
                animateFilterTab(true, rightImage);
                filterLineRight.setBackgroundColor(getResources().getColor(R.color.color_dddddd));
                break;
            default:
                break;
        }
        this.selectedTab = -1;
    }

    /**
     * 下拉菜单监听事件
     */
    private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        // Runs however the popup closes, so the tab arrow and underline never stay in the open
        // state.
        @Override
        public void onDismiss() {
            resetFilterTab();
            dismissFilterPopup();

        }
    };

    /**
     * 范围
     */
    private FilterPopWindow.OnFilterItemClickListener leftFilterListener = new FilterPopWindow.OnFilterItemClickListener() {
        @Override
        public void onFilterItemClick(View anchor, final FilterModel item, final int position) {
            // Closes the popup and hides the timeout panel before starting a new search, so a
            // later failure can show the panel again.
            resetFilterTab();
            dismissFilterPopup();
            if (loadTimeoutLayout.getVisibility() == View.VISIBLE) {
                loadTimeoutLayout.setVisibility(View.GONE);
                loadTimeoutLy.setVisibility(View.VISIBLE);
            }

            String range = leftFilterModels.get(position).getValue();
            // The radius is the entry text without its first two characters and its last one. For
            // example, a seven-character entry keeps the characters at indexes 2 to 5.
            radius = range.substring(2, range.length() - 1);
            leftText.setText(leftFilterModels.get(position).getValue());
            // Keeps at most one selected model in label "8". Choosing a new position clears the
            // old selection and records the new one, and choosing the same position again changes
            // nothing.
            for (int i = 0; i < filterLabels.size(); i++) {
                FilterLabel label = filterLabels.get(i);//获取每个控件的数据
                if (label.getLabel().equals("8")) {
                    FilterModel modal = leftFilterModels.get(position);
                    if (label.getSelectedIdList().size() > 0) {
                        if (position != label.getSelectedIdList().get(0)) {
                            label.getFilterModel().get(0).setSelected(false);
                            label.resetFilterTerm();
                            label.resetSelectedId();
                            modal.setSelected(true);
                            label.addFilterTerm(modal);
                            label.addSelectedId(position);
                        }

                    } else {
                        modal.setSelected(true);
                        label.addFilterTerm(modal);
                        label.addSelectedId(position);
                    }
                }
            }

            // Any filter change restarts at page 1 with the current locationObject, not the device
            // location.
            pageIndex = 1;
            if (currentRange.equals("百度地图")) {
                String location = locationObject.getLatitude() + "," + locationObject.getLongitude();
                requestNearbyOpps(keyWordObject.getKeyWord(), location, radius, categoryId);
            } else {
                buildFilterValueJson();
                requestNearbyOppsPage(locationObject.getLatitude(), locationObject.getLongitude(),
                        radius, categoryId, libraryTypeIds, "1", "10");
            }
        }
    };

    /**
     * 类别
     */
    private FilterPopWindow.OnFilterItemClickListener midFilterListener = new FilterPopWindow.OnFilterItemClickListener() {
        @Override
        public void onFilterItemClick(View anchor, final FilterModel item, final int position) {
            resetFilterTab();
            dismissFilterPopup();
            if (loadTimeoutLayout.getVisibility() == View.VISIBLE) {
                loadTimeoutLayout.setVisibility(View.GONE);
                loadTimeoutLy.setVisibility(View.VISIBLE);
            }

            // The chosen category also becomes the search keyword. The next map search therefore
            // queries by the category's name, and the search button label shows it.
            midText.setText(midFilterModels.get(position).getValue());
            keyWordObject.setId(midFilterModels.get(position).getKey());
            keyWordObject.setKeyWord(midFilterModels.get(position).getValue());
            categoryId = midFilterModels.get(position).getKey();
            for (int i = 0; i < filterLabels.size(); i++) {
                FilterLabel label = filterLabels.get(i);//获取每个控件的数据
                if (label.getLabel().equals("7")) {
                    FilterModel modal = midFilterModels.get(position);
                    if (label.getSelectedIdList().size() > 0) {
                        if (position != label.getSelectedIdList().get(0)) {
                            label.getFilterModel().get(0).setSelected(false);
                            label.resetFilterTerm();
                            label.resetSelectedId();
                            modal.setSelected(true);
                            label.addFilterTerm(modal);
                            label.addSelectedId(position);
                        }
                    } else {
                        modal.setSelected(true);
                        label.addFilterTerm(modal);
                        label.addSelectedId(position);
                    }
                }
            }

            pageIndex = 1;
            if (currentRange.equals("百度地图")) {
                String location = locationObject.getLatitude() + "," + locationObject.getLongitude();
                requestNearbyOpps(keyWordObject.getKeyWord(), location, radius, categoryId);
            } else {
                buildFilterValueJson();
                requestNearbyOppsPage(locationObject.getLatitude(), locationObject.getLongitude(),
                        radius, categoryId, libraryTypeIds, "1", "10");
            }
        }
    };

    /**
     * 库类型
     */
    private FilterPopWindow.OnFilterItemClickListener rightFilterListener = new FilterPopWindow.OnFilterItemClickListener() {
        @Override
        public void onFilterItemClick(View anchor, final FilterModel item, final int position) {
            resetFilterTab();
            dismissFilterPopup();
            if (loadTimeoutLayout.getVisibility() == View.VISIBLE) {
                loadTimeoutLayout.setVisibility(View.GONE);
                loadTimeoutLy.setVisibility(View.VISIBLE);
            }

            // In map mode libraryTypeIds keeps the selected model's key. In the CRM branch below
            // it is overwritten by the fixed mapping.
            currentRange = rightFilterModels.get(position).getValue();
            rightText.setText(currentRange);
            libraryTypeIds = rightFilterModels.get(position).getKey();
            for (int i = 0; i < filterLabels.size(); i++) {
                FilterLabel label = filterLabels.get(i);//获取每个控件的数据
                if (label.getLabel().equals("2")) {
                    FilterModel modal = rightFilterModels.get(position);
                    if (label.getSelectedIdList().size() > 0) {
                        if (position != label.getSelectedIdList().get(0)) {
                            label.getFilterModel().get(0).setSelected(false);
                            label.resetFilterTerm();
                            label.resetSelectedId();
                            modal.setSelected(true);
                            label.addFilterTerm(modal);
                            label.addSelectedId(position);
                        }
                    } else {
                        modal.setSelected(true);
                        label.addFilterTerm(modal);
                        label.addSelectedId(position);
                    }
                }
            }


            pageIndex = 1;
            // Creating a circle is offered in map mode and for "公海" in CRM mode, and hidden for
            // the other libraries.
            if (currentRange.equals("百度地图")) {
                circleButton.setVisibility(View.VISIBLE);
                String location = locationObject.getLatitude() + "," + locationObject.getLongitude();
                requestNearbyOpps(keyWordObject.getKeyWord(), location, radius, categoryId);
            } else {
                buildFilterValueJson();
                // Maps the chosen library name to its id list: "私有库" to 40020, "临时库" to 40010,
                // "公海" to 40040, and any other choice to all three.
                if (currentRange.equals("私有库")) {
                    libraryTypeIds = "40020";
                } else if (currentRange.equals("临时库")) {
                    libraryTypeIds = "40010";
                } else if (currentRange.equals("公海")) {
                    libraryTypeIds = "40040";
                } else {
                    libraryTypeIds = "40010,40020,40040";
                }

                if (currentRange.equals("公海")) {
                    circleButton.setVisibility(View.VISIBLE);
                } else {
                    circleButton.setVisibility(View.GONE);
                }

                requestNearbyOppsPage(locationObject.getLatitude(), locationObject.getLongitude(),
                        radius, categoryId, libraryTypeIds, "1", "10");
            }
        }
    };


    /**
     * 获取当前位置
     */
    private LatLng getCurrentLatLng() {
        // Returns the LocationManager's last known position. Reload, back, rebind and
        // detail-return refreshes use it, while filter searches use locationObject.
        return LocationManager.getInstance().getLastLocation();
    }

    /**
     * 构建当前位置信息
     */
    private LocationObject buildCurrentLocation() {
        // Builds a fresh object from the device position and address, leaving this fragment's
        // locationObject unchanged.
        LocationObject locationObject = new LocationObject();
        locationObject.setLatitude(getCurrentLatLng().latitude + "");
        locationObject.setLongitude(getCurrentLatLng().longitude + "");
        locationObject.setAddress(LocationManager.getInstance().getAddress());
        return locationObject;
    }

    /**
     * 弹框，是否进入商圈
     */
    private void showCreateCircleSuccessDialog() {
        // Request code 4097 sends a positive click to MyOppListActivity.
        SimpleDialogFragment.newBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("创建商圈成功")
                .setMessage("是否进入商圈？")
                .setRequestCode(4097)
                .setPositiveButton("确定")
                .setNegativeButton("取消")
                .setCancelable(false)
                .setCanceledOnTouchOutside(true).showDialog();
    }

    /**
     * 开始动画
     */
    private void showLocatingAnimation() {
        // Only starts the visual state and sets locating. The position update itself is handled in
        // onLocation.
        locating = true;
        waveView.setVisibility(View.VISIBLE);
        waveView.startWave();
        locationProgressBar.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);
    }

    /**
     * 隐藏定位动画
     */
    private void hideLocatingAnimation() {
        locating = false;
        waveView.setVisibility(View.GONE);
        waveView.stopWave();
        locationProgressBar.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
    }

    /**
     * 反地理编码查询当前地址
     */
    private void reverseGeocodeLocation() {
        // Parses the coordinates stored as strings in locationObject. The lookup runs
        // asynchronously, and only a successful result updates the address and label.
        double lati = Double.parseDouble(locationObject.getLatitude());
        double longt = Double.parseDouble(locationObject.getLongitude());
        LatLng latlng = new LatLng(lati, longt);
        GeoCodeManager.getInstance().reverseGeoCode(latlng, new GeoCodeManager.GeoCodeCallback() {
            @Override
            public void onGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // On success the address replaces the one set from the location fix, and the
                // company name is set to "我的位置".
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (locationObject == null) {
                        locationObject = new LocationObject();
                    }
                    locationObject.setAddress(reverseGeoCodeResult.getAddress());
                    locationObject.setCompanyName("我的位置");
                    myAddressText.setText(reverseGeoCodeResult.getAddress());
                }
            }
        });
    }

    /**
     * 根据筛选结果重新进行搜索
     */
    private void searchWithCurrentFilters() {
        // Reruns the search with the stored filters from page 1. It matches the tail of
        // rightFilterListener but keeps libraryTypeIds as it is.
        pageIndex = 1;
        if (currentRange.equals("百度地图")) {
            circleButton.setVisibility(View.VISIBLE);
            String location = locationObject.getLatitude() + "," + locationObject.getLongitude();
            requestNearbyOpps(keyWordObject.getKeyWord(), location, radius, categoryId);
        } else {
            buildFilterValueJson();
            if (currentRange.equals("公海")) {
                circleButton.setVisibility(View.VISIBLE);
            } else {
                circleButton.setVisibility(View.GONE);
            }
            requestNearbyOppsPage(locationObject.getLatitude(), locationObject.getLongitude(),
                    radius, categoryId, libraryTypeIds, "1", "10");
        }
    }

    /**
     * 让PopupWindow不显示
     */
    public void dismissFilterPopup() {
        // Setting the field to null lets the show methods and onDismiss tell that no popup is
        // open.
        if (filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }
    }

    @Override
    public void onLocation(BDLocation info) {
        // Acts only after the user tapped the address row. hideLocatingAnimation clears locating,
        // so later updates are ignored until the next tap.
        if (info != null && locating) {
            locationObject.setAddress(info.getAddrStr());
            locationObject.setLatitude(info.getLatitude() + "");
            locationObject.setLongitude(info.getLongitude() + "");
            reverseGeocodeLocation();
            hideLocatingAnimation();
            searchWithCurrentFilters();
        }
    }

    @Override
    public void onFail(NearByInterfaceType type, NearByErrorCode code, VolleyError netError, String errorMsg, Object object) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        // Every failure ends both refresh animations and the loading dialog before the error type
        // is examined.
        refreshView.onHeaderRefreshFinish();
        refreshView.onFooterLoadFinish();
        // Failures of requests other than the two list searches end quietly on no data. Their
        // other codes fall through to the timeout/exception handling at the bottom.
        if (type != NearByInterfaceType.ACTION_GET_NEAR_BY_OPP_FROM_OP && type != NearByInterfaceType.ACTION_SEARCH_NEAR_OPPORTUNITY) {
            if (code == NearByErrorCode.ERROR_NO_DATA) {
                // 没数据的时候不进行任何提示
                return;
            }
        } else {
            // No data from a list search empties both lists, resets the count label and replaces
            // the list with ErrorAdapter. Pulling is then disabled until a later search succeeds.
            if (code == NearByErrorCode.ERROR_NO_DATA) {
                totalCount = 0;
                searchResults.clear();
                displayedOpps.clear();

                updateResultCount(totalCount);

                if (currentRange.equals("百度地图")) {
                    mapOppAdapter.setOpps(displayedOpps);
                    mapOppAdapter.notifyDataSetChanged();
                } else {
                    oppAdapter.setOpps(displayedOpps);
                    oppAdapter.notifyDataSetChanged();
                }
                // Setting a new adapter here is why each success branch sets its adapter again
                // instead of only notifying it.
                resultListView.setAdapter(new ErrorAdapter(getActivity()));//展示没有数据
                resultListView.setOnItemClickListener(null);//去掉listview的item点击监听
                resultListView.setDividerHeight(0);//去掉listview之间的分割线
                refreshView.setPullRefreshEnable(false);
                refreshView.setLoadMoreEnable(false);
                return;
            } else if (code == NearByErrorCode.ERROR_TIME_OUT || (netError instanceof BusinessError && "-109002".equals(JSON.parseObject(netError.getMessage()).getString("res_code")))) {
                // A timeout, or a BusinessError whose message is JSON with res_code "-109002",
                // empties the list and shows the timeout panel with its reload button.
                totalCount = 0;
                searchResults.clear();
                displayedOpps.clear();

                updateResultCount(totalCount);

                if (currentRange.equals("百度地图")) {
                    mapOppAdapter.setOpps(displayedOpps);
                    mapOppAdapter.notifyDataSetChanged();
                } else {
                    oppAdapter.setOpps(displayedOpps);
                    oppAdapter.notifyDataSetChanged();
                }

                // Shows both the panel and its text, since the filter listeners hide the panel but
                // leave the text visible.
                if (loadTimeoutLayout.getVisibility() == View.GONE) {
                    loadTimeoutLayout.setVisibility(View.VISIBLE);
                }

                if (loadTimeoutLy.getVisibility() == View.GONE) {
                    loadTimeoutLy.setVisibility(View.VISIBLE);
                }

                return;
            }
        }

        // A timeout from a non-list request only shows the timeout panel. Any other code hides the
        // panel and sends the Volley error to the activity's exception callback.
        if (code == NearByErrorCode.ERROR_TIME_OUT) {
            if (loadTimeoutLayout.getVisibility() == View.GONE) {
                loadTimeoutLayout.setVisibility(View.VISIBLE);
            }

            if (loadTimeoutLy.getVisibility() == View.GONE) {
                loadTimeoutLy.setVisibility(View.VISIBLE);
            }
        } else {
            loadTimeoutLayout.setVisibility(View.GONE);
            loadTimeoutLy.setVisibility(View.VISIBLE);
            ((BaseActivity) getActivity()).callback.onException(netError);
        }

    }

    @Override
    public void onSuccess(NearByInterfaceType type, Object info) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        // Every success first clears the refresh animations and the timeout panel, even when the
        // body's res_code later turns out to be an error.
        refreshView.onHeaderRefreshFinish();
        refreshView.onFooterLoadFinish();

        if (loadTimeoutLayout.getVisibility() == View.VISIBLE) {
            loadTimeoutLayout.setVisibility(View.GONE);
            loadTimeoutLy.setVisibility(View.VISIBLE);
        }

        // info is taken as the raw JSON string. Any res_code other than "0" shows a toast and
        // leaves lists and views unchanged.
        com.alibaba.fastjson.JSONObject json = JSON.parseObject((String) info);
        String resCode = json.getString("res_code");
        if (!resCode.equals("0")) {
            Toast.makeText(getActivity(), "数据错误！", Toast.LENGTH_SHORT).show();
            return;//数据有问题，直接返回
        }

        // Map search result: all items are kept in searchResults and the first ten are shown.
        // onFooterLoad and onHeaderRefresh later slice further pages from the same list.
        if (type.equals(NearByInterfaceType.ACTION_GET_NEAR_BY_OPP_FROM_OP)) {
            totalCount = json.getIntValue("total");
            // Clearing searchResults before reassigning also empties displayedOpps when the two
            // are the same list from an earlier CRM result.
            searchResults.clear();
            displayedOpps.clear();

            searchResults = JSON.parseArray(json.getString("data"), OppDetails.class);
            fetchedCount = searchResults.size();
            // Load-more is enabled only above ten items. For example, exactly 10 items shows one
            // full page with paging off, and 11 shows ten with paging on.
            if (fetchedCount > 10) {
                for (int i = 0; i < 10; i++) {
                    displayedOpps.add(searchResults.get(i));
                }
                refreshView.setLoadMoreEnable(true);
            } else {
                for (int i = 0; i < fetchedCount; i++) {
                    displayedOpps.add(searchResults.get(i));
                }
                refreshView.setLoadMoreEnable(false);
            }

            mapOppAdapter.setOpps(displayedOpps);

            resultListView.setAdapter(mapOppAdapter);
            updateResultCount(fetchedCount);
        } else if (type.equals(NearByInterfaceType.ACTION_SEARCH_NEAR_OPPORTUNITY)) {
            // CRM page result: the list holds just this page, and the button shows the server
            // total rather than the page size.
            searchResults.clear();
            displayedOpps.clear();

            totalCount = json.getIntValue("total");

            searchResults = JSON.parseArray(json.getString("data"), OppDetails.class);
            fetchedCount = searchResults.size();

            // displayedOpps becomes the same list as searchResults here, so the map button sends
            // exactly this page.
            displayedOpps = searchResults;
            updateLoadMore(displayedOpps.size());

            // The check below sets the final load-more state. For example, page 2 with 10 items
            // and a total of 25 gives 20 < 25, so it is enabled, while page 3 with 5 items gives
            // 25, so it is disabled.
            if ((((pageIndex - 1) * 10) + displayedOpps.size()) < totalCount) {
                refreshView.setLoadMoreEnable(true);
            } else {
                refreshView.setLoadMoreEnable(false);
            }
            // Pull-down stays enabled on CRM pages because onHeaderRefresh loads the previous page
            // and stops at page 1.
            refreshView.setPullRefreshEnable(true);
            oppAdapter.setOpps(displayedOpps);

            resultListView.setAdapter(oppAdapter);
            updateResultCount(totalCount);
        } else if (type.equals(NearByInterfaceType.ACTION_GET_OPPRTUNITY_DETAIL_INFO)) {
            // Puts the id saved by requestOppDetail on the detail before handing it over. Request
            // code 4113 makes onActivityResult reload the page when the detail screen returns OK.
            detailRequester.getOppDetail().id = selectedOppId;
            Intent intent = new Intent(getActivity(), OppCRMDetailAcrivity.class);
            intent.putExtra("action_data_key_word", keyWordObject);
            intent.putExtra("action_opp_base_info", detailRequester.getOppDetail());
            intent.putExtra("action_to_detail_lib_type", detailRequester.getOppDetail().getLibraryTypeId());
            intent.putExtra("action_to_detail_address_able", true);
            startActivityForResult(intent, 4113);
        } else if (type.equals(NearByInterfaceType.ACTION_GET_LAST_CONTACT_PHONE_INFO)) {
            // Builds the call target from the server's last contact and the selected opportunity's
            // name and city.
            callCenter = new CallCenter();
            callCenter.setCellPhoneNum(phoneRequester.phoneNo);
            callCenter.setCompanyName(selectedOpp.getOppName());
            callCenter.setCustomerName(phoneRequester.contactName);
            callCenter.setCityId(selectedOpp.getCityId());
            String mLibraryType = selectedOpp.getLibraryType();
            // An opportunity without a library type is called using the returned phone if there is
            // one.
            if (TextUtils.isEmpty(mLibraryType)) {
                if (TextUtils.isEmpty(phoneRequester.phoneNo)) {
                    Toast.makeText(getActivity(), "该商机无联系电话！", Toast.LENGTH_SHORT).show();
                } else {
                    showCallConfirmDialog(callCenter.getCellPhoneNum());
                }
            } else {
                if (TextUtils.isEmpty(callCenter.getCellPhoneNum())) {
                    Toast.makeText(getActivity(), "商机无联系电话！", Toast.LENGTH_LONG).show();
                } else {
                    // With a library type, "公海", "私有库" and any type containing "临时库" may be
                    // called. Any other type gets a "cannot call" toast.
                    if (mLibraryType.equals("公海")) {
                        showCallConfirmDialog(phoneRequester.phoneNo);
                    } else if (mLibraryType.contains("临时库") || (mLibraryType.equals("私有库"))) {
                        showCallConfirmDialog(callCenter.getCellPhoneNum());
                    } else {
                        Toast.makeText(getActivity(), "该商机无法拨打电话！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (type.equals(NearByInterfaceType.ACTION_CREATE_PLATE)) {
            showCreateCircleSuccessDialog();
        } else if (type.equals(NearByInterfaceType.ACTION_GET_OPP_STATUS_FOR_OP)) {
            // Handles the status reply for the map item action in pendingActionIndex. An index
            // other than 0 or 1 does nothing here.
            switch (pendingActionIndex) {
                case 0:
                    if (type.equals(NearByInterfaceType.ACTION_GET_OPP_STATUS_FOR_OP)) {
                        // For ADD, hasBind "1" to "5" lead to, in order: an already-bound-by-you
                        // toast, the contact-the-binder dialog, the bind dialog (4112), an
                        // already-collected toast, and the add-opportunity screen.
                        if ("1".equals(oppStatusRequester.hasBind)) {
                            Toast.makeText(getActivity(), "此条商机已被自己绑定！", Toast.LENGTH_SHORT).show();
                        } else if ("2".equals(oppStatusRequester.hasBind)) {
                            showBindConfirmDialog(oppStatusRequester.realName, oppStatusRequester.oaName);
                        } else if ("3".equals(oppStatusRequester.hasBind)) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), OppBindDialogActivity.class);
                            startActivityForResult(intent, 4112);
                            getActivity().overridePendingTransition(R.anim.wuba_anim_bottom_show, R.anim.wuba_anim_bottom_hide);
                        } else if ("4".equals(oppStatusRequester.hasBind)) {
                            Toast.makeText(getActivity(), "该商机已被系统采集！", Toast.LENGTH_SHORT).show();
                        } else if ("5".equals(oppStatusRequester.hasBind)) {

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), OppInputActivity.class);
                            intent.putExtra("hitword", keyWordObject.getKeyWord());
                            intent.putExtra("data", selectedOpp.toOpportunityBean());
                            if (currentRange.equals("百度地图")) {
                                intent.putExtra("from", true);
                            }
                            startActivity(intent);

                        }
                    }
                    break;
                case 1:
                    // For CALL, "1" fetches the last contact phone, "2" offers to contact the
                    // binder, "3" and "5" dial the opportunity's own phone if it has one, and "4"
                    // shows the collected toast.
                    if (type.equals(NearByInterfaceType.ACTION_GET_OPP_STATUS_FOR_OP)) {
                        if ("1".equals(oppStatusRequester.hasBind)) {
                            requestContactPhone(oppStatusRequester.oppId);
                        } else if ("2".equals(oppStatusRequester.hasBind)) {
                            showBindConfirmDialog(oppStatusRequester.realName, oppStatusRequester.oaName);
                        } else if ("3".equals(oppStatusRequester.hasBind)) {
                            if (TextUtils.isEmpty(selectedOpp.getPhoneNo())) {//如果无电话，直接返回
                                Toast.makeText(getActivity(), "该商机已被系统采集！", Toast.LENGTH_SHORT).show();
                            } else {
                                showCallConfirmDialog(selectedOpp.getPhoneNo());
                            }

                        } else if ("4".equals(oppStatusRequester.hasBind)) {
                            Toast.makeText(getActivity(), "该商机已被系统采集！", Toast.LENGTH_SHORT).show();
                        } else if ("5".equals(oppStatusRequester.hasBind)) {
                            if (TextUtils.isEmpty(selectedOpp.getPhoneNo())) {
                                SimpleDialogFragment.newBuilder(getActivity(), getActivity().getSupportFragmentManager())
                                        .setTitle("温馨提示")
                                        .setMessage("无可用电话！")
                                        .setPositiveButton("确定")
                                        .show();
                            } else {
                                showCallConfirmDialog(selectedOpp.getPhoneNo());
                            }

                        }
                    }
                    break;
            }
            // Cleared after any status reply so a later reply cannot reuse an old menu choice.
            pendingActionIndex = -1;
        } else if (type.equals(NearByInterfaceType.ACTION_NEAR_BIND_OPP)) {
            // Shows the server's message, then reloads the current CRM page around the device
            // location so the bound item's new state appears.
            String message = json.getString("res_message");
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            requestNearbyOppsPage("" + getCurrentLatLng().latitude, "" + getCurrentLatLng().longitude,
                    radius, categoryId, libraryTypeIds, pageIndex + "", "10");
        } else if (type.equals(NearByInterfaceType.ACTION_QUERY_CATEGORY)) {
            // Only the first successful category reply is used. The parser and comparator are
            // created here because parseFilterModels needs characterParser, and the list is sorted
            // by sort letter.
            if (midFilterModels == null) {
                String categoryStr = json.getString("data");
                characterParser = CharacterParser.getInstance();

                pinyinComparator = new PinyinComparator();

                midFilterModels = parseFilterModels(categoryStr);

                Collections.sort(midFilterModels, pinyinComparator);
            }

        }


    }

    /**
     * Plays the arrow animation on the tab icon and swaps its drawable between open (03) and
     * closed (04). For tabs other than the middle one it also animates filterLayout in or out.
     */
    public void animateFilterTab(boolean revert, View view) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wuba_title_arraw);
        view.startAnimation(anim);
        Animation rotate = anim;

        if (revert) {
            // selectedTab is still set when resetFilterTab calls this, so for the middle tab
            // filterLayout keeps its visibility.
            if (selectedTab != 1) {
                rotate = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.wuba_anim_popup_hide);
                filterLayout.setAnimation(rotate);
                rotate.start();
                filterLayout.setVisibility(View.GONE);
            }
            view.setBackgroundResource(R.drawable.wb_sj_sl_tb_04);
        } else {
            if (selectedTab != 1) {
                rotate = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.wuba_anim_popup_show);
                filterLayout.setAnimation(rotate);
                rotate.start();
                filterLayout.setVisibility(View.VISIBLE);
            }

            view.setBackgroundResource(R.drawable.wb_sj_sl_tb_03);
        }
    }

    private String buildFilterValueJson() {
        // Builds a JSON array of the category and library labels. For "7" the values are replaced
        // by the current keyword, and for "2" a "全部" entry empties the values. spliceFilterValue
        // must return an object with a "value" array.
        com.alibaba.fastjson.JSONArray alibabaArray = new com.alibaba.fastjson.JSONArray();
        if (filterLabels != null) {
            for (int i = 0; i < filterLabels.size(); i++) {
                FilterLabel label = filterLabels.get(i);
                if (label.getLabel().equals("7")) {
                    String s = label.spliceFilterValue();
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(s);//转为对象放入到 alibabaArray中
                    com.alibaba.fastjson.JSONArray valueArray = jsonObject.getJSONArray("value");
                    if (valueArray.size() > 0) {
                        valueArray.removeAll(valueArray);//清空之前所有的
                    }
                    valueArray.add(keyWordObject.getKeyWord());
                    alibabaArray.add(jsonObject);
                } else if (label.getLabel().equals("2")) {
                    String s = label.spliceFilterValue();
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(s);//转为对象放入到 alibabaArray中
                    com.alibaba.fastjson.JSONArray valueArray = jsonObject.getJSONArray("value");
                    // Clearing inside the loop leaves a size of 0, so the loop ends right after a
                    // "全部" entry is found.
                    for (int k = 0; k < valueArray.size(); k++) {
                        if (valueArray.getString(k).equals("全部")) {
                            valueArray.removeAll(valueArray);//清空之前所有的
                        }
                    }
                    alibabaArray.add(jsonObject);
                }

            }
        }
        return alibabaArray.toJSONString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4112 comes from OppBindDialogActivity with the chosen library type. 4113 comes from the
        // CRM detail screen. A non-OK result does nothing for either.
        switch (requestCode) {
            case 4112:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra gives library type 0, which is still sent to the bind
                    // request.
                    int libType = data.getIntExtra("action_to_detail_lib_type", 0);
                    // In map mode the ids come from the last status reply. In CRM mode they come
                    // from the opportunity the user tapped.
                    if (currentRange.equals("百度地图")) {
                        bindOpp(keyWordObject.getKeyWord(),
                                oppStatusRequester.oppOwnerId,
                                oppStatusRequester.oppId,
                                libType + "",
                                oppStatusRequester.oppName
                        );
                    } else {
                        bindOpp(keyWordObject.getKeyWord(),
                                selectedOpp.getOwnerId(),
                                selectedOpp.getUid(),
                                libType + "",
                                selectedOpp.getOppName()
                        );
                    }
                }
                break;
            case 4113:
                if (resultCode == Activity.RESULT_OK) {
                    // After the detail screen reports a change, reloads the same CRM page around
                    // the device location.
                    requestNearbyOppsPage("" + getCurrentLatLng().latitude, "" + getCurrentLatLng().longitude,
                            radius, categoryId, libraryTypeIds, pageIndex + "", "10");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 各种点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_btn:
                // Hides the timeout text and repeats the last kind of search at the current page,
                // but around the device location instead of locationObject.
                loadTimeoutLy.setVisibility(View.GONE);
                /*重新加载百度*/
                if (currentRange.equals("百度地图")) {
                    String location = getCurrentLatLng().latitude + "," + getCurrentLatLng().longitude;
                    requestNearbyOpps(keyWordObject.getKeyWord(), location, radius, categoryId);
                } else {
                    requestNearbyOppsPage("" + getCurrentLatLng().latitude, "" + getCurrentLatLng().longitude,
                            radius, categoryId, libraryTypeIds, "" + pageIndex, "10");
                }
                break;
            case R.id.nearby_opp_search_result_back_btn:
                // Reopens the industry list with the device location and finishes this activity,
                // so back does not return here.
                Intent intent = new Intent();
                intent.setClass(getActivity(), IndustryListActivity.class);
                intent.putExtra("action_data_location", buildCurrentLocation());
                intent.putExtra("action_to_industry", "action_from_list");
                startActivity(intent);
                getActivity().finish();
                break;

            case R.id.nearby_opp_search_result_search_btn:
                // Opens the industry list with the screen's current locationObject and keeps this
                // screen on the back stack.
                Intent intent2 = new Intent();
                intent2.putExtra("action_data_location", locationObject);
                intent2.putExtra("action_to_industry", "action_from_list");
                intent2.setClass(getActivity(), IndustryListActivity.class);
                startActivity(intent2);
                break;

            case R.id.nearby_opp_search_result_to_map_btn:
                // Sends every item in searchResults, which in map mode is the whole fetched set
                // and in CRM mode only the current page.
                if (searchResults != null && searchResults.size() > 0) {
                    Intent intent3 = new Intent();
                    intent3.putExtra("action_data_key_word", keyWordObject);
                    // The extra named page size actually carries pageIndex.
                    intent3.putExtra("action_show_page_size", pageIndex);
                    if (currentRange.equals("百度地图")) {
                        intent3.putExtra("action_show_opp_type", "action_show_map_opp");
                    } else {
                        intent3.putExtra("action_show_opp_type", "action_show_crm_opp");
                    }

                    intent3.putParcelableArrayListExtra("action_to_search_result_data", (ArrayList<? extends Parcelable>) searchResults);
                    intent3.setClass(getActivity(), ShowPoiMapActivity.class);
                    startActivity(intent3);
                } else {
                    Toast.makeText(getActivity(), "当前列表没有数据哟！", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.nearby_opp_search_result_poi_my_address_layout:
                // Starting the animation sets locating, which lets the next location callback
                // refresh the address and search.
                if (!locating) {
                    showLocatingAnimation();
                }
                break;
            case R.id.nearby_opp_search_result_left_layout:
                // selectedTab is set before the popup opens because animateFilterTab reads it.
                selectedTab = 0;
                showLeftFilterPopup();
                filterLineLeft.setBackgroundColor(getResources().getColor(R.color.color_fc8529));
                break;
            case R.id.nearby_opp_search_result_mid_layout:
                selectedTab = 1;
                showMidFilterPopup();
                filterLineMiddle.setBackgroundColor(getResources().getColor(R.color.color_fc8529));
                break;
            case R.id.nearby_opp_search_result_right_layout:
                selectedTab = 2;
                showRightFilterPopup();
                filterLineRight.setBackgroundColor(getResources().getColor(R.color.color_fc8529));
                break;
            case R.id.nearby_opp_search_result_circle_btn:
                // A circle needs at least one shown result.
                if (displayedOpps != null && displayedOpps.size() > 0) {
                    showCreateCircleDialogInternal();
                } else {
                    Toast.makeText(getActivity(), "数据为空，不能创建商圈", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. Views are bound later in onViewCreated.
        return inflater.inflate(R.layout.wuba_crm_nearby_opp_fragment_search, container, false);
    }

    @Override
    public void onDestroy() {
        // Balances registerMapReceiver and stops LocationManager from calling back into a
        // destroyed fragment.
        getActivity().unregisterReceiver(mapSdkReceiver);
        LocationManager.getInstance().setCallback(null);
        super.onDestroy();
    }

    /**
     * Reports Volley errors through the activity's exception callback and hides the loading
     * dialog.
     */
    @Override
    public void onErrorResponse(VolleyError ve) {
        ((BaseActivity) getActivity()).callback.onException(ve);
        ((BaseActivity) getActivity()).dismissLoadingDialog();
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // 加载更多
        pageIndex++;
        // pageIndex has already moved to the page being requested when this branch runs.
        System.out.println("mLabrary--->" + currentRange);
        if (currentRange.equals("百度地图")) {
            //最大页数
            int maxPageIndex = (int) Math.ceil((float) fetchedCount / 10);

            // Map mode pages locally: with fetchedCount 25 the page count is 3. Page 2 shows items
            // 10 to 19 and keeps load-more on, and page 3 shows items 20 to 24 and turns it off.
            displayedOpps.removeAll(displayedOpps);
            if (pageIndex < maxPageIndex) {
                refreshView.setLoadMoreEnable(true);
                for (int i = (pageIndex - 1) * 10; i < pageIndex * 10; i++) {
                    displayedOpps.add(searchResults.get(i));
                }
            } else {
                refreshView.setLoadMoreEnable(false);
                for (int i = (pageIndex - 1) * 10; i < fetchedCount; i++) {
                    displayedOpps.add(searchResults.get(i));
                }
            }
            mapOppAdapter.setOpps(displayedOpps);
            mapOppAdapter.notifyDataSetChanged();
            // Scrolls back to the top so the new slice starts at its first item.
            resultListView.setSelectionAfterHeaderView();
            refreshView.onFooterLoadFinish();
        } else {
            // CRM mode asks the server for the next page. The success handler replaces the list
            // rather than appending to it.
            pageSize = 10;
            requestNearbyOppsPage(locationObject.getLatitude(), locationObject.getLongitude(),
                    radius, categoryId, libraryTypeIds, pageIndex + "", pageSize + "");
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // 加载上一页
        pageIndex--;
        // Pulling down on page 1 gives 0 here, which is put back to 1, so that pull reloads the
        // first page.
        if (pageIndex == 0) {
            pageIndex = 1;
        }

        if (currentRange.equals("百度地图")) {
            //最大页数
            int maxPageIndex = (int) Math.ceil((float) fetchedCount / 10);

            // Rebuilds the previous slice the same way onFooterLoad builds the next one. For
            // example, with 25 items, going back from page 3 to page 2 shows items 10 to 19 again.
            displayedOpps.removeAll(displayedOpps);
            if (pageIndex < maxPageIndex) {
                refreshView.setLoadMoreEnable(true);
                for (int i = (pageIndex - 1) * 10; i < pageIndex * 10; i++) {
                    displayedOpps.add(searchResults.get(i));
                }
            } else {
                refreshView.setLoadMoreEnable(false);
                for (int i = (pageIndex - 1) * 10; i < fetchedCount; i++) {
                    displayedOpps.add(searchResults.get(i));
                }
            }
            mapOppAdapter.setOpps(displayedOpps);
            mapOppAdapter.notifyDataSetChanged();
            resultListView.setSelectionAfterHeaderView();
            refreshView.onHeaderRefreshFinish();
        } else {
            // Rebuilds the filter JSON and requests the previous CRM page around locationObject.
            buildFilterValueJson();
            requestNearbyOppsPage(locationObject.getLatitude(), locationObject.getLongitude(),
                    radius, categoryId, libraryTypeIds, pageIndex + "", "10");
        }

    }

    /**
     * Cancel buttons in this screen's dialogs need no follow-up, so these handlers are empty.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Serializable data) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Serializable data) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageEnd("SearchFragment");
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Handles dialogs without a param: 4097 opens the user's opportunity list, and 4098 opens
        // the add screen for selectedOpp.
        switch (requestCode) {
            case 4097:
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyOppListActivity.class);
                startActivity(intent);
                break;
            // Adds "from" only in map mode, the same way the status handler does for hasBind "5".
            case 4098:
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), OppInputActivity.class);
                intent2.putExtra("hitword", keyWordObject.getKeyWord());
                intent2.putExtra("data", selectedOpp.toOpportunityBean());
                if (currentRange.equals("百度地图")) {
                    intent2.putExtra("from", true);
                }
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Serializable info) {
        switch (requestCode) {
            case 4099:
                // 4099 carries the value passed to showBindConfirmDialog and opens that person's
                // info.
                MXAPI.getInstance(getActivity()).viewPersonInfo(info.toString());
                break;
            case 4100:
                // 4100 opens the dialer with the number filled in, and the user still places the
                // call.
                Uri uri = Uri.parse("tel:" + info);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timing that onPause ends.
        MobclickAgent.onPageStart("SearchFragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first because bindListeners and initFromIntent use the views it
        // finds.
        bindViews(view);
        bindListeners();
        initFromIntent();
        registerMapReceiver();//注册地图广播
    }

    private ItemClickListener crmOppClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(int position, int menuId, final View menuView) {
            // CRM list menus: 0 opens the bind dialog (4112), 1 dials the stored tel for the three
            // library types, and 2 loads the details.
            selectedOpp = displayedOpps.get(position);

            switch (menuId) {
                case 0://ADD
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OppBindDialogActivity.class);
                    startActivityForResult(intent, 4112);
                    getActivity().overridePendingTransition(R.anim.wuba_anim_bottom_show, R.anim.wuba_anim_bottom_hide);
                    break;
                case 1://CALL
                    String libraryType = selectedOpp.getLibraryType();
                    // Only these three library types may be called from the list. Any other value,
                    // including null, gets the "cannot call" toast.
                    if ("公海".equals(libraryType) ||
                            "临时库".equals(libraryType) ||
                            "私有库".equals(libraryType)) {

                        if (TextUtils.isEmpty(selectedOpp.getTel())) {
                            Toast.makeText(getActivity(), "该商机无联系电话！", Toast.LENGTH_SHORT).show();
                        } else {
                            showCallConfirmDialog(selectedOpp.getTel());
                        }
                    } else {
                        Toast.makeText(getActivity(), "该商机无法拨打电话！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // ownerId is passed along, but only the uid is sent to the detail request.
                    requestOppDetail(selectedOpp.getUid(), selectedOpp.getOwnerId());
                    break;
                default:
                    break;
            }
        }

    };

    private ItemClickListener baiduOppClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(final int position, int menuId, View menuView) {
            // Map list menus: 0 adds the opportunity, 1 calls it, and 2 opens its map details. In
            // bind mode, add and call first go through requestOppStatus.
            selectedOpp = displayedOpps.get(position);
            // When userCities or productLines hold entries, only the first city and first
            // product line are sent with the status request.
            String cityId = (userCities != null && !userCities.isEmpty()) ? userCities.get(0).getKey() : null;
            String productLineId = (productLines != null && !productLines.isEmpty()) ? productLines.get(0).getKey() : null;
            // Saved before any request so the status reply in onSuccess knows which action to
            // finish.
            pendingActionIndex = menuId;
            switch (menuId) {
                case 0://ADD
                    // With bind mode off, ADD opens the add screen directly and marks it as coming
                    // from the map with "from".
                    if (inBindMode) {
                        requestOppStatus(selectedOpp.getOppName(), "2", selectedOpp.getPhoneNo(), cityId, productLineId);
                    } else {
                        //跳转到添加商机页面
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), OppInputActivity.class);
                        intent.putExtra("hitword", keyWordObject.getKeyWord());
                        intent.putExtra("from", true);
                        intent.putExtra("data", selectedOpp.toOpportunityBean());
                        startActivity(intent);

                    }
                    break;
                case 1://CALL
                    if (inBindMode) {
                        requestOppStatus(selectedOpp.getOppName(), "2", selectedOpp.getPhoneNo(), cityId, productLineId);
                    } else {
                        if (TextUtils.isEmpty(selectedOpp.getPhoneNo())) {
                            SimpleDialogFragment.newBuilder(getActivity(), getActivity().getSupportFragmentManager())
                                    .setTitle("温馨提示")
                                    .setMessage("无可用电话！")
                                    .setPositiveButton("确定")
                                    .show();
                        } else {
                            showCallConfirmDialog(selectedOpp.getPhoneNo());

                        }
                    }
                    break;
                case 2:
                    // Sends the converted detail bean, the keyword and the item's uid to the
                    // map-details screen.
                    Intent newintent = new Intent();
                    newintent = new Intent(getActivity(), OppBaiduDetailsActivity.class);
                    newintent.putExtra("data", selectedOpp.toOppDetailBean());
                    newintent.putExtra("hitword", keyWordObject.getKeyWord());
                    newintent.putExtra("id", selectedOpp.uid);
                    startActivity(newintent);
                    break;
                default:
                    break;
            }
        }

    };

}
