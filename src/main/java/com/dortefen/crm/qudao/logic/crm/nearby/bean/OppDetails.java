/*
 * Carries one opportunity record inside the app, movable between Android components as a
 * Parcelable and storable as Serializable. writeToParcel and CREATOR.createFromParcel must handle
 * the same 30 values in the same order, since a Parcel is read back by position and a mismatch
 * shifts every later field. copy builds a field-by-field duplicate through the getters and
 * setters. toOppDetailBean flattens the object into the public-field OppDetailBean, and
 * toOpportunityBean maps the name, phone, address and parsed coordinates into an OpportunityBean.
 * getLatLng turns the string coordinates into a Baidu map LatLng.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.dortefen.crm.qudao.logic.base.bean.OpportunityBean;

import java.io.Serializable;

/**
 * The Parcel path carries only the 30 values named in writeToParcel, while Java serialization
 * writes every non-transient field of the class.
 */
public class OppDetails implements Parcelable, Serializable {
    /**
     * uid and oppName are public, so callers can assign them directly as well as through setUid
     * and setOppName.
     */
    public String uid = null;
    private String distance = null;
    private String ownerId = null;
    public String oppName = null;
    private String refreshTime = null;
    private String libraryType = null;
    private String oppAddr = null;
    private String longitude = null;
    private String latitude = null;
    private String cityId = null;
    private String productLineId = null;
    private String industry = null;
    private String lastReleasedTime = null;
    /**
     * bindingTime is kept apart from bindTime below; both travel through the parcel, and in
     * toOppDetailBean each is assigned to the bean's bindTime.
     */
    private String bindingTime = null;

    /** 机会阶段 */
    private String opportunityStage = null;
    private String phoneNo = null;
    /**
     * oppType starts as an empty string rather than null, so an unset value is parcelled and
     * copied as an empty string.
     */
    private String oppType = "";
    /** 线索来源oppSource */
    private String oppSource = null;
    /**
     * viewCount is the only int field; it is written with writeInt, read with readInt, and
     * defaults to 0.
     */
    private int viewCount = 0;
    /**
     * custId is filled by CscCustomerInfo.toOppDetails and is parcelled between bindingTime and
     * userId.
     */
    private String custId = null;
    private String userId;

    private String address;
    private String tel;
    private String name;
    private String id;
    private String bindTime;
    private String customerName;
    private String libraryTypeName;
    private String stageName;
    private String businessTime;
    //首次上线时间
    private String realReleaseTime;

    /**
     * Returns null for a null argument; otherwise it returns a new instance whose fields are set
     * one by one from b's getters. Any field without a matching line here keeps its declared
     * default in the copy.
     */
    public static OppDetails copy(OppDetails b) {
        OppDetails o = null;
        if (b != null) {
            o = new OppDetails();
            o.setUid(b.getUid());
            o.setCityId(b.getCityId());
            o.setOwnerId(b.getOwnerId());
            o.setOppName(b.getOppName());
            o.setOppAddr(b.getOppAddr());
            o.setPhoneNo(b.getPhoneNo());
            o.setOppType(b.getOppType());
            o.setDistance(b.getDistance());
            o.setLatitude(b.getLatitude());
            o.setIndustry(b.getIndustry());
            o.setLongitude(b.getLongitude());
            o.setViewCount(b.getViewCount());
            o.setRefreshTime(b.getRefreshTime());
            o.setLibraryType(b.getLibraryType());
            o.setProductLineId(b.getProductLineId());
            o.setOpportunityStage(b.getOpportunityStage());
            o.setLastReleasedTime(b.getLastReleasedTime());
            o.setCustId(b.getCustId());
            o.setUserId(b.getUserId());
            o.setAddress(b.getAddress());
            o.setTel(b.getTel());
            o.setName(b.getName());
            o.setId(b.getId());
            o.setBindTime(b.getBindTime());
            o.setLibraryTypeName(b.getLibraryTypeName());
            o.setStageName(b.getStageName());
            o.setBusinessTime(b.getBusinessTime());
            o.setRealReleaseTime(b.getRealReleaseTime());

            // These direct copies run last and put both fields back to the source values.
            o.name = b.name;
            o.oppName = b.oppName;
        }
        return o;
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<OppDetails> CREATOR = new Creator<OppDetails>() {
        @Override
        public OppDetails[] newArray(int size) {
            return new OppDetails[size];
        }

        /**
         * 与 #writeToParcel(Parcel parcel, int flags)方法中的顺序保持一致
         */
        @Override
        public OppDetails createFromParcel(Parcel in) {
            // Each readString takes the next value in sequence. Swapping two lines here without
            // swapping them in writeToParcel would silently assign, for example, the latitude to
            // longitude, because every value is a String and nothing fails.
            OppDetails detail = new OppDetails();
            detail.uid = in.readString();
            detail.distance = in.readString();
            detail.ownerId = in.readString();
            detail.oppName = in.readString();
            detail.refreshTime = in.readString();
            detail.libraryType = in.readString();
            detail.oppAddr = in.readString();
            detail.longitude = in.readString();
            detail.latitude = in.readString();
            detail.opportunityStage = in.readString();
            detail.phoneNo = in.readString();
            detail.oppType = in.readString();
            // readInt pairs with writeInt(viewCount); reading this value as a String would
            // misalign every field after it.
            detail.viewCount = in.readInt();
            detail.cityId = in.readString();
            detail.productLineId = in.readString();
            detail.industry = in.readString();
            detail.lastReleasedTime = in.readString();
            detail.bindingTime = in.readString();
            detail.custId = in.readString();
            detail.userId = in.readString();

            detail.address = in.readString();
            detail.tel = in.readString();
            detail.name = in.readString();
            detail.id = in.readString();
            detail.bindTime = in.readString();
            detail.customerName = in.readString();
            detail.libraryTypeName = in.readString();
            detail.stageName = in.readString();
            detail.businessTime = in.readString();
            detail.realReleaseTime = in.readString();
            return detail;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public String getBindTime() {
        return bindTime;
    }

    public String getBindingTime() {
        return bindingTime;
    }

    public String getBusinessTime() {
        return businessTime;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCustId() {
        return custId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }

    public String getIndustry() {
        return industry;
    }

    public String getLastReleasedTime() {
        return lastReleasedTime;
    }

    /**
     * Parses both strings with Double.parseDouble, so a null coordinate throws
     * NullPointerException and a non-numeric one throws NumberFormatException. Callers need
     * numeric latitude and longitude; for example, "39.9" and "116.4" give LatLng(39.9, 116.4),
     * latitude first.
     */
    public LatLng getLatLng() {

        double lat = Double.parseDouble(latitude);
        double lng = Double.parseDouble(longitude);

        return new LatLng(lat, lng);
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLibraryType() {
        return libraryType;
    }

    public String getLibraryTypeName() {
        return libraryTypeName;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getOppAddr() {
        return oppAddr;
    }

    public String getOppName() {
        return oppName;
    }

    public String getOppSource() {
        return oppSource;
    }

    public String getOppType() {
        return oppType;
    }

    public String getOpportunityStage() {
        return opportunityStage;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getProductLineId() {
        return productLineId;
    }

    public String getRealReleaseTime() {
        return realReleaseTime;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public String getStageName() {
        return stageName;
    }

    public String getTel() {
        return tel;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public void setBindingTime(String bindingTime) {
        this.bindingTime = bindingTime;
    }

    public void setBusinessTime(String businessTime) {
        this.businessTime = businessTime;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setLastReleasedTime(String lastReleasedTime) {
        this.lastReleasedTime = lastReleasedTime;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLibraryType(String libraryType) {
        this.libraryType = libraryType;
    }

    public void setLibraryTypeName(String libraryTypeName) {
        this.libraryTypeName = libraryTypeName;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOppAddr(String oppAddr) {
        this.oppAddr = oppAddr;
    }

    public void setOppName(String oppName) {
        this.oppName = oppName;
    }

    public void setOppSource(String oppSource) {
        this.oppSource = oppSource;
    }

    public void setOppType(String oppType) {
        this.oppType = oppType;
    }

    public void setOpportunityStage(String opportunityStage) {
        this.opportunityStage = opportunityStage;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setProductLineId(String productLineId) {
        this.productLineId = productLineId;
    }

    public void setRealReleaseTime(String realReleaseTime) {
        this.realReleaseTime = realReleaseTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * OppDetailBean has no setters, so each value is assigned straight to its public fields.
     */
    public OppDetailBean toOppDetailBean() {
        OppDetailBean bean = new OppDetailBean();

        bean.phoneNo = phoneNo;
        bean.uid = uid;
        bean.distance = distance;
        bean.oppType = oppType;
        bean.oppName = oppName;
        bean.oppAddr = oppAddr;
        bean.oppSource = oppSource;
        bean.longitude = longitude;
        bean.latitude = latitude;
        bean.refreshTime = refreshTime;

        bean.libraryType = libraryType;
        bean.opportunityStage = opportunityStage;
        bean.ownerId = ownerId;
        bean.productLineId = productLineId;
        bean.industry = industry;
        bean.cityId = cityId;
        // viewCount is an int in both classes, so it copies without conversion.
        bean.viewCount = viewCount;
        bean.lastReleasedTime = lastReleasedTime;
        // bean.bindTime gets bindingTime here, but the assignment from bindTime further down runs
        // later and replaces it, so the bean ends up with this object's bindTime.
        bean.bindTime = bindingTime;


        bean.userId = userId;

        bean.address = address;
        bean.tel = tel;
        bean.name = name;
        bean.id = id;
        bean.bindTime = bindTime;
        bean.customerName = customerName;
        bean.libraryTypeName = libraryTypeName;
        bean.stageName = stageName;
        bean.businessTime = businessTime;
        bean.realReleaseTime = realReleaseTime;
        return bean;
    }

    /**
     * Sets customer type and source to the fixed string "1" and the contact name to an empty
     * string, then parses the coordinates to float.
     */
    public OpportunityBean toOpportunityBean(){
        OpportunityBean bean = new OpportunityBean();
        bean.setCompanyName(oppName);
        bean.setCustomerType("1");
        bean.setPhoneNo(phoneNo);
        bean.setContactName("");
        bean.setAddr(oppAddr);

        bean.setSource("1");
        // Float.parseFloat throws on null or non-numeric input, and the catch sets both
        // coordinates to -1.0f even when latitude has already parsed. For example, latitude "39.9"
        // with a null longitude first sets 39.9 and then overwrites it with -1.0f.
        try {
            bean.setLatitude(Float.parseFloat(latitude));
            bean.setLongitude(Float.parseFloat(longitude));
        } catch (Exception e) {
            bean.setLatitude(-1.0f);
            bean.setLongitude(-1.0f);
        }

        return bean;
    }

    /**
     * The flags argument is not consulted. The write order here is the read order in
     * createFromParcel, so a new field needs a write here and a read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(uid);
        parcel.writeString(distance);
        parcel.writeString(ownerId);
        parcel.writeString(oppName);
        parcel.writeString(refreshTime);

        parcel.writeString(libraryType);
        parcel.writeString(oppAddr);
        parcel.writeString(longitude);
        parcel.writeString(latitude);
        parcel.writeString(opportunityStage);

        parcel.writeString(phoneNo);
        parcel.writeString(oppType);
        // viewCount sits between oppType and cityId as the only int in the stream.
        parcel.writeInt(viewCount);
        parcel.writeString(cityId);
        parcel.writeString(productLineId);

        parcel.writeString(industry);
        parcel.writeString(lastReleasedTime);
        parcel.writeString(bindingTime);
        parcel.writeString(custId);
        parcel.writeString(userId);

        parcel.writeString(address);
        parcel.writeString(tel);
        parcel.writeString(name);
        parcel.writeString(id);
        parcel.writeString(bindTime);

        parcel.writeString(customerName);
        parcel.writeString(libraryTypeName);
        parcel.writeString(stageName);
        parcel.writeString(businessTime);
        parcel.writeString(realReleaseTime);
    }
}
