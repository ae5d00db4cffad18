/*
 * Base for a chat plugin: it holds the plugin's key, a display name or string resource id, a
 * drawable resource id and two flags that start as true. Subclasses build the row view for a
 * stored content string and run the flow that creates a new plugin message through the given
 * sender. Every setter stores its value unchecked, so a null name or zero resource id is kept as
 * given.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.View;

public abstract class MXChatPlugin {
    protected String key;
    protected String name;
    /**
     * The name and this id are separate fields, and nothing in this class chooses between them.
     */
    protected int nameResStringID;

    /**
     * The id of drawable resource
     */
    protected int drawableResID;

    protected boolean creatable = true;

    protected boolean parentViewEnable = true;

    public int getDrawableResID() {
        return drawableResID;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getNameResStringID() {
        return nameResStringID;
    }

    public boolean isCreatable() {
        return creatable;
    }

    public void setCreatable(boolean creatable) {
        this.creatable = creatable;
    }

    public boolean isParentViewEnable() {
        return parentViewEnable;
    }

    public void setParentViewEnable(boolean parentViewEnable) {
        this.parentViewEnable = parentViewEnable;
    }

    public void setDrawableResID(int drawableResID) {
        this.drawableResID = drawableResID;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameResStringID(int nameResStringID) {
        this.nameResStringID = nameResStringID;
    }

    /**
     * Content arrives as a raw string, and parsing it is left to the subclass.
     */
    public abstract View getPluginView(Context context, String content);

    public abstract void createPluginMessage(Context context, MXChatPluginMessageSender pluginMessageSender);

}
