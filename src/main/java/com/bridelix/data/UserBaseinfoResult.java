/*
 * Holds only an error code and an error message, with no data.
 */
package com.bridelix.data;

public class UserBaseinfoResult {

	
	public String error_code;					//错误码
	
	public String error;						//错误信息
	
}
