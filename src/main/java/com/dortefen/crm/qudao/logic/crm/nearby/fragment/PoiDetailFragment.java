/*
 * Shows one business-opportunity POI record and lets the user open nearby recommendations, call
 * the record's contact or start creating an opportunity from it. A host first passes the record,
 * its uid and the search keyword through setOppData. onViewCreated then fills the header from that
 * record and builds the recommendation list. Replies from the four request loaders arrive through
 * onSuccess, which dispatches on the interface type: a detail reply refreshes the header and
 * starts a nearby search, and a status reply is handled according to pendingAction. Dialog buttons
 * come back through onPositiveButtonClicked keyed by request code, with dialPhone and the status
 * loader carrying state between the steps.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.api.MXAPI;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.ListViewUtils;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.CallCenter;
import com.dortefen.crm.qudao.logic.base.bean.ProductLine;
import com.dortefen.crm.qudao.logic.base.bean.UserCity;
import com.dortefen.crm.qudao.logic.crm.addopp.activity.OppInputActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.ShowSinglePoiActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.PoiDetailRecommendAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetailBean;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.LastContactPhoneRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.NearbyOppRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppDetailRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppStatusRequest;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: POI详情Fragment
 */
public class PoiDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, NearByCallback,
        SimpleDialogListener {

    private ImageButton         backBtn;
    private ImageButton         shareBtn;
    private TextView            poiNameTv;
    private TextView            poiDistanceTv;
    private TextView            poiSortTv;
    private TextView            showSumTv;
    private TextView            poiAddressTv;
    private ImageButton         poiPhoneBtn;
    private ListView            recommendList;
    private Button              createBtn;
    /**
     * Uid of the record currently shown; it is updated on recommendation clicks and used to drop
     * that record from the nearby results.
     */
    private String              poiUid;
    private OppDetailBean       oppDetail;                                                                              //小区详情实例
    private NearbyOppRequest    nearbyOppLoader;
    private OppDetailRequest    oppDetailLoader;
    private OppStatusRequest    oppStatusLoader;
    /**
     * CALL_PHONE and CREATE_OPP are only stored in pendingAction, to remember which button started
     * an opp status request.
     */
    private static final int    CALL_PHONE       = 4096;
    private static final int    CREATE_OPP       = 4097;
    /**
     * Search keyword passed to every detail request, nearby request and opportunity-input screen.
     */
    private String              hitWord;
    /**
     * Number chosen in showCallConfirm, read later when the DIAL_PHONE dialog is confirmed.
     */
    private String              dialPhone;
    /**
     * BIND_PERSON_INFO and DIAL_PHONE are dialog request codes matched in onPositiveButtonClicked.
     */
    private static final int    BIND_PERSON_INFO = 4098;
    private static final int    DIAL_PHONE       = 4099;
    private CallCenter          callCenter       = null;
    private PoiDetailRecommendAdapter nearbyAdapter;                                                                          //小区列表适配器
    private List<OppDetailBean> nearbyOpps;                                                                             //附近的商机数据
    /**
     * Stays -1 until the phone or create button is clicked. It is not reset after a status reply,
     * so it decides how every later status reply is handled.
     */
    private int                 pendingAction    = -1;
    private LastContactPhoneRequest     contactPhoneLoader = null;
    private List<ProductLine>   productLines     = null;
    private List<UserCity>      userCities       = null;
    /**
     * Chooses between asking the server for the opp status first and acting directly on the
     * record's own phone number.
     */
    private boolean             useCallCenter    = false;
    private String              username;

    /**
     * Each loader gets this fragment as its callback, so its results come back through onSuccess
     * or onFail. The stored lists and username are read from preferences once, here, so later
     * preference changes are not seen by this instance.
     */
    public PoiDetailFragment() {
        contactPhoneLoader = new LastContactPhoneRequest(this);
        nearbyOppLoader = new NearbyOppRequest(this);
        oppDetailLoader = new OppDetailRequest(this);
        oppStatusLoader = new OppStatusRequest(this);
        loadProductAndCityLists();
    }

    /**
     * 解析页面
     *
     * @param v 根视图
     */
    private void bindViews(View v) {
        // Requires setOppData to have been called with a non-null record, since the fields below
        // are read from oppDetail right after the views are found.
        backBtn = (ImageButton) v.findViewById(R.id.nearby_opp_details_back_btn);
        shareBtn = (ImageButton) v.findViewById(R.id.nearby_opp_details_share_btn);
        poiNameTv = (TextView) v.findViewById(R.id.nearby_opp_details_poi_name_tv);
        poiDistanceTv = (TextView) v.findViewById(R.id.nearby_opp_details_poi_distance_tv);
        poiSortTv = (TextView) v.findViewById(R.id.nearby_opp_details_poi_sort_tv);
        showSumTv = (TextView) v.findViewById(R.id.nearby_opp_details_poi_show_sum_tv);
        poiAddressTv = (TextView) v.findViewById(R.id.nearby_opp_details_poi_address_tv);
        poiPhoneBtn = (ImageButton) v.findViewById(R.id.nearby_opp_details_poi_phone_btn);
        recommendList = (ListView) v.findViewById(R.id.nearby_opp_details_poi_recommend_list);
        createBtn = (Button) v.findViewById(R.id.nearby_opp_details_create_btn);

        // Empty fields are skipped, leaving the layout's default text in place.
        if (!TextUtils.isEmpty(oppDetail.oppName)) {
            poiNameTv.setText(oppDetail.oppName);
        }
        if (!TextUtils.isEmpty(oppDetail.oppType)) {
            poiSortTv.setText(oppDetail.oppType);
        }
        if (!TextUtils.isEmpty(oppDetail.oppAddr)) {
            poiAddressTv.setText(oppDetail.oppAddr);
        }
        // viewCount is concatenated with a fixed suffix, so a count of 12 shows as "12" followed
        // by that text.
        showSumTv.setText(oppDetail.viewCount + "\u4eba\u5df2\u6d4f\u89c8\u8be6\u60c5");
    }

    /**
     * Does the same filling as bindViews, but for a record that replaces the shown one. Null is
     * ignored, and any empty field keeps the text of the previously shown record.
     */
    private void showOppInfo(OppDetailBean newDetail) {
        if (newDetail != null) {
            if (!TextUtils.isEmpty(newDetail.oppName)) {
                poiNameTv.setText(newDetail.oppName);
            }
            if (!TextUtils.isEmpty(newDetail.oppType)) {
                poiSortTv.setText(newDetail.oppType);
            }
            if (!TextUtils.isEmpty(newDetail.oppAddr)) {
                poiAddressTv.setText(newDetail.oppAddr);
            }
            showSumTv.setText(newDetail.viewCount + "\u4eba\u5df2\u6d4f\u89c8\u8be6\u60c5");
        }
    }

    /**
     * Shows a blocking loading dialog that is dismissed when the last-contact reply reaches
     * onSuccess; the host activity must be a BaseActivity.
     */
    private void requestContactPhone(String oppId) {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        contactPhoneLoader.requestLastContactPhone(oppId);
    }

    /**
     * Builds a confirmation naming the person the opportunity is bound to. It carries oaName and
     * uses BIND_PERSON_INFO, whose positive button opens that person's profile through MXAPI.
     */
    private void showBoundDialog(String realName, String oaName) {
        SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("\u6e29\u99a8\u63d0\u793a")
                .setMessage("\u8be5\u5546\u673a\u5df2\u88ab" + realName
                        + "\u7ed1\u5b9a\uff0c\u662f\u5426\u8054\u7cfb\u4ed6\uff1f")
                .setRequestCode(BIND_PERSON_INFO).setData(oaName)
                .setPositiveButtonText("\u786e\u5b9a").setNegativeButtonText("\u53d6\u6d88").setCancelable(false).setCancelableOnTouchOutside(true).showAllowingStateLoss();
    }

    /**
     * Each stored preference is a JSON object whose key/value pairs become ProductLine or UserCity
     * items; for example, an object with two keys gives two items in key-iteration order.
     */
    private void loadProductAndCityLists() {
        String strProducts = PrefsUtil.getString("com.dortefen.crm.product.lines");
        String strCities = PrefsUtil.getString("com.dortefen.crm.user.cities");
        username = PrefsUtil.getString("com.dortefen.crm.username");
        // A list stays null when its preference is empty. Once the string is present the list is
        // non-null, and malformed JSON leaves it empty.
        if (!TextUtils.isEmpty(strProducts)) {
            productLines = new ArrayList<ProductLine>();
            try {
                JSONObject jsonObjectProducts = new JSONObject(strProducts);
                Iterator<String> iterator = jsonObjectProducts.keys();
                while(iterator.hasNext()){
                    // A pair whose value cannot be read as a string is skipped, and the loop
                    // continues with the next key.
                    try {
                        ProductLine productLine = new ProductLine();
                        String key = iterator.next();
                        productLine.setKey(key);
                        String value = jsonObjectProducts.getString(key);
                        productLine.setValue(value);
                        productLines.add(productLine);
                    } catch (Exception exx){

                    }
                }
            } catch (Exception ex){

            }
        }
        if (!TextUtils.isEmpty(strCities)) {
            userCities = new ArrayList<UserCity>();
            try {
                JSONObject jsonObjectCities = new JSONObject(strCities);
                Iterator<String> iterator = jsonObjectCities.keys();
                while(iterator.hasNext()){
                    try {
                        UserCity userCity = new UserCity();
                        String key = iterator.next();
                        userCity.setKey(key);
                        String value = jsonObjectCities.getString(key);
                        userCity.setValue(value);
                        userCities.add(userCity);
                    } catch (Exception exx){

                    }
                }
            } catch (Exception ex){

            }
        }
        useCallCenter = false;
        if (productLines != null && userCities != null) {
            if (productLines.size() == 1 && userCities.size() == 1) {
                useCallCenter = false;
            }
        }
    }

    /**
     * Stores the number in dialPhone for the later DIAL_PHONE confirmation. The number and a
     * closing mark are appended to the prompt only when the number is non-empty.
     */
    private void showCallConfirm(String cellPhone) {
    	String tipsMsg = "";
    	dialPhone = cellPhone;
    	StringBuffer confirmBuffer = new StringBuffer();
    	confirmBuffer.append("\u662f\u5426\u786e\u8ba4\u62e8\u6253\u7535\u8bdd");
    	if (!TextUtils.isEmpty(cellPhone)) {
    		confirmBuffer.append(cellPhone);
    		confirmBuffer.append("\uff1f");
    	}
        tipsMsg = confirmBuffer.toString();
        SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("\u6e29\u99a8\u63d0\u793a")
                .setMessage(tipsMsg).setRequestCode(DIAL_PHONE).setData(cellPhone).setPositiveButtonText("\u786e\u5b9a")
                .setNegativeButtonText("\u53d6\u6d88").setCancelable(false).setCancelableOnTouchOutside(true)
                .showAllowingStateLoss();
    }
    
    
	/**
	 * Button and address clicks go to onClick, which switches on the view id; list taps go to
	 * onItemClick.
	 */
	private void setListeners() {
		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		poiAddressTv.setOnClickListener(this);
		poiPhoneBtn.setOnClickListener(this);
		createBtn.setOnClickListener(this);
		recommendList.setOnItemClickListener(this);
	}
	
	/**
	 * Reached only from a CREATE_OPP status reply when the record is bound to the current user. It
	 * reuses the phone button's id as request code, so its confirmation runs the phone_btn case in
	 * onPositiveButtonClicked, which reads the status loader's fields again.
	 */
	private void showDialConfirm(){
		SimpleDialogFragment
		.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
		.setTitle("\u6e29\u99a8\u63d0\u793a")
		.setMessage("\u662f\u5426\u62e8\u6253\u7535\u8bdd:" + oppStatusLoader.conPhoneNo + "?")
		.setRequestCode(R.id.nearby_opp_details_poi_phone_btn)
		.setPositiveButtonText("\u786e\u5b9a")
		.setNegativeButtonText("\u53d6\u6d88")
		.setCancelable(false)
		.setCancelableOnTouchOutside(true)
		.showAllowingStateLoss();		
	}
	
	/**
	 * nearbyOpps is usually still null here, because only a nearby reply fills it.
	 */
	private void setupListView(){
		nearbyAdapter = new PoiDetailRecommendAdapter(getActivity(),nearbyOpps);
		//给ListView设置头部
		View headerview=LayoutInflater.from(getActivity()).inflate(
				R.layout.wuba_item_crm_nearby_opp_poi_detail_head, null);
		// The header is added before setAdapter, which older ListView versions require. It
		// occupies position 0, so onItemClick subtracts one to index nearbyOpps.
		recommendList.addHeaderView(headerview);
		recommendList.setAdapter(nearbyAdapter);
		recommendList.setOnItemClickListener(this);
		nearbyAdapter.notifyDataSetChanged();
		ListViewUtils.setListViewHeightBasedOnChildren(recommendList);
	}
	
	/**
	 * Reuses the same adapter with the current nearbyOpps, which may be null, and runs the height
	 * helper again after the items change.
	 */
	private void refreshList(){
		nearbyAdapter.setItems(nearbyOpps);
		recommendList.setAdapter(nearbyAdapter);
		nearbyAdapter.notifyDataSetChanged();
		ListViewUtils.setListViewHeightBasedOnChildren(recommendList);
	}
	
	/**请求小区详情*/
	public void loadOppDetail() {
		// Does nothing unless both uid and keyword are set, so setOppData must come first.
		if (!TextUtils.isEmpty(poiUid) && !TextUtils.isEmpty(hitWord)) {
			oppDetailLoader.requestOppDetail(poiUid, hitWord);
		}
	}
	
	/**设置小区数据*/
	public void setOppData(OppDetailBean oppInfo, String itemId, String keyword) {
		// Only stores the values and redraws nothing, so call it before the view is created.
		poiUid = itemId;
		oppDetail = oppInfo;
		hitWord = keyword;
	}

	/**
	 * Every failure type is forwarded as its Volley error to the host BaseActivity's callback.
	 */
	@Override
	public void onFail(NearByInterfaceType type, NearByErrorCode errorCode, VolleyError volleyError, String errorMsg, Object object) {
		((BaseActivity) getActivity()).callback.onException(volleyError);
	}

	@Override
	public void onSuccess(NearByInterfaceType type, Object object) {
        // On a detail reply, the loader's record replaces oppDetail and the header, then the
        // recommendations are cleared and reloaded around the new location.
        if (NearByInterfaceType.ACTION_GET_DETAIL_INFO_FOR_OP == type) {
            oppDetail = oppDetailLoader.getOppDetail();
            showOppInfo(oppDetail);
            
            //刷新推荐列表
            nearbyOpps = null;
            // Clearing first means an item tap made before the nearby reply arrives is ignored by
            // onItemClick's null check.
            refreshList();
            // The location is sent as "latitude,longitude", so 39.9 and 116.4 give "39.9,116.4".
            // The remaining arguments are fixed strings passed as they are.
            nearbyOppLoader.requestNearbyOpps(hitWord, oppDetail.latitude + "," + oppDetail.longitude, "5000", "", "1", "6");
        } else if (NearByInterfaceType.ACTION_GET_NEAR_BY_OPP_FROM_OP == type) {
        	nearbyOpps = nearbyOppLoader.getNearbyOpps();
      
			// Drops the shown record from the recommendations, scanning only until five other
			// records have been counted. With six results and the uid at index 2, the scan reaches
			// index 5 and index 2 is removed, leaving five. If the uid sits at index 5 after five
			// others, the scan stops first and nothing is removed. If the uid appears twice inside
			// the scan, only the last match is removed.
			if (!TextUtils.isEmpty(poiUid) && nearbyOpps != null) {
				int removePos = -1;
				int size = 0;
				for (int i = 0; i < nearbyOpps.size(); i ++) {
					if (size == 5) {
						break;
					}
					if (poiUid.equals(nearbyOpps.get(i).uid)) {
						removePos = i;
					} else {
						size++;
					}
				}
				if (removePos > -1 && nearbyOpps.size() > removePos) {
					nearbyOpps.remove(removePos);
				}
				refreshList();
			} else {
				refreshList();
			}
		} else if (NearByInterfaceType.ACTION_GET_OPP_STATUS_FOR_OP == type) {
			// Handles a status reply after the phone button. The hasBind values "1" to "5" each
			// pick a path, and any other value does nothing.
			if (pendingAction == CALL_PHONE) {
				if ("1".equals(oppStatusLoader.hasBind)){
				    // When the record is bound to the current user, a CallCenter is built from the
				    // status reply and the first stored city, which needs userCities to be
				    // non-empty. Otherwise the owner is shown in the bound dialog.
				    if (!TextUtils.isEmpty(username) && username.equals(oppStatusLoader.oaName)) {
                        callCenter = new CallCenter();
                        callCenter.setCellPhoneNum(oppStatusLoader.conPhoneNo);
                        callCenter.setCompanyName(oppDetail.oppName);
                        callCenter.setCustomerName(oppStatusLoader.conRealName);
                        callCenter.setCityId(userCities.get(0).getKey());
                        if (TextUtils.isEmpty(callCenter.getCellPhoneNum())) {
                            Toast.makeText(getActivity(), "\u5546\u673a\u65e0\u8054\u7cfb\u7535\u8bdd\uff01", Toast.LENGTH_LONG).show();
                        } else {
                            showCallConfirm(callCenter.getCellPhoneNum());
                        }
                    } else {
                        showBoundDialog(oppStatusLoader.realName, oppStatusLoader.oaName);
                    }
				} else if("2".equals(oppStatusLoader.hasBind)) {
                    showBoundDialog(oppStatusLoader.realName, oppStatusLoader.oaName);
				} else if("3".equals(oppStatusLoader.hasBind)) {
                    if (TextUtils.isEmpty(oppStatusLoader.conPhoneNo)) {
                        Toast.makeText(getActivity(), "\u8be5\u5546\u673a\u5df2\u88ab\u7cfb\u7edf\u91c7\u96c6\uff01", Toast.LENGTH_SHORT).show();
                    } else {
                        showCallConfirm(oppStatusLoader.conPhoneNo);
                    }
				} else if("4".equals(oppStatusLoader.hasBind)) {
					Toast.makeText(getActivity(), "\u8be5\u5546\u673a\u5df2\u88ab\u7cfb\u7edf\u91c7\u96c6\uff01", Toast.LENGTH_SHORT).show();
				} else if ("5".equals(oppStatusLoader.hasBind)) {
					if (TextUtils.isEmpty(oppDetail.phoneNo)) {
						SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
								.setTitle("\u6e29\u99a8\u63d0\u793a")
								.setMessage("\u65e0\u53ef\u7528\u7535\u8bdd\uff01")
								.setPositiveButtonText("\u786e\u5b9a")
								.show();
					} else {
						showCallConfirm(oppDetail.phoneNo);
					}
				}
			} else if (pendingAction == CREATE_OPP) {
				if ("1".equals(oppStatusLoader.hasBind)){
                    if (!TextUtils.isEmpty(username) && username.equals(oppStatusLoader.oaName)) {
                        showDialConfirm();
                    } else {
                        showBoundDialog(oppStatusLoader.realName, oppStatusLoader.oaName);
                    }
				} else if ("2".equals(oppStatusLoader.hasBind)) {
					Intent target = new Intent();
					target.setClass(getActivity(), OppInputActivity.class);
					target.putExtra("data", oppDetail.toOpportunityBean());
					target.putExtra("from", true);
					target.putExtra("hitword", hitWord);
					startActivity(target);
				}
			}
		} else if (NearByInterfaceType.ACTION_GET_LAST_CONTACT_PHONE_INFO == type) {
			((BaseActivity) getActivity()).dismissLoadingDialog();
			// On a last-contact reply, the contact name is used as both company and customer name,
			// and the city comes from the shown record rather than the stored city list.
			callCenter = new CallCenter();
			callCenter.setCellPhoneNum(contactPhoneLoader.phoneNo);
			callCenter.setCompanyName(contactPhoneLoader.contactName);
			callCenter.setCustomerName(contactPhoneLoader.contactName);
			callCenter.setCityId(oppDetail.cityId);
			// An empty number shows a notice; otherwise the usual confirmation leads to the dialer
			// through DIAL_PHONE.
			if (TextUtils.isEmpty(callCenter.getCellPhoneNum())) {
				Toast.makeText(getActivity(), "\u65e0\u53ef\u7528\u7535\u8bdd\uff01", Toast.LENGTH_LONG).show();
			} else {
				showCallConfirm(callCenter.getCellPhoneNum());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_opp_details_back_btn:
            getActivity().finish();
			break;
		case R.id.nearby_opp_details_poi_address_tv:
			// Opens the map screen for the shown record, with its name and coordinates as extras.
			Intent intent=new Intent(getActivity(),ShowSinglePoiActivity.class);
			intent.putExtra("title", oppDetail.oppName);
			intent.putExtra("latitude", oppDetail.latitude);
			intent.putExtra("longitude", oppDetail.longitude);
			getActivity().startActivity(intent);
			break;
		case R.id.nearby_opp_details_poi_phone_btn:
			pendingAction = CALL_PHONE;
			// With useCallCenter set, the server decides through the status reply, handled in
			// onSuccess under CALL_PHONE. Otherwise the record's own phone number is confirmed
			// directly, or, if it is empty, a notice dialog with no request code is shown.
			if (useCallCenter) {
				oppStatusLoader.requestOppStatus(oppDetail.oppName, "1", oppDetail.phoneNo, userCities.get(0).getKey(), productLines.get(0).getKey());
			} else {
				if (TextUtils.isEmpty(oppDetail.phoneNo)) {
					SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
							.setTitle("\u6e29\u99a8\u63d0\u793a")
							.setMessage("\u65e0\u53ef\u7528\u7535\u8bdd\uff01")
							.setPositiveButtonText("\u786e\u5b9a")
							.show();
				} else {
					showCallConfirm(oppDetail.phoneNo);
				}
			}
			break;
		case R.id.nearby_opp_details_create_btn:
			pendingAction = CREATE_OPP;
			// Uses the same split as the phone button, but the direct path opens the input screen
			// with the record converted by toOpportunityBean, the keyword and a true "from" flag.
			if (useCallCenter) {
				oppStatusLoader.requestOppStatus(oppDetail.oppName, "1", oppDetail.phoneNo, userCities.get(0).getKey(), productLines.get(0).getKey());
			} else {
				Intent target = new Intent();
				target.setClass(getActivity(), OppInputActivity.class);
				target.putExtra("hitword", hitWord);
				target.putExtra("from", true);
				target.putExtra("data", oppDetail.toOpportunityBean());
				startActivity(target);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.wuba_crm_nearby_opp_fragment_opp_detail, container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Position 0 is the header row, and a null list means a refresh is in progress.
		if (position == 0 || nearbyOpps == null) {
			return;
		}
		// Positions are shifted by one for the header, so with five items, positions 1 to 5 map to
		// indexes 0 to 4.
		if (nearbyOpps.size() + 1 > position) {
			OppDetailBean currentDetail = nearbyOpps.get(position - 1);
			showOppInfo(currentDetail);
			
			// The tapped item's data is shown at once and the list is cleared. The full detail
			// request then starts a new nearby search through onSuccess, and the updated poiUid
			// makes that search drop the tapped record.
			nearbyOpps = null;
			refreshList();
			
			poiUid = currentDetail.uid;
			oppDetailLoader.requestOppDetail(currentDetail.uid, hitWord);
		}
	}

	/**
	 * Negative and neutral buttons need no action, so these callbacks are empty.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode, Serializable data) {
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode, Serializable data) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	@Override
	public void onPause() {
		// Ends the analytics page, paired with onPageStart in onResume under the same page name.
		super.onPause();
		MobclickAgent.onPageEnd("PoiDetailFragment");
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, Serializable data) {
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only this overload acts on the request code; the overload with data is empty.
		switch (requestCode) {
		case R.id.nearby_opp_details_poi_phone_btn:
			// The phone_btn code comes from showDialConfirm. If the status loader still shows the
			// record bound to the current user, the last contact number is fetched; if it is bound
			// to someone else, that person's profile opens.
			if ("1".equals(oppStatusLoader.hasBind)){
                if (!TextUtils.isEmpty(username) && username.equals(oppStatusLoader.oaName)) {
					requestContactPhone(oppStatusLoader.oppId);
				} else {
					MXAPI.getInstance(getActivity()).viewPersonInfo(oppStatusLoader.oaName);
				}
			}
			break;
		case R.id.nearby_opp_details_create_btn:
			Intent target = new Intent();
			target.setClass(getActivity(), OppInputActivity.class);
			target.putExtra("data", oppDetail.toOpportunityBean());
			target.putExtra("from", true);
			target.putExtra("hitword", hitWord);
			startActivity(target);
			break;
		// The bound dialog's positive button opens the owner named by the last status reply.
		case BIND_PERSON_INFO:
            MXAPI.getInstance(getActivity()).viewPersonInfo(oppStatusLoader.oaName);
			break;
		case DIAL_PHONE:
			// ACTION_DIAL opens the dialer with dialPhone filled in and does not place the call,
			// so no call permission is needed.
			Uri uri = Uri.parse("tel:" + dialPhone);
			startActivity(new Intent(
					Intent.ACTION_DIAL, uri));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PoiDetailFragment");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be bound before listeners are set and the list is built, since both use the
		// fields that bindViews assigns.
		bindViews(view);
		setListeners();
		setupListView();
	}
}
