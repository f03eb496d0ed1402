/*
 * Constants shared by the SDK's request handling. It holds two string keys for carrying a function
 * code and a URL, and int codes naming login, payment, URL, service, quit, logout and dialog
 * operations. It also holds the name of a callback and the string keys of a payment request's
 * fields. Each code names one operation, so new codes must not repeat any existing value.
 */
package com.vellavik.usercentersdk.util;

public class FunctionConfig {
	/*-----功能代码字符串-----*/

	public static final String FUNCTION_CODE 				= "function_code";
	public static final String FUNCTION_URL 				= "function_URL";

	/*-----功能定义int-----*/
	public static final int FUNCTION_CODE_LOGIN 			= 65537;
	
	public static final int FUNCTION_CODE_QUICK_LOGIN 		= 65538;
	
	public static final int FUNCTION_CODE_PAY 				= 65540;
	
	public static final int FUNCTION_CODE_URL 				= 65541;
	
	public static final int FUNCTION_CODE_SERVICE 			= 65543;
	
	/**
	 * This value is one lower than FUNCTION_CODE_SERVICE declared above it; declaration order is
	 * not numeric order, so check a new code against every value.
	 */
	public static final int FUNCTION_CODE_AUTO_LOGIN 		= 65542;
	
	public static final int FUNCTION_CODE_QUIT 				= 65544;
	
	public static final int FUNCTION_CODE_VISITOR_LOGIN 	= 65545;
	
	public static final int FUNCTION_CODE_FACEBOOK_LOGIN 	= 65552;
	
	/*-----google功能定义int-----*/
	public static final int FUNCTION_CODE_GOOGLE_LOGIN 					= 65553;
	
	public static final int FUNCTION_CODE_GOOGLE_VISITORDIALOG 			= 65554;
	
	public static final int FUNCTION_CODE_GOOGLE_ACCOUNTINFODIALOG 		= 65555;
	
	public static final int FUNCTION_CODE_GOOGLE_THIRDPARTYDIALOG 		= 65556;

	public static final int FUNCTION_CODE_GOOGLE_CLOSEFLOATINGBARDIALOG = 65557;
	
	public static final int FUNCTION_CODE_FACEBOOK_LOGOUT 				= 65558;

	public static final int FUNCTION_CODE_GOOGLE_LOGOUT 						= 65559;

	/*-----回调函数名-----*/
	public static final String FUNCTION_CODE_LISTENER 						= "listener";

	/*-----支付请求关键字-----*/
	public static final String PAY_ACCOUNT 				= "account";
	
	/**
	 * The key text is "mount"; any code that writes or reads this field must use this exact
	 * string, so change both sides together.
	 */
	public static final String PAY_AMOUNT 				= "mount";
	
	public static final String PAY_PRODUCT 				= "product";
	
	public static final String PAY_PRODUCT_DESC 		= "productdesc";
	
	public static final String PAY_PRODUCT_ID 			= "productId";
	
	public static final String PAY_RATE 				= "rate";
}
