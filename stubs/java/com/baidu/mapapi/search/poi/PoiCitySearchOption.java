// Stand-in for the Baidu Map SDK (not served): a keyword search within a city.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String city;
    String keyword;
    int pageNum;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /** 0-based page number. */
    public PoiCitySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}
