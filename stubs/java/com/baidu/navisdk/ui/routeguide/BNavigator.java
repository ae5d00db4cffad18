// Stand-in for the Baidu Navigation SDK (not served): the navigator that BNavigatorRouteResultObserver
// (first-commit, src/main/java) reports to. Without guidance there is nothing to do on a failure.
package com.baidu.navisdk.ui.routeguide;

import android.content.Context;

public class BNavigator {
    public Context context;

    public BNavigator(Context context) {
        this.context = context;
    }

    public void handleRoutePlanFailure() {
    }
}
