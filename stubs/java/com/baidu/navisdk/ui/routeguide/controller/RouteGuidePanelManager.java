// Stand-in for the Baidu Navigation SDK (not served): the panels of the guidance screen. Nothing is
// drawn, so these are no-ops.
package com.baidu.navisdk.ui.routeguide.controller;

public class RouteGuidePanelManager {
    private static final RouteGuidePanelManager instance = new RouteGuidePanelManager();

    public static RouteGuidePanelManager getInstance() {
        return instance;
    }

    public void resetPanel(int panelId) {
    }

    public void setPanelVisible(int panelId, boolean show) {
    }
}
