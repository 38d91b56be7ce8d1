package com.galnero.tickets.entity;

/**
 * A ticket checked on this device (table check_tickets); status 0 is not uploaded yet, 1 is.
 */
public class CheckedTicketInfo {

    public String checkTime;
    public long lineId;
    public String startDate;
    public String ticketCode;
    public int status;
    public long userMobile;
    public String onSiteId;
}
