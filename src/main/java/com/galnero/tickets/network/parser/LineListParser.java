/*
 * Reads the line_list array under the reply's data object into LineInfoList, with one LineInfo per
 * array entry that is a JSON object. Each listed key is copied through its matching setter. Absent
 * keys come through as org.json's defaults: "" for strings and 0 for the numbers.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.LineInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// data{line_list:[{together_line_id:long, start_date, name, line_start_time, car_no, buy_number:int, seat_number:int, on_site_id, on_site_name, off_site_id, off_site_name}]}
public class LineListParser extends JsonParser {

    /**
     * Stays null when data is missing, or when line_list is absent, not an array, or empty;
     * otherwise it holds the entries in array order.
     */
    public List<LineInfo> LineInfoList;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            JSONArray lineArray = objectData.optJSONArray("line_list");
            if (lineArray != null && lineArray.length() > 0) {
                LineInfoList = new ArrayList<LineInfo>();
                for (int i = 0; i < lineArray.length(); i++) {
                    JSONObject json = lineArray.optJSONObject(i);
                    // Entries that are not JSON objects (for example a number or null) are
                    // skipped, so the list can be shorter than line_list.
                    if (json != null) {
                        LineInfo lineInfo = new LineInfo();
                        lineInfo.setTogetherLineId(json.optLong("together_line_id"));
                        lineInfo.setStartDate(json.optString("start_date"));
                        lineInfo.setName(json.optString("name"));
                        lineInfo.setLineStrartTime(json.optString("line_start_time"));
                        lineInfo.setCarNo(json.optString("car_no"));
                        // buy_number and seat_number are read independently of each other, and
                        // nothing here compares them.
                        lineInfo.setBuyNumber(json.optInt("buy_number"));
                        lineInfo.setSeatNumber(json.optInt("seat_number"));
                        lineInfo.setOnSiteId(json.optString("on_site_id"));
                        lineInfo.setOnSiteName(json.optString("on_site_name"));
                        lineInfo.setOffSiteId(json.optString("off_site_id"));
                        lineInfo.setOffSiteName(json.optString("off_site_name"));
                        LineInfoList.add(lineInfo);
                    }
                }
            }
        }
    }
}
