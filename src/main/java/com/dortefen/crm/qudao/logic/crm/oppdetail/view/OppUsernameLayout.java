/*
 * A single row that shows a user's name. Each constructor inflates the row layout and adds it as
 * the only child. bindUser then copies the name into its text view.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.WubaUser;

public class OppUsernameLayout extends LinearLayout {
	private TextView usernameText;

	private Context context;

	public OppUsernameLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public OppUsernameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public OppUsernameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		View v = LayoutInflater.from(context).inflate(R.layout.wuba_usernameofwuba_list_item, null);
		usernameText = (TextView) v.findViewById(R.id.username_username_txt);
		this.addView(v);

	}

	/**
	 * The user must be non-null. An empty name leaves the previous text in place, so a reused row
	 * keeps the old name.
	 */
	public void bindUser(WubaUser user) {
		if (!TextUtils.isEmpty(user.name)) {
			usernameText.setText(user.name);
		}
	}

}
