/*
 * Returns true only for a non-empty string whose every character passes Character.isDigit, which
 * also accepts digits from non-Latin scripts.
 */
package com.bridelix.utils;

public class Numberic {
	public static boolean isNumber(String value) {
	    int iLen = value.length();
	    if (iLen == 0) {
	        return false;
	    }

	    for (int idx = 0; idx < iLen; idx++) {
	        if (!Character.isDigit(value.charAt(idx))) {
	            return false;
	        }
	    }
	    
	    return true;
	}
}
