// Stand-in for the Baidu Navigation SDK (not served): the state machine of the guidance screen.
// Without a guidance screen it never leaves its initial state (null) and events change nothing.
package com.baidu.navisdk.ui.routeguide.fsm;

public class RouteGuideFSM {
    private static final RouteGuideFSM instance = new RouteGuideFSM();

    public static RouteGuideFSM getInstance() {
        return instance;
    }

    public String getCurrentState() {
        return null;
    }

    public void run(String event) {
    }
}
