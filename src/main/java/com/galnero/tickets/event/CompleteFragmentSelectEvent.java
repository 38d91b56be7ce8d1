package com.galnero.tickets.event;

/**
 * The finished orders page of the grab tab was selected.
 */
public class CompleteFragmentSelectEvent {
}
