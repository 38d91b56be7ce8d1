package com.galnero.tickets.entity;

/**
 * The tickets one mobile bought for one boarding site of a line on a day. isCheck 1 is checked,
 * 2 not yet.
 */
public class PassengerInfo {

    public long lineId;
    public String startDate;
    public long onSiteId;
    public String onSiteName;
    public String userMobile;
    public int isCheck;
    public int siteBuyNumber;
    public int userBuyCount;
}
