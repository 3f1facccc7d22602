/*
 * Declares an empty class, with no fields or methods.
 */
package com.bridelix.utils;

public class ConfigCacheUtil {
}
