package com.galnero.tickets.event;

/**
 * An offer for a charter order was posted.
 */
public class OfferSuccessEvent {
}
