/*
 * Shows an opportunity's secondary details from a BaseInfo: address, release and refresh counts
 * and times, appointment, expected release date, data source and creation time. It opens two
 * screens. Tapping the address opens a map screen when coordinates are valid, and tapping the
 * attachment views opens an image viewer. bindInfo stores the image paths, and onClick later hands
 * them to the viewer. That list is the only state shared between binding and clicking.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.DateFormatter;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.PoiDetailInfo;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.MapPlugActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.PicShowerActivity;

import java.util.ArrayList;

public class OppOtherInfoLayout extends LinearLayout implements View.OnClickListener{

	TextView releaseCountText;// 发布次数
	TextView addressText;// 当前地址
	TextView dataSourceText;// 数据来源
	/**
	 * The image and extraDataText both open the image viewer through onClick.
	 */
	ImageView extraDataImage;
	TextView extraDataText;
	TextView refreshCountText;// 刷新次数
	TextView refreshTimeText;// 刷新时间
	TextView lastReleaseTimeText;// 最近一次发布时间
	TextView orderTimeText;// 预约时间
	TextView orderBackupText;// 预约备注
	TextView willReleaseTimeText;// 预计发布时间
	TextView createTimeText;// 创建时间

	LinearLayout fileLayout;// 附件
	LinearLayout orderTimeLayout;
	LinearLayout orderBackupLayout;
	LinearLayout willReleaseLayout;
	private Context context;
	/**
	 * Starts as an empty list, so opening the viewer before any bind, or after binds whose imgs
	 * were null, passes no images.
	 */
	private ArrayList<String> paths = new ArrayList<String>();

	public OppOtherInfoLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public OppOtherInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public OppOtherInfoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		// The item is inflated with no parent and then added as this layout's only child.
		View v = LayoutInflater.from(context).inflate(R.layout.wuba_item_otherinfo,null);
		releaseCountText = (TextView) v.findViewById(R.id.other_release_count_txt);
		addressText = (TextView) v.findViewById(R.id.other_cur_address_txt);
		dataSourceText = (TextView) v.findViewById(R.id.other_cur_data_source_txt);
        fileLayout = (LinearLayout) v.findViewById(R.id.other_file_layout);
		extraDataText = (TextView) v.findViewById(R.id.other_extra_data_txt);
		extraDataImage = (ImageView) v.findViewById(R.id.wuba_so_extra_data_img);
		// Both attachment views share this layout as their listener, and onClick tells them apart
		// by view id.
		extraDataText.setOnClickListener(this);
		extraDataImage.setOnClickListener(this);
		refreshCountText = (TextView) v.findViewById(R.id.other_cur_refresh_count_txt);
		refreshTimeText = (TextView) v.findViewById(R.id.other_cur_refresh_time_txt);
		lastReleaseTimeText = (TextView) v.findViewById(R.id.other_last_release_time_txt);
		orderTimeText = (TextView) v.findViewById(R.id.other_order_time_txt);
		orderBackupText = (TextView) v.findViewById(R.id.other_order_backup_txt);
		orderTimeLayout = (LinearLayout) v.findViewById(R.id.order_time_layout);
		orderBackupLayout = (LinearLayout) v.findViewById(R.id.order_backup_layout);
		willReleaseTimeText = (TextView) v.findViewById(R.id.other_will_release_time_txt);
		willReleaseLayout = (LinearLayout) v.findViewById(R.id.will_release_layout);
		createTimeText = (TextView) v.findViewById(R.id.other_create_time_txt);
		this.addView(v);
	}

	/**
	 * A null baseInfo leaves every view unchanged. addressClickable decides whether the address can
	 * be clicked to open the map. When it is false, the address is shown as plain text.
	 */
	public void bindInfo(final BaseInfo baseInfo ,boolean addressClickable) {
		if (baseInfo != null) {
			// The address is shown only when a customer with a non-empty address exists; otherwise
			// the address view is left untouched.
			if(baseInfo.customer != null && !TextUtils.isEmpty(baseInfo.customer.address)){
				addressText.setVisibility(View.VISIBLE);
                //这里需要判断经纬度是否存在， 存在的话地址可点击打开地图
                if(addressClickable && baseInfo.getLatitude() != null && baseInfo.getLongitude() != null && isPositiveNumber(baseInfo.getLatitude()) && isPositiveNumber(baseInfo.getLongitude())){
                    // Reached only when addressClickable is true and both coordinates parse to
                    // floats above zero. For example, "31.2" and "121.5" give orange clickable
                    // text, while "0" or "abc" fall to the plain grey branch.
                    addressText.setText(baseInfo.customer.address);
                    addressText.setTextColor(context.getResources().getColor(R.color.color_fc8529));
                    addressText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The map screen receives a PoiDetailInfo built from baseInfo's fields
                            // at the moment of the click, with coordinates passed as strings.
                            PoiDetailInfo poiDetailInfo = new PoiDetailInfo();
                            poiDetailInfo.setOpportunityName(baseInfo.getOpportunityName());
                            poiDetailInfo.setCustomerName(baseInfo.getCustomerName());
                            poiDetailInfo.setLibraryType(baseInfo.getLibraryType());
                            poiDetailInfo.setOpportunityStage(baseInfo.getOpportunityStage());
                            poiDetailInfo.setRefreshTime(baseInfo.getRefreshTime());
                            poiDetailInfo.setOpportunityAddress(baseInfo.customer.address);
                            poiDetailInfo.setLatitude(baseInfo.getLatitude().toString());
                            poiDetailInfo.setLongitude(baseInfo.getLongitude().toString());
                            Intent intent = new Intent();
                            intent.setClass(context, MapPlugActivity.class);
                            intent.putExtra("map_type", 3);
                            // The colour extra is red when the stage text contains "100" anywhere,
                            // such as "100%", and blue otherwise, such as "60". The stage must be
                            // non-null here.
                            if(baseInfo.getOpportunityStage().contains("100")){
                                intent.putExtra("color", "red");
                            }else{
                                intent.putExtra("color", "blue");
                            }
                            intent.putExtra("data", poiDetailInfo);
                            intent.putExtra("title", context.getString(R.string.opp_address));
                            context.startActivity(intent);
                        }
                    });
                }else{
                    // Plain branch: grey text with all compound drawables removed.
                    addressText.setText(baseInfo.customer.address);
                    addressText.setTextColor(context.getResources().getColor(R.color.color_555555));
                    addressText.setCompoundDrawables(null, null, null, null);
                }
			}
			// Null imgs keep the previous paths, which come from an earlier bind or the initial
			// empty list.
			if (baseInfo.imgs != null) {
				paths = baseInfo.imgs;
			}
			// The release count and hit count are written on every bind, with no emptiness check.
			releaseCountText.setText(String.valueOf(baseInfo.getReleasedNumber()));
			if(!TextUtils.isEmpty(baseInfo.getRefreshTime())){
				refreshTimeText.setText(baseInfo.getRefreshTime());
			}
            if(!TextUtils.isEmpty(baseInfo.getLastestReleasedTime())){
                lastReleaseTimeText.setText(baseInfo.getLastestReleasedTime());
            }
            refreshCountText.setText(String.valueOf(baseInfo.getHitTimes()));
            // The appointment-time row is shown only when a time exists and is hidden otherwise.
            if(!TextUtils.isEmpty(baseInfo.getAppointmentTime())){
                orderTimeLayout.setVisibility(View.VISIBLE);
                orderTimeText.setText(baseInfo.getAppointmentTime());
            }else{
                orderTimeLayout.setVisibility(View.GONE);
            }
            // The note row shows when there is a note, or when there is an appointment time even
            // without a note, in which case the note text is not rewritten. It is hidden only when
            // both are empty.
            if(!TextUtils.isEmpty(baseInfo.getAppointmentNote())){
                orderBackupLayout.setVisibility(View.VISIBLE);
                orderBackupText.setText(baseInfo.getAppointmentNote());
            }else if(!TextUtils.isEmpty(baseInfo.getAppointmentTime())){
                orderBackupLayout.setVisibility(View.VISIBLE);
            }else{
                orderBackupLayout.setVisibility(View.GONE);
            }
			// This branch sets text without changing the row's visibility; only the empty case
			// changes it, by hiding the row.
			if(!TextUtils.isEmpty(baseInfo.getDateToBeReleased())){
				willReleaseTimeText.setText(DateFormatter.formatDate(baseInfo.getDateToBeReleased()));
			}else{
				willReleaseLayout.setVisibility(View.GONE);
			
			}
			if(!TextUtils.isEmpty(baseInfo.getDataSourceName())){
				dataSourceText.setText(baseInfo.getDataSourceName());
			}
			if(!TextUtils.isEmpty(baseInfo.getCreateTime())){
				createTimeText.setText(baseInfo.getCreateTime());
			}
			// Sets the same address text again, whatever addressClickable is.
			if(baseInfo.customer != null && !TextUtils.isEmpty(baseInfo.customer.address)){
				addressText.setText(baseInfo.customer.address);
			}
		}

	}

	/**
	 * Returns true only when the string parses as a float greater than zero. "-5", "0" and "NaN"
	 * give false, and non-numeric text is caught and gives false. Callers check for null first,
	 * because parseFloat throws NullPointerException on null, not NumberFormatException.
	 */
	private static boolean isPositiveNumber(String s) {
		try {
			return Float.parseFloat(s) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Opens the image viewer with the current paths, marked as network images and not editable.
	 * Clicks from any other view id do nothing.
	 */
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.other_extra_data_txt:
		case R.id.wuba_so_extra_data_img:
		{
			Intent i= new Intent(context,PicShowerActivity.class);
			i.putStringArrayListExtra("paths",paths);
			i.putExtra("isFromNet",true);
			i.putExtra("isEditable",false);
			context.startActivity(i);
			break;
		}
		default:break;
		}
	}

}
