package com.dortefen.crm.qudao.logic.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so adding or changing fields changes the computed one.
 */
public class BaseInfoUser implements Serializable{

    public String id;//客户id
    public String name;//客户名称
    public String telephone; // 电话
    public String address;//客户地址
    /**
     * Codes are held as strings, for example "0" for no customer.
     */
    public String type; //客户类型 1普通客户   2金牌客户  3钻石客户  4核心客户  0 无客户
    public List<Contact> contacts;//联系人
    public String xjFreeMoney; // 现金
    public String zhbFreeMoney; // 帐户余额
    public String jybFreeMoney; // 甲一币余额
    public String yhFreeMoney; // 银行转账余额
}
