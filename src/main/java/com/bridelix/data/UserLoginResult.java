/*
 * Holds a login result with session, member and profile fields, and getters that read them from
 * the nested data object.
 */
package com.bridelix.data;

public class UserLoginResult {
	
	public String error_code;					//错误码
	
	public String error;						//错误信息
	
	public UserLogin data;
	
	public class UserLogin{
		
	    public String session_id;							//会话标识
	
		public String member_id;							//顾客ID	
		
		public String name;									//姓名

		public String avatar;								//头像链接地址

		public String gender;								//性别
		
		public String gender_code;							//性别代码
		
		public String email;								//E-mail
		
		public String birth_day;							//生日
		
		public String telephone;							//电话号码
	
	}
	
	public String getErrorCode() {
        return error_code;
    }

    /**
     * Each data getter reads data directly, so it throws when the result carries no data.
     */
    public String getSessionId() {
        return data.session_id;
    }

	public String getName() {
		return data.name;
	}
	
	public String getBirthday() {
		return data.birth_day;
	}
	
	/**
	 * Returns gender_code, not the gender text field.
	 */
	public String getGender() {
		return data.gender_code;
	}
	
	public String getEmail() {
		return data.email;
	}
	
	public String getTelephone() {
		return data.telephone;
	}
	
	public String getMemberId() {
		return data.member_id;
	}
	
	public String getAvator() {
		return data.avatar;
	}
	
}
