/*
 * Splits the data object into two lists of OnAndOffSiteInfo: the sites from site_list with all
 * their fields, and the route points from path_list, which fill only id, lat and lng. The two
 * arrays are read independently, so one can be parsed when the other is absent.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.OnAndOffSiteInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// data{site_list:[{id:long, type:int (0 on, 1 off), name, lat:double, lng:double, time, site_time, image_url, image_detail}], path_list:[{id:long, lat:double, lng:double}]}
public class OnAndOffSiteListParser extends JsonParser {

    /**
     * Unlike most parsers here, an empty site_list gives an empty list rather than null; the list
     * is null only when data or site_list is missing.
     */
    public ArrayList<OnAndOffSiteInfo> onAndOffList;
    /**
     * Path points reuse OnAndOffSiteInfo, and their type, name, time and image fields are not set
     * here.
     */
    public ArrayList<OnAndOffSiteInfo> pathList;

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            JSONArray siteArray = objectData.optJSONArray("site_list");
            if (siteArray != null) {
                onAndOffList = new ArrayList<OnAndOffSiteInfo>();
                for (int i = 0; i < siteArray.length(); i++) {
                    JSONObject json = siteArray.optJSONObject(i);
                    if (json != null) {
                        OnAndOffSiteInfo info = new OnAndOffSiteInfo();
                        info.id = json.optLong("id");
                        info.type = json.optInt("type");
                        info.name = json.optString("name");
                        // optDouble returns NaN rather than 0 when lat or lng is missing or not a
                        // number, so such a site keeps NaN coordinates.
                        info.lat = json.optDouble("lat");
                        info.lng = json.optDouble("lng");
                        info.timeStr = json.optString("time");
                        info.siteTimeStr = json.optString("site_time");
                        info.imageUrl = json.optString("image_url");
                        info.imageDetail = json.optString("image_detail");
                        onAndOffList.add(info);
                    }
                }
            }

            JSONArray pathArray = objectData.optJSONArray("path_list");
            if (pathArray != null) {
                pathList = new ArrayList<OnAndOffSiteInfo>();
                for (int i = 0; i < pathArray.length(); i++) {
                    JSONObject json = pathArray.optJSONObject(i);
                    if (json != null) {
                        OnAndOffSiteInfo info = new OnAndOffSiteInfo();
                        info.id = json.optLong("id");
                        info.lat = json.optDouble("lat");
                        info.lng = json.optDouble("lng");
                        pathList.add(info);
                    }
                }
            }
        }
    }
}
