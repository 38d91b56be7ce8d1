/*
 * Gives GApp's application context to code that has no Context of its own.
 */
package com.galnero.tickets.utils;

import android.content.Context;

import com.galnero.tickets.GApp;

public class UIUtil {

    /**
     * The application context.
     */
    public static Context getContext() {
        return GApp.getContext();
    }
}
