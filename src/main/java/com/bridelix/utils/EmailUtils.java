/*
 * Tests whether a whole string has the form local@domain with at least one dot in the domain; null
 * gives false.
 */
package com.bridelix.utils;

import java.util.regex.Pattern;

public class EmailUtils {

	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	    }
}
