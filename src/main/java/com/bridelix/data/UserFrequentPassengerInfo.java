/*
 * Holds one frequent passenger record with an identity document and a phone number; it is
 * Serializable, so it can be stored or passed as one object.
 */
package com.bridelix.data;

import java.io.Serializable;

public class UserFrequentPassengerInfo  implements Serializable  {

	public String passenger_id;			//旅客ID(如果为空表示是新增的旅客，否则为修改旅客信息)
	public String name;					//姓名
	public String men_type;			//人群分类（0：成人，1：儿童）
	public String identifiy_type;		//证件类型
	public String identifiy_number;		//证件号码
	public String telephone;			//联系电话

}
