package com.galnero.tickets.entity;

import java.io.Serializable;

/**
 * A new app version: update and isForce are 1 when set.
 */
public class VersionInfo implements Serializable {

    public int update;
    public String version;
    public String url;
    public String updateMsg;
    public int isForce;
}
