package com.galnero.tickets.entity;

import java.util.ArrayList;

/**
 * A boarding site's group in the passenger list, with its passengers.
 */
public class TicketSiteInfo {

    public String siteName;
    public String startDate;
    public long siteId;
    public int siteBuyNumber;
    public ArrayList<PassengerInfo> ticketList;
    public boolean groupIsOpen;
}
