/*
 * Reads one page of vehicles from the "data" object of a reply: first the page index and size,
 * then one BusInfo for each car_list entry, holding id, plate, seats, status, audit status and
 * brand.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.BusInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusListParser extends JsonParser {

    /**
     * Left null when car_list is missing or empty; the page fields are still filled from "data".
     */
    public List<BusInfo> busInfoList;
    public int cur_page_index;
    public int cur_page_size;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;
            cur_page_index = objectData.optInt("cur_page_index");
            cur_page_size = objectData.optInt("cur_page_size");
            JSONArray carListArray = objectData.optJSONArray("car_list");
            if (carListArray != null && carListArray.length() > 0) {
                busInfoList = new ArrayList<BusInfo>();
                for (int i = 0; i < carListArray.length(); i++) {

                    BusInfo busInfo = new BusInfo();

                    JSONObject json = carListArray.getJSONObject(i);
                    busInfo.id = json.optInt("id");
                    busInfo.plate = json.optString("plate");
                    busInfo.seats = json.optInt("seats");
                    // status is read as a string but audit_status as an int, so a missing
                    // audit_status reads as 0.
                    busInfo.status = json.optString("status");
                    busInfo.auditStatus = json.optInt("audit_status");
                    busInfo.brand = json.optString("brand");

                    busInfoList.add(busInfo);
                }
            }
        }

    }
}
