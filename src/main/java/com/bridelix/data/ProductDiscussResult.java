/*
 * Holds an error code and a list of product comments, each with an avatar, a name, a time and the
 * text.
 */
package com.bridelix.data;

import java.util.List;

public class ProductDiscussResult {

	public String error_code;					

	public List<ProductDiscuss> data;
	
	public class ProductDiscuss {
		//头像
		public String avatar;
		//用户名
		public String name;
		//评论时间
		public long create_time;
		//评论内容
		public String content;
		
	}
	
}
