/*
 * Holds error text and code plus an array of order summaries, each with a price and a payment
 * flag.
 */
package com.bridelix.data;

public class OrderListResult {
	public String error;
	
	public String error_code;
	
	public OrderItem []data;

	public class OrderItem{
		
		public String order_id;
		
		public String title;
		
		public String status;
		
		public long order_time;
		
		public String price;
		
		public boolean can_pay;
	}
}
