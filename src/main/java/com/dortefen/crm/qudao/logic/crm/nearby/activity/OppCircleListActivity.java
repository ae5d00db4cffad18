/*
 * Shows the opportunities of one trade area passed in as the "data" extra, pages them locally ten
 * at a time, and lets the user open, add or delete each one. onCreate builds the views, wires
 * listeners and reads product lines and cities from preferences; initFromIntent then requests the
 * list through the plate request when tradeArea.source is 1 and through the trade-area request
 * otherwise. Every request reports back through onSuccess or onFail, which dismiss the loading
 * dialog and branch on the interface type. Deleting the last row asks for confirmation first, and
 * once the list is empty the whole trade area is deleted and MyOppListActivity is opened.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.ProductLine;
import com.dortefen.crm.qudao.logic.base.bean.UserCity;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.OppInputActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.OppCircleAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetailBean;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.TradeAreaBean;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.DelOppInTradeArea;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.DelTradeArea;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppListByPlateRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppListByTradeAreaRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppStatusRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppDetailRequest2;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppDetailAcrivity;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;
import com.dortefen.crm.qudao.view.widget.pulltorefresh.PullToRefreshView;
import com.dortefen.crm.qudao.view.widget.swipelistview.SwipeMenu;
import com.dortefen.crm.qudao.view.widget.swipelistview.SwipeMenuCreator;
import com.dortefen.crm.qudao.view.widget.swipelistview.SwipeMenuItem;
import com.dortefen.crm.qudao.view.widget.swipelistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 商机商圈详情页
 */
public class OppCircleListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, NearByCallback, PullToRefreshView.OnFooterLoadListener, SwipeMenuListView.OnMenuItemClickListener {
    private ImageButton backButton;
    private TextView titleText;
    private TextView locationText;
    private SwipeMenuListView listView;
    private PullToRefreshView refreshView;
    /**
     * Rows currently handed to the adapter; grows a page at a time from allOppList.
     */
    private List<OppDetailBean> oppList;
    /**
     * Full result of the last list request; onFooterLoad slices pages from it, so it must be set
     * before the footer can load.
     */
    private List<OppDetailBean> allOppList;

    /**
     * Converts density-independent pixels to pixels for this screen, e.g. 90dp at density 2.0
     * gives 180px.
     */
    private int dipToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private OppCircleAdapter oppAdapter;
    private TradeAreaBean tradeArea;

    /**
     * Row position of the last swipe-menu action; addOpp, openOppInput and the delete-success
     * branch of onSuccess all read it.
     */
    private int selectedIndex;
    private OppListByPlateRequest plateOppListApi;
    private OppListByTradeAreaRequest tradeAreaOppListApi;
    private OppStatusRequest oppStatusApi;
    private DelOppInTradeArea oppDeleteApi;
    private OppDetailRequest2 oppDetailApi;
    private DelTradeArea tradeAreaDeleteApi;
    /**
     * Id of the opportunity whose detail was last requested; onSuccess copies it into the returned
     * BaseInfo before opening the detail screen.
     */
    private String currentOppId;
    private List<ProductLine> productLines = null;
    private List<UserCity> userCities = null;


    /**
     * True only when both preference lists parsed to exactly one entry each; addOpp then checks
     * status with those single keys instead of opening the input form straight away.
     */
    private boolean hasSingleProductAndCity = false;
    /**
     * 1-based number of the last page shown; the first load shows page 1 and onFooterLoad
     * increments it before computing the next slice.
     */
    private int pageIndex = 1;

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.nearby_opp_circle_back_btn);
        titleText = (TextView) findViewById(R.id.nearby_opp_circle_title_tv);
        locationText = (TextView) findViewById(R.id.nearby_opp_circle_title_location_tv);
        listView = (SwipeMenuListView) findViewById(R.id.nearby_opp_circle_listview);
        refreshView = (PullToRefreshView) findViewById(R.id.nearby_opp_circle_refresh_lv);
        refreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.wuba_progress_circular));
        refreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.wuba_progress_circular));
        // Pull-down refresh stays off; only footer loading is used.
        refreshView.setPullRefreshEnable(false);
        oppList = new ArrayList<OppDetailBean>();
        oppAdapter = new OppCircleAdapter(this, oppList);
        listView.setAdapter(oppAdapter);

        // Each row gets two items in this order, so menu index 0 is add and index 1 is delete in
        // onMenuItemClick.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem addItem = new SwipeMenuItem(OppCircleListActivity.this);
                addItem.setBackground(new ColorDrawable(Color.rgb(0xC8, 0xC7, 0xCD)));
                addItem.setWidth(dipToPx(90));
                addItem.setIcon(R.drawable.wuba_fujin_xiangqing_tianjia);
                menu.addMenuItem(addItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x55,
                        0x55)));
                deleteItem.setWidth(dipToPx(90));
                deleteItem.setIcon(R.drawable.wuba_fujin_xiangqing_shanchu);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(swipeMenuCreator);
        listView.setOnMenuItemClickListener(this);
    }

    /**
     * Without a "data" extra no list request is made and the labels fall back to the
     * unknown-address text and an empty title. The two list requests are created once and reused;
     * the delete, status and detail requests are created on each call, all with this activity as
     * callback.
     */
    private void initFromIntent(Intent intent) {
        String address = null;
        String name = null;
        tradeArea = (TradeAreaBean) intent.getSerializableExtra("data");
        if (tradeArea != null) {
            if(tradeAreaOppListApi == null) {
                tradeAreaOppListApi = new OppListByTradeAreaRequest(this);
            }
            if(plateOppListApi == null) {
                plateOppListApi = new OppListByPlateRequest(this);
            }
            showLoadingDialog(R.string.loading_message, false, null);
            // Source 1 selects the plate listing, any other value the trade-area listing; both get
            // the coordinates joined as "lat,lon" plus radius and count, and onSuccess reads the
            // result from the matching request using the same test.
            if(tradeArea.source == 1) {
                plateOppListApi.requestOppListByPlateId(tradeArea.id, tradeArea.catName, tradeArea.lat + "," + tradeArea.lon, tradeArea.radius, tradeArea.count, "1", tradeArea.source);
            } else {
                tradeAreaOppListApi.requestOppListByTradeAreaId(tradeArea.id, tradeArea.catName, tradeArea.lat + "," + tradeArea.lon, tradeArea.radius, tradeArea.count, "1", tradeArea.source);
            }
            address = tradeArea.addr;
            name = tradeArea.tradeAreaName;
        }
        if (!TextUtils.isEmpty(address)) {
            locationText.setText("商圈定位地址：" + address);
        } else {
            locationText.setText("商圈定位地址：未知地址");
        }

        if (!TextUtils.isEmpty(name)) {
            titleText.setText(name);
        } else {
            titleText.setText("");
        }
        oppDeleteApi = new DelOppInTradeArea(this);
        tradeAreaDeleteApi = new DelTradeArea(this);
        oppStatusApi = new OppStatusRequest(this);
        oppDetailApi = new OppDetailRequest2(this);
    }

    /**
     * Remembers uid so onSuccess can stamp it on the returned detail.
     */
    private void loadOppDetail(String uid) {
        showLoadingDialog(R.string.loading_message, false, null);
        currentOppId = uid;
        oppDetailApi.requestOppDetail(uid);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        refreshView.setOnFooterLoadListener(this);
    }

    /**
     * The uid travels as the dialog's data and returns as the tag in onPositiveButtonClicked under
     * request code 4097; the dialog ignores back but closes on a touch outside.
     */
    private void confirmDeleteOpp(String oppUid) {
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示").setMessage("删除该条商机，同时删除商圈信息！").setData(oppUid).setRequestCode(4097).setPositiveButtonText("确定").setNegativeButtonText("取消").setCancelable(false).setCancelableOnTouchOutside(true).showAllowingStateLoss();
    }

    /**
     * Each preference holds a JSON object whose keys and string values become key/value pairs,
     * e.g. one product key and one city key give one-element lists. An empty preference leaves its
     * list null; unparsable JSON leaves it empty but non-null; an entry that throws while being
     * read is skipped and the rest are kept.
     */
    private void loadProductLinesAndCities() {
        String strProductLines = PrefsUtil.getString("com.dortefen.crm.product.lines");
        String strCities = PrefsUtil.getString("com.dortefen.crm.user.cities");
        if (!TextUtils.isEmpty(strProductLines)) {
            productLines = new ArrayList<ProductLine>();
            try {
                JSONObject jsProductLines = new JSONObject(strProductLines);
                Iterator<String> keysProductLines = jsProductLines.keys();
                while (keysProductLines.hasNext()) {
                    try {
                        ProductLine data = new ProductLine();
                        String product = keysProductLines.next();
                        data.setKey(product);
                        data.setValue(jsProductLines.getString(product));
                        productLines.add(data);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(strCities)) {
            userCities = new ArrayList<UserCity>();
            try {
                JSONObject jsProductLines = new JSONObject(strCities);
                Iterator<String> keysProductLines = jsProductLines.keys();
                while (keysProductLines.hasNext()) {
                    try {
                        UserCity data = new UserCity();
                        String product = keysProductLines.next();
                        data.setKey(product);
                        data.setValue(jsProductLines.getString(product));
                        userCities.add(data);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reset first, so the flag reflects only the lists read in this call.
        hasSingleProductAndCity = false;
        if (productLines != null && userCities != null && productLines.size() == 1 && userCities.size() == 1) {
            hasSingleProductAndCity = true;
        }
    }

    /**
     * With a single product line and city and a row that has both phone and name, the server is
     * asked for the opportunity status using those single keys, and onSuccess for that request
     * then opens the input form; otherwise the form opens at once. The loading dialog shown here
     * is dismissed by openOppInput or onFail.
     */
    private void addOpp() {
        showLoadingDialog(R.string.loading_message, false, null);
        if (hasSingleProductAndCity) {
            OppDetailBean item = oppList.get(selectedIndex);
            if (TextUtils.isEmpty(item.phoneNo) || TextUtils.isEmpty(item.oppName)) {
                openOppInput();
            } else {
                oppStatusApi.requestOppStatus(item.oppName, "1", item.phoneNo, userCities.get(0).getKey(), productLines.get(0).getKey());
            }
        } else {
            openOppInput();
        }
    }

    private void openOppInput() {
        dismissLoadingDialog();
        // Guards against selectedIndex pointing past the current rows; the row is converted to an
        // opportunity bean and the trade area's category name goes along as "hitword".
        if (oppList != null && oppList.size() > selectedIndex) {
            OppDetailBean item = oppList.get(selectedIndex);
            Intent intent = new Intent(this, OppInputActivity.class);
            intent.putExtra("from", true);
            intent.putExtra("from", true);
            intent.putExtra("data", item.toOpportunityBean());
            intent.putExtra("hitword", tradeArea.catName);
            startActivity(intent);
        }
    }

    @Override
    public void onFail(NearByInterfaceType type, NearByErrorCode errorCode, VolleyError volleyError, String message, Object data) {
        // The dialog is dismissed before the error is passed on, for every request type.
        dismissLoadingDialog();
        callback.onException(volleyError);
    }

    @Override
    public void onSuccess(NearByInterfaceType type, Object data) {
        dismissLoadingDialog();
        if (NearByInterfaceType.ACTION_GET_OPPRTUNITY_DETAIL_INFO == type) {
            BaseInfo oppBase = this.oppDetailApi.getOppDetail();
            // The detail screen opens only when the request produced a BaseInfo.
            if (oppBase != null) {
                Intent intent = new Intent(this, OppDetailAcrivity.class);
                oppBase.id = currentOppId;
                intent.putExtra("action_opp_base_info", oppBase);
                intent.putExtra("action_to_detail_lib_type", 4);
                intent.putExtra("action_to_detail_address_able", true);
                startActivity(intent);
            }
        } else if (NearByInterfaceType.ACTION_GET_OPPLIST_BY_TRADE_AREA_ID == type || NearByInterfaceType.ACTION_GET_OPPLIST_BY_PLATE_ID == type) {
            if(tradeArea.source == 1) {
                allOppList = plateOppListApi.getOppList();
            } else {
                allOppList = tradeAreaOppListApi.getOppList();
            }
            // Pages hold ten rows: 25 results give ceil(2.5) = 3 pages, so only the first ten are
            // copied; with ten or fewer the adapter gets allOppList itself, so oppList then refers
            // to the same list object.
            int pageCount = (int) Math.ceil(allOppList.size() / 10.0f);
            if (pageCount > 1) {
                for (int i = 0; i < 10; i++) {
                    oppList.add(allOppList.get(i));
                }
            } else {
                oppList = allOppList;
            }
            oppAdapter.setBeans(oppList);
            oppAdapter.notifyDataSetChanged();
            refreshView.setPullRefreshEnable(false);
        } else if (NearByInterfaceType.ACTION_DEL_OPP_IN_TRADE_AREA == type) {
            // Removes the row at the index stored when the menu was used; an emptied list triggers
            // deletion of the whole trade area instead of a redraw.
            oppList.remove(selectedIndex);
            if (oppList.size() == 0) {
                showLoadingDialog(R.string.del_circle, false, null);
                tradeAreaDeleteApi.delTradeArea(tradeArea.id);
            } else {
                oppAdapter.setBeans(oppList);
                // The adapter is set on the list view again as well as notified.
                listView.setAdapter(oppAdapter);
                oppAdapter.notifyDataSetChanged();
            }
        } else if (NearByInterfaceType.ACTION_DEL_OPP_TRADE_AREA == type) {
            // After the trade area itself is deleted, the list is cleared, MyOppListActivity is
            // started with request code 16 and this activity finishes.
            oppList.clear();
            oppAdapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.setClass(this, MyOppListActivity.class);
            startActivityForResult(intent, 16);
            finish();
        } else if (NearByInterfaceType.ACTION_GET_OPP_STATUS_FOR_OP == type) {
            openOppInput();
        }
    }

    /**
     * Example with 25 results: page 1 showed rows 0-9; the first footer load makes pageIndex 2,
     * which is below 3 pages, so rows 10-19 are copied and loading stays enabled; the next makes
     * it 3, so rows 20-24 are copied and further loading is disabled. The list then scrolls to the
     * first new row.
     */
    @Override
    public void onFooterLoad(PullToRefreshView view) {
        pageIndex++;
        int pageCount = (int) Math.ceil(allOppList.size() / 10.0f);
        int startIndex = 0;
        int endIndex = 0;
        if (pageIndex < pageCount) {
            refreshView.setLoadMoreEnable(true);
            startIndex = (pageIndex - 1) * 10;
            endIndex = pageIndex * 10;
        } else {
            refreshView.setLoadMoreEnable(false);
            startIndex = (pageIndex - 1) * 10;
            endIndex = allOppList.size();
        }
        for (int i = startIndex; i < endIndex; i++) {
            oppList.add(allOppList.get(i));
        }
        oppAdapter.setBeans(oppList);
        oppAdapter.notifyDataSetChanged();
        listView.setSelectionFromTop(startIndex, 0);
        refreshView.onFooterLoadFinish();
    }

    /**
     * Source 1 fetches the detail by bean.id and opens the detail screen from onSuccess; other
     * sources open OppBaiduDetailsActivity with the bean, its uid and the category name under the
     * "data", "id" and "hitword" keys that activity reads.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (oppList != null && oppList.size() > position) {
            OppDetailBean bean = oppList.get(position);
            if(tradeArea.source == 1) {
                loadOppDetail(bean.id);
            } else {
                Intent intent = new Intent(getApplicationContext(),OppBaiduDetailsActivity.class);
                intent.putExtra("data",bean);
                intent.putExtra("hitword", tradeArea.catName);
                intent.putExtra("id", bean.uid);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_crm_nearby_opp_fragment_opp_circle_detail);
        // Views come first because initFromIntent writes the labels, and preferences are read
        // before any add action can use them.
        initViews();
        bindListeners();
        loadProductLinesAndCities();
        initFromIntent(getIntent());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.nearby_opp_circle_back_btn:
                finish();
                break;
        }
    }

    /**
     * The dialog callbacks only defer to the base activity, except the positive click with a tag
     * below.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        super.onNegativeButtonClicked(requestCode);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Serializable tag) {
        super.onNegativeButtonClicked(requestCode, tag);
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
        super.onNeutralButtonClicked(requestCode);
    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Serializable tag) {
        super.onNeutralButtonClicked(requestCode, tag);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        super.onPositiveButtonClicked(requestCode);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Serializable tag) {
        super.onPositiveButtonClicked(requestCode, tag);
        // Request code 4097 comes from confirmDeleteOpp, whose data, the row's uid string, returns
        // here as the tag.
        switch (requestCode) {
            case 4097:
                showLoadingDialog(R.string.del_opp, false, null);
                String uid = (String) tag;
                oppDeleteApi.delOppInTradeArea(tradeArea.id, uid);
                break;
        }
    }

    /**
     * Index 0 adds, index 1 deletes; deleting the sole remaining row asks for confirmation since
     * its removal also leads to deleting the trade area, while other rows are deleted at once.
     * Returns false in every case.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        OppDetailBean bean = oppList.get(position);

        switch (index) {
            case 0:
                selectedIndex = position;
                addOpp();
                break;
            case 1:
                selectedIndex = position;
                if (oppList.size() == 1) {
                    confirmDeleteOpp(bean.uid);
                } else {
                    showLoadingDialog(R.string.del_opp, false, null);
                    oppDeleteApi.delOppInTradeArea(tradeArea.id, bean.uid);
                }
                break;
        }
        return false;
    }

}
