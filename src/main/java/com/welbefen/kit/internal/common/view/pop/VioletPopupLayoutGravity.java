package com.welbefen.kit.internal.common.view.pop;

/**
 * Where PopCenterWindow.showWithGravity places a pop-up under its anchor: centred on it, or aligned
 * with its left or right edge.
 */
public enum VioletPopupLayoutGravity {
    CENTER, LEFT, RIGHT
}
