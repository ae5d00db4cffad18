/*
 * A presenter base that, once handed a non-null view callback, keeps it and copies that view's
 * context and progress-dialog settings into its own fields.
 */
package com.welbefen.kit;

public abstract class BaseViewPresenter extends BaseView {
	public BaseView mCallBack;

	/**
	 * 设置View层回调处理
	 * 
	 * @param callBack
	 */
	public void setViewCallBack(BaseView callBack) {
		if (callBack != null) {
			mCallBack = callBack;
			mContext = callBack.getContext();
			isShowProgressDialog = callBack.isShowProgressDialog();
			dialogTitle = callBack.getDialogTitle();
			dialogContent = callBack.getDialogContent();
		}
	}

}
