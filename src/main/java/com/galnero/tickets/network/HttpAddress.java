package com.galnero.tickets.network;

/**
 * Marks the class that holds the server's addresses (UrlHttpManager, whose URLs are literals).
 */
public interface HttpAddress {
}
