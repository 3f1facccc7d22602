/*
 * Holds error text and code plus an array of city id and name entries.
 */
package com.bridelix.data;

public class CitySiteResult {
	public String error;
	
	public String error_code;
	
	public citySiteItem []data;

	public class citySiteItem{
		
		public String city_id;
		
		public String city_name;
	}
}
