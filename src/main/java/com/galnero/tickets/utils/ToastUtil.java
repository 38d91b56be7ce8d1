/*
 * Each method shows a toast on GApp's application context, so callers need no Activity. As with
 * any Toast, the call must come from a thread that has a Looper.
 */
package com.galnero.tickets.utils;

import android.widget.Toast;

import com.galnero.tickets.GApp;

/**
 * Toasts on the application context.
 */
public class ToastUtil {

    public static void showShort(String text) {
        Toast.makeText(GApp.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Toast.makeText(GApp.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String text) {
        Toast.makeText(GApp.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
