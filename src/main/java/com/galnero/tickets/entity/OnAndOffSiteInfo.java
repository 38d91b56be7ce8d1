package com.galnero.tickets.entity;

/**
 * A site of a line's route (type 0 boarding, 1 alighting) or a point of its path.
 */
public class OnAndOffSiteInfo {

    public long id;
    public int type;
    public String name;
    public double lat;
    public double lng;
    public String timeStr;
    public String siteTimeStr;
    public String imageUrl;
    public String imageDetail;
}
