/*
 * Shows a paged, pull-to-refresh list of opportunities due for release, fetched with two filter
 * codes, protectType and releaseType, picked from popups under two radio tabs. onViewCreated binds
 * views, wires listeners and calls reloadData, so setLoader must be called before the view is
 * created. Each list request goes through loadPage: listListener turns the reply into
 * opportunities and the adapter, and onErrorResponse switches between the timeout, empty and error
 * states. pageNo, footerPagePending and total are shared by the refresh, footer, filter and retry
 * paths. A row tap fetches that row's detail and opens the detail screen, and a swipe item
 * confirms and dials the row's phone.
 */
package com.dortefen.crm.qudao.logic.crm.remind.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.LibTypeDic;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.FilterLabel;
import com.dortefen.crm.qudao.logic.base.bean.FilterModel;
import com.dortefen.crm.qudao.logic.base.bean.ReleaseOpportunitiy;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks.ResultCallback;
import com.dortefen.crm.qudao.logic.crm.library.adapter.ErrorAdapter;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppDetailAcrivity;
import com.dortefen.crm.qudao.logic.crm.remind.adapter.ReleaseOpportunityAdapter;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogListener;
import com.dortefen.crm.qudao.view.popwindow.filterwindow.FilterPopWindow;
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

public class Client4ReleaseFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, Response.ErrorListener, SimpleDialogListener, PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener, SwipeMenuListView.OnMenuItemClickListener {
    /**
     * Pull-to-refresh container around listView; its header and footer indicators are stopped in
     * both response handlers.
     */
    private PullToRefreshView refreshView = null;
    private SwipeMenuListView listView = null;
    private TextView releaseTypeTv;
    private TextView libraryTypeTv;
    private Button reloadBtn;
    /**
     * Timeout-only panel: onErrorResponse shows it for timeouts, and a successful reply or a
     * filter pick hides it again and shows loadTimeoutLayout instead.
     */
    private LinearLayout releaseTimeoutLayout;
    private LinearLayout loadTimeoutLayout;
    private RelativeLayout noDataLayout;
    private FrameLayout filterLayout;
    private ImageView libraryTypeImg;
    private ImageView releaseTypeImg;
    private FrameLayout filterHeader;
    private RadioGroup headerRadioGroup;
    private RadioButton libraryTypeRadio;
    private RadioButton releaseTypeRadio;
    private View headerView;
    /**
     * Only assigned false here and in showErrorList; listListener restores the list's header,
     * dividers and clicks only while it is false.
     */
    private boolean headerShown = false;

    /**
     * Built lazily the first time the library popup opens, and reused afterwards so the selected
     * flags on its models persist.
     */
    private List<FilterModel> libraryFilterModels = null;
    private List<FilterModel> releaseFilterModels = null;
    /**
     * Filled by the constructor: index 0 is the library label "2" and index 1 is the release label
     * "6". showLibraryFilter and showReleaseFilter reach them by index, and the item listeners
     * find them by name.
     */
    private List<FilterLabel> filterLabels = null;
    /**
     * At most one popup is kept; opening either tab dismisses and replaces the previous one.
     */
    private FilterPopWindow filterPopup = null;
    private ReleaseOpportunityAdapter adapter = null;
    /**
     * Replaced by a new list when page 1 arrives and appended to for later pages, so the adapter
     * must be handed the current reference each time (refreshList does this).
     */
    private List<ReleaseOpportunitiy> opportunities = new ArrayList<>();
    /**
     * Remembered by loadDetail so detailListener can stamp the id onto the parsed detail.
     */
    private String opportunityId;
    private ResultCallback loader;
    /**
     * pageNo is 1-based. Header refresh, filter changes and a successful detail result reset it to
     * 1, and footer load increments it before requesting, unless the previous footer page has not
     * loaded yet.
     */
    private int pageNo = 1;
    /**
     * Set by onFooterLoad and cleared only by a successful list reply, so a footer page that
     * failed is requested again under the same number.
     */
    private boolean footerPagePending = false;
    private int pageSize = 10;
    /**
     * Server's total row count from the latest list reply; updateLoadMore compares it with the
     * rows loaded so far.
     */
    private int total = 0;
    private int menuPosition = 0; // 记录当前滑动菜单的位置
    /**
     * -1 means no filter tab is open, 0 the library tab and 1 the release tab; restoreTabArrow
     * reads it to know which arrow to turn back.
     */
    private int selectedTab = -1;
    /**
     * Starts equal to the key of the first library filter ("40000", labelled 全部), the one
     * showLibraryFilter preselects.
     */
    private int protectType = 40000;
    /**
     * Starts equal to the key of the first release filter ("40003", labelled 全部), the one
     * showReleaseFilter preselects.
     */
    private int releaseType = 40003;

    public Client4ReleaseFragment() {
        // Labels exist before any view, so showLibraryFilter and showReleaseFilter can index
        // filterLabels directly.
        initLabels();
    }

    /**
     * Scales by the screen density and truncates; at density 2.0, dpToPx(10) gives 20. It needs
     * the fragment attached, since it reads getResources().
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void loadPage(int pageNo, int pageSize) {
        // Passes listListener for success and this fragment as the error listener, so every list
        // load ends in one of those two handlers.
        Task.getToBeReleaseListFO(buildListParams(pageNo, pageSize), listListener, this);
    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        // 列表相关
        refreshView = (PullToRefreshView) view.findViewById(R.id.wuba_remind_release_refresh_lv);
        // The progress drawables are set on the indicators here, once, before any refresh can
        // start.
        listView = (SwipeMenuListView) view.findViewById(R.id.wuba_remind_release_listview);
        refreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.wuba_progress_circular));
        refreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.wuba_progress_circular));

        // 标题
        releaseTypeTv = (TextView) view.findViewById(R.id.wuba_remind_release_type_tv);
        libraryTypeTv = (TextView) view.findViewById(R.id.wuba_remind_release_library_type_tv);

        // 重新加载等其它入口
        reloadBtn = (Button) view.findViewById(R.id.reload_btn);
        releaseTimeoutLayout = (LinearLayout) view.findViewById(R.id.wuba_remind_release_load_timeout);
        loadTimeoutLayout = (LinearLayout) view.findViewById(R.id.load_timeout_ly);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.wuba_remind_release_no_data_layout);

        // 筛选相关
        libraryTypeImg = (ImageView) view.findViewById(R.id.wuba_remind_release_library_type_img);
        releaseTypeImg = (ImageView) view.findViewById(R.id.wuba_remind_release_type_img);
        filterHeader = (FrameLayout) view.findViewById(R.id.wuba_remind_release_filter_header);
        filterLayout = (FrameLayout) view.findViewById(R.id.wuba_remind_release_filter_layout);
        headerRadioGroup = (RadioGroup) view.findViewById(R.id.wuba_remind_release_header_line_rg);
        libraryTypeRadio = (RadioButton) view.findViewById(R.id.wuba_remind_release_library_type_rbtn);
        releaseTypeRadio = (RadioButton) view.findViewById(R.id.wuba_remind_release_type_rbtn);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.library_header_view, null);
        // This height is in raw pixels, not dp. The header sits at list position 0, which is why
        // onItemClick subtracts one from the position.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 10);
        headerView.setLayoutParams(params);
        // Added here, before refreshList sets any adapter.
        listView.addHeaderView(headerView);
    }

    private void updateList(JSONArray array) {
        // pageNo already holds the page just received: 1 after a refresh or filter change, 2 or
        // more after a footer load.
        if (pageNo == 1) {
            opportunities.clear();
            // Replaces the field with a freshly parsed list, so earlier references to the old list
            // no longer see new rows.
            opportunities = JSON.parseArray(array.toJSONString(), ReleaseOpportunitiy.class);
        } else {
            List<ReleaseOpportunitiy> newList = JSON.parseArray(array.toString(), ReleaseOpportunitiy.class);
            opportunities.addAll(newList);
        }
        // Uses the accumulated row count, not the size of this page.
        updateLoadMore(opportunities.size());
        refreshList();
    }

    /**
     * Both callers pass an element of filterLabels itself, so the matching label is that same
     * object. For each term stored on it, the first term in newLabel with an equal key gets its
     * index recorded as selected and its flag set. Only the first label whose name matches is
     * processed.
     */
    private void syncFilterSelection(FilterLabel newLabel) {
        for (int i=0; i<filterLabels.size(); i++) {
            FilterLabel label = filterLabels.get(i);
            if (label.getLabel().equals(newLabel.getLabel())) {
                if (label.getFilterModel().size() > 0) {
                    List<FilterModel> models1 = label.getFilterModel();
                    List<FilterModel> models2 = newLabel.getFilterModel();
                    for (int l=0; l<models1.size(); l++) {
                        FilterModel model1 = models1.get(l);
                        for (int m=0; m<models2.size(); m++) {
                            FilterModel model2 = models2.get(m);
                            if (model1.getKey().equals(model2.getKey())) {
                                newLabel.addSelectedId(m);
                                model2.setSelected(true);
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    private final Response.Listener<String> listListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
            // Cleared before parsing, so the next footer load moves to a new page even if this
            // reply later fails to parse.
            footerPagePending = false;
            refreshView.onHeaderRefreshFinish();
            refreshView.onFooterLoadFinish();
            // A success after a timeout swaps the timeout-only panel for the general one.
            if (releaseTimeoutLayout.getVisibility() == View.VISIBLE) {
                releaseTimeoutLayout.setVisibility(View.GONE);
                loadTimeoutLayout.setVisibility(View.VISIBLE);
            }

            try {
                JSONObject responseObj = JSON.parseObject(response);
                // 更新消息条数
                int unreadCount = PrefsUtil.getInt("totalRemindNumber") - PrefsUtil.getInt("toBeReleaseNumber");
                PrefsUtil.putInt("toBeReleaseNumber", 0);
                PrefsUtil.putInt("totalRemindNumber", unreadCount);

                total = responseObj.getIntValue("total");
                // Undoes what showErrorList turned off: the empty view, row clicks, the 10dp
                // dividers and the header.
                if (total > 0 && !headerShown) {
                    noDataLayout.setVisibility(View.GONE);
                    listView.setOnItemClickListener(Client4ReleaseFragment.this);
                    listView.setDividerHeight(dpToPx(10));
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }

                JSONArray array = responseObj.getJSONArray("data");
                // Runs even when total is 0, so an empty first page still clears the old rows.
                updateList(array);
            } catch (Exception e) {
                e.printStackTrace();
                ((BaseActivity) getActivity()).callback.onException(e);
            }
        }
    };

    private void loadDetail(String opportunityId) {
        this.opportunityId = opportunityId;
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        Task.getOpportunityDetailInfo(buildDetailParams(opportunityId), detailListener, this);
    }

    private final Response.Listener<String> detailListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
            try {
                JSONObject object = JSON.parseObject(response);
                // The detail arrives as a JSON array encoded in the "data" string; only its first
                // element is used.
                JSONArray array = JSON.parseArray(object.getString("data"));
                if (array.size() == 0) {
                    ((BaseActivity) getActivity()).callback.onException(new ParseError());
                } else {
                    BaseInfo detail = JSON.parseObject(array.getString(0), BaseInfo.class);
                    if (detail != null) {
                        detail.id = opportunityId;
                        // Maps the library type via LibTypeDic and parses the result as an int for
                        // the detail screen's extras.
                        int libType = Integer.valueOf(LibTypeDic.fromValue(detail.getLibraryType()));
                        Intent intent2OppDetail = new Intent(getActivity(), OppDetailAcrivity.class);
                        intent2OppDetail.putExtra("action_opp_base_info", detail);
                        intent2OppDetail.putExtra("action_to_detail_lib_type", libType);
                        intent2OppDetail.putExtra("action_to_detail_address_able", true);
                        // Request code 11 is the one onActivityResult checks before reloading page
                        // 1.
                        startActivityForResult(intent2OppDetail, 11);
                    }
                }
            } catch (Exception e) {
                ((BaseActivity) getActivity()).callback.onException(e);
            }
        }
    };

    /**
     * All values are strings, with numbers joined onto "". conditionType is fixed at 40001, and
     * salesId reads the same pref key as bspId.
     */
    private HashMap<String, String> buildListParams(int pageNo, int pageSize) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageSize", "" + pageSize);
        params.put("pageNo", "" + pageNo);
        params.put("conditionType", "40001");
        params.put("protectType", "" + protectType);
        params.put("releaseType", "" + releaseType);
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));

        return params;
    }

    /**
     * Carries the same session values as the list request, plus the one opportunity id, without
     * any paging or filter fields.
     */
    private HashMap<String, String> buildDetailParams(String opportunityId) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("opportunityId", opportunityId);

        return params;
    }

    private void updateLoadMore(int rowNum){
        // With total 25, 20 loaded rows enable the footer load and 25 disable it; an empty reply
        // with total 0 disables it too.
        if (total - rowNum > 0){
            refreshView.setLoadMoreEnable(true);
        }else{
            refreshView.setLoadMoreEnable(false);
        }
    }

    private void refreshList() {
        // The adapter is created when missing; later calls only swap in the current list.
        if (adapter == null) {
            adapter = new ReleaseOpportunityAdapter(getActivity(), opportunities);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(opportunities);
            adapter.notifyDataSetChanged();
        }
    }

    private void showCallDialog(String phoneNumber) {
        // The phone number is shown in the question and also passed as the dialog's data, which
        // comes back in onPositiveButtonClicked.
        StringBuffer sb = new StringBuffer();
        sb.append("确认拨打").append(" ").append(phoneNumber).append("？");
        // Request code 4096 is the case onPositiveButtonClicked handles. Back cannot cancel the
        // dialog, but a touch outside can.
        SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("温馨提示")
                .setMessage(sb.toString())
                .setRequestCode(4096)
                .setData(phoneNumber)
                .setPositiveButtonText("确定")
                .setNegativeButtonText("取消")
                .setCancelable(false)
                .setCancelableOnTouchOutside(true).show();
    }

    private void initLabels() {
        // Order matters: the library label must sit at index 0 and the release label at index 1,
        // matching how the show*Filter methods read them.
        filterLabels = new ArrayList<FilterLabel>();
        FilterLabel libraryLabel = new FilterLabel();
        libraryLabel.setLabel("2");
        FilterLabel releaseLable = new FilterLabel();
        releaseLable.setLabel("6");
        filterLabels.add(libraryLabel);
        filterLabels.add(releaseLable);
    }

    private void dialPhone(String number) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startActivity(intent);
    }

    private void bindListeners() {
        reloadBtn.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        refreshView.setOnFooterLoadListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        headerRadioGroup.setOnCheckedChangeListener(this);

        // Every row gets the same single 拨打 item, so onMenuItemClick never needs to check which
        // item was tapped.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "call" item
                SwipeMenuItem callItem = new SwipeMenuItem(getActivity());
                // set item background
                callItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0xA0, 0x56)));
                callItem.setWidth(dpToPx(75));
                callItem.setTitle("拨打");
                callItem.setTitleSize(20);
                callItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(callItem);
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(this);
    }

    private void showLibraryFilter() {
        // On first open, the list is built and entry 0 is both flagged selected and recorded on
        // label 0, so the popup opens with 全部 chosen.
        if (libraryFilterModels == null) {
            libraryFilterModels = buildLibraryFilterList();
            FilterModel defaultModel = libraryFilterModels.get(0);
            defaultModel.setSelected(true);
            filterLabels.get(0).addFilterTerm(defaultModel);
            filterLabels.get(0).addSelectedId(0);
        } else {
            syncFilterSelection(filterLabels.get(0));
        }

        // Replaces any popup still held, so two filter popups are never kept at once.
        if (filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }
        filterPopup = new FilterPopWindow(getActivity(), filterHeader, libraryFilterModels);
        filterPopup.setOnDismissListener(dismissListener);
        filterPopup.setItemClickCallback(libraryFilterListener);
        filterPopup.show();
        // false means show: it fades in filterLayout and switches the tab arrow to its open
        // drawable.
        animateArrow(false, libraryTypeImg);
    }

    private void showReleaseFilter() {
        // Same lazy build and default selection as the library popup, recorded on label 1.
        if (releaseFilterModels == null) {
            releaseFilterModels = buildReleaseFilterList();
            FilterModel defaultModel = releaseFilterModels.get(0);
            defaultModel.setSelected(true);
            filterLabels.get(1).addFilterTerm(defaultModel);
            filterLabels.get(1).addSelectedId(0);
        } else {
            syncFilterSelection(filterLabels.get(1));
        }

        if (filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }
        filterPopup = new FilterPopWindow(getActivity(), filterHeader, releaseFilterModels);
        filterPopup.setOnDismissListener(dismissListener);
        filterPopup.setItemClickCallback(releaseFilterListener);
        filterPopup.show();
        animateArrow(false, releaseTypeImg);
    }

    /**
     * 构建库类型过滤条件列表
     */
    private List<FilterModel> buildLibraryFilterList() {
        List<FilterModel> filterModels = new ArrayList<FilterModel>();

        FilterModel filterAll = new FilterModel();
        // Keys are parsed to int by libraryFilterListener and sent as protectType; the list
        // position is what the listener uses as the selected id.
        filterAll.setKey("40000");
        filterAll.setValue("全部");
        filterModels.add(filterAll);

        FilterModel filterTemp = new FilterModel();
        filterTemp.setKey("40010");
        filterTemp.setValue("临时库");
        filterModels.add(filterTemp);

        FilterModel filterPrivate = new FilterModel();
        filterPrivate.setKey("40020");
        filterPrivate.setValue("私有库");
        filterModels.add(filterPrivate);

        return filterModels;
    }

    private List<FilterModel> buildReleaseFilterList() {
        List<FilterModel> releaseFilterModels = new ArrayList<FilterModel>();

        FilterModel tempModel = new FilterModel();
        // Keys are parsed to int by releaseFilterListener and sent as releaseType.
        tempModel.setKey("40003");
        tempModel.setValue("全部");
        releaseFilterModels.add(tempModel);

        FilterModel protectPeriod = new FilterModel();
        protectPeriod.setKey("40004");
        protectPeriod.setValue("超出保护期");
        releaseFilterModels.add(protectPeriod);

        FilterModel systemAssign = new FilterModel();
        systemAssign.setKey("40005");
        systemAssign.setValue("系统分配后，未及时跟进");
        releaseFilterModels.add(systemAssign);

        return releaseFilterModels;
    }

    /**
     * With selectedTab at -1 nothing animates, and it is reset to -1 every time, so a second call
     * in a row is harmless.
     */
    private void restoreTabArrow() {
        // 将箭头恢复
        switch (selectedTab) {
            case 0:
                animateArrow(true, libraryTypeImg);
                break;
            case 1:
                animateArrow(true, releaseTypeImg);
                break;
        }
        selectedTab = -1;
    }

    /**
     * Empties the data, hides the header, drops item clicks and dividers, and shows ErrorAdapter
     * rows instead.
     */
    private void showErrorList() {
        if (adapter != null) {
            opportunities.clear();
            adapter.setItems(opportunities);
            adapter.notifyDataSetChanged();
        }
        headerShown = false;
        headerView.setVisibility(View.GONE);
        ErrorAdapter errorAdapter = new ErrorAdapter(getActivity());
        listView.setAdapter(errorAdapter);
        // Dropped so the next refreshList builds a fresh ReleaseOpportunityAdapter and puts it
        // back on the list.
        adapter = null;
        listView.setOnItemClickListener(null);
        listView.setDividerHeight(0);
    }

    public void reloadData() {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        // Requires setLoader to have run first.
        loader.onResult(1, 0, null);
        // A reload always starts from page 1, so the reply replaces the list.
        pageNo = 1;
        loadPage(pageNo, pageSize);
    }

    public void setLoader(ResultCallback loader) {
        this.loader = loader;
    }

    public void animateArrow(boolean isHide, View arrowView) {
        arrowView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.wuba_title_arraw));
        // true hides filterLayout with the hide animation and restores the closed arrow drawable;
        // false does the reverse. The arrow's own animation runs in both cases.
        if (isHide) {
            Animation popupAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.wuba_anim_popup_hide);
            filterLayout.setAnimation(popupAnim);
            popupAnim.start();
            filterLayout.setVisibility(View.GONE);
            arrowView.setBackgroundResource(R.drawable.wb_sj_sl_tb_04);
        } else {
            Animation popupAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.wuba_anim_popup_show);
            filterLayout.setAnimation(popupAnim);
            popupAnim.start();
            filterLayout.setVisibility(View.VISIBLE);
            arrowView.setBackgroundResource(R.drawable.wb_sj_sl_tb_03);
        }
    }

    public void clearFilter() {
        // Unchecking the radios lets the same tab fire onCheckedChanged again next time, since a
        // RadioGroup only reports changes.
        headerRadioGroup.clearCheck();
        if (filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used when detailListener opens the detail screen; any other
        // result leaves the list as it is.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                // Reloads page 1 without a loading dialog, so the reply replaces the list rather
                // than appending.
                pageNo = 1;
                loadPage(pageNo, pageSize);
            }
        }
    }

    private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Both tab labels go back to the default colour, whichever tab was open.
            releaseTypeTv.setTextColor(getResources().getColor(R.color.color_555555));
            libraryTypeTv.setTextColor(getResources().getColor(R.color.color_555555));
            restoreTabArrow();
            clearFilter();
        }
    };

    private final FilterPopWindow.OnFilterItemClickListener libraryFilterListener = new FilterPopWindow.OnFilterItemClickListener() {

        @Override
        public void onFilterItemClick(View view, FilterModel filterModel, int position) {
            // Arrow and radio are reset before the reload, so the tabs are ready again while the
            // request runs.
            restoreTabArrow();
            clearFilter();
            if (releaseTimeoutLayout.getVisibility() == View.VISIBLE) {
                releaseTimeoutLayout.setVisibility(View.GONE);
                loadTimeoutLayout.setVisibility(View.VISIBLE);
            }

            for (int i=0; i<filterLabels.size(); i++) {
                FilterLabel label = filterLabels.get(i);
                if (label.getLabel().equals("2")) {
                    // position indexes libraryFilterModels, e.g. position 2 selects 私有库 with key
                    // 40020.
                    FilterModel model = libraryFilterModels.get(position);
                    libraryTypeTv.setText(model.getValue());
                    // The label's stored term and selected id are always added in pairs, so get(0)
                    // on the terms is safe whenever an id exists. Picking the already-selected
                    // position leaves them untouched.
                    if (label.getSelectedIdList().size() > 0) {
                        int selectedIndex = label.getSelectedIdList().get(0);
                        if (position != selectedIndex) {
                            FilterModel model1 = label.getFilterModel().get(0);
                            model1.setSelected(false);
                            label.resetFilterTerm();
                            label.resetSelectedId();
                            model.setSelected(true);
                            label.addFilterTerm(model);
                            label.addSelectedId(position);
                        }
                    } else {
                        model.setSelected(true);
                        label.addFilterTerm(model);
                        label.addSelectedId(position);
                    }
                    // 设置保护类型
                    protectType = Integer.parseInt(model.getKey());
                }
            }
            // Any filter change restarts at page 1 with the new protectType.
            pageNo = 1;
            loadPage(pageNo, pageSize);
        }
    };

    private final FilterPopWindow.OnFilterItemClickListener releaseFilterListener = new FilterPopWindow.OnFilterItemClickListener() {

        @Override
        public void onFilterItemClick(View view, FilterModel filterModel, int position) {
            restoreTabArrow();
            clearFilter();
            if (releaseTimeoutLayout.getVisibility() == View.VISIBLE) {
                releaseTimeoutLayout.setVisibility(View.GONE);
                loadTimeoutLayout.setVisibility(View.VISIBLE);
            }

            for (int i=0; i<filterLabels.size(); i++) {
                FilterLabel label = filterLabels.get(i);
                if (label.getLabel().equals("6")) {
                    // position indexes releaseFilterModels, e.g. position 1 selects 超出保护期 with key
                    // 40004.
                    FilterModel model = releaseFilterModels.get(position);
                    releaseTypeTv.setText(model.getValue());
                    if (label.getSelectedIdList().size() > 0) {
                        int selectedIndex = label.getSelectedIdList().get(0);
                        // Same swap of selected term and id as the library listener, applied to
                        // label "6".
                        if (position != selectedIndex) {
                            FilterModel model1 = label.getFilterModel().get(0);
                            model1.setSelected(false);
                            label.resetFilterTerm();
                            label.resetSelectedId();
                            model.setSelected(true);
                            label.addFilterTerm(model);
                            label.addSelectedId(position);
                        }
                    } else {
                        model.setSelected(true);
                        label.addFilterTerm(model);
                        label.addSelectedId(position);
                    }
                    // Parsed from the chosen key; with position 2 this becomes 40005.
                    releaseType = Integer.parseInt(model.getKey());
                }
            }
            // The reload keeps the current protectType and only changes releaseType.
            pageNo = 1;
            loadPage(pageNo, pageSize);
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.wuba_remind_release_library_type_rbtn:
                // clearCheck reports -1, which matches no case, so popups open only when a radio
                // is actually checked.
                if (libraryTypeRadio.isChecked()) {
                    // Set before the popup opens, so restoreTabArrow later knows which arrow to
                    // turn back.
                    selectedTab = 0;
                    libraryTypeTv.setTextColor(getResources().getColor(R.color.color_fc8529));
                    showLibraryFilter();
                }
                break;

            case R.id.wuba_remind_release_type_rbtn:
                if (releaseTypeRadio.isChecked()) {
                    selectedTab = 1;
                    releaseTypeTv.setTextColor(getResources().getColor(R.color.color_fc8529));
                    showReleaseFilter();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reload_btn:
                loadTimeoutLayout.setVisibility(View.GONE);
                ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
                // Retries the current pageNo rather than page 1, so a failed footer page is
                // requested again under the same number.
                loadPage(pageNo, pageSize);
                break;

            case R.id.loading_cancel:
                ((BaseActivity) getActivity()).dismissLoadingDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wuba_crm_remind_fragment_client_release, null);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        refreshView.onHeaderRefreshFinish();
        refreshView.onFooterLoadFinish();
        // Timeouts show both timeout panels and hide the empty view; other errors show only the
        // general panel.
        if (error instanceof TimeoutError || ((Object) error) instanceof ConnectTimeoutException) {
            if (releaseTimeoutLayout.getVisibility() == View.GONE) {
                releaseTimeoutLayout.setVisibility(View.VISIBLE);
            }
            if (loadTimeoutLayout.getVisibility() == View.GONE) {
                loadTimeoutLayout.setVisibility(View.VISIBLE);
            }
            noDataLayout.setVisibility(View.GONE);
        } else {
            releaseTimeoutLayout.setVisibility(View.GONE);
            loadTimeoutLayout.setVisibility(View.VISIBLE);
        }
        // A BusinessError carries a JSON message. res_code -1008002 turns into the empty view plus
        // the error list, and every other error goes to the activity's callback.
        if (error instanceof BusinessError) {
            JSONObject obj = JSON.parseObject(error.getMessage());
            String resCode = obj.getString("res_code");
            if (resCode != null && resCode.equals("-1008002")) {
                noDataLayout.setVisibility(View.VISIBLE);
                showErrorList();
            } else {
                ((BaseActivity) getActivity()).callback.onException(error);
            }
        } else {
            ((BaseActivity) getActivity()).callback.onException(error);
        }
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Incremented before the request, so updateList sees the new page number and appends
        // rather than replaces. A page that has not loaded yet is requested again instead.
        if (!footerPagePending) {
            pageNo++;
        }
        // onErrorResponse leaves this set. If page 2 times out, pageNo stays 2 and the next footer
        // pull asks for page 2 again.
        footerPagePending = true;
        loadPage(pageNo, pageSize);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Page 1 makes updateList replace the list instead of appending to it.
        pageNo = 1;
        loadPage(pageNo, pageSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (opportunities != null) {
            // Position 0 is the header, so list position p maps to opportunities index p-1;
            // position 3 opens the row at index 2.
            if (position > 0 && opportunities.size() > position - 1) {
                String opportunityId = opportunities.get(position - 1).getOpportunityId();
                loadDetail(opportunityId);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        menuPosition = position;
        // An empty or null tel only shows a toast; otherwise the call is confirmed through a
        // dialog before dialing.
        if (TextUtils.isEmpty(opportunities.get(position).tel)) {
            Toast.makeText(getActivity(), "商机无联系电话！", Toast.LENGTH_LONG).show();
        } else {
            showCallDialog(opportunities.get(position).tel);
        }
        return false;
    }

    /**
     * Only the positive button with data acts; the remaining dialog callbacks do nothing.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Serializable serializable) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Serializable serializable) {

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {

    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Serializable serializable) {
        switch (requestCode) {
            case 4096:
                // 4096 is the call dialog's code, and serializable is the number passed to it
                // through setData. Without a usable SIM card only a toast is shown.
                if (ToastUtil.isSimCardAvailable(getActivity())) {
                    String phoneNumber = (String)serializable;
                    dialPhone(phoneNumber);
                } else {
                    Toast.makeText(getActivity(), "SIM卡不可用！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first because the listeners and the first load's handlers all use them.
        initViews(view);
        bindListeners();
        // Starts the first load right away, showing the loading dialog and requesting page 1.
        reloadData();
    }
}
