package com.galnero.tickets.ui.view.calendar;

import java.util.Date;

/**
 * One month of the calendar, named by its first day (midnight).
 */
public class MonthDescriptor {

    private final Date date;

    public MonthDescriptor(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
