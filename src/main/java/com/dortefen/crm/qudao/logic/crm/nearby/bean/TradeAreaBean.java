package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import java.io.Serializable;

public class TradeAreaBean implements Serializable {
	
    public String id; //商圈ID
    /**
     * Count, lon, lat and radius are strings; parse them before any arithmetic or map use.
     */
    public String count; //商圈内商机数目
    public String tradeAreaName;  //商圈简称
    public String catName;  //商圈全称
    public String updateTime;  // 商圈更新时间
    public String addr; //商圈addr
    public String lon; //商圈lon
    public String lat; //商圈lat
    public String radius; //商圈半径
    public int source; //商圈来源
}
