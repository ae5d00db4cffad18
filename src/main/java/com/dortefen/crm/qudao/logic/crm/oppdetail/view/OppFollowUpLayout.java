/*
 * Shows one follow-up record and lets the user start a chat with the record's creator. bindRecord
 * fills the text views and, when a creator name exists, makes that name tappable. A tap on one's
 * own record shows a dialog. Any other tap sends a request built by buildParams; UsernameListener
 * reads the returned userName and opens a chat through MXAPI. Request errors go to
 * onErrorResponse, which needs the context to be an OppDetailAcrivity.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.LogUtil;
import com.dortefen.crm.qudao.logic.base.bean.FollowRecord;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppDetailAcrivity;
import com.dortefen.crm.qudao.unit.http.Task;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;

import java.util.HashMap;

public class OppFollowUpLayout extends LinearLayout implements MXApiCallback, Response.ErrorListener {

	TextView themeText;
	TextView createTimeText;
	TextView creatorText;
	TextView tagText;
	TextView completeText;

	private Context context;

	public OppFollowUpLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public OppFollowUpLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public OppFollowUpLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		View v = LayoutInflater.from(context).inflate(
				R.layout.wuba_item_crm_follow_record_list, null);
		completeText = (TextView) v
				.findViewById(R.id.follow_record_complete_txt);
		tagText = (TextView) v.findViewById(R.id.follow_record_tag_txt);
		themeText = (TextView) v.findViewById(R.id.follow_record_theme_txt);
		creatorText = (TextView) v.findViewById(R.id.follow_record_creator_txt);
		createTimeText = (TextView) v
				.findViewById(R.id.follow_record_create_time_txt);
		this.addView(v);
	}

	/**
	 * Builds the request body from the stored owner id, user name and token, plus the bspId of the
	 * record's creator, whose user name is being looked up.
	 */
	private HashMap<String, String> buildParams(FollowRecord record) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
		params.put("userName",
                PrefsUtil.getString("com.dortefen.crm.username"));
		params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        LogUtil.log("to_bspid",record.getCreatedByBspId());
		params.put("bspId", record.getCreatedByBspId());
		return params;
	}

	/**
	 * Each field is written only when its value is non-empty, so an empty value leaves whatever
	 * text the view already held.
	 */
	public void bindRecord(final FollowRecord record) {

		if (!TextUtils.isEmpty(record.tagName)) {
			completeText.setText(record.tagName);
		}
		if (!TextUtils.isEmpty(record.traceType)) {
			tagText.setText(record.traceType);
		}
		if (!TextUtils.isEmpty(record.getSubject())) {
			themeText.setText(record.getSubject());
		}
		if (!TextUtils.isEmpty(record.getCreatedByName())) {
			creatorText.setText(record.getCreatedByName());
			// The chat click listener is attached only when the creator name is non-empty.
			creatorText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// chatting with oneself is not allowed
					if(record.getCreatedByBspId().equals(PrefsUtil.getString("com.dortefen_crm.bspid")))
					{
						// The dialog is shown through the activity's support fragment manager, so
						// the context must be an OppDetailAcrivity.
						SimpleDialogFragment
								.createBuilder(context,
										((OppDetailAcrivity) context)
										.getSupportFragmentManager())
								.setTitle("温馨提示").setMessage("不能与自己聊天")
								.showAllowingStateLoss();
						return;
					}
					// UsernameListener handles success, and this layout receives request errors
					// through onErrorResponse.
					Task.getUsernameByBspId(buildParams(record),
							new UsernameListener(),
                            OppFollowUpLayout.this);
				}
			});
		}
		if (!TextUtils.isEmpty(record.getCreatedOn())) {
			createTimeText.setText(record.getCreatedOn());
		}

	}

	/**
	 * Turns the lookup response into a chat. It assumes the response is a JSON string whose data
	 * field holds an object with a userName.
	 */
	private class UsernameListener implements Response.Listener {

		@Override
		public void onResponse(Object response) {
			// The raw response is cast to String, so the request must deliver text.
			openChat((String) response);
		}

		public void openChat(String response) {
			JSONObject object = JSON.parseObject(response);
			// The data field is read as text and parsed a second time before userName is taken
			// from it.
			String username = JSON.parseObject(object.getString("data"))
					.getString("userName");
			// An empty or missing userName opens no chat and shows nothing to the user.
			if (!TextUtils.isEmpty(username)) {
				LogUtil.log("my_bspid",(PrefsUtil.getString("com.dortefen_crm.bspid")));
				// The chat opens with a single user name, and its results come back to this
				// layout's MXApiCallback methods, which are empty.
				MXAPI.getInstance(context).chat(new String[] { username },
						OppFollowUpLayout.this);
			}
		}
	}

	/**
	 * Forwards Volley errors to the activity's callback, so the context must be an
	 * OppDetailAcrivity.
	 */
	@Override
    public void onErrorResponse(VolleyError error) {
		 ((OppDetailAcrivity)context).callback.onException(error);
	}


	@Override
	public void onSuccess() {
	}

	@Override
	public void onFail(MXError error) {
	}

	@Override
	public void onLoading() {
		
	}

}
