package com.welbefen.kit.ui.web;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

/**
 * Connects the kit's web screen (MXWebActivity), its JavaScript plugins and the host: the screen
 * registers how the page may change its UI, the plugins call through the listeners, and the host
 * may give a header view and a listener of the page's events.
 */
public class WebManager {

    /** The page asks for a header colour (#rrggbb or #aarrggbb). */
    public interface CoutomHeaderListener {
        void setColor(String color);
    }

    /** What a page may change in the web screen around it. */
    public interface OnWebViewUIChangeListener {
        void closeWindow();

        void disableBackKey();

        void hideOptionMenu();

        void hideToolbar();

        void hideWebViewTitle();

        void setWebViewTitle(String title);

        void showOptionMenu();

        void showToolbar();

        void showWebViewTitle(String title);
    }

    /** Loading progress of the page. */
    public interface OnWebkitStateChangeListener {
        void onPageStarted();

        void onPageFinished();

        void onProgressChanged(int newProgress);
    }

    /** The share entries of the web screen's menu. */
    public interface OnShareClickListener {
        void onShareToChatClick();

        void onShareToCircleClick();
    }

    /** The collect entry of the web screen's menu. */
    public interface OnCollectionClickListener {
        void onLinkCollection();
    }

    /** Result of a QR scan a page asked for. */
    public interface ScanListener {
        void onScanResult(String data);
    }

    /** Result of a user selection a page asked for. */
    public interface OnUserSelectListener {
        void onSingleSelect(String data);

        void onSingleSelect(JSONObject data);

        void onMutiSelect(String data);

        void onMutiSelect(JSONObject data);
    }

    /** The host's view of the page's events and navigations. */
    public interface MXWebviewListener {
        void onMessage(Activity activity, String id, Object data);

        boolean shouldOverrideUrlLoading(Activity activity, String url);
    }

    private View headerView;
    private boolean keyboardShown;
    private CoutomHeaderListener coutomHeaderListener;
    private OnWebViewUIChangeListener onWebViewUIChangeListener;
    private OnWebkitStateChangeListener onWebkitStateChangeListener;
    private OnShareClickListener onShareClickListener;
    private OnCollectionClickListener onCollectionClickListener;
    private ScanListener scanListener;
    private MXWebviewListener mxWebviewListener;

    /** The host's header for the web screen; null keeps the kit's own title bar. */
    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    public CoutomHeaderListener getCoutomHeaderListener() {
        return coutomHeaderListener;
    }

    public void setCoutomHeaderListener(CoutomHeaderListener listener) {
        this.coutomHeaderListener = listener;
    }

    public OnWebViewUIChangeListener getOnWebViewUIChangeListener() {
        return onWebViewUIChangeListener;
    }

    public void setOnWebViewUIChangeListener(OnWebViewUIChangeListener listener) {
        this.onWebViewUIChangeListener = listener;
    }

    public OnWebkitStateChangeListener getOnWebkitStateChangeListener() {
        return onWebkitStateChangeListener;
    }

    public void setOnWebkitStateChangeListener(OnWebkitStateChangeListener listener) {
        this.onWebkitStateChangeListener = listener;
    }

    public OnShareClickListener getOnShareClickListener() {
        return onShareClickListener;
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.onShareClickListener = listener;
    }

    public OnCollectionClickListener getOnCollectionClickListener() {
        return onCollectionClickListener;
    }

    public void setOnCollectionClickListener(OnCollectionClickListener listener) {
        this.onCollectionClickListener = listener;
    }

    /** The scan screen hands its result to this listener, if one is waiting. */
    public ScanListener getScanListener() {
        return scanListener;
    }

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    public MXWebviewListener getMxWebviewListener() {
        return mxWebviewListener;
    }

    public void setMxWebviewListener(MXWebviewListener listener) {
        this.mxWebviewListener = listener;
    }
}
