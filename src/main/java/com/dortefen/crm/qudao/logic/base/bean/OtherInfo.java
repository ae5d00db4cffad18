/*
 * Holds extra customer and listing details on top of BaseInfo as plain mutable fields that are
 * filled through setters and read through getters, with no checks or conversions in between. Times
 * such as refreshTime, appointmentTime and remindTime are kept as strings in whatever format the
 * caller supplies. Coordinates are strings too, so any parsing happens in the code that reads
 * them.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import java.util.ArrayList;

public class OtherInfo extends BaseInfo{
	private static final long serialVersionUID = 4892725214939296150L;
	private String userNameOfWuba;
    private String lastestReleasedTime;
    private int releasedNumber;
    private String currentDataSource;
    private int hitTimes;
    /**刷新时间**/
    private String refreshTime;
    private String address;//客户的详细地址
    /**
     * Latitude and longitude are stored as text, so a reader must parse them. A null or
     * non-numeric value only fails at that point, not when it is set.
     */
    private String latitude;
    private String longitude;
    private String appointmentTime;//预约时间
    /**
     * imgs is public and also has getImgs and setImgs, so the same list can be changed either
     * directly or through the accessors. It stays null until something assigns it.
     */
    public ArrayList<String> imgs;
    private String remindTime;//提示时间
    private String appointmentNote;//预约备注
    private String dateToBeReleased;
    private String createTime;
    


	/**
	 * Builds a bracketed name=value text for logging. imgs, dateToBeReleased and createTime are
	 * left out. Through string concatenation, null fields print as the word null.
	 */
	@Override
	public String toString() {
		return "OtherInfo [userNameOfWuba=" + userNameOfWuba
				+ ", lastestReleasedTime=" + lastestReleasedTime
				+ ", releasedNumber=" + releasedNumber + ", currentDataSource="
				+ currentDataSource + ", hitTimes=" + hitTimes
				+ ", refreshTime=" + refreshTime + ", address=" + address
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", appointmentTime=" + appointmentTime + ", remindTime="
				+ remindTime + ", appointmentNote=" + appointmentNote + "]";
	}
	public String getAddress()
    {
        return address;
    }
    
    public String getAppointmentNote()
    {
        return appointmentNote;
    }
    
    public String getAppointmentTime()
    {
        return appointmentTime;
    }
    
    public String getCreateTime()
    {
        return createTime;
    }
    
    public String getCurrentDataSource()
    {
        return currentDataSource;
    }
    
    public String getDateToBeReleased()
    {
        return dateToBeReleased;
    }
    
    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this object.
     */
    public ArrayList<String> getImgs()
    {
        return imgs;
    }
    
    public String getLastestReleasedTime()
    {
        return lastestReleasedTime;
    }
    
    public String getLatitude()
    {
        return latitude;
    }
    
    public String getLongitude()
    {
        return longitude;
    }
    
    public String getRefreshTime()
    {
        return refreshTime;
    }

    public String getRemindTime()
    {
        return remindTime;
    }
    
    public String getUserNameOfWuba()
    {
        return userNameOfWuba;
    }
    
    public void setAddress(String address)
    {
        this.address = address;
    }
    
    public void setAppointmentNote(String appointmentNote)
    {
        this.appointmentNote = appointmentNote;
    }
    
    public void setAppointmentTime(String appointmentTime)
    {
        this.appointmentTime = appointmentTime;
    }
    
    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }
    
    public void setCurrentDataSource(String currentDataSource)
    {
        this.currentDataSource = currentDataSource;
    }
    
    public void setDateToBeReleased(String dateToBeReleased)
    {
        this.dateToBeReleased = dateToBeReleased;
    }
    
    public void setHitTimes(int hitTimes)
    {
        this.hitTimes = hitTimes;
    }
    
    /**
     * Keeps the caller's list reference, so later changes to that list are visible here.
     */
    public void setImgs(ArrayList<String> imgs)
    {
        this.imgs = imgs;
    }
    
    public void setLastestReleasedTime(String lastestReleasedTime)
    {
        this.lastestReleasedTime = lastestReleasedTime;
    }
    
    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }
    
    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }
    
    public void setRefreshTime(String refreshTime)
    {
        this.refreshTime = refreshTime;
    }
    
    public void setReleasedNumber(int releasedNumber)
    {
        this.releasedNumber = releasedNumber;
    }
    
    public void setRemindTime(String remindTime)
    {
        this.remindTime = remindTime;
    }
    
    public void setUserNameOfWuba(String userNameOfWuba)
    {
        this.userNameOfWuba = userNameOfWuba;
    }
    
    
    
}
