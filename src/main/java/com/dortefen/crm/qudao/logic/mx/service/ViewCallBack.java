/*
 * Callback that shows a service failure's message as a short toast and does nothing on success.
 */
package com.dortefen.crm.qudao.logic.mx.service;

import android.content.Context;
import android.widget.Toast;

import com.dortefen.crm.qudao.logic.mx.core.BaseCallBack;
import com.dortefen.crm.qudao.logic.mx.core.ServiceError;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;

public class ViewCallBack extends BaseCallBack {

	public Context context;

	public ViewCallBack(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onError(ServiceError error) {
		// A null, empty or whitespace-only message shows no toast; any other message is shown as
		// is, without trimming.
		if (error.getMessage() != null && error.getMessage().trim().length() > 0) {
			AppDialogs.showToastText(context, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onSuccess(Object result) {
	}
}
