/*
 * Holds an order detail result: error text and code plus one order record with its timing,
 * pricing, payment state and passengers.
 */
package com.bridelix.data;

public class OrderDetailResult {
	//错误码(成功,信息为空)
	public String error;
	
	//错误标识(成功,信息为空)	
	public String error_code;
	
	public ResultItem data;

	public class ResultItem{

		
		public String order_id; 			/* 订单编号 */
		
		public long   order_time;
		
		public String status;
		
		public boolean need_confirm;
		
		public String order_tip;
		
		public String plan_id; 			/* 产品套餐ID */
		
		public String title; 			/* 产品标题 */
		
		public String from_city; 		/* 出发地点名称 */
		
		public long   start_time;
		
		public long  end_time;
		
		public double total_price; 	/* 产品总价 */
		
		public double paid_price; 	/* 已付金额 */
		
		public boolean can_pay;
		
		public long   expire_time;  	/* 有效支付期限（null表示没有时间限制） */
		
		public int route_days; 		/* 路线天数（可做共几日游显示） */

		
		public double pay_total; 		/* 尾款总额 */

		public Passenger[] passengers;


	}
	
	/**
	 * Passenger is an inner class of the result, not of ResultItem, so each instance needs an
	 * enclosing OrderDetailResult.
	 */
	public class Passenger{
		
		public String name; 				/* 姓名 */
		
		public String men_type; 			/* 人数类型（0：成人数，1：儿童数） */
		
		public String identifiy_type; 	/* 证件类型 */
		
		public String identifiy_number; 	/* 证件号码 */
		
		public String telephone; 			/* 联系电话 */

	}
}
