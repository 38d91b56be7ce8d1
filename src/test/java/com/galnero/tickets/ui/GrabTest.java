package com.galnero.tickets.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.StandIn;
import com.galnero.tickets.ui.activity.LoginActivity;
import com.galnero.tickets.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrabTest {

    @Before
    public void setUp() { StandIn.start(); }

    @After
    public void tearDown() { StandIn.stop(); }

    private static MainActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etMobileNumber)).setText("13800138000");
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        login.findViewById(R.id.btLogin).performClick();
        final Intent[] next = new Intent[1];
        assertTrue(StandIn.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println(indent + v.getClass().getSimpleName() + " " + name(v) + " '" + ((TextView) v).getText() + "'");
        else System.out.println(indent + v.getClass().getSimpleName() + " " + name(v) + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static String name(View v) {
        try { return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "?"; }
    }

    @Test
    public void probe() {
        System.out.println("now " + System.currentTimeMillis());
        MainActivity main = login();
        main.findViewById(R.id.flGrabTicket).performClick();
        StandIn.settle();
        dump(main.getWindow().getDecorView(), "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StandIn.settle();
        dump(main.findViewById(R.id.lvOrder), "");
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
    }
}
