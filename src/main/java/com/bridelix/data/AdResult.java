/*
 * Holds an ad list result: error text, error code and an array of ad entries.
 */
package com.bridelix.data;

public class AdResult {
	public String error;			
	public String error_code;	
	public adItem[]  data;		
	public class adItem  {
		public String ad_image;
		public String ad_name;
		public String cli_url;
	}
}
