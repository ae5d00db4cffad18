package com.dortefen.crm.qudao.unit.http.in;

/**
 * ERROR TYPE
 */
public enum BaseTaskError {
	/**
	 * Network, connection and server failures are also reported as ERROR_TIME_OUT.
	 */
	ERROR_TIME_OUT,//timeout error
	ERROR_NO_DATA,//no data return
	ERROR_NO_OTHER,//other errors
	ERROR_DATA_PARSE,// data parse error
	ERROR_NO_SERVICE, //service is not avaliable

}
