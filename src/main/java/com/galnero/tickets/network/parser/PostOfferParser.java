/*
 * Keeps the offer_tip string from the reply's data object in offerTip.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;

import org.json.JSONObject;

// data{offer_tip}
public class PostOfferParser extends JsonParser {

    public String offerTip;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            // offerTip stays null without data and is "" when data lacks offer_tip.
            offerTip = objectData.optString("offer_tip");
        }
    }
}
