package com.welbefen.kit.ui.widget;

/**
 * The text size a user picked for the kit's screens, stored by name per account in
 * PreferenceDatabase (uiFontSize). Base is the default.
 */
public enum FontStyle {
    Small, Base, Big, BigX
}
