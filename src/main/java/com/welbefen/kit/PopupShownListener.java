/*
 * Callback that PopCenterWindow invokes with true once its popup is shown.
 */
package com.welbefen.kit;

public interface PopupShownListener {
    public void onShown(boolean shown);
}
