/*
 * Serializable bean of a line on a given day, with a plain getter and setter per field and no
 * checks between fields.
 */
package com.galnero.tickets.entity;

import java.io.Serializable;

/**
 * A line on one day (ticket note and check ticket lists). The times are "HH:mm:ss", the date
 * "yyyy-MM-dd".
 */
public class LineInfo implements Serializable {

    private long togetherLineId;
    private String startDate;
    private String name;
    /**
     * Kept as text. The time and startDate are separate strings, and neither holds a time zone, so
     * turning them into one instant needs a zone chosen by the caller.
     */
    private String lineStrartTime;
    private String carNo;
    /**
     * buyNumber and seatNumber are independent ints, and nothing keeps buyNumber at or below
     * seatNumber. Free seats computed as seatNumber - buyNumber can therefore be negative, for
     * example 40 - 42 = -2.
     */
    private int buyNumber;
    private int seatNumber;
    /**
     * Site ids are strings here while togetherLineId is a long, so comparing them with numeric ids
     * needs a conversion.
     */
    private String onSiteId;
    private String onSiteName;
    private String offSiteId;
    private String offSiteName;

    public long getTogetherLineId() {
        return togetherLineId;
    }

    public void setTogetherLineId(long togetherLineId) {
        this.togetherLineId = togetherLineId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLineStrartTime() {
        return lineStrartTime;
    }

    public void setLineStrartTime(String lineStrartTime) {
        this.lineStrartTime = lineStrartTime;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public int getBuyNumber() {
        return buyNumber;
    }

    public void setBuyNumber(int buyNumber) {
        this.buyNumber = buyNumber;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(int seatNumber) {
        this.seatNumber = seatNumber;
    }

    public String getOnSiteId() {
        return onSiteId;
    }

    public void setOnSiteId(String onSiteId) {
        this.onSiteId = onSiteId;
    }

    public String getOnSiteName() {
        return onSiteName;
    }

    public void setOnSiteName(String onSiteName) {
        this.onSiteName = onSiteName;
    }

    public String getOffSiteId() {
        return offSiteId;
    }

    public void setOffSiteId(String offSiteId) {
        this.offSiteId = offSiteId;
    }

    public String getOffSiteName() {
        return offSiteName;
    }

    public void setOffSiteName(String offSiteName) {
        this.offSiteName = offSiteName;
    }
}
