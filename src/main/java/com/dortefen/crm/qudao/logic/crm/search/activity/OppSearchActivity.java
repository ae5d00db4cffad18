/*
 * Searches opportunities by one of four keys, pages through the results in a list and opens a
 * detail screen for a tapped row. The radio group sets queryName, which buildSearchParams sends
 * with the search text, the page number and stored session values. doSearch, the reload button and
 * a returning detail screen each clear opportunityList, reset pageNo to 1 and call Task.searchOpp,
 * while footer loads ask for the next page. SearchResultListener appends each page to
 * opportunityList, which is the list the adapter displays. On failure, onErrorResponse switches
 * the timeout and no-data views.
 */
package com.dortefen.crm.qudao.logic.crm.search.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.LibTypeDic;
import com.dortefen.crm.qudao.api.tools.LogUtil;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.LibraryOpportunitiy;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppDetailAcrivity;
import com.dortefen.crm.qudao.logic.crm.search.adapter.LibraryOpportunityAdapter;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.widget.bouncyedittext.BouncyEditText;
import com.dortefen.crm.qudao.view.widget.bouncyedittext.SearchListener;
import com.dortefen.crm.qudao.view.widget.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class OppSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, Response.ErrorListener, SearchListener,
        PullToRefreshView.OnFooterLoadListener {

    private RadioGroup searchKeyGroup;
    private ImageButton backButton;
    private RadioButton clientNameRadio;
    private BouncyEditText searchEdit;
    private TextView hintText;
    private PullToRefreshView refreshView;
    private ListView listView;
    private LinearLayout searchTimeoutLayout;
    private LinearLayout loadTimeoutLayout;
    private ImageView noDataImage;
    private Button reloadButton;

    private LibraryOpportunityAdapter adapter;
    /**
     * The adapter holds this same instance, so clearing it or adding a page here changes what the
     * list shows once notifyDataSetChanged runs.
     */
    private List<LibraryOpportunitiy> opportunityList = new ArrayList<LibraryOpportunitiy>();
    /**
     * 1-based page counter. Each new search resets it to 1, and each footer load adds one before
     * the request is built.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Server field that the search text is matched against. The default matches the radio button
     * checked in initViews, and onCheckedChanged replaces it.
     */
    private String queryName = "customerName";

    //记录商机详情查询时使用的商机ID
    private String selectedOpportunityId;

    /**
     * Builds the request for one results page. The untrimmed edit text goes out as queryValue, and
     * queryName is whatever key the radio group last selected. The remaining values are read from
     * PrefsUtil on every call, so a changed session is picked up by the next request.
     */
    private HashMap<String, String> buildSearchParams(int pageNo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("queryName", String.valueOf(queryName));
        params.put("queryValue", searchEdit.getText());
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        return params;
    }

    /**
     * Builds the detail request for one opportunity id. It sends the same session values as the
     * search, but no paging or query fields.
     */
    private HashMap<String, String> buildDetailParams(String oppId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("opportunityId", oppId);
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        return params;
    }

    /**
     * Looks up every view and sets the initial state. Pull-to-refresh and load-more both start
     * off, and load-more is turned on only by SearchResultListener once a result reports more rows
     * than are held.
     */
    private void initViews() {
        searchKeyGroup = (RadioGroup) findViewById(R.id.search_key_rgp);
        clientNameRadio = (RadioButton)findViewById(R.id.client_name_rbtn);
        // This runs before bindListeners attaches the group listener, so onCheckedChanged does not
        // fire here and queryName keeps its matching default.
        clientNameRadio.setChecked(true);
        backButton = (ImageButton) findViewById(R.id.search_back_btn);
        searchEdit = (BouncyEditText) findViewById(R.id.search_search_edt);
        hintText = (TextView) findViewById(R.id.search_hint_txt);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_lv);
        listView = (ListView) findViewById(R.id.lv);
        reloadButton = (Button) findViewById(R.id.reload_btn);
        searchTimeoutLayout = (LinearLayout)findViewById(R.id.search_load_timeout);
        loadTimeoutLayout = (LinearLayout) findViewById(R.id.load_timeout_ly);
        noDataImage = (ImageView)findViewById(R.id.search_no_data_img);

        refreshView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.wuba_progress_circular));
        refreshView.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.wuba_progress_circular));
        refreshView.setPullRefreshEnable(false);
        refreshView.setLoadMoreEnable(false);

        searchEdit.setHintText("按客户名称搜索");
        searchEdit.setDrawable(R.drawable.wuba_mis_crm_sousuob);
        searchEdit.setEditTextBackground(R.drawable.wuba_search_opp_edittext_bg);
        searchEdit.setSearchButtonTextColor(getResources().getColor(R.color.color_555555));

        bindListeners();
    }

    private void bindListeners(){
        backButton.setOnClickListener(this);
        searchEdit.setSearchListener(this);
        searchKeyGroup.setOnCheckedChangeListener(this);
        // The adapter receives opportunityList itself, which is why later code only changes the
        // list and calls notifyDataSetChanged.
        adapter = new LibraryOpportunityAdapter(this, opportunityList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshView.setOnFooterLoadListener(this);
        reloadButton.setOnClickListener(this);
    }

    /**
     * Whitespace-only input counts as empty: "  " trims to "" and blocks the search.
     */
    private boolean hasSearchText(){
        return !TextUtils.isEmpty(searchEdit.getText().trim());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back_btn:
                // Closes the soft keyboard tied to this window before the activity finishes.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(backButton.getWindowToken(), 0);
                this.finish();
                break;
            case R.id.loading_cancel:
                this.dismissLoadingDialog();
                break;
            case R.id.reload_btn:
                // Retry after a failure: hides the timeout view, then repeats the same first-page
                // search as doSearch.
                loadTimeoutLayout.setVisibility(View.GONE);
                if(hasSearchText()){
                    opportunityList.clear();
                    pageNo = 1;
                    this.showLoadingDialog(R.string.loading_message, false, null);
                    Task.searchOpp(buildSearchParams(pageNo), new SearchResultListener(), this);
                }else{
                    ToastUtil.show(getApplicationContext(), "请输入搜索关键字", false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Detail failures only close the loading dialog and pass the error on. Unlike onErrorResponse,
     * they leave the list, timeout and no-data views untouched.
     */
    private class DetailErrorListener implements Response.ErrorListener{

        @Override
        public void onErrorResponse(VolleyError error) {
            //关闭加载窗口
            OppSearchActivity.this.dismissLoadingDialog();
            OppSearchActivity.this.callback.onException(error);
        }
    }

    private class DetailListener implements Response.Listener<String>{

        /**
         * Takes the first element of the response's data array as the opportunity's base info and
         * opens the detail screen with request code 11, which onActivityResult checks. An empty
         * array or any parse failure is reported as a ParseError instead.
         */
        @Override
        public void onResponse(String response) {
            try {
                LogUtil.log("BaseInfoReqListener",response);
                JSONObject jsonObject = JSON.parseObject(response);
                JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                if(jsonArray.size() == 0){
                    callback.onException(new ParseError());
                    return;
                }
                BaseInfo baseInfo = JSON.parseObject(jsonArray.getString(0), BaseInfo.class);
                if (baseInfo != null) {
                    // The id is set from the tapped row, not read from the response.
                    baseInfo.id = selectedOpportunityId;
                    OppSearchActivity.this.dismissLoadingDialog();
                    // Converts the library type text through LibTypeDic into the integer passed to
                    // the detail screen.
                    int libraryTypeId = Integer.valueOf(LibTypeDic.fromValue(baseInfo.getLibraryType()));
                    Intent toDetaiIntent = new Intent(OppSearchActivity.this, OppDetailAcrivity.class);
                    toDetaiIntent.putExtra("action_opp_base_info", baseInfo);
                    toDetaiIntent.putExtra("action_to_detail_lib_type", libraryTypeId);
                    toDetaiIntent.putExtra("action_to_detail_address_able", true);
                    OppSearchActivity.this.startActivityForResult(toDetaiIntent, 11);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onException(new ParseError());
            }

            OppSearchActivity.this.dismissLoadingDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LibraryOpportunitiy libraryOpportunitiy = (LibraryOpportunitiy) parent.getItemAtPosition(position);
        if (libraryOpportunitiy != null) {
            String ownerId = opportunityList.get(position).getOwnerId();
            // Details open only when the stored user id equals the row's owner id, the row's
            // library type is "公海", or the type is empty. Any other row shows a toast and sends no
            // request.
            if(PrefsUtil.getString("com.dortefen_crm.bspid").equals(ownerId)||
                    "公海".equals(libraryOpportunitiy.getLibraryType())||
                            TextUtils.isEmpty(libraryOpportunitiy.getLibraryType())){
                // Remembered so that DetailListener can stamp it onto the parsed base info.
                selectedOpportunityId = libraryOpportunitiy.getOpportunityId();
                this.showLoadingDialog(R.string.loading_message, false, null);
                Task.getOpportunityDetailInfo(buildDetailParams(libraryOpportunitiy.getOpportunityId()),
                        new DetailListener(), new DetailErrorListener());
            }else{
                Toast.makeText(OppSearchActivity.this, "该商机已被他人绑定，不能查看详情", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void doSearch() {
        // Starts a new search: the held results are dropped and page 1 is requested, so rows from
        // the earlier query leave the list.
        if(hasSearchText()){
            opportunityList.clear();
            pageNo = 1;
            this.showLoadingDialog(R.string.loading_message, false, null);
            Task.searchOpp(buildSearchParams(pageNo), new SearchResultListener(), this);
        }else{
            ToastUtil.show(getApplicationContext(), "请输入搜索关键字", false);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only changes the key and the hint; no search is sent until the user searches again. An
        // id outside the four buttons leaves queryName as it was.
        if(checkedId == R.id.client_name_rbtn){
            searchEdit.setHintText("按客户名称搜索");
            queryName = "customerName";
        }else if(checkedId == R.id.phone_rbtn){
            searchEdit.setHintText("按电话号码搜索");
            queryName = "customerTel";
        }else if(checkedId == R.id.user_name_58_rbtn){
            searchEdit.setHintText("按58用户名搜索");
            queryName = "user58Name";
        }else if(checkedId == R.id.user_name_ganji_rbtn){
            searchEdit.setHintText("按赶集用户名搜索");
            queryName = "userGJName";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application. initViews needs the inflated layout, so it
        // must follow setContentView.
        MisApplication.getInstance().addActivity(this);
        this.setContentView(R.layout.wuba_act_crm_search);

        initViews();
        MobclickAgent.onEvent(this, "event_58mis_crm_search");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail screen started from DetailListener that returns RESULT_OK triggers a fresh
        // first-page search with the current key and text, so the rows are reloaded.
        if(requestCode == 11
                && resultCode == Activity.RESULT_OK){
            opportunityList.clear();
            pageNo = 1;
            this.showLoadingDialog(R.string.loading_message);
            Task.searchOpp(buildSearchParams(pageNo), new SearchResultListener(), this);
        }
    }

    @Override
    public void cancelSearch() {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Timeouts show both timeout views. Other errors hide the search timeout view and show
        // only the load timeout view.
        if(error instanceof TimeoutError||(Object) error instanceof ConnectTimeoutException){
            if(searchTimeoutLayout.getVisibility() == View.GONE){
                searchTimeoutLayout.setVisibility(View.VISIBLE);
            }
            if(loadTimeoutLayout.getVisibility() == View.GONE){
                loadTimeoutLayout.setVisibility(View.VISIBLE);
            }
        }else{
            searchTimeoutLayout.setVisibility(View.GONE);
            loadTimeoutLayout.setVisibility(View.VISIBLE);
        }
        // Business errors carry a JSON message whose res_code selects extra handling. -1008002
        // empties the list and shows the no-data image, -109002 hides that image and shows both
        // timeout views, and -1008109 shows the data block's realName and oaName in the bound
        // dialog. Other codes get only the shared handling below.
        if(error instanceof BusinessError){
            JSONObject jsonObject = JSON.parseObject(error.getMessage());
            String res_code = jsonObject.getString("res_code");
            if(null!=res_code){
                if(res_code.equals("-1008002")){//-1008002：服务器无数据返回时进行的提示
                    opportunityList.clear();
                    adapter.updateItems(opportunityList);
                    adapter.notifyDataSetChanged();
                    noDataImage.setVisibility(View.VISIBLE);
                }else if(res_code.equals("-109002")){
                    if(noDataImage.getVisibility() == View.VISIBLE){
                        noDataImage.setVisibility(View.GONE);
                    }
                    if(searchTimeoutLayout.getVisibility() == View.GONE){
                        searchTimeoutLayout.setVisibility(View.VISIBLE);
                    }
                    if(loadTimeoutLayout.getVisibility() == View.GONE){
                        loadTimeoutLayout.setVisibility(View.VISIBLE);
                    }
                }else if(res_code.equals("-1008109")){
                    JSONObject data = jsonObject.getJSONObject("data");
                    String bindPerson = data.getString("realName");
                    String bindOrg = data.getString("oaName");
                    showOppBoundedDialog(bindPerson, bindOrg);
                }
            }
        }
        // Whatever the error type, the dialog is closed, both refresh indicators are finished and
        // the error goes once to the shared callback.
        OppSearchActivity.this.dismissLoadingDialog();
        refreshView.onHeaderRefreshFinish();
        refreshView.onFooterLoadFinish();
        callback.onException(error);
    }

    /**
     * Reads oaName and realName from the response's data object for the bound dialog. If the
     * response cannot be read, a toast is shown and the exception goes to the shared callback.
     */
    private Response.Listener<String> boundInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            dismissLoadingDialog();
            try{
                JSONObject data = JSON.parseObject(response).getJSONObject("data");
                String bindOrg = data.getString("oaName");
                String bindPerson = data.getString("realName");
                showOppBoundedDialog(bindPerson, bindOrg);
            }catch(Exception e){
                Toast.makeText(OppSearchActivity.this, "此商机已被其他人绑定！", Toast.LENGTH_SHORT).show();
                callback.onException(e);
            }
        }
    };

    /**
     * Appends one page of results to opportunityList and decides whether load-more stays on.
     */
    private class SearchResultListener implements Response.Listener<String>{

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = JSON.parseObject(response);
                int totalCount = jsonObject.getIntValue("total");
                // A successful reply replaces the search timeout view with the load timeout view.
                if(searchTimeoutLayout.getVisibility() == View.VISIBLE){
                    searchTimeoutLayout.setVisibility(View.GONE);
                    loadTimeoutLayout.setVisibility(View.VISIBLE);
                }
                List<LibraryOpportunitiy> tempList =  JSON.parseArray(jsonObject.getString("data"), LibraryOpportunitiy.class);
                if(null!=tempList){
                    opportunityList.addAll(tempList);
                    // Load-more follows total against the rows held. With total 25, page 1 leaves
                    // 10 held, so load-more is enabled; page 3 brings the count to 25, so it is
                    // disabled. If the list ever holds more than total, the setting is left
                    // unchanged.
                    if(totalCount>opportunityList.size()){
                        refreshView.setLoadMoreEnable(true);
                    }else if(totalCount == opportunityList.size()){
                        refreshView.setLoadMoreEnable(false);
                    }
                    hintText.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // The no-data image depends on total, not on the size of this page.
                    if(totalCount>0){
                        noDataImage.setVisibility(View.GONE);
                    }else{
                        noDataImage.setVisibility(View.VISIBLE);
                    }
                }else{
                    // A null data list still enables load-more when total is positive, so the next
                    // footer load asks for the following page.
                    if(totalCount > 0){
                        refreshView.setLoadMoreEnable(true);
                        noDataImage.setVisibility(View.GONE);
                    }else{
                        noDataImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                // A reply that cannot be parsed is reported as a ParseError and leaves the screen
                // showing no data, with load-more off.
                e.printStackTrace();
                callback.onException(new ParseError());
                noDataImage.setVisibility(View.VISIBLE);
                refreshView.setLoadMoreEnable(false);
            }
            // Runs after every outcome, so the footer spinner and the loading dialog close after
            // any reply.
            refreshView.onFooterLoadFinish();
            OppSearchActivity.this.dismissLoadingDialog();
        }
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // pageNo is advanced before the request, so buildSearchParams asks for the next page.
        pageNo += 1;
        final int requestedPage = pageNo;
        // Search errors get a wrapper that rolls the page back before the shared error handling.
        Task.searchOpp(buildSearchParams(pageNo), new SearchResultListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page is requested again on the next footer load.
                if(pageNo == requestedPage){
                    // Example: a failed request for page 3 turns pageNo back to 2. If a new search
                    // has meanwhile reset pageNo to 1, requestedPage 3 no longer matches and
                    // pageNo stays 1.
                    pageNo -= 1;
                }
                OppSearchActivity.this.onErrorResponse(error);
            }
        });
    }
}
