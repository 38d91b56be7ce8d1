package com.galnero.tickets.event;

/**
 * The ticket-note tab asks MainActivity for the company's routes.
 */
public class TicketNoteRequestBusEnterpriseLineEvent {
}
