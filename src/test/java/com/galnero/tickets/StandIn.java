package com.galnero.tickets;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.Callable;

import standin.server.TicketServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in, points the JVM's HTTP proxy setting at it, and waits for answers. */
public final class StandIn {

    public static TicketServer server;

    public static TicketServer start() {
        server = new TicketServer();
        int port;
        try {
            port = server.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Logs in on the login form through the stand-in; returns the intent of the screen it opens. */
    public static Intent logIn(Activity login, String mobile, String password) {
        ((TextView) login.findViewById(R.id.etMobileNumber)).setText(mobile);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btLogin).performClick();
        final Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    public static boolean idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            do {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    /** Lets the requests in flight finish and their answers run. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            idleUntil(() -> false, 50);
        }
    }

    private static void idleUntil(Callable<Boolean> condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
