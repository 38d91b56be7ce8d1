package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.VersionInfo;

import org.json.JSONObject;

public class CheckNewVersionParser extends JsonParser {

    public VersionInfo versionInfo;

    /**
     * versionInfo is created before "data" is read, so it is non-null whenever a response object
     * is passed in; a reply without "data" (an error reply) leaves its defaults, update 0. update
     * and force are read as ints and are 0 when absent.
     */
    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            versionInfo = new VersionInfo();
            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
            if (jsonObject1 == null) {
                return;
            }
            versionInfo.update = jsonObject1.optInt("update");
            versionInfo.version = jsonObject1.optString("version");
            versionInfo.url = jsonObject1.optString("url");
            versionInfo.updateMsg = jsonObject1.optString("update_msg");
            versionInfo.isForce = jsonObject1.optInt("force");
        }

    }
}
