/*
 * Reads one page of chartered orders from the "data" object of a reply: first the page index and
 * size, then one GrabOrderInfo for each order_list entry, in array order. Each entry takes the
 * same trip, place, contact, driver, time, status and amount fields that the detail parser reads,
 * but not the refund remark, offer status or scheduling list.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.GrabOrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CharteredOrderListParser extends JsonParser {

    /**
     * Null when order_list is missing or empty; a page with orders gets a new list on each call,
     * so earlier results are never appended to.
     */
    public List<GrabOrderInfo> orderList;
    public int curPageIndex;
    public int curPageSize;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            JSONArray jsonOrderArray = objectData.optJSONArray("order_list");
            // The page index and size are read even when no orders follow, so a caller sees which
            // page it got next to a null list.
            curPageIndex = objectData.optInt("cur_page_index");
            curPageSize = objectData.optInt("cur_page_size");
            JSONObject json;
            if (jsonOrderArray != null && jsonOrderArray.length() > 0) {
                orderList = new ArrayList<GrabOrderInfo>();
                GrabOrderInfo orderInfo;
                for (int i = 0; i < jsonOrderArray.length(); i++) {
                    // getJSONObject throws JSONException for an entry that is not an object, so
                    // the parse stops with orderList holding the orders read so far.
                    json = jsonOrderArray.getJSONObject(i);

                    orderInfo = new GrabOrderInfo();

                    // Only trip_type, status and end_offer_time become ints, reading as 0 when
                    // absent; every other field is a string, empty when its key is missing.
                    orderInfo.id = json.optString("id");
                    orderInfo.orderId = json.optString("order_id");
                    orderInfo.tripType = json.optInt("trip_type");
                    orderInfo.startCityCode = json.optString("start_city_code");
                    orderInfo.startLat = json.optString("start_lat");
                    orderInfo.startLng = json.optString("start_lng");
                    orderInfo.startPlaceDetail = json.optString("start_place_detail");
                    orderInfo.endCityCode = json.optString("end_city_code");
                    orderInfo.endLat = json.optString("end_lat");
                    orderInfo.endLng = json.optString("end_lng");
                    orderInfo.endPlaceDetail = json.optString("end_place_detail");
                    orderInfo.passengerCount = json.optString("passenger_count");
                    orderInfo.userComments = json.optString("user_comments");
                    orderInfo.creatTime = json.optString("create_time");
                    orderInfo.contactMobile = json.optString("contact_mobile");
                    orderInfo.contactName = json.optString("contact_name");
                    orderInfo.driverMobile = json.optString("driver_mobile");
                    orderInfo.driverName = json.optString("driver_name");
                    orderInfo.startTime = json.optString("start_time");
                    orderInfo.endTime = json.optString("end_time");
                    orderInfo.statusName = json.optString("status_name");
                    orderInfo.status = json.optInt("status");
                    orderInfo.statusDesc = json.optString("status_desc");
                    orderInfo.amount = json.optString("amount");
                    orderInfo.endOfferTime = json.optInt("end_offer_time");
                    orderList.add(orderInfo);
                }
                // The id of this page's last order is kept by the list that asked (GrabFragment,
                // CompleteFragment), each under its own type, for its next pull-up.
            }
        }
    }
}
