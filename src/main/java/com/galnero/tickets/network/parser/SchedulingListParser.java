/*
 * Reads a scheduling reply: the next_month string, and the scheduling_list array with one
 * SchedulingInfo per object entry holding its date, driver, car, seat count and buy count.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.SchedulingInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// data{next_month, scheduling_list:[{start_date, driver_id:int, driver_name, driver_mobile, car_id:int, car_no, seat_number:int, buy_number:int}]}
public class SchedulingListParser extends JsonParser {

    /**
     * Set whenever data exists, even when there are no schedule entries; "" when the key is
     * missing.
     */
    public String next_month;
    /**
     * Null when scheduling_list is absent or empty, so callers get no list rather than an empty
     * one.
     */
    public List<SchedulingInfo> schedulingInfoList;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            next_month = objectData.optString("next_month");
            JSONArray schedulingArray = objectData.optJSONArray("scheduling_list");
            if (schedulingArray != null && schedulingArray.length() > 0) {
                schedulingInfoList = new ArrayList<SchedulingInfo>();
                for (int i = 0; i < schedulingArray.length(); i++) {
                    JSONObject json = schedulingArray.optJSONObject(i);
                    if (json != null) {
                        SchedulingInfo info = new SchedulingInfo();
                        info.startDate = json.optString("start_date");
                        // driver_id and car_id are read as ints and fall back to 0 when missing,
                        // while the driver's name and mobile and the car number fall back to "".
                        info.driverId = json.optInt("driver_id");
                        info.driver_name = json.optString("driver_name");
                        info.driver_mobile = json.optString("driver_mobile");
                        info.car_id = json.optInt("car_id");
                        info.carNo = json.optString("car_no");
                        info.seatNumber = json.optInt("seat_number");
                        info.buyNumber = json.optInt("buy_number");
                        schedulingInfoList.add(info);
                    }
                }
            }
        }
    }
}
