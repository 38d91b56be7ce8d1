/*
 * Reads the login reply's data object: uid, token and nonce go into fields, and the tab_list array
 * becomes TabInfo items with a name and a selected value.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.TabInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// data{uid:long, token, nonce, tab_list:[{name, selected:int}]}
public class LoginParser extends JsonParser {

    public long uid;
    public String token;
    public String nonce;
    public List<TabInfo> tabList;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            // Without a data object every field keeps its default: uid is 0, and token, nonce and
            // tabList are null.
            if (null == objectData) return;

            // A missing uid reads as 0, and a missing token or nonce reads as the empty string, so
            // callers cannot tell absent from empty here.
            uid = objectData.optLong("uid");
            token = objectData.optString("token");
            nonce = objectData.optString("nonce");

            JSONArray tabArray = objectData.optJSONArray("tab_list");
            if (tabArray != null && tabArray.length() > 0) {
                tabList = new ArrayList<TabInfo>();
                for (int i = 0; i < tabArray.length(); i++) {
                    JSONObject json = tabArray.optJSONObject(i);
                    if (json != null) {
                        TabInfo tabInfo = new TabInfo();
                        tabInfo.name = json.optString("name");
                        tabInfo.selected = json.optInt("selected");
                        tabList.add(tabInfo);
                    }
                }
            }
        }
    }
}
