/*
 * Serializable field holder with no logic, mixing int ids with string names and times.
 */
package com.galnero.tickets.entity;

import java.io.Serializable;

/**
 * One line's scheduling header; the ticket dates are "yyyy-MM-dd".
 */
public class SingleArrangementLineInfo implements Serializable {

    public int driver_id;
    public int start_site_id;
    public int end_site_id;
    public int line_status;
    public int main_line_type;
    public int together_line_id;
    public String driver_mobile;
    public String driver_name;
    public String end_site_name;
    public String line_name;
    public String order_code;
    public String plate;
    public String start_site_name;
    public String start_time;
    /**
     * The ticket dates are zero-padded "yyyy-MM-dd" text, so plain string comparison orders them
     * chronologically.
     */
    public String ticket_end_date;
    public String ticket_start_date;
}
