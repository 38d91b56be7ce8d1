package com.galnero.tickets.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.StandIn;
import com.galnero.tickets.ui.activity.LoginActivity;
import com.galnero.tickets.ui.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the check-ticket tab, a line's passengers, the search and the keypad, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckTicketTest {

    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        StandIn.start();
    }

    @After
    public void tearDown() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        StandIn.stop();
    }

    /** Job 1: the day's lines of all routes, the route picker, the day buttons, pull down. */
    @Test
    public void dayLinesOfAllRoutesThenOneRouteAndOtherDays() {
        Activity main = loginToCheckTab();
        View tab = main.findViewById(R.id.flContent);
        assertEquals("全部线路", ((TextView) main.findViewById(R.id.tvOn)).getText().toString());
        String rows = rows(main);
        System.out.println(rows);
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Logs in as the operator whose login selects check_ticket and waits for the day's lines. */
    private Activity loginToCheckTab() {
        LoginActivity login = start(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.etMobileNumber)).setText("13800138000");
        ((TextView) login.findViewById(R.id.etPassword)).setText("123456");
        login.findViewById(R.id.btLogin).performClick();
        assertTrue(StandIn.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        Activity main = start(MainActivity.class, shadowOf(login).getNextStartedActivity());
        assertTrue(StandIn.idleUntil(() -> lineList(main).getVisibility() == View.VISIBLE));
        return main;
    }

    private static PullToRefreshListView lineList(Activity a) {
        return (PullToRefreshListView) a.findViewById(R.id.flContent).findViewById(R.id.listView);
    }

    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
    }

    /** The rows the line list shows, one line of texts per row. */
    private static String rows(Activity a) {
        layout(a);
        ListView list = lineList(a).getRefreshableView();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(texts(list.getChildAt(i))).append('\n');
        }
        return sb.toString();
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** A drag of 100dp on a pull-to-refresh widget: down from the top, or up from the end. */
    private static void pull(PullToRefreshBase<?> widget, boolean down) {
        float d = 100 * widget.getResources().getDisplayMetrics().density;
        float y0 = down ? 10 : widget.getHeight() - 10, y1 = down ? y0 + d : y0 - d;
        long t = SystemClock.uptimeMillis();
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y1, 0));
    }
}
