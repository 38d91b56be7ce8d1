/*
 * Reads one page of arrangement lines from the "data" object of a reply: first the page counters,
 * totals and a company name, then one ArrangementLineInfo for each line_list entry, in order.
 * Every value is read with the opt readers, so a missing key yields 0 or "" instead of failing.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.ArrangementLineInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArrangementLineListParser extends JsonParser {

    /**
     * Null until a non-empty line_list arrives; an empty page leaves it null rather than empty, so
     * code that reads it must check for null.
     */
    public List<ArrangementLineInfo> arrangement_line_list;
    public int total;
    public int online_total;
    public int cur_page_index;
    public int cur_page_size;

    public String company_name;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            // The counters are set before the list is read, so they hold the page figures even
            // when line_list is missing or empty.
            total = objectData.optInt("total");
            online_total = objectData.optInt("online_total");
            cur_page_index = objectData.optInt("cur_page_index");
            cur_page_size = objectData.optInt("cur_page_size");
            company_name = objectData.optString("company_name");

            JSONArray jsonArray = objectData.optJSONArray("line_list");
            if (jsonArray != null && jsonArray.length() > 0) {

                arrangement_line_list = new ArrayList<ArrangementLineInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ArrangementLineInfo tempInfo = new ArrangementLineInfo();

                    // A line_list entry that is not an object makes getJSONObject throw
                    // JSONException, and the list keeps the entries before it.
                    JSONObject json = jsonArray.getJSONObject(i);
                    tempInfo.line_status = json.optInt("line_status");
                    tempInfo.start_site_id = json.optInt("start_site_id");
                    tempInfo.end_site_id = json.optInt("end_site_id");
                    tempInfo.order_code = json.optString("order_code");
                    tempInfo.line_status = json.optInt("line_status");
                    tempInfo.together_line_id = json.optInt("together_line_id");
                    tempInfo.start_time = json.optString("start_time");
                    tempInfo.plate = json.optString("plate");
                    tempInfo.end_site_name = json.optString("end_site_name");
                    tempInfo.start_site_name = json.optString("start_site_name");
                    arrangement_line_list.add(tempInfo);
                }
            }
        }

    }
}
