/*
 * Sends GET and POST requests through one shared asynchronous client. Each call logs its
 * parameters, applies a proxy when one is configured, and joins the relative path to Consts.DOMAN.
 * Results arrive through the handler passed in, since these methods return before the request
 * finishes.
 */
package com.bridelix.utils;

import com.bridelix.GlobalParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	
	/**
	 * A single client is shared by all calls, so a proxy set on it once stays set for every later
	 * request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		HttpUtils.logParams(params);
		useProxy();
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}
	
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		HttpUtils.logParams(params);
		useProxy();
		client.post(getAbsoluteUrl(url), params, responseHandler);	
	}
	
	/** Goes through the proxy that GlobalParams names, when it names one. */
	private static void useProxy() {
		// An empty PROXY_IP skips setProxy and leaves the client as it was.
		if (!"".equals(GlobalParams.PROXY_IP)) {
			client.setProxy(GlobalParams.PROXY_IP, GlobalParams.PROXY_PORT);
		}
	}

    private static void logParams(RequestParams params){
	  if (params != null){
		  LogUtils.debug(TAG, "param >> " + params.toString());
	  } 
    }

	private static String getAbsoluteUrl(String relativeUrl) {
		LogUtils.debug(TAG, "url  >> " + Consts.DOMAN + relativeUrl);
		// This is plain concatenation, so "/order/list" becomes DOMAN + "/order/list".
		return Consts.DOMAN + relativeUrl;
	}
}
