package com.dortefen.crm.qudao.logic.crm.addopp.listener;

/**
 * Implemented by the POI search screen (MainMapActivity). Its fragments talk to it through
 * PoiSearchListener; the default methods hand those calls to the screen's own methods.
 */
public interface MapSearchListener extends PoiSearchListener {

    void onSearch(String keyword, int pageNum, boolean busyRefresh);

    /** 0 shows the map, 1 the list. */
    void onViewSwitched(int newMode);

    void openPoiDetail(int poiIndex);

    void onPoiSelected(int poiIndex);

    void onBackRequested();

    @Override
    default void search(String keyword, int pageNum, boolean busyRefresh) {
        onSearch(keyword, pageNum, busyRefresh);
    }

    @Override
    default void switchTo(int mode) {
        onViewSwitched(mode);
    }

    @Override
    default void onItemSelected(int index) {
        onPoiSelected(index);
    }

    @Override
    default void onItemFocused(int index) {
        openPoiDetail(index);
    }

    @Override
    default void onBack() {
        onBackRequested();
    }
}
