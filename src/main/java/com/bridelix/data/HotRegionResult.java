/*
 * Holds an error code and a list of hot regions, each with a keyword and an image link.
 */
package com.bridelix.data;

import java.util.List;

public class HotRegionResult {

	public String error_code;					
	
	public List<HotRegion> data;
	
	public class HotRegion {
		public String keywords;
		
		public String imgurl;
		
	}
}
