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
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (objectData == null) {
                return;
            }
            versionInfo.update = objectData.optInt("update");
            versionInfo.version = objectData.optString("version");
            versionInfo.url = objectData.optString("url");
            versionInfo.updateMsg = objectData.optString("update_msg");
            versionInfo.isForce = objectData.optInt("force");
        }

    }
}
