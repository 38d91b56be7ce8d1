/*
 * Fills a list of DriverInfo from the rows array inside the "data" object of a reply, and also
 * picks up a version string sent next to it. Each row becomes one entry, in array order.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.DriverInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllDriverListParser extends JsonParser {

    public List<DriverInfo> driverInfoList = new ArrayList<DriverInfo>();
    /**
     * Stays null unless "data" carries a driver_version key; when the key is present, optString
     * turns a non-string value into its text form.
     */
    public String driverVersion;

    /**
     * driverInfoList stays empty when "rows" is missing, not an array or has no entries.
     * Missing fields inside a row fall back to 0 for
     * driver_id and "" for name and mobile.
     */
    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            if (objectData.has("rows")) {
                JSONArray driverListArray = objectData.optJSONArray("rows");
                if (driverListArray != null && driverListArray.length() > 0) {
                    // A fresh list replaces the field for each non-empty array, so calling parser
                    // again does not append to earlier rows; a missing or empty array keeps
                    // whatever list the field already holds.
                    driverInfoList = new ArrayList<DriverInfo>();
                    DriverInfo driverInfo;
                    JSONObject json;
                    for (int j = 0; j < driverListArray.length(); j++) {
                        // getJSONObject throws JSONException for a row that is not an object,
                        // which ends the parse with the rows before it already in the list.
                        json = driverListArray.getJSONObject(j);
                        driverInfo = new DriverInfo();
                        driverInfo.driverId = json.optInt("driver_id");
                        driverInfo.driverName = json.optString("name");
                        driverInfo.driverMobile = json.optString("mobile");

                        driverInfoList.add(driverInfo);
                    }
                }
            }
            if (objectData.has("driver_version")) {
                driverVersion = objectData.optString("driver_version");
            }
        }

    }
}
