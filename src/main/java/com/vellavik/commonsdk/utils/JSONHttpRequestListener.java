package com.vellavik.commonsdk.utils;

/**
 * Receives a request's outcome: done, error code 0 (non-200) or -1 (exception), or cancel.
 */
public abstract class JSONHttpRequestListener {
	public abstract void OnJSONRequestDone(JSONHttpRequestStub request);
	
	public abstract void OnJSONRequestError(JSONHttpRequestStub request, int nCode);
	
	public abstract void OnJSONRequestCancel(JSONHttpRequestStub request);
}
