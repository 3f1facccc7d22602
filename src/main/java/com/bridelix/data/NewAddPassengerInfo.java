/*
 * Holds an error code and error text plus the id of a newly added passenger.
 */
package com.bridelix.data;

public class NewAddPassengerInfo {
	public String error_code;
	public String error;
	public Data  data;
	public class Data {
		public String passenger_id;
	}
	
}
