/*
 * Collects feedback text and posts it, together with stored user session values, through
 * Task.adviseFeedback. On submit, the click handler checks that the text is non-empty, shows a
 * loading dialog and sends the request. The success listener closes the dialog, shows a thanks
 * toast and finishes the activity. onErrorResponse closes the dialog and passes the error on to
 * the inherited callback.
 */
package com.dortefen.crm.qudao.logic.crm.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.unit.http.Task;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * 意见反馈界面
 */
public class AdviseFeedbackActivity extends BaseActivity implements View.OnClickListener,Response.ErrorListener{
	private Button submitButton = null;
	private EditText remarkText = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MisApplication.getInstance().addActivity(this);
		mTitleBar = getTitleBar();
	    mTitleBar.setRightLayoutVisiable(false);
	    mTitleBar.setTitleText(getResources().getString(R.string.advise_feedback));
	    mTitleBar.setLeftBtnListener(
	          new View.OnClickListener() {
	             @Override
	             public void onClick(View v) {
	                AdviseFeedbackActivity.this.finish();
	            }
	        }
	    );
		setCRMContentView(R.layout.wuba_advise_feedback_layout);
		initViews();
		bindListeners();
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		// The dialog is dismissed first so the one opened on submit does not stay up after a
		// failed request.
		dismissLoadingDialog();
		this.callback.onException(volleyError);
	}

	private void initViews(){
		submitButton = (Button)findViewById(R.id.advise_feedback_submit_btn);
		remarkText = (EditText)findViewById(R.id.advise_feedback_remark_text);
	}

	private void bindListeners(){
		submitButton.setOnClickListener(this);
	}

	/**
	 * Identity values are read from PrefsUtil at submit time, so they reflect whatever was stored
	 * last. phoneModel joins the device model and OS release with a comma: model "X1" on release
	 * "9" gives "X1,9".
	 */
	private HashMap<String,String> buildParams(){
		HashMap<String,String> params = new HashMap<>();
		//OA工号
		params.put("ownerId",PrefsUtil.getString("com.dortefen.crm.ownerid"));
		//OAtoken
		params.put("token",PrefsUtil.getString("com.dortefen.crm.token"));
		//系统编号
		params.put("userId",PrefsUtil.getString("com.dortefen_crm.bspid"));
		//手机号
		params.put("phoneNo",PrefsUtil.getString("com.dortefen_crm.mobile"));
		//OA名称
		params.put("userName",PrefsUtil.getString("com.dortefen.crm.username"));
		// 手机型号
		params.put("phoneModel",android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE);
		//意见内容
		params.put("content",remarkText.getText().toString());
		return params;
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.advise_feedback_submit_btn){//意见反馈提交
			// An empty text shows a toast and returns before any dialog or request, so nothing is
			// sent.
			if(remarkText.getText().toString() == null || remarkText.getText().toString().equals("")){
				Toast.makeText(this,R.string.please_input_advise,Toast.LENGTH_LONG).show();
				return;
			}
			showLoadingDialog(R.string.commit_advise_feedback,false,null);
			// buildParams runs only after the empty check, so the content it sends is never empty.
			Task.adviseFeedback(buildParams(), feedbackListener, this);
		}
	}

	/**
	 * Kept as a field so every submit uses the same listener; its success path finishes the
	 * activity.
	 */
	private Response.Listener<String> feedbackListener = new Response.Listener<String>(){
		@Override
		public void onResponse(String response) {
			onSubmitSucceeded(response);
		}

		public void onSubmitSucceeded(String response){
			dismissLoadingDialog();
			Toast.makeText(AdviseFeedbackActivity.this, R.string.commit_success_thanks,Toast.LENGTH_LONG).show();
			AdviseFeedbackActivity.this.finish();
		}
	};
}
