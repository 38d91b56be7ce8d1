/*
 * Reads one line's passenger reply: the buy_number total, the ticket_list array into
 * TicketWithCodeInfo items, and the passenger_list array into PassengerInfo items. Each ticket
 * carries its code, identifier, mobile, boarding site and check state. Each passenger entry
 * carries per-mobile and per-site counts and its own check state. The two arrays are parsed
 * independently and are not matched against each other here.
 */
package com.galnero.tickets.network.parser;

import com.galnero.common.network.JsonParser;
import com.galnero.tickets.entity.PassengerInfo;
import com.galnero.tickets.entity.TicketWithCodeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// data{together_line_id:long, start_date, buy_number:int, ticket_list:[{ticket_code, ticket_identifier, user_mobile, on_site_id:long, on_site_name, is_check:int, check_time}], passenger_list:[{user_mobile, on_site_id:long, on_site_name, user_buy_count:int, site_buy_number:int, is_check:int}]}
public class PassengerListParser extends JsonParser {

    /**
     * Read from data even when both arrays are absent; 0 when buy_number is missing.
     */
    public int buyNumber;
    /**
     * Null only when data or ticket_list is missing; an empty ticket_list gives an empty list.
     */
    public ArrayList<TicketWithCodeInfo> ticketList;
    public ArrayList<PassengerInfo> passengerList;

    /**
     * The line id and start date of data are copied into every ticket and passenger, because the
     * DB tables key each row by them.
     */
    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (null == objectData) return;

            // When together_line_id or start_date is missing, every ticket and passenger gets
            // lineId 0 or startDate "".
            long lineId = objectData.optLong("together_line_id");
            String startDate = objectData.optString("start_date");
            buyNumber = objectData.optInt("buy_number");

            JSONArray ticketArray = objectData.optJSONArray("ticket_list");
            if (ticketArray != null) {
                ticketList = new ArrayList<TicketWithCodeInfo>();
                for (int i = 0; i < ticketArray.length(); i++) {
                    JSONObject json = ticketArray.optJSONObject(i);
                    if (json != null) {
                        TicketWithCodeInfo info = new TicketWithCodeInfo();
                        info.lineId = lineId;
                        info.startDate = startDate;
                        info.ticketCode = json.optString("ticket_code");
                        info.ticketIdentifier = json.optString("ticket_identifier");
                        info.userMobile = json.optString("user_mobile");
                        // on_site_id is kept as a long; CheckTicketHelper turns it into a string
                        // with + "" when it writes to the tables, so 15 becomes "15".
                        info.onSiteId = json.optLong("on_site_id");
                        info.onSiteName = json.optString("on_site_name");
                        // is_check 1 marks a ticket already checked, which CheckTicketHelper
                        // reports as a repeat. A missing is_check reads as 0, which that code
                        // treats as unchecked.
                        info.isCheck = json.optInt("is_check");
                        info.checkTime = json.optString("check_time");
                        ticketList.add(info);
                    }
                }
            }

            JSONArray passengerArray = objectData.optJSONArray("passenger_list");
            if (passengerArray != null) {
                passengerList = new ArrayList<PassengerInfo>();
                for (int i = 0; i < passengerArray.length(); i++) {
                    JSONObject json = passengerArray.optJSONObject(i);
                    if (json != null) {
                        PassengerInfo info = new PassengerInfo();
                        info.lineId = lineId;
                        info.startDate = startDate;
                        info.userMobile = json.optString("user_mobile");
                        info.onSiteId = json.optLong("on_site_id");
                        info.onSiteName = json.optString("on_site_name");
                        info.userBuyCount = json.optInt("user_buy_count");
                        info.siteBuyNumber = json.optInt("site_buy_number");
                        info.isCheck = json.optInt("is_check");
                        passengerList.add(info);
                    }
                }
            }
        }
    }
}
