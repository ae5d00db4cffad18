package com.welbefen.kit;

import android.content.Context;

/**
 * The body of a circle message in a thread's rows: the same parts as PluginPollHelper
 * (text, poll, activity, announcement).
 */
public class ThreadPollHelper extends PluginPollHelper {

    public ThreadPollHelper(Context context, CircleCallback listener, boolean highlighted) {
        super(context, highlighted, listener);
    }
}
