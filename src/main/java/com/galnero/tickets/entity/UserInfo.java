package com.galnero.tickets.entity;

/**
 * The logged-in operator.
 */
public class UserInfo {

    public long userId;
    public String mobile;
}
