/*
 * Declares a single check of whether something is supported for a Context.
 */
package com.dortefen.crm.qudao.logic.mx.task;

import android.content.Context;

public interface AppVisibilityChecker {

    boolean isSupported(Context context);

}
