package com.galnero.tickets.utils;

public class DoubleUtil {

    /**
     * The number in text; 0 for null, "" or text that is no number.
     */
    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
