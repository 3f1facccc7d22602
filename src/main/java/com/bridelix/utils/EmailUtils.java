package com.bridelix.utils;

public class EmailUtils {

	public static boolean isEmail(String str) {
		return true;
	    }
}
