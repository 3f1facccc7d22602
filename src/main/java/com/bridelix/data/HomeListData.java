package com.bridelix.data;

import java.util.List;

/**
 * Response holder for the home list; field names match the reply keys, so renaming a field breaks
 * parsing.
 */
public class HomeListData {

		public String  error_code;					//错误码
		
		public List<HomeItem> data;
		
		public class HomeItem  {
				
				
				public String plan_id;

				//产品标题
				public String title;
				//产品图片
				public String image;
				//类别
				public String type;
				//出发地点
				public String region;
				//天数
				public int days;
				//晚数
				public int nights;
				//市场价格
				public int market_price;
				//销售价格  
				public int sale_price;     
				//剩余数量 
				public String leftover;
				// 评价值 (0～5)
				public int estimate;    
				
		}
		
}
