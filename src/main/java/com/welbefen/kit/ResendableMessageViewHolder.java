/*
 * Adds handleResendEvent, which sends what code 8 with the position as a String, or nothing when
 * no handler is set.
 */
package com.welbefen.kit;

import android.os.Message;

public abstract class ResendableMessageViewHolder extends BaseMessageViewHolder {
	protected void handleResendEvent(final int position) {
		if (viewEventHandler != null) {
			Message message = viewEventHandler.obtainMessage(8, String.valueOf(position));
			viewEventHandler.sendMessage(message);
		}
	}

}
