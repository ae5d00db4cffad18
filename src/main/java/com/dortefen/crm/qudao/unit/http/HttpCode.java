/*
 * Server result codes kept as strings and compared against the res_code field of JSON responses;
 * RETURN_SUCCESS is "0", the same literal StringJsonRequest.isDataValid accepts, and every other
 * res_code there leads to a BusinessError. The constants are implicitly public static final, so
 * any class can read them by name or by implementing the interface.
 */
package com.dortefen.crm.qudao.unit.http;

public interface HttpCode {
	//return code
	public static final String 	RETURN_SUCCESS 								= "0";//success
	/**
	 * Values are negative decimal strings, so compare them with equals on the raw res_code text,
	 * not as numbers or by reference.
	 */
	public static final String	RETURN_EMPTY								= "-1008002";
	
	/**
	 * Numbered one below RETURN_EMPTY although declared after it; declaration order does not
	 * follow numeric order.
	 */
	public static final String 	SYSTEM_ERROR								= "-1008001";
	
	/**
	 * Parameter validation codes run consecutively from -1008003 here to -1008033 below, one per
	 * request field.
	 */
	public static final String 	PARAM_INVALID_COMMON 						= "-1008003";
	public static final String 	PARAM_INVALID_DATE_COMMON 					= "-1008004";
	public static final String 	PARAM_INVALID_TYPE_COMMON 					= "-1008005";
	public static final String 	PARAM_INVALID_USERID 						= "-1008006";
	public static final String	PARAM_INVALID_OWNERID 						= "-1008007";
	public static final String	PARAM_INVALID_MARKVALUE 					= "-1008008";
	public static final String	PARAM_INVALID_PAGESIZE 						= "-1008009";
	public static final String	PARAM_INVALID_PAGEINDEX 					= "-1008010";
	public static final String	PARAM_INVALID_OPPORTUNITYID 				= "-1008011";
	public static final String	PARAM_INVALID_DATE_REMINDTIME 				= "-1008012";
	public static final String	PARAM_INVALID_DATE_ORDERTIME 				= "-1008013";
	public static final String	PARAM_INVALID_REMINDREMARKS 				= "-1008014";
	public static final String	PARAM_INVALID_FOLLOWTAG 					= "-1008015";
	public static final String	PARAM_INVALID_FOLLOWREMARKS 				= "-1008016";
	public static final String	PARAM_INVALID_CUSTOMERNAME 					= "-1008017";
	public static final String	PARAM_INVALID_TELPHONE 						= "-1008018";
	public static final String	PARAM_INVALID_CONTACTFULLNAME 				= "-1008019";	
	public static final String	PARAM_INVALID_CUSTOMERTYPE 					= "-1008020";
	public static final String	PARAM_INVALID_LIBRARYTYPE 					= "-1008021";
	public static final String	PARAM_INVALID_CUSTOMERSOURCE 				= "-1008022";
	public static final String	PARAM_INVALID_USERNAMEOFWUBA 				= "-1008023";
	
	public static final String	PARAM_INVALID_OPPORTUNITYTYPE 				= "-1008024";
	public static final String	PARAM_INVALID_RELEASERESON 					= "-1008025";
	public static final String	PARAM_INVALID_SEARCHTEXT 					= "-1008026";
	public static final String	PARAM_INVALID_SEARCHFIELD 					= "-1008027";
	public static final String	PARAM_INVALID_CURRENTPOSITIONLATITUDE 		= "-1008028";
	public static final String	PARAM_INVALID_CURRENTPOSITIONLONGITUDE		= "-1008029";
	public static final String	PARAM_INVALID_MINLATITUDE 					= "-1008030";
	public static final String	PARAM_INVALID_MAXLATITUDE 					= "-1008031";
	public static final String	PARAM_INVALID_MINLONGITUDE 					= "-1008032";
	public static final String	PARAM_INVALID_MAXLONGITUDE 					= "-1008033";
	/**
	 * Codes -1008034 to -1008036 report the state of an order opportunity rather than an invalid
	 * parameter.
	 */
	public static final String  STATUS_INVALID_ORDER_OPPORTUNITY_EXIST 		= "-1008034";
	public static final String  STATUS_INVALID_ORDER_OPPORTUNITY_EXPIRED 	= "-1008035";
	public static final String  STATUS_INVALID_ORDER_OPPORTUNITY_NOTFORYOU 	= "-1008036";
	public static final String  PARAM_INVALID_FEEDBACK_CONTENT				= "-1008037";
	public static final String  PARAM_INVALID_USERNAME_OR_PWD				= "-1008038";
	public static final String  STATUS_INVALID_LOGIN_EXPIRED				= "-1008039";
	public static final String  PARAM_INVALID_ORDER_CONTENT					= "-1008040";
	/**
	 * This value breaks the run of numbers around it, so look constants up by name, not by
	 * position in the list.
	 */
	public static final String 	NO_CUSTOMER_DATA			  				= "-1008065"; 
	
	public static final String	LOGIN_FAILE			  						= "-1008041"; 
	public static final String STATUS_INVALID_TOKEN 						= "-1008042";//token过期 
	public static final String STATUS_INVALID_INIT_KEY 						= "-1008043";//密钥过期 
	public static final String STATUS_INVALID_ORDER_OPPORTUNITY 			= "-1008044";//指定为意向客户 
	public static final String STATUS_INVALID_SEND_MESSAGE					= "-1008045";//发送短信失败
	public static final String STATUS_INVALID_BSPTOUSERNAME 				= "-1008046";//接收方用户不存在
	public static final String NO_PRI  										= "-1008052";//无权限	
	
    /**
     * Declared after NO_PRI although its value is one lower.
     */
    public static final String STATUS_INVALID_SERVER_UPDATE 				= "-1008051";//服务端更新过了 
    /**
     * From here the codes jump to the -1008100 range; a res_code matching none of these constants
     * is still just a failed response to isDataValid.
     */
    public static final String STATUS_CALL_END 								= "-1008107";//通话已经结束或未接听
    
    public static final String STATUS_SHOU_KUAN_FAIL 						= "-1008111";
}
