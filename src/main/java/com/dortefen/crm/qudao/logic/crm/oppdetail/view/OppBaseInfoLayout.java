/*
 * Shows an opportunity's basic-info card. initViews inflates the card, sets up copy on long press
 * for ten text fields and connects the two edit buttons and the phone text to onClick. bindData
 * fills the fields from a BaseInfo, overwriting a field only when its value is non-empty, so a
 * blank value keeps whatever the layout or an earlier bind showed. Clicks are passed to three
 * callbacks set with setOnEditComNameListener, setOnCallPhoneListener and setOnEditTelListener,
 * and each callback must be set before its view can be tapped.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.view;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.crm.oppdetail.listener.ActionCallback;
import com.dortefen.crm.qudao.logic.crm.oppdetail.listener.RefreshCallback;
import com.dortefen.crm.qudao.logic.crm.oppdetail.listener.ValuePairCallback;

public class OppBaseInfoLayout extends LinearLayout implements View.OnClickListener {
	TextView titleTxt;
	TextView companyNameTxt;
	TextView companyTelTxt;
	TextView cityTxt;
	TextView productLineTxt;
	TextView storageTypeTxt;
	TextView doneRateTxt;
	TextView baseIdTxt;
	TextView bindNameTxt;
	TextView stateTxt;
	TextView businessTxt;
	TextView tagTxt;
	LinearLayout tagLayout;

	private ActionCallback companyNameListener;
	private ValuePairCallback callPhoneListener;
	private RefreshCallback editTelListener;
	private ImageButton editCompanyNameButton;
	private ImageButton editTelButton;
	private BaseInfo baseInfo;
	private Context context;
	private boolean editDataEnabled = true;

	public OppBaseInfoLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public OppBaseInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public OppBaseInfoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * Called from every constructor, so the card exists whichever way the view is created.
	 */
	private void initViews() {
		// Width is always set to match the parent and height to wrap the content, whatever the XML
		// attributes say.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The card is inflated without a parent and later added as the single child of this
		// LinearLayout.
		View v = LayoutInflater.from(context).inflate(
				R.layout.wuba_item_crm_baseinfo, null);

		titleTxt = (TextView) v.findViewById(R.id.baseinfo_opp_title_txt);
		companyNameTxt = (TextView) v
				.findViewById(R.id.baseinfo_company_name_txt);
		companyTelTxt = (TextView) v.findViewById(R.id.baseinfo_company_tel_txt);
		cityTxt = (TextView) v.findViewById(R.id.baseinfo_city_txt);
		productLineTxt = (TextView) v.findViewById(R.id.baseinfo_product_line_txt);
		storageTypeTxt = (TextView) v.findViewById(R.id.baseinfo_storage_type_txt);
		doneRateTxt = (TextView) v.findViewById(R.id.baseinfo_done_percent_txt);
		baseIdTxt = (TextView) v.findViewById(R.id.baseinfo_base_id_txt);
		bindNameTxt = (TextView) v.findViewById(R.id.baseinfo_bind_name_txt);
		stateTxt = (TextView) v.findViewById(R.id.baseinfo_opp_state_txt);
		businessTxt = (TextView) v.findViewById(R.id.business_txt);
		tagTxt = (TextView) v.findViewById(R.id.tag_txt);
		tagLayout = (LinearLayout) v.findViewById(R.id.tag_layout);

		editCompanyNameButton = (ImageButton) v
				.findViewById(R.id.edit_company_name_ibtn);
		editTelButton = (ImageButton) v.findViewById(R.id.edit_tel_ibtn);
		// Each field gets its own copy listener, which looks up the toast label from the id of the
		// view pressed.
		titleTxt.setOnLongClickListener(new LongClickCopyListener());
		companyNameTxt.setOnLongClickListener(new LongClickCopyListener());
		companyTelTxt.setOnLongClickListener(new LongClickCopyListener());
		cityTxt.setOnLongClickListener(new LongClickCopyListener());
		productLineTxt.setOnLongClickListener(new LongClickCopyListener());
		storageTypeTxt.setOnLongClickListener(new LongClickCopyListener());
		doneRateTxt.setOnLongClickListener(new LongClickCopyListener());
		baseIdTxt.setOnLongClickListener(new LongClickCopyListener());
		bindNameTxt.setOnLongClickListener(new LongClickCopyListener());
		stateTxt.setOnLongClickListener(new LongClickCopyListener());

		// The phone text is registered here and again in bindData when a number is found, so a tap
		// on it always goes to the call callback.
		editCompanyNameButton.setOnClickListener(this);
		editTelButton.setOnClickListener(this);
		companyTelTxt.setOnClickListener(this);
		addView(v);
	}

	/**
	 * data must be non-null.
	 */
	public void bindData(final BaseInfo data) {
		this.baseInfo = data;

		if (!TextUtils.isEmpty(data.getBasicLeadId())) {
			baseIdTxt.setText(data.getBasicLeadId());
		}
		if (!TextUtils.isEmpty(data.getCityName())) {
			cityTxt.setText(data.getCityName());
		}
		if (!TextUtils.isEmpty(data.getSoName())) {
			companyNameTxt.setText(data.getSoName());
		}
		// Phone number choice: the customer's telephone first; if it is empty, the first contact's
		// mobile; then that contact's landline. Example: customer telephone empty and first
		// contact with only a landline means the landline is shown. With no customer or no
		// contacts the field keeps its layout text.
		if (data.customer != null) {
			if (!TextUtils.isEmpty(data.customer.telephone)) {
				companyTelTxt.setText(data.customer.telephone);
				companyTelTxt.setOnClickListener(this);
			} else {
				if (data.customer.contacts != null) {
					if (data.customer.contacts.size() > 0) {
						if (!TextUtils.isEmpty(data.customer.contacts.get(0)
								.getMobilePhone())) {
							companyTelTxt
									.setText(data.customer.contacts.get(0)
											.getMobilePhone());
							companyTelTxt.setOnClickListener(this);
						} else if (!TextUtils.isEmpty(data.customer.contacts
								.get(0).getTelephone())) {
							companyTelTxt.setText(data.customer.contacts.get(0)
									.getTelephone());
							companyTelTxt.setOnClickListener(this);
						}
					}
				}
			}
		}
		if (!TextUtils.isEmpty(data.getTelephone())) {

		}
		if (!TextUtils.isEmpty(data.cateTwoName)) {
			businessTxt.setText(data.cateTwoName);
		}
		// The tag row appears only when getCrm25() returns 1, and it shows the level name if there
		// is one. Any other value hides the whole row.
		if (data.getCrm25() == 1) {
			if (!TextUtils.isEmpty(data.getLevelName())) {
				tagTxt.setText(data.getLevelName());
			}
		} else {
			tagLayout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(data.stageName)) {
			doneRateTxt.setText(data.stageName);
			// A stage name containing "100%" is highlighted in color_fc8529.
			if (data.stageName.contains("100%")) {
				doneRateTxt.setTextColor(context.getResources().getColor(
						R.color.color_fc8529));
			}
		}

		// The text is always 正常. A lock or a status id other than 1 changes only its color to
		// color_fc8529.
		stateTxt.setText("正常");
		if (data.getIsLocked() == 1) {
			stateTxt.setTextColor(context.getResources().getColor(
					R.color.color_fc8529));
		}
		if (data.getStatusId() != 1) {
			stateTxt.setTextColor(context.getResources().getColor(
					R.color.color_fc8529));
		}

		if (!TextUtils.isEmpty(data.soName)) {
			titleTxt.setText(data.soName);
		}

		if (!TextUtils.isEmpty(data.productLineName)) {
			productLineTxt.setText(data.productLineName);
		}
		if (!TextUtils.isEmpty(data.libraryTypeName)) {
			storageTypeTxt.setText(data.libraryTypeName);
		}
		if (!TextUtils.isEmpty(data.getOwnerName())) {
			bindNameTxt.setText(data.getOwnerName());
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id. The company-name text view has a case here, but initViews
		// registers only the two buttons and the phone text for clicks.
		switch (view.getId()) {
		case R.id.edit_company_name_ibtn:
			companyNameListener.onAction();
			break;
		case R.id.baseinfo_company_name_txt:
			companyNameListener.onAction();
			break;
		case R.id.edit_tel_ibtn:
			editTelListener.onRefresh();
			break;
		case R.id.baseinfo_company_tel_txt:
			// Passes the phone text as it is shown, with null as the second value. If no number
			// was bound, this is the layout's default text.
			callPhoneListener.onValuesReady(companyTelTxt.getText().toString(),
					null);
			break;
		}
	}

	public void setEditDataEnable(boolean enable) {
		editDataEnabled = enable;
	}

	public void setOnEditComNameListener(ActionCallback listener) {
		companyNameListener = listener;
	}

	public void setOnCallPhoneListener(ValuePairCallback listener) {
		callPhoneListener = listener;
	}

	public void setOnEditTelListener(RefreshCallback listener) {
		editTelListener = listener;
	}

	public class LongClickCopyListener implements OnLongClickListener {

		/**
		 * Maps a field's view id to its Chinese label for the toast. An unlisted id gives an empty
		 * label.
		 */
		public String getFieldLabel(int id) {
			String key = "";
			switch (id) {
			case R.id.baseinfo_opp_title_txt:
				key = "商机主题";
				break;
			case R.id.baseinfo_company_name_txt:
				key = "公司名称";
				break;
			case R.id.baseinfo_company_tel_txt:
				key = "公司电话";
				break;
			case R.id.baseinfo_city_txt:
				key = "城市";
				break;
			case R.id.baseinfo_product_line_txt:
				key = "产品线";
				break;
			case R.id.baseinfo_storage_type_txt:
				key = "库类型";
				break;
			case R.id.baseinfo_opp_state_txt:
				key = "商机状态";
				break;
			case R.id.baseinfo_bind_name_txt:
				key = "绑定人";
				break;
			case R.id.baseinfo_done_percent_txt:
				key = "完成度";
				break;
			case R.id.baseinfo_base_id_txt:
				key = "基准线索ID";
				break;
			}
			return key;
		}

		@Override
		@SuppressLint("NewApi")
		public boolean onLongClick(View v) {
			// android.content.ClipboardManager needs API 11, which is why the NewApi lint check is
			// suppressed here.
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			TextView textTxt = (TextView) v;
			// The shown text is copied after trimming surrounding whitespace.
			String txt = textTxt.getText().toString().trim();
			cmb.setText(txt);
			String key = getFieldLabel(v.getId());
			ToastUtil.showToast(context, "已将 " + key + " 复制到剪切板", false);
			// Returning false leaves the long press unconsumed, so the view's own long-press
			// handling, such as a context menu, can still run.
			return false;
		}
	}
}
