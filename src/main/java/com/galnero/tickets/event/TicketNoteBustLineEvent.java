package com.galnero.tickets.event;

import com.galnero.tickets.entity.BusEnterpiseLineInfo;

import java.util.List;

/**
 * MainActivity's answer to the ticket-note tab: the company's routes and whether loading them worked.
 */
public class TicketNoteBustLineEvent {

    public List<BusEnterpiseLineInfo> list;
    public boolean isSuccess;

    public TicketNoteBustLineEvent(List<BusEnterpiseLineInfo> list, boolean isSuccess) {
        this.list = list;
        this.isSuccess = isSuccess;
    }
}
