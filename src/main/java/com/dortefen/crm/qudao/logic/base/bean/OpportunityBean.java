/*
 * Carries the same add-opportunity fields as a DbHelper subclass and converts them to and from a
 * string map. getParams writes the back card path under "cardPaths1", and getBean reads that key
 * first. Getters turn null or empty strings into "", while equals works on the stored values. Only
 * nine fields go through the map; source, coordinates, names, bspId, inputOn and customerType keep
 * their defaults after getBean.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import android.text.TextUtils;

import com.dortefen.crm.qudao.logic.crm.addopp.db.DbHelper;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 添加商机Bean.<br>
 * 
 * 该类封装了添加商机时各必要项。<br>
 * 1.公司名称.<br>
 * 2.产品线.<br>
 * 3.所在城市.<br>
 * 4.固定电话.<br>
 * 6.名片正面.<br>
 * 7.名片反面.<br>
 * 8.商机来源.<br>
 * 9.客户性质.<br>
 * 10.客户地址.<br>
 * 11.联系人.<br>
 * 12.联系方式（手机/固话）.<br>
 * 13.备注说明.<br>
 */
public class OpportunityBean extends DbHelper implements Serializable, Cloneable {

	private String addr;
	private String cityId;
	private String cityName;
	private String plId;
	private String companyName;
	private String contactName;
	private String phoneNo;
	private String note;
	private String cardPath0;
	private String cardPath1;
	private String plName;
	private String bspId;
	private String inputOn;
	/**
	 * Starts as "3", and getBean never overwrites it.
	 */
	private String source = "3";
	/**
	 * Both coordinates stay -1 until setLatitude or setLongitude runs.
	 */
	private float latitude = -1f;
	private float longitude = -1f;
	private String customerType;

	public static OpportunityBean getBean(HashMap<String, String> params) {
		// A null map, or one whose companyName is absent or mapped to null, yields null. Other
		// missing keys just leave their fields null.
		if (params == null || params.get("companyName") == null) {
			return null;
		}
		OpportunityBean bean = new OpportunityBean();
		bean.companyName = params.get("companyName");
		bean.plId = params.get("plId");
		bean.cityId = params.get("cityId");
		bean.contactName = params.get("contactName");
		bean.phoneNo = params.get("phoneNo");
		bean.addr = params.get("addr");
		bean.note = params.get("note");
		bean.cardPath0 = params.get("cardPath0");
		// Uses get rather than containsKey, so a "cardPaths1" entry mapped to null falls back to
		// "cardPath1". For example, {"cardPaths1": null, "cardPath1": "a"} gives "a".
		bean.cardPath1 = params.get("cardPaths1") != null ? params.get("cardPaths1") : params.get("cardPath1");
		return bean;
	}

	/**
	 * Returns super.clone() cast to this type. Implementing Cloneable here is what Object.clone
	 * requires, and the resulting field copy is shallow.
	 */
	public OpportunityBean clone() throws CloneNotSupportedException {
		return (OpportunityBean) super.clone();
	}

	/**
	 * An overload of equals, so it is chosen only for an OpportunityBean argument; collections
	 * calling equals(Object) do not reach it. It compares ten fields raw, so phoneNo null and ""
	 * count as different. Ids, inputOn, source and the coordinates are not compared.
	 */
	public boolean equals(OpportunityBean t) {
		if (t == null) {
			return false;
		}
		return equals(companyName, t.companyName)
				&& equals(customerType, t.customerType)
				&& equals(phoneNo, t.phoneNo)
				&& equals(contactName, t.contactName) && equals(addr, t.addr)
				&& equals(plName, t.plName) && equals(cityName, t.cityName)
				&& equals(note, t.note) && equals(cardPath1, t.cardPath1)
				&& equals(cardPath0, t.cardPath0);
	}

	/**
	 * Null-safe: two nulls match, and a null never matches a non-null value.
	 */
	public boolean equals(String s1, String s2) {
		return (s1 == null && s2 == null) || (s1 != null && s1.equals(s2));
	}

	public String getAddr() {
		return getDefault(addr);
	}

	public String getBspId() {
		return getDefault(bspId);
	}

	public String getCardPath0() {
		return getDefault(cardPath0);
	}

	public String getCardPath1() {
		return getDefault(cardPath1);
	}

	public String getCityId() {
		return getDefault(cityId);
	}

	public String getCityName() {
		return getDefault(cityName);
	}

	public String getCompanyName() {
		return getDefault(companyName);
	}

	public String getContactName() {
		return getDefault(contactName);
	}

	public String getCustomerType() {
		return getDefault(customerType);
	}

	/**
	 * Both null and "" map to "", so the string getters never return null.
	 */
	public String getDefault(String s) {
		return TextUtils.isEmpty(s) ? "" : s;
	}

	public String getInputOn() {
		return getDefault(inputOn);
	}

	public float getLatitude() {
		return latitude;
	}

	/**
	 * The value is stored as a float and widened to double on return, whereas getLatitude returns
	 * a float.
	 */
	public double getLongitude() {
		return longitude;
	}

	public String getNote() {
		return getDefault(note);
	}

	/**
	 * Unset fields are written as null values, which HashMap accepts.
	 */
	public HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("companyName", companyName);
		params.put("plId", plId);
		params.put("cityId", cityId);
		params.put("contactName", contactName);
		params.put("phoneNo", phoneNo);
		params.put("addr", addr);
		params.put("note", note);
		params.put("cardPath0", cardPath0);
		params.put("cardPaths1", cardPath1);
		return params;
	}

	public String getPhoneNo() {
		return getDefault(phoneNo);
	}

	public String getPlId() {
		return getDefault(plId);
	}

	public String getPlName() {
		return getDefault(plName);
	}

	public String getSource() {
		return getDefault(source);
	}

	/**
	 * Only contactName and phoneNo decide this; it is true when both are null or empty.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(contactName) && TextUtils.isEmpty(phoneNo);
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setBspId(String bspId) {
		this.bspId = bspId;
	}

	public void setCardPath0(String cardPath0) {
		this.cardPath0 = cardPath0;
	}

	public void setCardPath1(String cardPath1) {
		this.cardPath1 = cardPath1;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public void setInputOn(String inputOn) {
		this.inputOn = inputOn;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setPlId(String plId) {
		this.plId = plId;
	}

	public void setPlName(String plName) {
		this.plName = plName;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
}
