package com.bridelix.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		HttpUtils.logParams(params);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}
	
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		HttpUtils.logParams(params);
		client.post(getAbsoluteUrl(url), params, responseHandler);	
	}
	
    private static void logParams(RequestParams params){
	  if (params != null){
		  LogUtils.debug(TAG, "param >> " + params.getParamString());
	  } 
    }

	private static String getAbsoluteUrl(String relativeUrl) {
		LogUtils.debug(TAG, "url  >> " + Consts.DOMAN + relativeUrl);
		return Consts.DOMAN + relativeUrl;
	}
}
