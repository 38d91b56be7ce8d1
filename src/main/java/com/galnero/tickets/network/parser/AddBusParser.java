/*
 * Turns the "data" object of a reply into one BusInfo with id, plate, seats and status; busInfo
 * stays null when "data" is absent.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.BusInfo;

import org.json.JSONObject;

public class AddBusParser extends JsonParser {

    public BusInfo busInfo;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;
            busInfo = new BusInfo();
            // getInt and getString throw JSONException when a key is missing or cannot be
            // converted, so a partial "data" object fails the whole parse instead of falling back
            // to defaults.
            busInfo.id = objectData.getInt("id");
            busInfo.plate = objectData.getString("plate");
            busInfo.seats = objectData.getInt("seats");
            busInfo.status = objectData.getString("status");
        }

    }
}
