package com.bridelix.utils;

import com.google.gson.Gson;

/**
 * json处理工具包
 */
public class JsonUtils {

	private static Gson mGson = new Gson();
	
	public static Object jsonStr2Object(String strJson, Class<?> classOfT){
		return mGson.fromJson(strJson, classOfT);
	}
}
