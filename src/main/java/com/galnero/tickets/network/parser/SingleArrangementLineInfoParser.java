/*
 * Copies the flat fields of a response's "data" object into a single SingleArrangementLineInfo,
 * held in the public singleArrangementLineInfo field. Ids, statuses and types are read with optInt
 * and text fields with optString, so absent keys become 0 or an empty string instead of raising
 * errors.
 */
package com.galnero.tickets.network.parser;

import com.galnero.tickets.entity.SingleArrangementLineInfo;

import org.json.JSONObject;

public class SingleArrangementLineInfoParser extends com.galnero.common.network.JsonParser {

	/**
	 * Replaced with a new object whenever "data" is present; left unchanged when it is absent.
	 */
	public SingleArrangementLineInfo singleArrangementLineInfo;
	@Override
	public void parser(JSONObject obj) throws Exception {
		if(obj == null || "".equals(obj)) return;
		JSONObject data = obj.optJSONObject("data");
		if(data != null) {
			// Created before filling, so an empty "data" object still yields an object holding
			// only defaults.
			singleArrangementLineInfo = new SingleArrangementLineInfo();
			singleArrangementLineInfo.driver_id = data.optInt("driver_id");
			singleArrangementLineInfo.start_site_id = data.optInt("start_site_id");
			singleArrangementLineInfo.end_site_id = data.optInt("end_site_id");
			singleArrangementLineInfo.line_status = data.optInt("line_status");
			singleArrangementLineInfo.main_line_type = data.optInt("main_line_type");
			singleArrangementLineInfo.together_line_id = data.optInt("together_line_id");
			singleArrangementLineInfo.driver_mobile = data.optString("driver_mobile");
			singleArrangementLineInfo.driver_name = data.optString("driver_name");
			singleArrangementLineInfo.end_site_name = data.optString("end_site_name");
			singleArrangementLineInfo.line_name = data.optString("line_name");
			singleArrangementLineInfo.order_code = data.optString("order_code");
			singleArrangementLineInfo.plate = data.optString("plate");
			singleArrangementLineInfo.start_site_name = data.optString("start_site_name");
			singleArrangementLineInfo.start_time = data.optString("start_time");
			singleArrangementLineInfo.ticket_end_date = data.optString("ticket_end_date");
			singleArrangementLineInfo.ticket_start_date = data.optString("ticket_start_date");
		}
		
		
	}

}
