/*
 * Holds two string-to-string maps, one under city and one under pl, exposed through plain getters
 * and setters with no copying or checks, and is serializable.
 */
package com.dortefen.crm.qudao.logic.crm.main.bean;

import java.io.Serializable;
import java.util.HashMap;

public class PlAndCity implements Serializable {
    private HashMap<String, String> city;
    private HashMap<String, String> pl;

    public HashMap<String, String> getCity() {
        return city;
    }

    public HashMap<String, String> getPl() {
        return pl;
    }

    public void setCity(HashMap<String, String> city) {
        this.city = city;
    }

    public void setPl(HashMap<String, String> pl) {
        this.pl = pl;
    }
}
