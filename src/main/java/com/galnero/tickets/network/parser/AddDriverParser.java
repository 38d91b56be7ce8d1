/*
 * Reads the "data" object of a reply into one DriverInfo holding driver id, mobile and name, and
 * all three keys must be present.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.DriverInfo;

import org.json.JSONObject;

public class AddDriverParser extends JsonParser {

    public DriverInfo driverInfo;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            // getJSONObject throws JSONException when "data" is absent or is not an object, so the
            // exception leaves parser and driverInfo stays unset.
            JSONObject objectData = jsonObject.getJSONObject("data");
            if (null == objectData)
                return;

            driverInfo = new DriverInfo();
            driverInfo.driverId = objectData.getInt("driver_id");
            driverInfo.driverMobile = objectData.getString("mobile");
            driverInfo.driverName = objectData.getString("name");
        }

    }
}
