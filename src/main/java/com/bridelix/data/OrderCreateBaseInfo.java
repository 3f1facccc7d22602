/*
 * Carries the order fields of a product detail, which create copies in, and passes them between
 * Android components as a Parcelable. writeToParcel and the CREATOR must handle the same fields in
 * the same order and types, because a Parcel holds values by position, not by name.
 */
package com.bridelix.data;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderCreateBaseInfo implements Parcelable {

	public String plan_id; 				/* 线路套餐ID */
	public String title; 				/* 线路标题 */
	public String from_city; 			/* 出发地点ID */
	public String day_qty; 		    	/* 整数(标题天数) */
	public long start_time;    			/* 线路开始日期 */
	public long end_time;    			/* 线路结束日期 */
	public double adult_price; 			/* 成人价格 */
	public double child_price; 			/* 儿童价格 */
	public double single_room_price; 	/* 单房差价格 */
	public int days;					//天数(取route[]的长度)
	
	/**
	 * Needs a non-null route array, since days comes from its length; a product with five route
	 * entries gives days 5.
	 */
	public static OrderCreateBaseInfo create(ProductDetailResult.ProductDetail productDetail)
    {
		OrderCreateBaseInfo theProduct = new OrderCreateBaseInfo();
    	theProduct.title = productDetail.title; 						/* 线路标题 */
    	theProduct.plan_id = productDetail.plan_id; 					/* 线路套餐id */
		theProduct.from_city = productDetail.from_city; 				/* 出发地点ID */
		theProduct.day_qty = productDetail.day_qty; 		    		/* 整数(标题天数) */
		theProduct.start_time = productDetail.start_time;    			/* 线路开始日期 */
		theProduct.end_time = productDetail.end_time;    				/* 线路结束日期 */
		theProduct.adult_price = productDetail.adult_price; 			/* 成人价格 */
		theProduct.child_price = productDetail.child_price; 			/* 儿童价格 */
		theProduct.single_room_price = productDetail.single_room_price; /* 单房差价格 */
		theProduct.days = productDetail.route.length; 
		
		return theProduct;
    }

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is four strings, two longs, three doubles and then one int, and a new field
		// must go in at the same position in both methods.
		dest.writeString(plan_id);
		dest.writeString(title);
		dest.writeString(from_city);
		dest.writeString(day_qty);
		dest.writeLong(start_time);
		dest.writeLong(end_time);
		dest.writeDouble(adult_price);
		dest.writeDouble(child_price);
		dest.writeDouble(single_room_price);
		dest.writeInt(days);
	}

	/**
	 * The platform looks up this static field by the name CREATOR to rebuild the object.
	 */
	public static final Parcelable.Creator<OrderCreateBaseInfo> CREATOR = new Parcelable.Creator<OrderCreateBaseInfo>() {
		@Override
		public OrderCreateBaseInfo createFromParcel(Parcel p) {
			OrderCreateBaseInfo mInfo = new OrderCreateBaseInfo();
			mInfo.plan_id	 		= p.readString();
			mInfo.title 			= p.readString();
			mInfo.from_city 		= p.readString();
			mInfo.day_qty 			= p.readString();
			mInfo.start_time 		= p.readLong();
			mInfo.end_time 			= p.readLong();
			mInfo.adult_price 		= p.readDouble();
			mInfo.child_price 		= p.readDouble();
			mInfo.single_room_price = p.readDouble();
			mInfo.days 				= p.readInt();
			return mInfo;
		}

		@Override
		public OrderCreateBaseInfo[] newArray(int size) {
			return new OrderCreateBaseInfo[size];
		}
	};

}
