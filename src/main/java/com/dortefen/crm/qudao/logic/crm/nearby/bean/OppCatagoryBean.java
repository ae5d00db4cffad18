/*
 * Serializable pair of a category id and name, both null until assigned.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import java.io.Serializable;

public class OppCatagoryBean implements Serializable {

    public String catId = null;
    public String catName = null;

}
