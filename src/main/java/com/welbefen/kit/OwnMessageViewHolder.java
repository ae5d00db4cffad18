/*
 * Adds no members; it only gives BaseMessageViewHolder another abstract subtype.
 */
package com.welbefen.kit;

public abstract class OwnMessageViewHolder extends BaseMessageViewHolder {
}
