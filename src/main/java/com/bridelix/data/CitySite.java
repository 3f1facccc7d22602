/*
 * Keeps an ordered list of city id and name pairs and a selected index, shared through the one
 * static instance returned by get(). Each lookup falls back in its own way: to index 0, to the
 * first entry, or to a fixed default id.
 */
package com.bridelix.data;

import com.bridelix.utils.StringUtils;

import java.util.ArrayList;

public class CitySite {
	private class CitySiteItem
	{
		CitySiteItem(String cityId,String cityName)
		{
			_cityId = cityId;
			_cityName = cityName;
		}
		String _cityId;			//city_id
		String _cityName;
	}
	
	ArrayList<CitySiteItem> arrItem;
	
	int currentCityIdx; 
	
	final String CITY_SITE_DEFAULT_ID = "7";
	
	public CitySite()
	{ 
		currentCityIdx = -1; //set the index to invalid value first.
		arrItem = new ArrayList<CitySiteItem>();
	}
	
	public void add(String cityId,String cityName)
	{
		CitySiteItem newItem = new CitySiteItem(cityId,cityName);
		arrItem.add(newItem);
	}
	
	public void setCurrent(int index)
	{
		// An index at or past the size resets the selection to 0; with three entries,
		// setCurrent(5) selects entry 0.
		if(index < arrItem.size())
			currentCityIdx = index;
		else
			currentCityIdx = 0;
	}
	
	public String getCurrent()
	{
		// Call setCurrent first, because the starting index of -1 makes this list lookup throw.
		return (arrItem.get(currentCityIdx)._cityId);
	}
	
	public String [] getCitySiteName()
	{
		String []cityName 	= null;
		// Returns null, not an empty array, when no cities are held.
		if(!arrItem.isEmpty())
		{
			int      citySize 	= arrItem.size();
			cityName = new String[citySize];
			for (int i=0; i<citySize; i++) {
				cityName[i] = arrItem.get(i)._cityName;
			}
		}
		return cityName;
	}
	
	public String getCityIdByName(String cityName)
	{
		int cityIdx = 0;
		int siteSize = arrItem.size();
		if (!StringUtils.isEmptyOrNull(cityName)) 
		{
			for (cityIdx=0; cityIdx < siteSize; cityIdx++)
			{
				CitySiteItem item = arrItem.get(cityIdx);
				if (item._cityName.equals(cityName))
				{
					return item._cityId;
				}
			}
		}
		// No match or an empty name gives the first entry's id, and an empty list makes this
		// lookup throw.
		return arrItem.get(0)._cityId;
	}
	
	public String getCityIdByIdx(int index)
	{
		String siteId = CITY_SITE_DEFAULT_ID;
		
		int siteSize = arrItem.size();
		// An empty list or an index past the end returns the default id instead.
		if (siteSize != 0 && index < siteSize) 
		{
			CitySiteItem item = arrItem.get(index);
			siteId = item._cityId;
		}
		
		return siteId;
	}

	private static CitySite list = new CitySite();
	public static CitySite get() {
        return list;
	}
	
	public boolean isEmpty()
	{
		return arrItem.isEmpty();	
	}
}
