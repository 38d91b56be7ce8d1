package com.galnero.tickets.entity;

/**
 * An entry of the finished orders' status filter; isSelected is kept by the client.
 */
public class OrderStatusConfigInfo {

    public String label;
    public int value;
    public boolean isSelected;
}
