/*
 * Turns route-planning lifecycle callbacks into guidance and UI actions for the owning navigator.
 * When a plan starts, running guidance is stopped. Plain failure, failed yaw replans and
 * cancellation all end the plan in the view controller, then call the navigator's failure handler.
 * On success, the guidance state machine's current state picks the branch: space-search hands off
 * to the view controller, while other states reset and toggle panels, then refresh route views and
 * info.
 */
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.routeguide.BNRouteGuider;
import com.baidu.navisdk.comapi.routeplan.IRouteResultObserver;
import com.baidu.navisdk.ui.routeguide.controller.RouteGuidePanelManager;
import com.baidu.navisdk.ui.routeguide.controller.RouteGuideViewController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.util.common.BNStatisticsManager;
import com.baidu.navisdk.util.common.LogUtil;

/**
 * 导航模块：算路结果监听器
 */
class BNavigatorRouteResultObserver implements IRouteResultObserver {
    /**
     * Set once by the constructor; supplies the context for statistics and receives the failure
     * handling.
     */
    final BNavigator navigator;

    BNavigatorRouteResultObserver(BNavigator bNavigator) {
        this.navigator = bNavigator;
    }

    @Override // com.baidu.navisdk.comapi.routeplan.IRouteResultObserver
    public void onRoutePlanStart() {
        LogUtil.e("RouteGuide", "onRoutePlanStart, MUST stopRouteGuide!");
        // Every plan start stops guidance through the guider singleton, whatever caused the plan.
        BNRouteGuider.getInstance().stopRouteGuide();
    }

    @Override // com.baidu.navisdk.comapi.routeplan.IRouteResultObserver
    public void onRoutePlanYawingSuccess() {
    }

    @Override // com.baidu.navisdk.comapi.routeplan.IRouteResultObserver
    public void onRoutePlanYawingFail() {
        // Records a statistics event with the navigator's context, then runs the same
        // end-and-failure sequence as onRoutePlanFail.
        BNStatisticsManager.onEvent(this.navigator.context, "10169", "10169");
        // The view controller ends the plan first; the navigator's failure handling follows.
        RouteGuideViewController.getInstance().handleRoutePlanEnd();
        this.navigator.handleRoutePlanFailure();
    }

    @Override // com.baidu.navisdk.comapi.routeplan.IRouteResultObserver
    public void onRoutePlanFail() {
        RouteGuideViewController.getInstance().handleRoutePlanEnd();
        this.navigator.handleRoutePlanFailure();
    }

    @Override // com.baidu.navisdk.comapi.routeplan.IRouteResultObserver
    public void onRoutePlanSuccess() {
        // Comparing from the constant side means a null current state fails both checks and falls
        // to the last branch.
        if ("SpaceSearch".equals(RouteGuideFSM.getInstance().getCurrentState())) {
            RouteGuideViewController.getInstance().onSpaceSearchRoutePlanSuccess();
        } else if ("PickPoint".equals(RouteGuideFSM.getInstance().getCurrentState())) {
            // Runs a state-machine event before the panel refresh; this is the only step that
            // differs from the default branch.
            RouteGuideFSM.getInstance().run("[\u8fd4\u56de]\u6309\u94ae\u70b9\u51fb");
            RouteGuidePanelManager.getInstance().resetPanel(3);
            RouteGuidePanelManager.getInstance().setPanelVisible(3, true);
            RouteGuidePanelManager.getInstance().setPanelVisible(4, true);
            RouteGuidePanelManager.getInstance().setPanelVisible(14, false);
            RouteGuideViewController.getInstance().updateRouteViews();
            RouteGuideViewController.getInstance().updateRouteInfo();
        } else {
            // Panel 3 is reset before being shown with panel 4, and panel 14 is hidden.
            RouteGuidePanelManager.getInstance().resetPanel(3);
            RouteGuidePanelManager.getInstance().setPanelVisible(3, true);
            RouteGuidePanelManager.getInstance().setPanelVisible(4, true);
            RouteGuidePanelManager.getInstance().setPanelVisible(14, false);
            RouteGuideViewController.getInstance().updateRouteViews();
            RouteGuideViewController.getInstance().updateRouteInfo();
        }
    }

    @Override // com.baidu.navisdk.comapi.routeplan.IRouteResultObserver
    public void onRoutePlanCanceled() {
        // A canceled plan is handled exactly like a failed one.
        RouteGuideViewController.getInstance().handleRoutePlanEnd();
        this.navigator.handleRoutePlanFailure();
    }
}
