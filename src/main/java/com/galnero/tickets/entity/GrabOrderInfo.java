/*
 * Plain holder of an order's fields with no logic; most values, coordinates and amount included,
 * are kept as strings.
 */
package com.galnero.tickets.entity;

import java.util.ArrayList;

/**
 * A charter order. endOfferTime is the end of bidding in epoch seconds; amount is in fen.
 */
public class GrabOrderInfo {

    public String id;
    public String orderId;
    public int tripType;
    public String startCityCode;
    public String startLat;
    public String startLng;
    public String startPlaceDetail;
    public String endCityCode;
    public String endLat;
    public String endLng;
    public String endPlaceDetail;
    public String passengerCount;
    public String userComments;
    public String creatTime;
    public String contactMobile;
    public String contactName;
    public String driverMobile;
    public String driverName;
    public String startTime;
    public String endTime;
    public String statusName;
    public int status;
    public String statusDesc;
    public String amount;
    /**
     * Holds seconds, so a time in milliseconds must be divided by 1000 before comparing with it.
     */
    public int endOfferTime;
    public String refundRemark;
    public String offerStatus;
    /**
     * Holds the cars and drivers scheduled for the order; it stays null until assigned.
     */
    public ArrayList<OfferCarAndDriverInfo> schedulingList;
}
