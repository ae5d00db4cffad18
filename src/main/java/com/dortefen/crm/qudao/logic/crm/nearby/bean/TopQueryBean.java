/*
 * Serializable pair of a ranking id and a search keyword.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import java.io.Serializable;

/**
 * 搜索框中的热门搜索
 */
public class TopQueryBean implements Serializable {

    public String id; //排名
    public String word; //搜索关键字
}
