// Stand-in for the Baidu Navigation SDK (not served): observer of route planning.
package com.baidu.navisdk.comapi.routeplan;

public interface IRouteResultObserver {
    void onRoutePlanStart();

    void onRoutePlanYawingSuccess();

    void onRoutePlanYawingFail();

    void onRoutePlanFail();

    void onRoutePlanSuccess();

    void onRoutePlanCanceled();
}
