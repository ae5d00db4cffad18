/*
 * Builds the keyword screen for finding nearby opportunities, shown inside an IndustryListActivity
 * host that supplies the location and an action string. onViewCreated binds the views, sets
 * listeners and then starts loading: a hot-query grid fetched from the server, a grid of the
 * user's own categories, and, only when opened from "my nearby", a list of recommended
 * opportunities. Custom categories are cached as a per-user JSON string in StaticLabel, and the
 * server is asked for them only when that cache is empty. Every request reports back through
 * onSuccess or onFail, which switch on NearByInterfaceType. Tapping a label or submitting the
 * search box opens SearchResultActivity and finishes the host.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.ListViewUtils;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks.ResultCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.IndustryListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppCRMDetailAcrivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.SearchResultActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.KeyWordAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.MyKeyWordAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.OppRecommendAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.KeyWordObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.LabelObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.LocationObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.StaticLabel;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.AddOppCategory;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.DelOppCategory;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppCategoryRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppDetailRequest2;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.NearOpportunitySearchTask;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.TopQueryAroundTask;
import com.dortefen.crm.qudao.logic.crm.nearby.map.ActivityRegistry;
import com.dortefen.crm.qudao.logic.crm.nearby.view.MyGridView;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.unit.map.location.LocationTracker;
import com.dortefen.crm.qudao.view.dialog.KeyWordDialog;
import com.dortefen.crm.qudao.view.widget.bouncyedittext.BouncyEditText;
import com.dortefen.crm.qudao.view.widget.bouncyedittext.SearchListener;
import com.dortefen.crm.qudao.view.widget.shapeloadingview.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近商机 关键字页面
 */
public class KeyWordFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, KeyWordAdapter.OnKeyWordListener,
        NearByCallback, SearchListener {
   //查看详情的商机ID
    private String currentUid;

    private ImageButton backButton;
    private BouncyEditText searchEdit;

    private TextView locationText;

    private MyGridView industryGrid;
    private MyGridView customizeGrid;

    private LinearLayout recommendLayout;
    private Button moreIndustryButton;
    private ListView recommendList;

    private KeyWordAdapter industryAdapter;
    private MyKeyWordAdapter customizeAdapter;
    private OppRecommendAdapter oppAdapter;

    /**
     * Shared trailing tile of the custom grid; its caption toggles between "添加" and "完成" to switch
     * edit mode, and it must stay the last element of customizeLabels.
     */
    private LabelObject addLabel;
    /**
     * Created only once, so whichever of showTopQueries or showRecommendOpps runs first sets its
     * word; it is appended as the last tile of the hot-query grid.
     */
    private LabelObject moreLabel;
    /**
     * Category being created; it is set when the add dialog is confirmed and read in onSuccess to
     * take the server-assigned catId, so it must survive until the add request answers.
     */
    private LabelObject newLabel;
    private OppDetails selectedOpp;
    private List<OppDetails> oppList;
    private List<LabelObject> industryLabels;
    private List<LabelObject> customizeLabels;
    private LoadingView loadingView;

    private LocationObject location;

    private ResultCallback callback;

    /**
     * Index in customizeLabels of the category whose delete request is pending; -1 means none, and
     * it is reset to -1 when the delete fails.
     */
    private int selectedPosition = -1;
    private KeyWordDialog addCategoryDialog;

    private KeyWordObject selectedKeyWord;
    /**
     * 在附近找商机
     */
    private NearOpportunitySearchTask myNearbyRequest = null;
    //查看商机详情
    private OppDetailRequest2 oppDetailRequest = new OppDetailRequest2(this);

    /**
     * Each request field is replaced by a fresh instance before each call; the field is kept
     * because onSuccess reads back from it, such as addCategoryRequest.catId.
     */
    private TopQueryAroundTask topQueryRequest = new TopQueryAroundTask(this);
    private DelOppCategory deleteCategoryRequest = new DelOppCategory(this);
    private AddOppCategory addCategoryRequest = new AddOppCategory(this);
    private OppCategoryRequest categoryListRequest = new OppCategoryRequest(this);

    public KeyWordFragment() {
        this.myNearbyRequest = new NearOpportunitySearchTask(this);
    }

    private void bindListeners() {
        this.backButton.setOnClickListener(this);
        this.searchEdit.setSearchListener(this);
        this.moreIndustryButton.setOnClickListener(this);
    }

    //初始化控件
    private void initViews(View view) {
        // The host must be an IndustryListActivity, since the location is read from it before the
        // header text is chosen.
        this.location = ((IndustryListActivity) getActivity()).getLocation();
        this.backButton = ((ImageButton) view.findViewById(R.id.nearby_opp_industry_list_back_btn));
        this.searchEdit = ((BouncyEditText) view.findViewById(R.id.nearby_opp_industry_list_search_edt));
        this.locationText = ((TextView) view.findViewById(R.id.nearby_opp_industry_list_location_tv));
        this.industryGrid = ((MyGridView) view.findViewById(R.id.nearby_opp_industry_list_industry_gv));
        this.customizeGrid = ((MyGridView) view.findViewById(R.id.nearby_opp_industry_list_my_customize_gv));
        this.recommendLayout = ((LinearLayout) view.findViewById(R.id.nearby_opp_recommend_layout));
        this.moreIndustryButton = ((Button) view.findViewById(R.id.nearby_opp_industry_list_more_industry_btn));
        this.recommendList = ((ListView) view.findViewById(R.id.nearby_opp_industry_list_recommend_opp_lv));
        this.loadingView = ((LoadingView) view.findViewById(R.id.nearby_opp_industry_list_load_view));
        // The header prefers the company name and falls back to the plain address when the name is
        // null or empty.
        if (TextUtils.isEmpty(this.location.getCompanyName())) {
            this.locationText.setText(this.location.getAddress());
            return;
        }
        this.locationText.setText(this.location.getCompanyName());
    }

    //根据分类id删除本地保存的标签
    private void removeLabelByCatId(String catId) {
        if (!TextUtils.isEmpty(catId)) {
            // Reads the per-user JSON array of {catId, catName} objects, drops entries whose catId
            // matches, and writes the array back.
            JSONArray labels = JSON.parseArray(StaticLabel.getInstance().getLabel(getUserName()));
            for (int i = 0; i < labels.size(); i++) {
                if (catId.equals(labels.getJSONObject(i).getString("catId"))) {
                    labels.remove(i);
                }
            }
            StaticLabel.getInstance().setLabel(labels.toJSONString());
        }

    }

    //保存标签
    private void saveLabel(String paramString1, String paramString2) {
        // Appends one {catId, catName} object to the cached array and does nothing unless both
        // values are non-empty.
        if ((!TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2))) {
            JSONObject localJSONObject = new JSONObject();
            localJSONObject.put("catId", paramString1);
            localJSONObject.put("catName", paramString2);
            paramString1 = StaticLabel.getInstance().getLabel(getUserName());
            // No cached labels yet, so a new one-element array is started instead of parsing an
            // empty string.
            if (TextUtils.isEmpty(paramString1)) {
                JSONArray localJSONArray = new JSONArray();
                localJSONArray.add(localJSONObject);
                StaticLabel.getInstance().setLabel(localJSONArray.toJSONString());
            } else {
                JSONArray localJSONArray = JSON.parseArray(paramString1);
                localJSONArray.add(localJSONObject);
                StaticLabel.getInstance().setLabel(localJSONArray.toJSONString());
            }
        }
    }

    //加载数据
    private void loadData() {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        // The loading dialog shown above is dismissed by the first callback of any request type,
        // because onSuccess and onFail both dismiss it.
        requestTopQueries();
        // A cached label string is shown directly with no network call; otherwise the server list
        // is fetched, and onSuccess both caches and shows it.
        String label = StaticLabel.getInstance().getLabel(getUserName());
        if (TextUtils.isEmpty(label)) {
            requestCategoryList();
        } else {
            showCustomizeLabels(label);
        }
        // Recommendations are requested only for the "action_from_my_nearby" entry action; for
        // every other action the whole recommend section is hidden.
        if(((IndustryListActivity) getActivity()).getActionToIndustry().equals("action_from_my_nearby")) {
            requestMyNearbyOpps();
        } else {
            this.recommendLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds customizeLabels from JSON and always ends the list with addLabel, so null or empty
     * input gives a grid holding only the add tile.
     */
    private void showCustomizeLabels(String labelsJson) {
        if (this.addLabel == null) {
            this.addLabel = new LabelObject();
            this.addLabel.setCatName("添加");
        }
        if (this.customizeLabels != null) {
            this.customizeLabels.clear();
        }
        if (!TextUtils.isEmpty(labelsJson)) {
            if (this.customizeLabels != null) {
                this.customizeLabels.clear();
            }
            this.customizeLabels = JSON.parseArray(labelsJson, LabelObject.class);
        } else {
            this.customizeLabels = new ArrayList<>();
        }
        this.customizeLabels.add(this.addLabel);
        // The adapter is created and wired once; later calls only swap its labels and notify it.
        if (this.customizeAdapter == null) {
            this.customizeAdapter = new MyKeyWordAdapter(getActivity());
            this.customizeAdapter.setGroupPosition(R.id.nearby_opp_industry_list_my_customize_gv);
            this.customizeAdapter.setRightTagResId(R.drawable.wuba_fujin_sousuo06);
            this.customizeAdapter.setOnKeyWordListener(this);
            this.customizeAdapter.setLabels(this.customizeLabels);
            this.customizeGrid.setAdapter(this.customizeAdapter);
        } else {
            this.customizeAdapter.setLabels(this.customizeLabels);
            this.customizeAdapter.notifyDataSetChanged();
        }
        // The grid height is recomputed from its content after every update.
        ListViewUtils.setFixedHeight(this.customizeGrid);
    }

    /**
     * Stores the opportunity id so onSuccess can stamp it onto the detail object; ownerId is
     * accepted but not sent.
     */
    private void requestOppDetail(String oppId, String ownerId) {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        this.currentUid = oppId;
        this.oppDetailRequest.requestOppDetail(oppId);
    }

    /**
     * The stored user name is the key under which StaticLabel keeps the per-user label cache.
     */
    private String getUserName() {
        return PrefsUtil.getString("com.dortefen.crm.username");
    }

    /**
     * Replaces oppList from JSON and shows the section only when it holds more than one item; a
     * single item, empty input or null input hides it.
     */
    private void showRecommendOpps(String oppsJson) {
        if (this.moreLabel == null) {
            this.moreLabel = new LabelObject();
            this.moreLabel.setWord("更多");
        }
        if (this.oppList != null) {
            this.oppList.clear();
        }
        if (!TextUtils.isEmpty(oppsJson)) {
            this.oppList = JSON.parseArray(oppsJson, OppDetails.class);
        }
        // The item-click listener is attached only when the adapter is first created, so later
        // refreshes keep using the same list view wiring.
        if ((this.oppList != null) && (this.oppList.size() > 1)) {
            if (this.oppAdapter == null) {
                this.oppAdapter = new OppRecommendAdapter(getActivity(), this.oppList);
                this.recommendList.setAdapter(this.oppAdapter);
                this.recommendList.setOnItemClickListener(this);
            } else {
                this.oppAdapter.setDetails(this.oppList);
                this.oppAdapter.notifyDataSetChanged();
            }
            ListViewUtils.setFixedHeight(this.recommendList);
        } else {
            this.recommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is built once and reused; later calls only show it again.
     */
    private void showAddCategoryDialog() {
        if (this.addCategoryDialog != null) {
            this.addCategoryDialog.show();
            return;
        }
        this.addCategoryDialog = new KeyWordDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle("添加")
                .setEnterText("确定")
                .setCancelText("取消")
                .setOnKeyWordListener(new KeyWordDialog.OnKeyWordListener() {
                    @Override
                    public void onCancel() {
                        addCategoryDialog.dismiss();
                    }

                    // Confirming creates a fresh newLabel with the typed name and starts the add
                    // request; the label joins the grid only after the server answers in
                    // onSuccess.
                    @Override
                    public void onEnter(String catName) {
                        addCategoryDialog.dismiss();
                        if (newLabel != null) {
                            newLabel = null;
                        }
                        newLabel = new LabelObject();
                        newLabel.setCatName(catName);
                        addCategory(catName);

                    }

                    @Override
                    public void onHelp() {

                    }
                }).create();
        this.addCategoryDialog.show();
    }

    /**
     * Rebuilds the hot-query labels from JSON and always appends moreLabel, so null input, as used
     * by onFail, still leaves a grid with just the more tile.
     */
    private void showTopQueries(String topQueriesJson) {

        if (this.moreLabel == null) {
            this.moreLabel = new LabelObject();
            this.moreLabel.setWord("更多...");
        }
        if (!TextUtils.isEmpty(topQueriesJson)) {
            if (this.industryLabels != null) {
                this.industryLabels.clear();
            }
            this.industryLabels = JSON.parseArray(topQueriesJson, LabelObject.class);

        } else {
            this.industryLabels = new ArrayList<>();
        }
        this.industryLabels.add(this.moreLabel);
        if (this.industryAdapter == null) {
            this.industryAdapter = new KeyWordAdapter(getActivity());
            this.industryAdapter.setGroupPosition(R.id.nearby_opp_industry_list_industry_gv);
            this.industryAdapter.setOnKeyWordListener(this);
            this.industryAdapter.setLabels(this.industryLabels);
            this.industryGrid.setAdapter(this.industryAdapter);
        } else {
            this.industryAdapter.setLabels(this.industryLabels);
            this.industryAdapter.notifyDataSetChanged();
        }
        ListViewUtils.setFixedHeight(this.industryGrid);
    }

    /**
     * Used after an add; it relies on customizeAdapter having already been created by
     * showCustomizeLabels.
     */
    private void refreshCustomizeLabels() {
        this.customizeAdapter.setLabels(this.customizeLabels);
        this.customizeAdapter.notifyDataSetChanged();
    }

    /**
     * The row index to remove is stored in selectedPosition by onKeyWordDelete before this runs;
     * the list itself changes only in onSuccess.
     */
    private void deleteCategory(String catId) {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.del_opp_category, false, null);
        this.deleteCategoryRequest = new DelOppCategory(this);
        this.deleteCategoryRequest.delOppCategory(catId);
    }

    /**
     * Finishes any registered search-result or map screen before opening a new
     * SearchResultActivity, so an earlier one is not left below the new one.
     */
    private void openMoreIndustry() {
        if (ActivityRegistry.activities.get("SearchResultActivity") != null) {
            ActivityRegistry.activities.get("SearchResultActivity").finish();
        }
        if (ActivityRegistry.activities.get("ShowPoiMapActivity") != null) {
            ActivityRegistry.activities.get("ShowPoiMapActivity").finish();
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchResultActivity.class);
        intent.putExtra("action_more_opp_recommend", true);
        intent.putExtra("action_to_search_result", "action_from_industry");
        intent.putExtra("action_data_location", ((IndustryListActivity) getActivity()).getLocation());
        startActivity(intent);
        // The host activity is finished too, so going back from the results does not return to
        // this screen.
        getActivity().finish();
    }

    /**
     * The category name is sent to the server here; the local list and cache change only after a
     * successful response.
     */
    private void addCategory(String catName) {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.add_opp_category, false, null);
        this.addCategoryRequest = new AddOppCategory(this);
        this.addCategoryRequest.addOppCategory(catName);
    }

    private LatLng getCurrentLatLng() {
        return LocationTracker.getInstance().getLastLocation();
    }

    /**
     * The city name comes from preferences; the remaining arguments are fixed strings passed
     * through unchanged to the task.
     */
    private void requestTopQueries() {
        this.topQueryRequest = new TopQueryAroundTask(this);
        String cityName = PrefsUtil.getString("com.dortefen.crm.opp.localname");
        this.topQueryRequest.search(cityName,"5","5000","1","5");
    }

    private void requestCategoryList() {
        this.categoryListRequest = new OppCategoryRequest(this);
        this.categoryListRequest.requestCategoryList();
    }

    //在附近找商机
    private void requestMyNearbyOpps() {
        ((BaseActivity)getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        // Reads the last location from LocationTracker twice, once for latitude and once for
        // longitude, and sends both as strings.
        myNearbyRequest.search(getCurrentLatLng().latitude + "",getCurrentLatLng().longitude + "","5000","1","5");
    }

    /**
     * Called by the custom-grid adapter when a delete badge is tapped; position indexes
     * customizeLabels directly.
     */
    @Override
    public void onKeyWordDelete(int groupPosition, int position) {
        this.selectedPosition = position;
        deleteCategory(this.customizeLabels.get(position).getCatId());
    }

    /**
     * The host registers this callback; both the back button and the more tile of the hot-query
     * grid report through it.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    //根据关键字搜索
    public void searchByKeyWord(KeyWordObject keyWord) {
        // Same registry cleanup as openMoreIndustry, followed by starting SearchResultActivity
        // with the keyword, the entry action and the host's location.
        if (ActivityRegistry.activities.get("SearchResultActivity") != null) {
            ActivityRegistry.activities.get("SearchResultActivity").finish();
        }
        if (ActivityRegistry.activities.get("ShowPoiMapActivity") != null) {
            ActivityRegistry.activities.get("ShowPoiMapActivity").finish();
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchResultActivity.class);
        intent.putExtra("action_data_key_word", keyWord);
        intent.putExtra("action_to_search_result", "action_from_industry");
        intent.putExtra("action_data_location", ((IndustryListActivity) getActivity()).getLocation());
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Resets the per-type state first, so a failed add drops newLabel and a failed delete clears
     * selectedPosition; label and recommendation failures show their fallback views.
     */
    @Override
    public void onFail(NearByInterfaceType type,
                        NearByErrorCode errorCode, VolleyError error, String message, Object extra) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        if (type == NearByInterfaceType.ACTION_ADD_OPP_CATEGORY) {
            this.newLabel = null;
        } else if (type == NearByInterfaceType.ACTION_DEL_OPP_CATEGORY) {
            this.selectedPosition = -1;
        } else if (type == NearByInterfaceType.ACTION_GET_TOP_QUERY_AROUND) {
            //加载基础标签
            showTopQueries(null);
        } else if (type == NearByInterfaceType.ACTION_GET_OPP_CATEGORY_LIST) {
            showCustomizeLabels(null);
        } else if (type == NearByInterfaceType.ACTION_SEARCH_NEAR_OPPORTUNITY) {
            //附近搜索
            showRecommendOpps(null);
        }
        // ERROR_NO_DATA stays silent, a timeout shows a toast and returns, and any other error is
        // passed to the host activity's exception callback.
        if (errorCode != NearByErrorCode.ERROR_NO_DATA) {
            if (errorCode == NearByErrorCode.ERROR_TIME_OUT) {
                Toast.makeText(getActivity(), "请求超时！", Toast.LENGTH_SHORT).show();
                return;
            }
            ((BaseActivity) getActivity()).callback.onException(error);
        }
    }

    /**
     * The response is a JSON string; only res_code "0" is handled, and any other code just leaves
     * the dialog dismissed.
     */
    @Override
    public void onSuccess(NearByInterfaceType type, Object response) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        JSONObject result = JSON.parseObject((String) response);
        if (result.getString("res_code").equals("0")) {
            if (type == NearByInterfaceType.ACTION_ADD_OPP_CATEGORY) {
                JSONObject data = JSON.parseObject(result.getString("data"));
                this.newLabel.setCatId(data.getString("catId"));
                // Inserts before the trailing add tile; for [A, B, add] with size 3, the new label
                // goes to index 2, giving [A, B, new, add].
                this.customizeLabels.add(this.customizeLabels.size() - 1, this.newLabel);
                saveLabel(this.addCategoryRequest.catId, this.newLabel.getCatName());
                refreshCustomizeLabels();
            } else if (type == NearByInterfaceType.ACTION_DEL_OPP_CATEGORY) {
                // The local cache entry is removed first, while selectedPosition still points at
                // the deleted category.
                removeLabelByCatId(this.customizeLabels.get(this.selectedPosition).getCatId());
                this.customizeLabels.remove(this.selectedPosition);
                this.customizeAdapter.setLabels(this.customizeLabels);
                this.customizeAdapter.notifyDataSetChanged();
                // A size of 1 means only the add tile remains, so edit mode is left and the
                // caption goes back to "添加".
                if (this.customizeLabels.size() == 1) {
                    this.customizeLabels.remove(this.customizeLabels.size() - 1);
                    this.addLabel.setCatName("添加");
                    this.customizeLabels.add(this.addLabel);
                    this.customizeAdapter.setEditMode(false);
                    this.customizeAdapter.notifyDataSetChanged();
                }
            } else if (type == NearByInterfaceType.ACTION_GET_TOP_QUERY_AROUND) {
                showTopQueries(result.getString("data"));
            } else {
                if (type == NearByInterfaceType.ACTION_GET_OPP_CATEGORY_LIST) {
                    // The fetched server list becomes the local cache, so loadData skips this
                    // request on later visits.
                    StaticLabel.getInstance().setLabel(result.getString("data"));
                    showCustomizeLabels(result.getString("data"));
                } else if (type == NearByInterfaceType.ACTION_SEARCH_NEAR_OPPORTUNITY) {
                    showRecommendOpps(result.getString("data"));
                } else if (type == NearByInterfaceType.ACTION_GET_OPPRTUNITY_DETAIL_INFO) {
                    Intent intent=new Intent(getActivity(),OppCRMDetailAcrivity.class);
                    // The detail object gets the id saved in requestOppDetail before it is passed
                    // to OppCRMDetailAcrivity.
                    this.oppDetailRequest.getOppDetail().id=currentUid;
                    intent.putExtra("action_opp_base_info", this.oppDetailRequest.getOppDetail());
                    intent.putExtra("action_to_detail_lib_type",this.oppDetailRequest.getOppDetail().getLibraryTypeId());
                    intent.putExtra("action_to_detail_address_able",true);
                    getActivity().startActivity(intent);
                }

            }
        }
    }

    /**
     * groupPosition is the grid's view id, which each adapter received through setGroupPosition.
     */
    @Override
    public void onKeyWordClick(int groupPosition, int position) {
        switch (groupPosition) {
            case R.id.nearby_opp_industry_list_my_customize_gv:
                // The last custom tile is the add/done tile; in edit mode it ends editing, and
                // otherwise it opens the add dialog.
                if (position == this.customizeAdapter.getCount() - 1) {
                    if (this.customizeAdapter.getEditMode()) {
                        this.customizeLabels.remove(this.customizeLabels.size() - 1);
                        this.addLabel.setCatName("添加");
                        this.customizeLabels.add(this.addLabel);
                        this.customizeAdapter.setEditMode(false);
                        this.customizeAdapter.notifyDataSetChanged();
                    } else if (this.customizeLabels.size() == 11) {
                        Toast.makeText(getActivity(), "最多只能创建10个分类", Toast.LENGTH_SHORT).show();
                    } else {
                        showAddCategoryDialog();
                    }
                } else {
                    //关键字查询
                    LabelObject label = this.customizeLabels.get(position);
                    // Custom categories search by catId and catName, while hot-query labels below
                    // use id and word.
                    this.selectedKeyWord = new KeyWordObject();
                    this.selectedKeyWord.setId(label.getCatId());
                    this.selectedKeyWord.setKeyWord(label.getCatName());
                    searchByKeyWord(this.selectedKeyWord);
                }
                break;
            // The last hot-query tile is moreLabel and is reported to the host callback; any other
            // tile starts a search.
            case R.id.nearby_opp_industry_list_industry_gv:if (position == this.industryAdapter.getCount() - 1) {
                this.callback.onResult(1, 2, null);
            } else {
                //热点词搜索
                LabelObject label = this.industryLabels.get(position);
                this.selectedKeyWord = new KeyWordObject();
                this.selectedKeyWord.setId(label.getId());
                this.selectedKeyWord.setKeyWord(label.getWord());
                searchByKeyWord(this.selectedKeyWord);
            }
                break;
            default:
                return;
        }
    }

    /**
     * A long press on the custom grid enters edit mode by switching the trailing tile's caption to
     * "完成".
     */
    @Override
    public void onKeyWordLongClick(int groupPosition, int position) {
        if (groupPosition == R.id.nearby_opp_industry_list_my_customize_gv) {
            // Skipped when already editing or when only the add tile exists, since there is
            // nothing to delete.
            if ((this.customizeAdapter.getEditMode()) || (this.customizeLabels.size() <= 1)) {
                return;
            }
            // addLabel is removed and added back so that it stays last after its caption changes.
            this.customizeLabels.remove(this.customizeLabels.size() - 1);
            this.addLabel.setCatName("完成");
            this.customizeLabels.add(this.addLabel);
            this.customizeAdapter.setEditMode(true);
            this.customizeAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void cancelSearch() {

    }

    /**
     * A typed search carries only the text with no id, and it uses the same launch path as a
     * tapped label.
     */
    @Override
    public void doSearch() {
        KeyWordObject keyWord = new KeyWordObject();
        keyWord.setKeyWord(this.searchEdit.getText());
        searchByKeyWord(keyWord);
    }

    /**
     * The back button reports to the host callback; the more-industry button opens the search
     * results directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nearby_opp_industry_list_back_btn:
                this.callback.onResult(1, 0, null);
                break;
            case R.id.nearby_opp_industry_list_more_industry_btn:
                openMoreIndustry();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wuba_crm_nearby_opp_fragment_key_word, container, false);
    }

    /**
     * The position indexes oppList, which is the list the recommendation adapter was last given.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.selectedOpp = this.oppList.get(position);
        requestOppDetail(this.selectedOpp.getUid(), this.selectedOpp.getOwnerId());
    }

    /**
     * Each analytics page end here pairs with the page start recorded in onResume under the same
     * page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("KeyWordFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("KeyWordFragment");
    }

    /**
     * initViews must run before bindListeners and loadData, because both use the view fields it
     * assigns, and the callbacks that loadData triggers do too.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindListeners();
        loadData();
    }
}
