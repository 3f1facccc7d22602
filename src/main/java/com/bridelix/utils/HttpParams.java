/*
 * Request parameters that start out holding the version number under the key version.
 */
package com.bridelix.utils;

import com.loopj.android.http.RequestParams;

/**
 * http请求参数
 */
public class HttpParams extends RequestParams{
	public HttpParams(){
		this.put(Consts.PARAM_VERSION, Integer.valueOf(Consts.VERSION));
	}
}
