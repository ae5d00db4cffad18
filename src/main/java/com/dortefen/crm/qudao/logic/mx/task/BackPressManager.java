package com.dortefen.crm.qudao.logic.mx.task;

/**
 * Holds what the tab pages do on the back key: the main tab host registers a checker, and a page
 * such as MySettingActivity asks it to handle the key.
 */
public class BackPressManager {

    private static BackPressManager instance;

    private AppVisibilityChecker checker;

    public static synchronized BackPressManager getInstance() {
        if (instance == null) {
            instance = new BackPressManager();
        }
        return instance;
    }

    /** Null until a tab host registered one. */
    public AppVisibilityChecker getChecker() {
        return checker;
    }

    public void setChecker(AppVisibilityChecker checker) {
        this.checker = checker;
    }
}
