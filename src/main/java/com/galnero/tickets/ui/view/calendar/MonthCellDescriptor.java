package com.galnero.tickets.ui.view.calendar;

import java.util.Date;

/**
 * One day cell of a month's grid: its date (midnight), its day of the month, whether it belongs
 * to the month shown (the grid's first and last weeks hold days of the months around it), and
 * whether it is the selected day.
 */
public class MonthCellDescriptor {

    private final Date date;
    private final int value;
    private final boolean isCurrentMonth;
    private boolean isSelected;

    public MonthCellDescriptor(Date date, int value, boolean isCurrentMonth) {
        this.date = date;
        this.value = value;
        this.isCurrentMonth = isCurrentMonth;
    }

    public Date getDate() {
        return date;
    }

    public int getValue() {
        return value;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public boolean isSelected() {
        return isSelected;
    }

    void setSelected(boolean selected) {
        isSelected = selected;
    }
}
