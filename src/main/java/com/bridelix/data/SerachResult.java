/*
 * Holds an error code and a list of search hits, where prices are strings and the rating is a
 * long, unlike the int fields in HomeListData.
 */
package com.bridelix.data;

import java.util.List;

public class SerachResult {
	
	public String error_code;					
	
	public List<SerachItem> data;
	
	public class SerachItem {
		//产品ID
		public String plan_id;
		//产品标题
		public String title;
		//产品图片
		public String image;
		//剩余数量
		public String leftover;
		//市场价格
		public String market_price;
		//销售价格
		public String sale_price;	
		//产品状态
		public String status;
		// 评价值 (0～5)
		public long estimate;
		
	}
	
}
