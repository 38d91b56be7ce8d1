package com.galnero.tickets.event;

/**
 * An operator logged in.
 */
public class LoginStatusChangeEvent {
}
