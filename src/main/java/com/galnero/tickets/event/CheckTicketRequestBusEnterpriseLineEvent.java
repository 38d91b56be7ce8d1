package com.galnero.tickets.event;

/**
 * The check-ticket tab asks MainActivity for the company's routes.
 */
public class CheckTicketRequestBusEnterpriseLineEvent {
}
