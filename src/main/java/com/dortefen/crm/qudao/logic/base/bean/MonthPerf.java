/*
 * Serializable monthly performance record with public fields for the validity date, the national
 * and city ranks with their trend values, the salesman id and two performance amounts. Only
 * toString has logic.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import java.io.Serializable;

public class MonthPerf implements Serializable {

	private static final long serialVersionUID = 2930256339981221594L;
	
	public String vDate;// 有效时间
	/**
	 * Boxed Integer, so a rank can be null; toString then prints null for it.
	 */
	public Integer rankNationBizLineThisMonth;// 全国排名
	public Integer rankCityBizLineThisMonth;// 城市排名
	public int rankNationTendency;
	public double zhijiPfmThisMonth;// 直接绩效
	public String salesmanId;// 用户ID
	public double tichengPfmThisMonth;// 提成绩效
	public int rankCityTendency;

	@Override
	public String toString() {
		return "MonthPerformance [vDate=" + vDate
				+ ", rankNationBizLineThisMonth=" + rankNationBizLineThisMonth
				+ ", rankCityBizLineThisMonth=" + rankCityBizLineThisMonth
				+ ", rankNationTendency=" + rankNationTendency
				+ ", zhijiPfmThisMonth=" + zhijiPfmThisMonth + ", salesmanId="
				+ salesmanId + ", tichengPfmThisMonth=" + tichengPfmThisMonth
				+ ", rankCityTendency=" + rankCityTendency + "]";
	}
}
