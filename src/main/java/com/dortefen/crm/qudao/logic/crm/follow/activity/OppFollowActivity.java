/*
 * Records a follow-up on an opportunity: the user picks a tag from a slide-in picker, may type a
 * remark, and submits. Tags come from FollowTagDic; the picked display text is written into
 * tagListView and turned back into a tag code by FollowTagDic.fromValue inside validateTag, which
 * stores it in followTag for buildParams. Submitting sends the parameters through
 * Task.followUpOpp; success returns RESULT_OK and closes the screen, while failure only dismisses
 * the loading dialog. The remark field loses focusability while the picker is open and regains it
 * when the picker is confirmed or cancelled.
 */
package com.dortefen.crm.qudao.logic.crm.follow.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dortefen.crm.qudao.MisApplication;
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
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;
import com.dortefen.crm.qudao.view.widget.MisTitleBar;
import com.dortefen.crm.qudao.view.widget.PickerView;

import java.util.HashMap;
import java.util.List;

public class OppFollowActivity extends BaseActivity implements View.OnClickListener, Response.ErrorListener {
    private MisTitleBar titleBar;

    private EditText tagListView;
    private RelativeLayout pickerLayout;
    private PickerView pickerView;
    private EditText remarkEdit;

    private Animation enterAnim;
    private Animation exitAnim;

    /**
     * Reloaded each time the picker is shown; confirmSelection reads it, so confirming depends on
     * showPicker having run first.
     */
    private List<String> tagList;
    /**
     * Updated on every picker selection through onSelect; it stays at its earlier value, or null,
     * if the user confirms without moving the picker.
     */
    private String selectedTag;

    /**
     * Tag code rather than display text; set only by validateTag.
     */
    private String followTag;

    private Button submitBtn;

    private BaseInfo baseInfo;

    /**
     * Keeps target when it is a non-empty member of values; otherwise takes the middle element,
     * e.g. 5 tags give index 2 and 4 tags also give index 2. values must be non-empty, which
     * showPicker ensures before the picker is visible.
     */
    private String pickValue(List<String> values, String target) {
        if (target != null && !target.isEmpty() && values.contains(target)) {
            return target;
        }
        if (values.size() == 1) {
            return values.get(0);
        }
        return values.get(values.size() / 2);
    }

    private void initViews() {
        tagListView = (EditText) findViewById(R.id.tag_list_view);
        remarkEdit = (EditText) findViewById(R.id.remark_edit);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        tagListView.setOnClickListener(this);
        initPicker();
    }

    private void initPicker() {
        pickerLayout = (RelativeLayout) findViewById(R.id.follow_pickview_layout);
        pickerView = (PickerView) pickerLayout.findViewById(R.id.wuba_picker);
        enterAnim = AnimationUtils.loadAnimation(this, R.anim.wuba_so_pick_enter);
        exitAnim = AnimationUtils.loadAnimation(this, R.anim.wuba_so_pick_exit);
        pickerLayout.findViewById(R.id.wuba_picker_confirm_img).setOnClickListener(this);
        pickerLayout.findViewById(R.id.wuba_picker_cancel_img).setOnClickListener(this);
        // The picker starts hidden and is only revealed by showPicker.
        pickerLayout.setVisibility(View.GONE);
        pickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String selected) {
                selectedTag = selected;
            }
        });
    }

    /**
     * Returns whether the picker was shown; with a null or empty tag dictionary it stays hidden
     * and remark focus is left as is. If it is already open, it is first hidden and then reshown
     * with fresh data, replaying the enter animation.
     */
    private boolean showPicker() {
        boolean valid = false;
        if (pickerLayout.getVisibility() == View.VISIBLE) {
            pickerLayout.startAnimation(exitAnim);
            pickerLayout.setVisibility(View.GONE);
        }
        tagList = FollowTagDic.getContentList();
        if (tagList != null &&
            tagList.size() != 0) {
            valid = true;
            pickerView.setData(tagList);
            pickerLayout.setVisibility(View.VISIBLE);
            pickerLayout.startAnimation(enterAnim);
            //禁止更新备注聚焦
            disableRemarkFocus();
        }
        return valid;
    }

    private void confirmSelection() {
        // When nothing was scrolled, selectedTag is null and pickValue falls back to the middle
        // tag.
        selectedTag = pickValue(tagList, selectedTag);
        tagListView.setText(selectedTag);
        pickerLayout.startAnimation(exitAnim);
        pickerLayout.setVisibility(View.GONE);
    }

    private HashMap<String, String> buildParams() {
        final HashMap<String, String> params = new HashMap<String, String>();

        // validateTag runs again here, refreshing followTag; if the tag field is empty, the prompt
        // dialog appears and an empty map is returned.
        if (validateTag()) {
            // Session values are read from preferences by key on every submit.
            params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
            params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
            params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
            // baseInfo comes from the launch intent in onCreate and must be present for
            // submission.
            params.put("opportunityId", baseInfo.getOpportunityId());

            String remark = remarkEdit.getText().toString();

            params.put("followTag", followTag);
            // The remark is sent only when the user typed something.
            if (!TextUtils.isEmpty(remark)) {
                params.put("followRemarks", remark);
            }
        }
        else{
            LogUtil.error("OppFollowActivity", "mBaseInfo is null");
        }
        return params;
    }

    private boolean validateTag() {
        String tag = tagListView.getText().toString();
        if (!TextUtils.isEmpty(tag)) {
            // Converts the shown tag text back to the code the server expects.
            followTag = FollowTagDic.fromValue(tag);
            LogUtil.debug("tagCode", followTag);
            return true;
        }
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示").setMessage("请选择标签").show();
        return false;
    }

    /**
     *设置备注不可以获取焦点
     */
    public void disableRemarkFocus(){
        // setFocusable(false) also clears touch-mode focusability; both are set here so the pair
        // mirrors enableRemarkFocus.
        remarkEdit.setFocusable(false);
        remarkEdit.setFocusableInTouchMode(false);
    }

    /**
     *设置备注可以获取焦点
     */
    public void enableRemarkFocus(){
        // setFocusable(true) does not restore touch-mode focusability, so the second call is what
        // lets a tap focus the remark again.
        remarkEdit.setFocusable(true);
        remarkEdit.setFocusableInTouchMode(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tag_list_view:
                showPicker();
                break;
            case R.id.submit_btn:
                // The loading dialog is not cancellable and is dismissed only by the success or
                // error callback.
                if (validateTag()) {
                    showLoadingDialog(R.string.submiting_message, false, null);
                    Task.followUpOpp(buildParams(), new FollowResultListener(), this);
                }

                break;
            case R.id.wuba_picker_confirm_img:
                confirmSelection();
                //恢复备注
                enableRemarkFocus();
                break;
            case R.id.wuba_picker_cancel_img:
                //隐藏选择器
                pickerLayout.setVisibility(View.GONE);
                pickerLayout.startAnimation(exitAnim);
                //恢复备注
                enableRemarkFocus();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MisApplication.getInstance().addActivity(OppFollowActivity.this);
        titleBar = getTitleBar();
        titleBar.setTitleText("跟进商机");
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutVisiable(false);
        // The content view must be set before initViews, whose findViewById calls need the
        // inflated layout.
        setCRMContentView(R.layout.wuba_act_crm_follow_opp);

        initViews();

        // Read after the views are built; it is only used later, when parameters are assembled on
        // submit.
        baseInfo = (BaseInfo) getIntent().getSerializableExtra("action_to_follow_base_info");
    }

    private class FollowResultListener implements Response.Listener<String> {

        public void handleSuccess(String s) {
            // The result is set before finish so the calling screen sees success.
            setResult(RESULT_OK);
            dismissLoadingDialog();
            ToastUtil.show(getApplicationContext(), "跟进成功", false);
            OppFollowActivity.this.finish();
        }

        @Override
        public void onResponse(String response) {
            handleSuccess(response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On failure the screen stays open with its inputs intact, so the user can submit again.
        dismissLoadingDialog();
        callback.onException(error);
    }
}
