/*
 * Maps the order_status_list array under data to OrderStatusConfigInfo items, each pairing a label
 * with an integer value.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.OrderStatusConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// data{order_status_list:[{label, value:int}]}
public class OrderStatusConfigParser extends JsonParser {

    /**
     * Null when data is missing or order_status_list is absent or empty; entries that are not
     * objects are dropped.
     */
    public List<OrderStatusConfigInfo> orderStatusList;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            JSONArray statusArray = objectData.optJSONArray("order_status_list");
            if (statusArray != null && statusArray.length() > 0) {
                orderStatusList = new ArrayList<OrderStatusConfigInfo>();
                for (int i = 0; i < statusArray.length(); i++) {
                    JSONObject json = statusArray.optJSONObject(i);
                    if (json != null) {
                        OrderStatusConfigInfo info = new OrderStatusConfigInfo();
                        info.label = json.optString("label");
                        // optInt coerces a string such as "3" to 3, while a missing or non-numeric
                        // value becomes 0 and cannot be told apart from a real 0.
                        info.value = json.optInt("value");
                        orderStatusList.add(info);
                    }
                }
            }
        }
    }
}
