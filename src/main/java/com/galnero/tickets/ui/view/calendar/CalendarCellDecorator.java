package com.galnero.tickets.ui.view.calendar;

/**
 * A hook for changing how day cells look. CalendarPickerView keeps a list of them (empty) that it
 * hands to the month adapter; nothing in the app defines one.
 */
public interface CalendarCellDecorator {
}
