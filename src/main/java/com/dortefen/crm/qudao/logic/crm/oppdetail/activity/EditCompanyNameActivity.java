/*
 * Edits a customer's company name. The customer is read from the "baseinfo" intent extra, and its
 * current name is prefilled. The title bar's save button checks the input and then posts it along
 * with the customer's id, telephone and type. When the update succeeds, the trimmed name goes back
 * to the caller under "company_name" and the screen closes. Errors dismiss the loading dialog and
 * go to the inherited callback, and the screen stays open.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.LogUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.unit.http.Task;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;
import com.dortefen.crm.qudao.view.widget.MisTitleBar;

import java.util.HashMap;

public class EditCompanyNameActivity extends BaseActivity implements Response.ErrorListener {

    private EditText nameEdit;
    private BaseInfo baseInfo;

    private void initTitleBar() {
        MisTitleBar titleBar = getTitleBar();
        titleBar.setRightTxtBtnVisiable(true);
        titleBar.setRightBtnTxt("保存");

        titleBar.setRightTxtBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty or whitespace-only names and names containing an ASCII space are refused
                // before any request. The later trim can therefore only remove other whitespace
                // such as tabs or line breaks.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    SimpleDialogFragment.createBuilder(EditCompanyNameActivity.this, getSupportFragmentManager())
                            .setTitle("温馨提示").setMessage("公司名称不能为空").show();
                } else if (nameEdit.getText().toString().contains(" ")) {
                    SimpleDialogFragment.createBuilder(EditCompanyNameActivity.this, getSupportFragmentManager())
                            .setTitle("温馨提示").setMessage("公司名称不能包含空格，请核对后输入!").show();
                } else {
                    submitCompanyName();
                }



            }
        });
        titleBar.setLeftBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        titleBar.setTitleText("公司名称");
    }

    private void submitCompanyName() {
        // Shown here and dismissed either by UpdateListener or by onErrorResponse.
        showLoadingDialog(getResources().getString(R.string.submiting_message));

        Task.updateCustomerInfo(buildUpdateParams(),
                new UpdateListener(), this);
    }

    /**
     * The response body is only logged. Any response that reaches the success listener counts as
     * saved.
     */
    private class UpdateListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            handleUpdateSuccess(response);
        }

        public void handleUpdateSuccess(String response) {
            LogUtil.log("UpdateListener", response);
            Intent intent = new Intent();
            // The name is read from the field again, trimmed the same way as in buildUpdateParams,
            // so the caller gets the value that was sent.
            intent.putExtra("company_name", nameEdit.getText().toString()
                    .trim());
            setResult(RESULT_OK, intent);
            finish();
            dismissLoadingDialog();
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissLoadingDialog();
        callback.onException(error);
    }

    private HashMap<String, String> buildUpdateParams() {
        HashMap<String, String> dataset = new HashMap<String, String>();

        dataset.put("ownerId",
                PrefsUtil.getString("com.dortefen.crm.ownerid"));
        dataset.put("userName",
                PrefsUtil.getString("com.dortefen.crm.username"));
        dataset.put("token",
                PrefsUtil.getString("com.dortefen.crm.token"));
        // The save button already refuses blank names, so in practice "name" is always included.
        if (!TextUtils.isEmpty(nameEdit.getText().toString().trim()))
            dataset.put("name", nameEdit.getText().toString().trim());
        // These three values come unchanged from baseInfo, so the request describes the same
        // customer with only the name changed.
        dataset.put("customerId", baseInfo.getCustomerId());
        dataset.put("telephone", baseInfo.getTelephone());
        dataset.put("custTypeId", baseInfo.getCustTypeId());
        return dataset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCRMContentView(R.layout.wuba_act_crm_edit_company_name);
        // baseInfo is dereferenced below, so the "baseinfo" extra has to be present.
        baseInfo = (BaseInfo) getIntent().getSerializableExtra("baseinfo");
        initTitleBar();

        nameEdit = (EditText) findViewById(R.id.com_name_edit);
        if (!TextUtils.isEmpty(baseInfo.getCustomerName())) {
            nameEdit.setText("" + baseInfo.getCustomerName());
        }

    }

}
