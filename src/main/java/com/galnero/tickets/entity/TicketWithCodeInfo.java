package com.galnero.tickets.entity;

/**
 * A ticket of a line on a day, with its code and 4-digit identifier.
 */
public class TicketWithCodeInfo {

    public long lineId;
    public String startDate;
    public long onSiteId;
    public String onSiteName;
    public String ticketCode;
    public String userMobile;
    public String ticketIdentifier;
    public int isCheck;
    public String checkTime;
}
