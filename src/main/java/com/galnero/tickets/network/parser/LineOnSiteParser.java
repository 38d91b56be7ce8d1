/*
 * Turns the area_list array under data into lineOnSiteInfoList, keeping the id and name of each
 * object entry as strings.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.LineOnSiteInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// data{area_list:[{id, name}]}
public class LineOnSiteParser extends JsonParser {

    /**
     * Null unless data holds a non-empty area_list array. Non-object entries are skipped, so a
     * list like [{"id":7},3] gives one item with id "7" and name "", because optString turns a
     * numeric id into its text.
     */
    public List<LineOnSiteInfo> lineOnSiteInfoList;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            JSONArray areaArray = objectData.optJSONArray("area_list");
            if (areaArray != null && areaArray.length() > 0) {
                lineOnSiteInfoList = new ArrayList<LineOnSiteInfo>();
                for (int i = 0; i < areaArray.length(); i++) {
                    JSONObject json = areaArray.optJSONObject(i);
                    if (json != null) {
                        LineOnSiteInfo info = new LineOnSiteInfo();
                        info.id = json.optString("id");
                        info.name = json.optString("name");
                        lineOnSiteInfoList.add(info);
                    }
                }
            }
        }
    }
}
