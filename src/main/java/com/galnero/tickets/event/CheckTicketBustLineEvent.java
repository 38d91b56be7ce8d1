package com.galnero.tickets.event;

import com.galnero.tickets.entity.BusEnterpiseLineInfo;

import java.util.List;

/**
 * MainActivity's answer to the check-ticket tab: the company's routes and whether loading them worked.
 */
public class CheckTicketBustLineEvent {

    public List<BusEnterpiseLineInfo> list;
    public boolean isSuccess;

    public CheckTicketBustLineEvent(List<BusEnterpiseLineInfo> list, boolean isSuccess) {
        this.list = list;
        this.isSuccess = isSuccess;
    }
}
