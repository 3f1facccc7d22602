package com.bridelix.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Response holder for product detail; field names match the reply keys.
 */
public class ProductDetailResult {
	
	
	public String  error_code;					//错误码
	
	public ProductDetail data;
	
	
	public class ProductDetail  {
			//基本信息
			
			//产品ID
			public String plan_id;
			//产品标题
			public String title;
			//产品类型 1 购物线路 2 包团线路
			public String sale_type;
			//包团线路专用 1常规团 2 特惠团 3 切位团 
			public String type;
			//状态
			public String status;
			//是否可销售
			public int can_sell;
			//天数 
			public String day_qty;
			//晚数 
			public String night_qty;
			//IMG
			public String image;
			//交通方式
			public String traffic;
			//出发地点编号
			public String from_city;
			//目的地区名称
			public String region;
			//酒店星级
			public String star;
			// 评价值（0~5) 
			public int estimate;
			//有效起始时间 
			public long   start_time;
			//有效结束时间
			public long  end_time;
			//总数量
			public String leftover;
			//市场总价
			public double market_price;
			//销售总价
			public double sale_price;
			//成人价格
			public double adult_price;
			//儿童价格
			public double	child_price;
			//单房差价
			public double single_room_price;
			//发布时间  
			public long create_time;
	
			//线路特色
			public List<String[]>  feature;
			
	    	   
			/**
			 * Its length sets OrderCreateBaseInfo.days.
			 */
			public RouteItem[] route;
			//购买须知
			public String[][] notice;
			//费用包含
			public String[][] include;
			//费用自理
			public String[][] uninclude;
			//标签
			public String[][] sign;
			
			//导游介绍：姓名
			public String host_name;
			//导游介绍：图片链接地址
			public String host_image;
			//导游介绍：介绍
			public String host_description;	
		
			
	}
	
	/**
	 * Route day; a static nested class, so its CREATOR can build one without an outer instance.
	 */
	public static class RouteItem implements Parcelable  {
		//行程
		
		public int day;
		
		public long dates;
		
		public String visit;
		
		public String transport_type;
		
		public String meal_type;
		
		public String room_type;
		
		public String description;


		 /**
		  * Static, so the platform finds it as the Parcelable creator for this type.
		  */
		 public static final Creator<RouteItem> CREATOR = new Creator<RouteItem>() {
			    @Override
			    public RouteItem createFromParcel(Parcel p) {
			    	RouteItem item = new RouteItem();
			        item.day = p.readInt();
			        item.dates = p.readLong();
			        item.visit = p.readString();
			        item.transport_type= p.readString();
			        item.meal_type = p.readString();
			        item.room_type= p.readString();
			        item.description= p.readString();
			        
			        return item;
			    }

			    @Override
			    public RouteItem[] newArray(int size) {
					return new RouteItem[size];
				}
	  	
	
	 };

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match createFromParcel: int, long, then five strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(day);
		dest.writeLong(dates);
		dest.writeString(visit);
		dest.writeString(transport_type);
		dest.writeString(meal_type);
		dest.writeString(room_type);
		dest.writeString(description);
	}
	
	}
}
