/*
 * Reads a paged driver list from the "data" object of a JSON response into public fields: page
 * index, page size, and DriverInfo entries with id, name and mobile. driverInfoList stays null
 * when "data" or "driver_list" is missing or empty.
 */
package com.galnero.tickets.network.parser;

import com.galnero.tickets.entity.DriverInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverListParser extends com.galnero.common.network.JsonParser {
	public List<DriverInfo> driverInfoList;
	public int cur_page_index;
	public int cur_page_size;

	@Override
	public void parser(JSONObject json) throws Exception {
		if(json != null && !"".equals(json)){
			JSONObject jsonObj = json.optJSONObject("data");
			if (jsonObj != null) {
				// optInt gives 0 when the key is missing.
				this.cur_page_index = jsonObj.optInt("cur_page_index");
				this.cur_page_size = jsonObj.optInt("cur_page_size");
				JSONArray subArray = jsonObj.optJSONArray("driver_list");
				if (subArray != null && subArray.length() > 0) {
					driverInfoList = new ArrayList<DriverInfo>();
					for(int i=0; i<subArray.length(); i++){
						DriverInfo info = new DriverInfo();
						JSONObject object = subArray.getJSONObject(i);
						// getInt and getString throw a JSONException when an entry lacks a key.
						// That stops the parse through the declared throws, and entries added
						// before it stay in the list.
						info.driverId = object.getInt("driver_id");
						info.driverName = object.getString("name");
						info.driverMobile = object.getString("mobile");
						driverInfoList.add(info);
					}
				}
			}
		}
	}
}
