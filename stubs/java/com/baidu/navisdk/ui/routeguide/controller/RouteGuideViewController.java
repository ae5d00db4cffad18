// Stand-in for the Baidu Navigation SDK (not served): the views of the guidance screen. Nothing is
// drawn, so these are no-ops.
package com.baidu.navisdk.ui.routeguide.controller;

public class RouteGuideViewController {
    private static final RouteGuideViewController instance = new RouteGuideViewController();

    public static RouteGuideViewController getInstance() {
        return instance;
    }

    public void handleRoutePlanEnd() {
    }

    public void onSpaceSearchRoutePlanSuccess() {
    }

    public void updateRouteViews() {
    }

    public void updateRouteInfo() {
    }
}
