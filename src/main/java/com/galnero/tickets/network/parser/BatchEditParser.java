/*
 * Implements the JsonParser hook with an empty body, so no field is read or set.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;

import org.json.JSONObject;

public class BatchEditParser extends JsonParser {

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
    }
}
