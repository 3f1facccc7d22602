/*
 * Holds error text and code plus the new order's id, a confirmation flag and a tip.
 */
package com.bridelix.data;

public class CreateOrderResult {
	
	public String error;
		
	public String error_code;
	
	public Result data;
	
	public class Result {
		
		public String order_id;
		
		public boolean need_confirm;
		
		public String tip;
	}
}
