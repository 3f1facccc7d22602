/*
 * Holds an error code, an error message and the user's profile data.
 */
package com.bridelix.data;

public class UserCenterResult {

	
	public String error_code;					//错误码
	
	public String error;						//错误信息
	
	public UserProfile data;
	
	
	
}
