package com.galnero.tickets.event;

/**
 * The operator logged out.
 */
public class LoginOutEvent {
}
