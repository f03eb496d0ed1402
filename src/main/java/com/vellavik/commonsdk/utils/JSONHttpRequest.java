/*
 * Runs HTTP requests on background threads and hands each JSON reply back through a Handler bound
 * to the thread that built the object. request() appends a stub to a shared Vector. Each worker
 * running run() takes the head, sends a GET or a form POST, parses the body, and posts the stub to
 * the Handler with code 1 (done), 0 (non-200) or -1 (exception). The Handler then calls the stub's
 * listener, so cancel() clearing that listener suppresses a late result. close() ends the workers'
 * loops.
 */
package com.vellavik.commonsdk.utils;

import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Vector;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONHttpRequest implements Runnable{
	private Vector<JSONHttpRequestStub> mRequestList = new Vector<JSONHttpRequestStub>();
	private boolean mRunning = false;
	private DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
	private Context mContext = null;
	/**
	 * Starts one worker. The Handler field is initialized before this body runs, so it exists
	 * before any reply is posted. Call this on a thread with a Looper, because the no-argument
	 * Handler binds to the calling thread.
	 */
	public JSONHttpRequest(Context ctx)
	{
		mContext = ctx;
		mRunning = true;
		new Thread(this).start();
	}
	
	/**
	 * Starts threadCount workers that share one queue and one thread-safe client; threadCount of
	 * zero or less starts none, so queued requests are never sent.
	 */
	public JSONHttpRequest(Context ctx, int threadCount)
	{
		mContext = ctx;
		mRunning = true;
		// Builds a pooled, thread-safe client from the first client's params and scheme registry,
		// because several workers execute on it at once.
		mDefaultHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(mDefaultHttpClient.getParams(), mDefaultHttpClient.getConnectionManager().getSchemeRegistry()), mDefaultHttpClient.getParams());
		for (int i = 0; i < threadCount; i++)
		{
			new Thread(this).start();
		}
	}
	
	/**
	 * Only queues the stub; a worker sends it on its next poll. The returned stub is the handle
	 * that cancel() takes, and null params selects GET.
	 */
	public JSONHttpRequestStub request(String url, List<NameValuePair> params, JSONHttpRequestListener listener, Object userdata)
	{
		JSONHttpRequestStub request = new JSONHttpRequestStub();
		request.mListener = listener;
		request.mURL = url;
		request.mUserData = userdata;
		request.mParams = params;
		synchronized (mRequestList)
		{
			mRequestList.add(request);
		}
		return request;
	}
	
	/**
	 * A stub already taken by a worker is no longer in the list, so its HTTP call still completes;
	 * clearing mListener after the cancel callback makes the Handler drop that result.
	 */
	public void cancel(JSONHttpRequestStub request)
	{
		synchronized (mRequestList)
		{
			mRequestList.removeElement(request);
		}
		
		if (request.mListener != null)
		{
			request.mListener.OnJSONRequestCancel(request);
		}
		
		request.mListener = null;
	}
	
	/**
	 * Queued stubs are dropped without a cancel callback, while a request already executing still
	 * reaches the Handler.
	 */
	public void close()
	{
		mRunning = false;
		mRequestList.clear();
	}

	@Override
	public void run() {
		while (mRunning)
		{
			JSONHttpRequestStub request = null;
			
			// Taking and removing the head under one lock keeps FIFO order and stops two workers
			// from sending the same stub.
			synchronized (mRequestList)
			{
				if (!mRequestList.isEmpty())
				{
					request = mRequestList.firstElement();
					mRequestList.remove(0);
				}
			}
			
			if (request != null)
			{
				try
				{
					HttpUriRequest httprequest = null;
					String url = request.mURL;
					// no parameters means a GET, otherwise the parameters are posted as a form
					if (request.mParams == null)
					{
						httprequest = new HttpGet(url);
					} else {
						httprequest = new HttpPost(url);
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(request.mParams, "UTF-8");
						((HttpPost)httprequest).setEntity(entity);
					}
					
					// With the expect-continue handshake off, a POST body goes out with the
					// headers instead of waiting for an interim 100 reply.
					httprequest.getParams().setBooleanParameter("http.protocol.expect-continue", false);
					httprequest.addHeader("Cache-Control", "no-cache");
					httprequest.addHeader("Pragma", "no-cache");
					HttpHost proxy = getProxy();
					if (proxy != null)
					{
						// The proxy is set on this request only, so later requests go direct when
						// getProxy returns null.
						httprequest.getParams().setParameter("http.route.default-proxy", proxy);
						httprequest.addHeader("Accept", "*/*");
					}
					HttpResponse response = mDefaultHttpClient.execute(httprequest);
					// Any status other than 200 is reported as error code 0; its body is discarded
					// so the connection goes back to the client.
					if (200 == response.getStatusLine().getStatusCode())
					{
						String jsoncode = new String((EntityUtils.toByteArray(response.getEntity())), "UTF-8");

						// nextValue returns the top-level value. A JSON string or number leaves
						// both result fields null but is still reported as done, and an empty body
						// throws, which the catch reports as -1.
						Object object = new JSONTokener(jsoncode).nextValue();
						if (object.getClass().equals(JSONObject.class))
						{
							request.mJSONObject = (JSONObject)object;
						} else if (object.getClass().equals(JSONArray.class)) {
							request.mJSONArray = (JSONArray)object;
						}
						
						handler.obtainMessage(1, request).sendToTarget();
					} else {
						if (response.getEntity() != null) response.getEntity().consumeContent();
						handler.obtainMessage(0, request).sendToTarget();
					}
				}catch(Exception e){
					// Network, encoding and JSON parse failures all end here as code -1.
					handler.obtainMessage(-1, request).sendToTarget();
					e.printStackTrace();					
				}
			} else {
				try {
					// An idle worker polls every 100 ms, so a new request waits up to about that
					// long before it is sent.
					Thread.sleep(100);
				}catch(Exception e){
					e.printStackTrace();
				}
			}			
		}
	}
	
	// the system proxy is only used when not connected through wifi
	private HttpHost getProxy()
	{
		HttpHost proxy = null;
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if(wm != null && wm.isWifiEnabled())
		{
			WifiInfo wi = wm.getConnectionInfo();
			if(wi != null)
			{
				return proxy;
			}
		}
		// A non-positive port means no system proxy is configured; for example, port -1 leaves
		// proxy null and the request goes direct.
		int port = Proxy.getDefaultPort();
		if (port > 0) {
			String host = Proxy.getDefaultHost();
			proxy = new HttpHost(host, port);
		}
		
		return proxy;
	}
	
	/**
	 * Runs on the constructing thread's Looper, so listeners are called there and not on a worker.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			JSONHttpRequestStub request = (JSONHttpRequestStub)msg.obj;
			// what 1 means done; 0 and -1 are passed through as nCode. A null listener, as after
			// cancel(), drops the message.
			if (msg.what == 1)
			{
				if (request.mListener != null)
					request.mListener.OnJSONRequestDone(request);
			}
			else
			{
				if (request.mListener != null)
					request.mListener.OnJSONRequestError(request, msg.what);
			}
		};
	};
}
