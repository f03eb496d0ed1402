/*
 * One queued request: its URL, optional form parameters, caller data and listener, plus the parsed
 * reply after a 200 response.
 */
package com.vellavik.commonsdk.utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHttpRequestStub {
	public String mURL = "";
	public List<NameValuePair> mParams = null;
	public Object mUserData = null;
	public JSONHttpRequestListener mListener = null;
	/**
	 * At most one of mJSONObject and mJSONArray is set, depending on the reply's top-level type.
	 */
	public JSONObject mJSONObject = null;
	public JSONArray mJSONArray = null;
}
