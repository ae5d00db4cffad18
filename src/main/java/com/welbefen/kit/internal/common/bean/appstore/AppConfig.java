/*
 * Serializable holder for per-app launch settings: four flags that hide parts of a web view
 * (title, option menu, toolbar, progress bar) and, for native plugins, a launcher class name and a
 * parameter string. Every member is a plain getter or setter with no defaults of its own, so the
 * flags start false and the strings start null.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * How an installed app is opened: web view chrome to hide (www/config.properties) or, for a
 * native plugin, its launcher class and parameters (android/config.properties).
 */
public class AppConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean hideWebViewTitle;
    private boolean hideOptionMenu;
    private boolean hideToolbar;
    private boolean hideProgressbar;
    /**
     * Stored as text; nothing here checks that it names a class that can be loaded.
     */
    private String launcher;
    /**
     * Kept as one raw string, which this class does not parse.
     */
    private String launcher_params;

    public boolean isHideWebViewTitle() {
        return hideWebViewTitle;
    }

    public void setHideWebViewTitle(boolean hideWebViewTitle) {
        this.hideWebViewTitle = hideWebViewTitle;
    }

    public boolean isHideOptionMenu() {
        return hideOptionMenu;
    }

    public void setHideOptionMenu(boolean hideOptionMenu) {
        this.hideOptionMenu = hideOptionMenu;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public boolean isHideProgressbar() {
        return hideProgressbar;
    }

    public void setHideProgressbar(boolean hideProgressbar) {
        this.hideProgressbar = hideProgressbar;
    }

    public String getLauncher() {
        return launcher;
    }

    public void setLauncher(String launcher) {
        this.launcher = launcher;
    }

    public String getLauncher_params() {
        return launcher_params;
    }

    public void setLauncher_params(String launcher_params) {
        this.launcher_params = launcher_params;
    }

}
