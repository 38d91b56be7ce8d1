package com.galnero.tickets.event;

import com.galnero.tickets.entity.BusEnterpiseLineInfo;

import java.util.List;

/**
 * The check-ticket tab's routes, "全部线路" included, once they have loaded.
 */
public class BusEnterpriseLineEvent {

    public List<BusEnterpiseLineInfo> list;

    public BusEnterpriseLineEvent(List<BusEnterpiseLineInfo> list) {
        this.list = list;
    }
}
