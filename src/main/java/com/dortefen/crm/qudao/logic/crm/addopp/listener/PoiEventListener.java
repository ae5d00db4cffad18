package com.dortefen.crm.qudao.logic.crm.addopp.listener;

/**
 * Events from one POI item view (PoiResultView). The index is the POI's position in the current
 * result list.
 */
public interface PoiEventListener {

    /** The item itself was tapped: show this POI. */
    void onPoiFocused(int index);

    /** The item's choose button was tapped: take this POI. */
    void onPoiSelected(int index);
}
