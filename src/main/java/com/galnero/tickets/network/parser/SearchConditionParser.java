/*
 * Turns a response into a list of search conditions. It reads the "data" object's "condition_list"
 * array and, for each object entry, builds a SearchConditionInfo with its name, its type and a
 * nested list of label/value options from its "values" array. The caller reads the result from the
 * public conditionInfoList field after parser returns.
 */
package com.galnero.tickets.network.parser;

import com.galnero.tickets.entity.SearchConditionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchConditionParser extends com.galnero.common.network.JsonParser {
	/**
	 * Gets a new list only when condition_list has at least one entry; otherwise it keeps whatever
	 * value it had before.
	 */
	public List<SearchConditionInfo> conditionInfoList;
	
	@Override
	public void parser(JSONObject obj) throws Exception {
		// Only null input returns early here; missing keys further down fall back to the opt
		// getters' defaults.
		if(obj == null || "".equals(obj)) return;
		JSONObject data = obj.optJSONObject("data");
		if(data != null) {
			JSONArray conditionArray = data.optJSONArray("condition_list");
			if(conditionArray != null && conditionArray.length() > 0) {
				conditionInfoList = new ArrayList<SearchConditionInfo>();
				for(int i = 0; i < conditionArray.length(); i ++) {
					JSONObject conditionObj = conditionArray.optJSONObject(i);
					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the array.
					if(conditionObj != null) {
						SearchConditionInfo ci = new SearchConditionInfo();
						ci.name = conditionObj.optString("name");
						ci.type = conditionObj.optString("type");
						
						JSONArray valuesArray = conditionObj.optJSONArray("values");
						// ci.values is left unassigned when "values" is absent or empty.
						if(valuesArray != null && valuesArray.length() > 0) {
							ci.values = new ArrayList<SearchConditionInfo.ConditionInfo>();
							for(int j = 0; j < valuesArray.length(); j ++) {
								JSONObject valuesObj = valuesArray.optJSONObject(j);
								if(valuesObj != null) {
									SearchConditionInfo.ConditionInfo valueItem  = new SearchConditionInfo.ConditionInfo();
									valueItem.label = valuesObj.optString("label");
									valueItem.value = valuesObj.optString("value");
									ci.values.add(valueItem);
								}
							}
						}
						conditionInfoList.add(ci);
					}
				}
			}
		}
		
	}

}
