/*
 * Lets the user edit a customer's company telephone and save it to the server. onCreate reads the
 * BaseInfo passed under the "baseinfo" extra and puts its number in the field. The title bar's
 * save button checks the trimmed text, then submitUpdate sends it together with the customer's id,
 * name and type and the stored session values. On success UpdateListener returns the new number to
 * the caller under "company_tel" with RESULT_OK and closes the screen. On failure onErrorResponse
 * hides the loading dialog and hands the error to callback.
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
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.api.tools.TelValidator;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.unit.http.Task;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.widget.MisTitleBar;

import java.util.HashMap;

public class EditTelActivity extends BaseActivity implements Response.ErrorListener {

	private EditText telEditText;
	private BaseInfo baseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCRMContentView(R.layout.wuba_act_crm_edit_tel);
		// The extra must be present, because baseInfo is dereferenced right below and again when
		// the request is built.
		baseInfo = (BaseInfo) getIntent().getSerializableExtra("baseinfo");
		initTitleBar();
		telEditText = (EditText) findViewById(R.id.com_tel_edit);
		// Appending "" turns whatever getTelephone returns into its string form before it is
		// shown.
		telEditText.setText(baseInfo.getTelephone() + "");
	}

	private void initTitleBar() {
		MisTitleBar titleBar = getTitleBar();
		titleBar.setRightTxtBtnVisiable(true);
		titleBar.setRightBtnTxt("保存");
		titleBar.setRightTxtBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank input, even after trimming, is rejected here, so TelValidator only ever
				// sees non-blank text.
				if (TextUtils.isEmpty(telEditText.getText().toString().trim())) {
					ToastUtil.show(getApplicationContext(), "请输入公司电话", false);
				} else {
					if (TelValidator.isValidTel(telEditText.getText().toString().trim())) {
						submitUpdate();
					} else {
						ToastUtil
								.show(getApplicationContext(),
										"请输入正确的固定电话号码, 例如手机号、区号-电话号码",
										false);
					}

				}

			}
		});
		titleBar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitleText("公司电话");
	}

	/**
	 * 保存按钮点击方法实现
	 *
	 */
	private void submitUpdate() {

		// The dialog stays up until UpdateListener or onErrorResponse dismisses it.
		showLoadingDialog(getResources().getString(R.string.submiting_message));

		// This activity itself is the error listener, while UpdateListener handles a successful
		// reply.
		Task.updateCustomerInfo(buildUpdateParams(), new UpdateListener(), this);
	}

	/**
	 * 为上传组织参数
	 */
	private HashMap<String, String> buildUpdateParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
		params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
		params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
		// submitUpdate is only reached after the save handler's non-empty check, so this branch
		// always adds telephone.
		if (!TextUtils.isEmpty(telEditText.getText().toString().trim()))
			params.put("telephone",
					telEditText.getText().toString().trim());
		params.put("customerId",
				baseInfo.getCustomerId());
		params.put("name",
				baseInfo.getCustomerName());
		params.put("custTypeId",
				baseInfo.getCustTypeId());
		return params;
	}

	@Override
	public void onErrorResponse(VolleyError response) {

		dismissLoadingDialog();
		callback.onException(response);
	}

	private class UpdateListener implements
			Response.Listener<String> {

		public void handleUpdateResult(String response) {
			LogUtil.log("UpdateListener", response);
			Intent data = new Intent();
			// The caller gets back the same trimmed text that was just sent.
			data.putExtra(
					"company_tel",
					telEditText.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
			dismissLoadingDialog();
		}

		@Override
		public void onResponse(String response) {
			handleUpdateResult(response);
		}
	}
}
