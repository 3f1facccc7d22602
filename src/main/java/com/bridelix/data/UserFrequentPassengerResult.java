/*
 * Holds an error code, an error message and an array of frequent passenger records.
 */
package com.bridelix.data;

public class UserFrequentPassengerResult {

	
	public String error_code;					//错误码
	
	public String error;						//错误信息
	
	public UserFrequentPassengerInfo[] data;

	
}
