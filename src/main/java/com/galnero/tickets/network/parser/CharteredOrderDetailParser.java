/*
 * Builds one GrabOrderInfo from the order_info object nested in the "data" object of a reply,
 * copying its trip, place, contact, driver, price, time and status fields. It then adds an
 * OfferCarAndDriverInfo for each scheduling_list entry. Unlike the order list parser, it also
 * reads refund_remark, offer_status and the scheduling list. Nothing is set when "data" or
 * order_info is missing.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.GrabOrderInfo;
import com.galnero.tickets.entity.OfferCarAndDriverInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CharteredOrderDetailParser extends JsonParser {

    /**
     * Null until an order_info object is found; each call that finds one replaces it with a new
     * instance.
     */
    public GrabOrderInfo orderInfo;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            JSONObject jsonOrder = objectData.optJSONObject("order_info");
            if (jsonOrder != null) {
                orderInfo = new GrabOrderInfo();
                // Most fields, including id, amount and passenger_count, are read with optString,
                // so numeric JSON values arrive as text and missing keys as empty strings. Only
                // trip_type, status and end_offer_time are ints, and they read as 0 when absent.
                orderInfo.id = jsonOrder.optString("id");
                orderInfo.tripType = jsonOrder.optInt("trip_type");
                orderInfo.orderId = jsonOrder.optString("order_id");
                orderInfo.startCityCode = jsonOrder.optString("start_city_code");
                orderInfo.startLat = jsonOrder.optString("start_lat");
                orderInfo.startLng = jsonOrder.optString("start_lng");
                orderInfo.startPlaceDetail = jsonOrder.optString("start_place_detail");
                orderInfo.endCityCode = jsonOrder.optString("end_city_code");
                orderInfo.endLat = jsonOrder.optString("end_lat");
                orderInfo.endLng = jsonOrder.optString("end_lng");
                orderInfo.endPlaceDetail = jsonOrder.optString("end_place_detail");
                orderInfo.passengerCount = jsonOrder.optString("passenger_count");
                orderInfo.userComments = jsonOrder.optString("user_comments");
                orderInfo.creatTime = jsonOrder.optString("create_time");
                orderInfo.contactMobile = jsonOrder.optString("contact_mobile");
                orderInfo.contactName = jsonOrder.optString("contact_name");
                orderInfo.driverMobile = jsonOrder.optString("driver_mobile");
                orderInfo.driverName = jsonOrder.optString("driver_name");
                orderInfo.amount = jsonOrder.optString("amount");
                orderInfo.refundRemark = jsonOrder.optString("refund_remark");
                orderInfo.startTime = jsonOrder.optString("start_time");
                orderInfo.endTime = jsonOrder.optString("end_time");
                orderInfo.status = jsonOrder.optInt("status");
                orderInfo.statusName = jsonOrder.optString("status_name");
                orderInfo.statusDesc = jsonOrder.optString("status_desc");
                orderInfo.endOfferTime = jsonOrder.optInt("end_offer_time");
                orderInfo.offerStatus = jsonOrder.optString("offer_status");
                // schedulingList is assigned only when the array has entries; for a missing or
                // empty array it keeps whatever value GrabOrderInfo gives it when constructed.
                JSONArray schedulingArray = jsonOrder.optJSONArray("scheduling_list");
                if (schedulingArray != null && schedulingArray.length() > 0) {
                    orderInfo.schedulingList = new ArrayList<OfferCarAndDriverInfo>();
                    for (int i = 0; i < schedulingArray.length(); i++) {

                        OfferCarAndDriverInfo offerCarAndDriverInfo = new OfferCarAndDriverInfo();

                        JSONObject json = schedulingArray.optJSONObject(i);
                        offerCarAndDriverInfo.id = json.optInt("id");
                        // driver_id is kept as a string here, while the record's own id and its
                        // seats are ints that read as 0 when absent.
                        offerCarAndDriverInfo.driverId = json.optString("driver_id");
                        offerCarAndDriverInfo.driverName = json.optString("driver_name");
                        offerCarAndDriverInfo.driverMobile = json.optString("driver_mobile");
                        offerCarAndDriverInfo.carNo = json.optString("car_no");
                        offerCarAndDriverInfo.carLabel = json.optString("car_label");
                        offerCarAndDriverInfo.brand = json.optString("brand");
                        offerCarAndDriverInfo.seats = json.optInt("seats");

                        orderInfo.schedulingList.add(offerCarAndDriverInfo);
                    }
                }
            }
        }
    }
}
