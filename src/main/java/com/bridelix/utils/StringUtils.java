/*
 * Offers a null-or-empty test and a decoder that turns four-hex-digit unicode escapes in a string
 * into the characters they stand for.
 */
package com.bridelix.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具包
 */
public class StringUtils {

	private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	public static boolean isEmptyOrNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Turns \\uXXXX escapes into the characters they stand for; null comes back unchanged.
	 */
	public static String unicodeToUtf8(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = UNICODE_ESCAPE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement keeps a decoded $ or backslash from being read as a group
			// reference; for example, the escape for U+0024 yields a literal $.
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
