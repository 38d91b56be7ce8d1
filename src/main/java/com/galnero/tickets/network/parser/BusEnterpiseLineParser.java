/*
 * Converts the set_list array inside the "data" object of a reply into BusEnterpiseLineInfo
 * entries, in array order. Each entry gets a name plus the start and end city codes and names.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.BusEnterpiseLineInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusEnterpiseLineParser extends JsonParser {

    /**
     * Null when "data" or set_list is absent or when set_list is empty; otherwise parser builds a
     * new list on each call.
     */
    public List<BusEnterpiseLineInfo> busEnterpiseLineInfoList;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            JSONArray lineSetArray = objectData.optJSONArray("set_list");
            if (lineSetArray != null && lineSetArray.length() > 0) {
                busEnterpiseLineInfoList = new ArrayList<BusEnterpiseLineInfo>();
                for (int i = 0; i < lineSetArray.length(); i++) {

                    BusEnterpiseLineInfo tempInfo = new BusEnterpiseLineInfo();

                    // Values are read into locals and passed in through the setters. A missing key
                    // gives an empty string from optString, and an entry that is not an object
                    // makes getJSONObject throw JSONException.
                    JSONObject json = lineSetArray.getJSONObject(i);
                    String name = json.optString("name");
                    String startCityCode = json.optString("start_city_code");
                    String startCityName = json.optString("start_city_name" );
                    String endCityCode = json.optString("end_city_code");
                    String endCityName = json.optString("end_city_name" );

                    tempInfo.setName(name);
                    tempInfo.setStartCityCode(startCityCode);
                    tempInfo.setStartCityName(startCityName);
                    tempInfo.setEndCityCode(endCityCode);
                    tempInfo.setEndCityName(endCityName);

                    busEnterpiseLineInfoList.add(tempInfo);
                }
            }
        }

    }
}
