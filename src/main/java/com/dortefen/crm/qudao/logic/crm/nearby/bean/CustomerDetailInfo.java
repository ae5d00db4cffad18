/*
 * Serializable container for a customer's detail data: a CustomerInfo with company, contact and
 * location strings, a BalanceInfo of money values, and a list of ContactsInfo entries with name,
 * position and telephone. The nested classes are static and implement Serializable themselves,
 * which Java serialization needs for the outer object's fields to be written. FollowRecord
 * describes one follow-up entry with creator, times, problem type and process status.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import java.io.Serializable;
import java.util.List;

public class CustomerDetailInfo implements Serializable{
	public CustomerInfo customerInfo;
	public BalanceInfo balanceInfo;
	/**
	 * Each element holds one contact's name, position and tel; the list itself may be null when
	 * nothing has been assigned.
	 */
	public List<ContactsInfo> contactsinfo;
	public static class CustomerInfo implements Serializable{
		public String longitude;
		public String latitude;
		public String compName;
		public String compAddress;
		public String distance;
		public String serviceLife;
		public String contantPhone;
		public String custName;
		public String custId;
		public String serviceEnd;
	}
	/**
	 * Every amount is kept as a String, so callers must parse a value before doing arithmetic on
	 * it.
	 */
	public static class BalanceInfo implements Serializable{
		public String tgyeBlockCash;
		public String tgyeFreeDiscount;
		public String zhbBlockMoney;
		public String allBlockMoney;
		public String tgyeFreeCash;
		public String jybBlockMoney;
		public String tgyeBlockDiscount;
		public String allFreeMoney;
		public String zhbFreeMoney;
		public String jybFreeMoney;
	}

	public static class FollowRecord implements Serializable{
		public String id;
		public String  creatorName;
		public String  createTime;
		public String  userId;
		public String  userName;
		public String  problemType;
		public String  problemTypeStr;
		public String  problemContent;
		public String  nextTrackTime;
		public String  processStatusStr;
		public String  processStatus;
	}
	public static class ContactsInfo implements Serializable{
		public String name;
		public String position;
		public String tel;
	}
}
