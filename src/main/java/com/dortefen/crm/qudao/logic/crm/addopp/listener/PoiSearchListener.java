package com.dortefen.crm.qudao.logic.crm.addopp.listener;

/**
 * What the list and map fragments of the POI search ask of their host.
 */
public interface PoiSearchListener {

    /** Searches keyword in the current city; pageNum is zero-based. busyRefresh shows the loading dialog. */
    void search(String keyword, int pageNum, boolean busyRefresh);

    /** 0 shows the map, 1 the list. */
    void switchTo(int mode);

    /** The POI at index is chosen. */
    void onItemSelected(int index);

    /** The POI at index is to be shown in detail. */
    void onItemFocused(int index);

    void onBack();
}
