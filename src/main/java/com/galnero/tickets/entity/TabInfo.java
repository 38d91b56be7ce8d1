package com.galnero.tickets.entity;

/**
 * A main tab granted at login ("schedule", "check_ticket", "record_ticket"); selected 1 is the
 * default one.
 */
public class TabInfo {

    public String name;
    public int selected;
}
