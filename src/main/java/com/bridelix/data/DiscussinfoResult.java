/*
 * Holds only an error message and an error code, with no data.
 */
package com.bridelix.data;

public class DiscussinfoResult {
	//错误码(成功,信息为空)
	public String error;
	
	//错误标识(成功,信息为空)	
	public String error_code;
}
