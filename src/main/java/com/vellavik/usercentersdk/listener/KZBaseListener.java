package com.vellavik.usercentersdk.listener;

/**
 * Base callback for every SDK result: onSuccess receives a JSON string and onFailed receives an
 * integer error code.
 */
public interface KZBaseListener {

	/**
	 * 回调成功后将成功的结果以JSON数据给调用者
	 * @param jsonData
	 * 
	 */
	public void onSuccess(String jsonData);

	/**
	 * 回调失败的错误码
	 * 
	 * @param errorCode
	 */
	public void onFailed(int errorCode);
}
