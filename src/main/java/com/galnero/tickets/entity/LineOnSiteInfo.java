package com.galnero.tickets.entity;

/**
 * A boarding area of a route's lines; id "" stands for all areas.
 */
public class LineOnSiteInfo {

    public String id;
    public String name;
}
