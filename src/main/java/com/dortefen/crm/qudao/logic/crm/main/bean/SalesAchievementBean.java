/*
 * Only public fields and no methods, with the amount as a double and rank and month kept as
 * strings.
 */
package com.dortefen.crm.qudao.logic.crm.main.bean;

import java.io.Serializable;

//销售业绩综合排名 bean
public class SalesAchievementBean implements Serializable {
    public double allOrderAmount;
    public String rank;
    public String saleId;
    public String saleRealName;
    public String saleUserName;
    public String vMonth;
}
