/*
 * Reads nothing from the response; the parser body is empty.
 */
package com.galnero.tickets.network.parser;

import org.json.JSONObject;

public class UpdateSchedulingParser extends com.galnero.common.network.JsonParser {

	@Override
	public void parser(JSONObject obj) throws Exception {
	}

}
