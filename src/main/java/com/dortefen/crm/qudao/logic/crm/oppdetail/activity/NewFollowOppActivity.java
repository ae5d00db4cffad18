/*
 * Collects a follow-up on a business opportunity and posts it to the server. onCreate sets up the
 * title bar, reads the BaseInfo passed in the intent, then wires the views. The stage radios in
 * themeLayout and the level radios in tagRadioGroup write their choices straight into that
 * BaseInfo, while a slide-in picker fills the completion-degree text. Tapping Save validates the
 * completion and stage choices, builds the request map from stored preferences, BaseInfo and the
 * form, and sends it. The success listener returns RESULT_OK and closes the screen, and errors go
 * to onErrorResponse.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.FollowTagDic;
import com.dortefen.crm.qudao.api.tools.LogUtil;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.unit.http.Task;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.widget.MisTitleBar;
import com.dortefen.crm.qudao.view.widget.PickerView;

import java.util.HashMap;
import java.util.List;

/**
 * 跟进商机界面处理类
 */
public class NewFollowOppActivity extends BaseActivity implements View.OnClickListener, Response.ErrorListener {

    private MisTitleBar titleBar;
    // 商机阶段
    private int stageId;

    /**
     * The opportunity being followed, taken from the intent; the radio listeners change it, and
     * buildFollowParams reads its stage, level and opportunity id from it.
     */
    private BaseInfo baseInfo;

    private LinearLayout completeDegreeLayout;
    private TextView completeDegreeTv;
    private LinearLayout themeLayout;
    private EditText detailEdt;
    private RadioGroup tagRadioGroup;

    private RelativeLayout pickViewLayout;
    private PickerView picker;
    private Animation enterAnimation;
    private Animation exitAnimation;

    /**
     * Completion-degree code, recomputed from the displayed text on every save attempt and sent as
     * traceResult.
     */
    private String traceResult;

    /**
     * Latest item the picker reported through onSelect; it stays null until the user scrolls the
     * picker, and confirmPicker replaces it when it is not a list member.
     */
    private String selectedValue;

    /**
     * List loaded into the picker the last time it opened; confirmPicker checks selectedValue
     * against it.
     */
    private List<String> contentList;

    /**
     * Returns selectedValue when it is a member of contentList, otherwise the middle item: with
     * five entries and nothing picked, 5 / 2 gives index 2, the third item, and four entries also
     * give index 2. The one-item branch yields index 0, the same as 1 / 2 would.
     */
    private String chooseValue(List<String> contentList, String selectedValue) {
        String result = null;
        if (selectedValue == null || selectedValue.isEmpty() || !contentList.contains(selectedValue)) {
            if (contentList.size() == 1) {
                result = contentList.get(0);
            } else {
                result = contentList.get(contentList.size() / 2);
            }
        } else {
            result = selectedValue;
        }
        return result;
    }

    /**
     * 设置商机阶段
     *
     * @param checkId 传入商机阶段选中标签ID
     */
    private void setStageFromRadio(int checkId) {
        // Ids not listed leave the stage unchanged; the code stored here is what buildFollowParams
        // sends as traceType.
        switch (checkId) {
            case R.id.radio10:
                baseInfo.setStageId(10030);
                break;
            case R.id.radio11:
                baseInfo.setStageId(10010);
                break;
            case R.id.radio12:
                baseInfo.setStageId(10020);
                break;
            case R.id.radio20:
                baseInfo.setStageId(10040);
                break;
            case R.id.radio21:
                baseInfo.setStageId(10050);
                break;
            case R.id.radio22:
                baseInfo.setStageId(10070);
                break;
        }
    }

    /**
     * 取消其他Radio选中
     *
     * @param checkId  传入商机阶段选中标签ID
     * @param isChange 为新的选中状态
     */
    private void checkTagRadio(int checkId, boolean isChange) {
        // The stage radios sit in several rows inside themeLayout rather than in one RadioGroup,
        // so only one stays checked because this loop clears every other button. Clearing fires
        // their listeners with false, which do nothing, so there is no recursion. With isChange
        // false every button is cleared.
        int countChildLb = themeLayout.getChildCount();
        for (int i = 0; i < countChildLb; i++) {
            ViewGroup childViewGroup = (ViewGroup) themeLayout.getChildAt(i);
            int countChildRadio = childViewGroup.getChildCount();
            for (int j = 0; j < countChildRadio; j++) {
                RadioButton radioButton = (RadioButton) childViewGroup.getChildAt(j);
                if (isChange && radioButton.getId() == checkId) {
                    radioButton.setChecked(isChange);
                } else {
                    radioButton.setChecked(false);
                }
            }
        }
    }

    /**
     * 加载传入的信息
     */
    private void loadBaseInfo() {
        Intent intent = getIntent();
        baseInfo = (BaseInfo) intent.getSerializableExtra("action_to_follow_base_info");
        stageId = baseInfo.getStageId();
    }

    private void initViews() {
        completeDegreeLayout = (LinearLayout) findViewById(R.id.follow_opp_complete_degree_layout);
        completeDegreeTv = (TextView) findViewById(R.id.follow_opp_complete_degree_tv);
        themeLayout = (LinearLayout) findViewById(R.id.follow_opp_theme_layout);
        detailEdt = (EditText) findViewById(R.id.follow_opp_detail_edt);
        tagRadioGroup = (RadioGroup) findViewById(R.id.follow_opp_tag_rgp);

        bindRadioListeners();
        completeDegreeLayout.setOnClickListener(this);

        // 商机标签点击事件
        tagRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio0:
                        baseInfo.setLevelId(0);
                        break;
                    case R.id.radio1:
                        baseInfo.setLevelId(1);
                        break;
                    case R.id.radio2:
                        baseInfo.setLevelId(2);
                        break;
                    case R.id.radio3:
                        baseInfo.setLevelId(3);
                        break;
                    case R.id.radio4:
                        baseInfo.setLevelId(4);
                        break;
                }
            }
        });
        initPicker();
    }

    private void initTitleBar() {
        titleBar = getTitleBar();
        titleBar.setRightTxtBtnVisiable(true);
        titleBar.setRightBtnTxt("保存");
        titleBar.setTitleText("跟进商机");
        titleBar.setRightTxtBtnListener(new View.OnClickListener() {
            // 保存
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the form is valid; the non-cancelable loading dialog
                // stays up until FollowListener or onErrorResponse dismisses it.
                if (validateInput()) {
                    showLoadingDialog(R.string.loading_message, false, null);
                    // The activity is passed as the error listener, so failures arrive in
                    // onErrorResponse.
                    Task.followUpOpp(buildFollowParams(), new FollowListener(),
                            NewFollowOppActivity.this);
                }
            }
        });
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initPicker() {
        pickViewLayout = (RelativeLayout) findViewById(R.id.follow_pickview_layout);
        picker = (PickerView) pickViewLayout.findViewById(R.id.wuba_picker);
        enterAnimation = AnimationUtils.loadAnimation(this, R.anim.wuba_so_pick_enter);
        exitAnimation = AnimationUtils.loadAnimation(this, R.anim.wuba_so_pick_exit);
        pickViewLayout.findViewById(R.id.wuba_picker_confirm_img).setOnClickListener(this);
        pickViewLayout.findViewById(R.id.wuba_picker_cancel_img).setOnClickListener(this);

        // The picker starts hidden; showPicker reveals it when the completion row is tapped.
        pickViewLayout.setVisibility(View.GONE);
        picker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Fires on scrolling, not on confirm, so selectedValue holds the latest item shown
                // rather than a confirmed choice.
                selectedValue = text;
            }
        });
    }

    private boolean showPicker() {
        boolean result = false;
        // An open picker is closed first and then reopened with fresh data, so a repeated tap on
        // the completion row restarts the enter animation.
        if (pickViewLayout.getVisibility() == View.VISIBLE) {
            pickViewLayout.startAnimation(exitAnimation);
            pickViewLayout.setVisibility(View.GONE);
        }

        // A null or empty list leaves the picker hidden and the detail field editable, and the
        // method returns false.
        contentList = FollowTagDic.getContentList();
        if (contentList != null && contentList.size() != 0) {
            picker.setData(contentList);
            pickViewLayout.setVisibility(View.VISIBLE);
            pickViewLayout.startAnimation(enterAnimation);
            // Keeps the detail field from taking focus while the picker is up; confirm and cancel
            // in onClick make it focusable again.
            disableDetailEdit();
            result = true;
        }
        return result;
    }

    private void confirmPicker() {
        // If the user never scrolled, or the earlier value is no longer in the list, the middle
        // item becomes the choice.
        selectedValue = chooseValue(contentList, selectedValue);
        completeDegreeTv.setText(selectedValue);
        pickViewLayout.startAnimation(exitAnimation);
        pickViewLayout.setVisibility(View.GONE);
    }

    /**
     * 监听跟进阶段选择
     */
    private void bindRadioListeners() {
        // Each stage radio gets one listener that acts only on being checked: it first stores the
        // stage code, then clears the radios in the other rows.
        int countChildLb = themeLayout.getChildCount();
        for (int i = 0; i < countChildLb; i++) {
            ViewGroup childViewGroup = (ViewGroup) themeLayout.getChildAt(i);
            int countChildRadio = childViewGroup.getChildCount();
            for (int j = 0; j < countChildRadio; j++) {
                RadioButton radioButton = (RadioButton) childViewGroup.getChildAt(j);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            setStageFromRadio(buttonView.getId());
                            checkTagRadio(buttonView.getId(), isChecked);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取选中的标签ID
     *
     * @return 选中的标签ID
     */
    private int getCheckedTagId() {
        // Scans the rows in order and returns the id of the first checked stage radio, or -1 when
        // none is checked; validateInput treats -1 as no follow mode chosen.
        int result = -1;
        int countChildLb = themeLayout.getChildCount();
        for (int i = 0; i < countChildLb; i++) {
            ViewGroup childViewGroup = (ViewGroup) themeLayout.getChildAt(i);
            int countChildRadio = childViewGroup.getChildCount();
            for (int j = 0; j < countChildRadio; j++) {
                RadioButton radioButton = (RadioButton) childViewGroup.getChildAt(j);
                if (radioButton.isChecked()) {
                    result = radioButton.getId();
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * 校验输入
     */
    private boolean validateInput() {
        boolean result = true;

        // The displayed completion text is mapped back to its code; an empty result blocks the
        // save.
        traceResult = FollowTagDic.fromValue(completeDegreeTv.getText().toString());

        // The checks run in order, and only the first failing one shows a toast.
        if (TextUtils.isEmpty(traceResult)) {
            Toast.makeText(this, "请选择完成度", Toast.LENGTH_SHORT).show();
            result = false;
        } else if (getCheckedTagId() == -1) {
            Toast.makeText(this, "请选择跟进方式", Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    /**
     * 生成请求跟进商机数据
     *
     * @return 请求数据HashMap
     */
    private HashMap<String, String> buildFollowParams() {
        // 准备数据
        HashMap<String, String> params = new HashMap<String, String>();
        // bspId and salesId carry the same stored value.
        params.put("bspId",
                PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("salesId",
                PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userName",
                PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("soId", baseInfo.getOpportunityId());
        // Stage and level go out as decimal strings; if no radio was tapped, they keep whatever
        // values the incoming BaseInfo held.
        params.put("traceType", "" + baseInfo.getStageId());
        params.put("traceFlag", "" + baseInfo.getLevelId());
        params.put("traceResult", traceResult);
        // The remark is trimmed and left out entirely when blank.
        if (!TextUtils.isEmpty(detailEdt.getText().toString().trim())) {
            params.put("remark", detailEdt.getText().toString().trim());
        }
        return params;

    }

    public void disableDetailEdit() {
        detailEdt.setFocusable(false);
        detailEdt.setFocusableInTouchMode(false);
    }

    public void enableDetailEdit() {
        detailEdt.setFocusable(true);
        detailEdt.setFocusableInTouchMode(true);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // The completion row opens the picker. Confirm writes the choice into the completion
            // text and cancel only hides the picker; both make the detail field focusable again.
            case R.id.follow_opp_complete_degree_layout:
                showPicker();
                break;
            case R.id.wuba_picker_confirm_img:
                confirmPicker();
                enableDetailEdit();
                break;
            case R.id.wuba_picker_cancel_img:
                pickViewLayout.setVisibility(View.GONE);
                pickViewLayout.startAnimation(exitAnimation);
                enableDetailEdit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCRMContentView(R.layout.wuba_act_crm_new_follow_opp);

        initTitleBar();
        // loadBaseInfo must come before initViews, because the listeners installed there write
        // into baseInfo.
        loadBaseInfo();
        initViews();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Closes the loading dialog opened on save before passing the error to the inherited
        // callback.
        dismissLoadingDialog();
        callback.onException(volleyError);
    }

    /**
     * 操作跟进事件
     *
     */
    private class FollowListener implements Response.Listener {

        /**
         * On success the caller gets RESULT_OK with no data and the screen closes; the server
         * response is only logged.
         */
        public void onFollowSuccess(String response) {
            ToastUtil.showToast(getApplicationContext(), "跟进成功", false);
            dismissLoadingDialog();
            LogUtil.log("FollowListener", response);
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onResponse(Object response) {
            // The listener is raw, so the response is cast to String.
            onFollowSuccess((String) response);
        }
    }
}
