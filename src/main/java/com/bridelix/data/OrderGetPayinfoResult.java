/*
 * Holds a pay info result: error text and code plus one info string.
 */
package com.bridelix.data;

public class OrderGetPayinfoResult {
	public String error;
		
	public String error_code;
	
	public PayInfo data;
		
	public class PayInfo{
		
	public String info;
	
	}
	
}
