/*
 * Plain profile fields; member_id is an int here, while login results hold it as a string.
 */
package com.bridelix.data;

public class UserProfile 
{
	public int member_id;

	public String telephone;
	
	public String avatar;
	
	public String name;

	public String gender;
	
	public String email;
	
	public String city;
	
	public String birth_day;
}
