package com.galnero.tickets;

/**
 * Holds the name of a custom permission, prefixed with the application id.
 */
public final class Manifest {
  public static final class permission {
    public static final String tickets = "getui.permission.GetuiService.com.galnero.tickets";
  }
}
