package com.galnero.tickets.entity;

import java.util.Date;

/**
 * The bus's last reported position on its trip; carStatus 3 and 4 mean it is off the road.
 */
public class LineTripInfo {

    public int carStatus;
    public double lat;
    public double lng;
    public Date lastUpdateTime;
}
