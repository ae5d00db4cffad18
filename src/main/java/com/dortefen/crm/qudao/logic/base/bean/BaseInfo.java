/*
 * Serializable holder for one lead, shared by the basic-lead and public-pool screens. It mixes
 * private fields behind getters and setters with public fields that callers read and write
 * directly. Several getters are aliases: getLibraryType and getLibraryTypeName both return
 * libraryTypeName, and getOpportunityId, getOpportunityName and getOpportunityStage return id,
 * soName and stageName. Until a setter or deserializer fills them, the can* flags are false and
 * the int fields are 0. The whole object graph is serialized together, so users, customer,
 * activities and imgs must hold serializable values.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 基础线索和公池共用实体类——基础线索。
 *
 */
public class BaseInfo implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -8985193649627736031L;

    private String basicLeadId;// 线索Id

    private String cityId;

    private String cityName;

    private int crm25;

    private String customerId;// 客户ID

    private String customerName; // 客户名称

    private String industryName;

    /**
     * isLocked and isOrdered are ints rather than booleans, and read 0 when never set.
     */
    private int isLocked;// 是否锁定

    private int isOrdered;

    private int levelId;

    private String levelName;

    private int orderId;

    private String ownerId;

    private String ownerName;// 归属人名称

    private int stageId;

    private int statusId;

    private String statusName;

    private String custTypeId;

    private String productLineId;

    /**
     * Public with a getter but no setter, so callers assign it directly.
     */
    public String productLineName;

    /**
     * Also public with only a getter; the same holds for refreshTime, lastestReleasedTime and the
     * pool fields below.
     */
    public String appointmentTime;// 预约时间

    public String cateTwoName;

    public String lastestReleasedTime;// 最近释放时间
    public String refreshTime;// 刷新时间
    /**
     * Unlike the public time fields, telephone is private and changes only through setTelephone.
     */
    private String telephone;// 电话

    // 是否可回约
    private boolean canMakeAppointment;
    // 跟进(记录约访)
    private boolean canFollowUp;
    // 客户能否移到独立库
    private boolean canMoveLibraryToPrivate;
    /**
     * These three messages have getters and setters and stay null until set.
     */
    private String canNotBindToPrivateLibraryMsg;
    private String canNotBindToTemporaryLibraryMsg;
    private String canNotMoveLibraryToPrivateMsg;
    // 公池概要tab
    public String libraryTypeName;// 机会所在的库类型名
    /**
     * Read by both getStageName and getOpportunityStage.
     */
    public String stageName;// 机会阶段的名称
    /**
     * Read by both getSoName and getOpportunityName.
     */
    public String soName;// 机会名称
    /**
     * Read by both getId and getOpportunityId.
     */
    public String id;// 机会Id
    /**
     * Numeric id kept separately from libraryTypeName; the two are never derived from each other
     * here.
     */
    public int libraryTypeId;// 机会所在的库类型Id
    public String createTime;// 线索创建时间
    public String updateTime;// 线索更新时间
    // 公池线索
    public String latitude;// 纬度
    /**
     * Coordinates are kept as strings, so anyone converting them to numbers has to cope with null
     * or non-numeric values.
     */
    public String longitude;// 经度
    public String releasedNumber;// 释放次数
    public String dateToBeReleased;// 下一个释放时间
    public String dataSource;// 数据来源
    public String hitTimes;// 被查看次数
    public String dataSourceName;// 数据来源名称
    public String hasAppointmentCount;// 约访次数
    public String appointmentNote;// 约访备注
    /**
     * Serializing a BaseInfo also serializes users, so its class must be Serializable or
     * writeObject throws NotSerializableException.
     */
    public WubaUser users;
    // 已释放线索：
    public BaseInfoUser customer;// 每个线索对应的客户
    /**
     * Declared as List, so the runtime list must itself be serializable for the enclosing object
     * to serialize.
     */
    public List<FollowRecord> activities;// 每个线索对应的跟进记录
    public String advanceNoticeMinutes;// 提前提醒时间
    /**
     * ArrayList is serializable, and so are its String elements.
     */
    public java.util.ArrayList<String> imgs;// 商机图片

    public int getCrm25() {
        return crm25;
    }

    public int getIsOrdered() {
        return isOrdered;
    }

    public String getAdvanceNoticeMinutes() {
        return advanceNoticeMinutes;
    }

    public String getAppointmentNote() {
        return appointmentNote;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public String getBasicLeadId() {
        return basicLeadId;
    }

    public String getCanNotBindToPrivateLibraryMsg() {
        return canNotBindToPrivateLibraryMsg;
    }

    // 客户能否释放到公海池
    private boolean canReleaseToPublicLibrary;

    public String getCanNotBindToTemporaryLibraryMsg() {
        return canNotBindToTemporaryLibraryMsg;
    }

    public String getCanNotMoveLibraryToPrivateMsg() {
        return canNotMoveLibraryToPrivateMsg;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCustTypeId() {
        return custTypeId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public String getDateToBeReleased() {
        return dateToBeReleased;
    }

    public String getHasAppointmentCount() {
        return hasAppointmentCount;
    }

    public String getHitTimes() {
        return hitTimes;
    }

    public String getId() {
        return id;
    }

    public String getIndustryName() {
        return industryName;
    }

    public int getIsLocked() {
        return isLocked;
    }

    public String getLastestReleasedTime() {
        return lastestReleasedTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getLevelName() {
        return levelName;
    }

    /**
     * Returns libraryTypeName, the same value as getLibraryTypeName.
     */
    public String getLibraryType() {
        return libraryTypeName;
    }

    public int getLibraryTypeId() {
        return libraryTypeId;
    }

    public String getLibraryTypeName() {
        return libraryTypeName;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Alias for getId.
     */
    public String getOpportunityId() {
        return id;
    }

    public String getOpportunityName() {
        return soName;
    }

    public String getOpportunityStage() {
        return stageName;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getProductLineId() {
        return productLineId;
    }

    public String getProductLineName() {
        return productLineName;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public String getReleasedNumber() {
        return releasedNumber;
    }

    public String getSoName() {
        return soName;
    }

    public int getStageId() {
        return stageId;
    }

    public String getStageName() {
        return stageName;
    }

    public int getStatusId() {
        return statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Reads a flag declared further down; field order in the class body does not matter to Java.
     */
    public boolean isCanBindToPrivateLibrary() {
        return canBindToPrivateLibrary;
    }

    public boolean isCanBindToTemporaryLibrary() {
        return canBindToTemporaryLibrary;
    }

    public boolean isCanCancelAppointment() {
        return canCancelAppointment;
    }

    public boolean isCanFollowUp() {
        return canFollowUp;
    }

    public boolean isCanMakeAppointment() {
        return canMakeAppointment;
    }

    public boolean isCanMoveLibraryToPrivate() {
        return canMoveLibraryToPrivate;
    }

    public boolean isCanReleaseToPublicLibrary() {
        return canReleaseToPublicLibrary;
    }

    public void setBasicLeadId(String basicLeadId) {
        this.basicLeadId = basicLeadId;
    }

    /**
     * Only these can* setters change the flags, and nothing here derives one flag from another.
     */
    public void setCanBindToPrivateLibrary(boolean canBindToPrivateLibrary) {
        this.canBindToPrivateLibrary = canBindToPrivateLibrary;
    }

    // 客户能否直接移到独立库
    private boolean canBindToPrivateLibrary;

    // 客户能否移到临时库
    private boolean canBindToTemporaryLibrary;

    public void setCanBindToTemporaryLibrary(boolean canBindToTemporaryLibrary) {
        this.canBindToTemporaryLibrary = canBindToTemporaryLibrary;
    }

    public void setCanCancelAppointment(boolean canCancelAppointment) {
        this.canCancelAppointment = canCancelAppointment;
    }

    public void setCanFollowUp(boolean canFollowUp) {
        this.canFollowUp = canFollowUp;
    }

    public void setCanMakeAppointment(boolean canMakeAppointment) {
        this.canMakeAppointment = canMakeAppointment;
    }

    public void setCanMoveLibraryToPrivate(boolean canMoveLibraryToPrivate) {
        this.canMoveLibraryToPrivate = canMoveLibraryToPrivate;
    }

    public void setCanNotBindToPrivateLibraryMsg(
            String canNotBindToPrivateLibraryMsg) {
        this.canNotBindToPrivateLibraryMsg = canNotBindToPrivateLibraryMsg;
    }

    public void setCanNotBindToTemporaryLibraryMsg(
            String canNotBindToTemporaryLibraryMsg) {
        this.canNotBindToTemporaryLibraryMsg = canNotBindToTemporaryLibraryMsg;
    }

    public void setCanNotMoveLibraryToPrivateMsg(
            String canNotMoveLibraryToPrivateMsg) {
        this.canNotMoveLibraryToPrivateMsg = canNotMoveLibraryToPrivateMsg;
    }

    public void setCanReleaseToPublicLibrary(boolean canReleaseToPublicLibrary) {
        this.canReleaseToPublicLibrary = canReleaseToPublicLibrary;
    }

    // 客户能否取消预约
    private boolean canCancelAppointment;

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCrm25(int crm25) {
        this.crm25 = crm25;
    }

    public void setCustTypeId(String custTypeId) {
        this.custTypeId = custTypeId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public void setIsLocked(int isLocked) {
        this.isLocked = isLocked;
    }

    public void setIsOrdered(int isOrdered) {
        this.isOrdered = isOrdered;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setProductLineId(String productLineId) {
        this.productLineId = productLineId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
