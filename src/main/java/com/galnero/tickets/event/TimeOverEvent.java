package com.galnero.tickets.event;

/**
 * The bidding time of a shown charter order ran out.
 */
public class TimeOverEvent {
}
