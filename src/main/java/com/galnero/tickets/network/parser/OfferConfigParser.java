/*
 * Builds one OfferConfigInfo from the data object and fills its extraConfigList with one
 * ExtraConfigInfo per object in extra_config_list.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.OfferConfigInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// data{extra_config_list:[{label, name, price, flag:int (2 required, 3 borne by the passenger)}]}
public class OfferConfigParser extends JsonParser {

    public OfferConfigInfo offerConfigInfo;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            // The holder is created as soon as data exists, so offerConfigInfo is non-null even
            // when extra_config_list is absent or empty; in that case extraConfigList is not set
            // here.
            offerConfigInfo = new OfferConfigInfo();
            JSONArray extraArray = objectData.optJSONArray("extra_config_list");
            if (extraArray != null && extraArray.length() > 0) {
                offerConfigInfo.extraConfigList = new ArrayList<OfferConfigInfo.ExtraConfigInfo>();
                for (int i = 0; i < extraArray.length(); i++) {
                    JSONObject json = extraArray.optJSONObject(i);
                    if (json != null) {
                        OfferConfigInfo.ExtraConfigInfo info = new OfferConfigInfo.ExtraConfigInfo();
                        info.label = json.optString("label");
                        info.name = json.optString("name");
                        // price is kept as the string optString returns; a numeric price such as
                        // 12.5 becomes "12.5", and nothing here converts it back to a number.
                        info.price = json.optString("price");
                        info.flag = json.optInt("flag");
                        offerConfigInfo.extraConfigList.add(info);
                    }
                }
            }
        }
    }
}
