/*
 * Parses JSON text into a given class with one shared Gson instance.
 */
package com.bridelix.utils;

import com.google.gson.Gson;

/**
 * json处理工具包
 */
public class JsonUtils {

	private static Gson mGson = new Gson();
	
	public static <T> T jsonStr2Object(String strJson, Class<T> classOfT){
		return mGson.fromJson(strJson, classOfT);
	}
}
