/*
 * Copies six counters from the "data" object of a reply into string fields, three with the yd
 * prefix and three with the td prefix; nothing is set when "data" is missing.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;

import org.json.JSONObject;

public class CharteredStatisticsParser extends JsonParser {

    public String ydOfferCount;
    public String ydDealCount;
    public String ydMissCount;

    public String tdOfferCount;
    public String tdDealCount;
    public String tdMissCount;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;


            // optString gives the numbers as text, and an empty string for an absent key rather
            // than 0.
            ydOfferCount = objectData.optString("yd_offer_count");
            ydDealCount = objectData.optString("yd_deal_count");
            ydMissCount = objectData.optString("yd_miss_count");

            tdOfferCount = objectData.optString("td_offer_count");
            tdDealCount = objectData.optString("td_deal_count");
            tdMissCount = objectData.optString("td_miss_count");

        }
    }
}
