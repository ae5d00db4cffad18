package com.dortefen.crm.qudao.unit.http.in;

/** 
 * use the listener to bridge communicate
 */
public interface BaseResultListener {
	/**
	 * task success callback 
	 * @param type  task type
	 * @param data callback the data
	 */
	void onSuccess(BaseTaskType type,Object data);
	/**
	 * task failed callback
	 * @param type task type
	 * @param error error type
	 * @param msg  error messgae
	 * @param data  callback the data
	 */
	void onFail(BaseTaskType type,  BaseTaskError error, String msg,Object data);
}
