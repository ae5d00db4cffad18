// Stand-in for Apache Cordova's Android host (served only as an androidx AAR that can't be built against here):
// the customised host's WebView (CordovaActivity.appView). Adds to android.webkit.WebView what the kit calls:
// backHistory, text zoom, and a switch that makes the WebView swallow the back key.
package org.apache.cordova;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

public class CordovaWebView extends WebView {
    private boolean backKeyEnable = true;

    public CordovaWebView(Context context) {
        super(context);
    }

    /** Goes back one page if it can; returns whether it did. */
    public boolean backHistory() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public int getTextZoom() {
        return getSettings().getTextZoom();
    }

    public void setTextZoom(int textZoom) {
        getSettings().setTextZoom(textZoom);
    }

    /** With false, the back key is consumed here and never reaches the activity. */
    public void setBackKeyEnable(boolean enable) {
        this.backKeyEnable = enable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !backKeyEnable) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
