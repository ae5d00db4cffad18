// Stand-in for the Baidu Navigation SDK (not served): the route guidance engine. There is no
// engine here, so there is no guidance to stop.
package com.baidu.navisdk.comapi.routeguide;

public class BNRouteGuider {
    private static final BNRouteGuider instance = new BNRouteGuider();

    public static BNRouteGuider getInstance() {
        return instance;
    }

    public void stopRouteGuide() {
    }
}
