/*
 * Robolectric tests for recording tickets, driven from a login. They cover the ticket-note tab's
 * routes, a route's line list, the calendar, the ticket entry form and the passenger list, with
 * StandIn serving the fixed data listed in the class comment. Activities are built through start,
 * which records each controller so tearDown destroys them in reverse. The helpers build on each
 * other: login feeds openRoute, which feeds openLine. waitRows and rows read the line list back as
 * "id 已售:n" strings to compare against StandIn's data. Expected dates come from the real clock
 * through day, date and format, so they move with the day the tests run.
 */
package com.galnero.tickets.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.StandIn;
import com.galnero.tickets.event.TicketNoteBustLineEvent;
import com.galnero.tickets.ui.activity.DaySelectActivity;
import com.galnero.tickets.ui.activity.LineListActivity;
import com.galnero.tickets.ui.activity.LoginActivity;
import com.galnero.tickets.ui.activity.MainActivity;
import com.galnero.tickets.ui.activity.PassengerListActivity;
import com.galnero.tickets.ui.activity.TicketNoteInsertActivity;
import com.galnero.tickets.ui.view.calendar.MonthCellDescriptor;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5, recording tickets: the ticket-note tab, a route's lines, the calendar and entering a
 * ticket, driven from the login against the server stand-in. Stand-in data: route 0 深圳-广州 runs
 * lines 1001 (07:30, 30 seats, 4 sold today), 1002 (08:30) and 1003 (18:00, 10 seats, sold until
 * day +20) today; boarding areas 南山区 (1001, 1002) and 福田区 (1001, 1002, 1003).
 */
@RunWith(RobolectricTestRunner.class)
public class TicketNoteTest {

    /**
     * Controllers in creation order; tearDown reverses the list in place, since nothing reads it
     * afterwards.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        StandIn.start();
    }

    @After
    public void tearDown() {
        // Newest first, so a screen started from another is destroyed before the one that started
        // it.
        Collections.reverse(controllers);
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        StandIn.stop();
    }

    // Job 1, and the mend: with the check-ticket tab's routes cached (and "全部线路" put into them),
    // the ticket-note tab lists the routes without it instead of crashing.
    // (EventBus catches what a handler throws, so the handlers' exceptions are collected.)
    @Test
    public void ticketNoteTabListsRoutesAfterCheckTicketTabLoadedThem() {
        // This user's login opens MainActivity on the check-ticket tab, which loads the routes and
        // caches them.
        MainActivity main = login("13800138000", "123456");
        ListView checkList = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
        // More than one row means StandIn's routes reached the check-ticket tab; its header then
        // shows 全部线路, the entry added to the cached routes.
        assertTrue(StandIn.idleUntil(() -> checkList.getAdapter().getCount() > 1));
        assertEquals("全部线路", ((TextView) main.findViewById(R.id.tvOn)).getText().toString());

        Seen seen = new Seen();
        // Registered only around the tab switch, so only handler exceptions from loading the
        // ticket-note tab are counted; the finally block unregisters it even when an assertion
        // fails.
        EventBus.getDefault().register(seen);
        try {
            main.findViewById(R.id.flTicketNote).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the fragment transaction
            ListView routes = (ListView) main.findViewById(R.id.lvTicketNote);
            assertTrue(StandIn.idleUntil(() -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0));
            assertEquals(View.VISIBLE, routes.getVisibility());
            // Exactly StandIn's two routes, without the 全部线路 entry from the check-ticket cache;
            // the adapter separates the endpoints with tabs.
            assertEquals(Arrays.asList("深圳\t-\t广州", "深圳\t-\t东莞"), rowTexts(routes.getAdapter(), R.id.tvOn));
            // Compared with an empty list, so a failure prints the caught exceptions.
            assertEquals(new ArrayList<Throwable>(), seen.thrown);
        } finally {
            EventBus.getDefault().unregister(seen);
        }
    }

    /** Records the exceptions that EventBus caught from event handlers, and the tab's route replies. */
    public static class Seen {
        /**
         * Throwables that EventBus caught from any subscriber while this object was registered.
         */
        final List<Throwable> thrown = new ArrayList<Throwable>();
        /**
         * isSuccess of each TicketNoteBustLineEvent, in arrival order; a false marks a failed
         * route request.
         */
        final List<Boolean> routeReplies = new ArrayList<Boolean>();

        /**
         * EventBus finds handlers by the public onEvent name and the event's parameter type, so
         * the class and both methods must stay public.
         */
        public void onEvent(SubscriberExceptionEvent event) {
            thrown.add(event.throwable);
        }

        public void onEvent(TicketNoteBustLineEvent event) {
            routeReplies.add(event.isSuccess);
        }
    }

    // Job 1, error path: a failed route request shows the error layout; 重试 asks again.
    @Test
    public void failedRouteRequestShowsErrorAndRetryListsRoutes() {
        // Saved so the finally block can restore StandIn's proxy setting for the retry and later
        // tests.
        String port = System.getProperty("http.proxyPort");
        Seen seen = new Seen();
        MainActivity main;
        try {
            // Runs after the login reply but before MainActivity starts, so the login still
            // reaches StandIn while the tab's first route request goes to port 1 and fails.
            main = login("13800138001", "654321", () -> {
                System.setProperty("http.proxyPort", "1"); // nothing listens there
                EventBus.getDefault().register(seen);
            });
            // Waits for a failed route reply instead of polling the layout, so the error layout is
            // checked only after the request has failed.
            assertTrue(StandIn.idleUntil(() -> seen.routeReplies.contains(false)));
            assertEquals(View.VISIBLE, main.findViewById(R.id.errorLayout).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.lvTicketNote).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
            EventBus.getDefault().unregister(seen);
        }
        // The proxy has been restored by now, so retry reaches StandIn again.
        main.findViewById(R.id.retryBtn).performClick();
        ListView routes = (ListView) main.findViewById(R.id.lvTicketNote);
        // Succeeds only once the list is visible again and holds both routes.
        assertTrue(StandIn.idleUntil(() -> routes.getVisibility() == View.VISIBLE && routes.getAdapter().getCount() == 2));
        assertEquals(View.GONE, main.findViewById(R.id.errorLayout).getVisibility());
    }

    // Job 2: a route's lines, the area picker, 昨天/明天 with yesterday as the limit, 返回.
    @Test
    public void routeShowsItsLinesByAreaAndDay() {
        LineListActivity lines = openRoute(login("13800138000", "123456"), 0);
        PullToRefreshListView list = (PullToRefreshListView) lines.findViewById(R.id.listView);
        TextView day = (TextView) lines.findViewById(R.id.tvToday);
        // Today's lines of route 0 in all areas; 1001 shows the 4 tickets StandIn has sold today.
        assertEquals(Arrays.asList("1001 已售:4", "1002 已售:0", "1003 已售:0"), waitRows(list));
        assertEquals(date(0) + "\t今天", day.getText().toString());
        TextView area = (TextView) lines.findViewById(R.id.tvOn);
        assertEquals("全部区域", area.getText().toString());

        area.performClick();
        // The area picker is a PopupWindow, which Robolectric's application shadow records as the
        // latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView areas = (ListView) popup.getContentView().findViewById(R.id.listView);
        assertEquals(Arrays.asList("全部区域", "南山区", "福田区"), rowTexts(areas.getAdapter(), R.id.tvName));
        // Position 1 is 南山区; choosing it closes the popup and reloads only the lines boarding
        // there, 1001 and 1002.
        areas.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("南山区", area.getText().toString());
        assertEquals(Arrays.asList("1001 已售:4", "1002 已售:0"), waitRows(list));

        // Tomorrow's rows keep the area filter: StandIn has one ticket sold on 1002 for that day.
        lines.findViewById(R.id.tvTomorrow).performClick();
        assertEquals(date(1) + "\t明天", day.getText().toString());
        assertEquals(Arrays.asList("1001 已售:0", "1002 已售:1"), waitRows(list));

        // Two steps back go from tomorrow to today to yesterday; the list is awaited between
        // clicks so each reload finishes before the next.
        View back = lines.findViewById(R.id.tvYestoday);
        back.performClick();
        waitRows(list);
        back.performClick();
        assertEquals(date(-1) + "\t昨天", day.getText().toString());
        assertEquals(Arrays.asList("1001 已售:1", "1002 已售:0"), waitRows(list));
        // Yesterday is the earliest day allowed, so the back control turns disabled there.
        assertFalse(back.isEnabled());

        lines.findViewById(R.id.tvBack).performClick();
        assertTrue(lines.isFinishing());
    }

    // Job 3: tapping the date opens the calendar on that day; a day picked there reloads the list.
    @Test
    public void calendarPickReloadsTheLinesForThatDay() {
        LineListActivity lines = openRoute(login("13800138000", "123456"), 0);
        PullToRefreshListView list = (PullToRefreshListView) lines.findViewById(R.id.listView);
        waitRows(list);

        lines.findViewById(R.id.tvToday).performClick();
        // The calendar is started for a result, and the same intent is needed later to hand the
        // result back.
        Intent open = shadowOf(lines).getNextStartedActivityForResult().intent;
        DaySelectActivity calendar = start(DaySelectActivity.class, open);
        List<View> cells = dayCells(calendar);
        // The calendar opens with the list's current day, today, selected.
        assertEquals(date(0), selectedDays(cells).get(0));

        // Today plus 25 always falls in this month or the next, both of which the calendar shows,
        // so the cell exists.
        cell(cells, date(25)).performClick();
        assertTrue(calendar.isFinishing());
        Intent result = shadowOf(calendar).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        assertEquals(date(25), result.getStringExtra("dateStr"));

        // Feeds the calendar's result back as if it had returned to the line list.
        shadowOf(lines).receiveResult(open, Activity.RESULT_OK, result);
        // A day that is not yesterday, today or tomorrow shows as the bare date, with no tab and
        // suffix.
        assertEquals(date(25), ((TextView) lines.findViewById(R.id.tvToday)).getText().toString());
        // line 1003 is sold only until day +20
        assertEquals(Arrays.asList("1001 已售:0", "1002 已售:0"), waitRows(list));
    }

    // Job 4: the line's details, 提交 from 11 digits, a recorded ticket, and the stand-in's refusal.
    @Test
    public void enteringATicketRecordsItAndShowsTheRefusal() {
        TicketNoteInsertActivity insert = openLine(2); // 1003, 10 seats
        assertEquals("会展-天河", text(insert, R.id.tvLineName));
        // The date with its Chinese weekday name, then the line's departure time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(day(0)) + " 18:00",
                text(insert, R.id.tvStartDate));
        assertEquals("会展中心", text(insert, R.id.tvStartLocation));
        assertEquals("天河体育中心", text(insert, R.id.tvEndLocation));

        EditText mobile = (EditText) insert.findViewById(R.id.etMobileNumber);
        View submit = insert.findViewById(R.id.btSubmit);
        // Ten digits leave submit disabled; it enables at eleven.
        mobile.setText("1391234567");
        assertFalse(submit.isEnabled());
        for (int i = 0; i < 4; i++) {
            insert.findViewById(R.id.ivCountAdd).performClick();
        }
        for (int i = 0; i < 2; i++) {
            mobile.setText("1391234567" + i);
            assertTrue(submit.isEnabled());
            submit.performClick();
            // The form clears the mobile field only after a successful reply, so an empty field
            // marks the ticket as recorded.
            assertTrue(StandIn.idleUntil(() -> mobile.getText().length() == 0));
            assertEquals("录入成功!", ShadowToast.getTextOfLatestToast());
            assertFalse(submit.isEnabled());
        }

        // The third submission finds 0 seats left; StandIn refuses it with code 8005 and the typed
        // mobile stays for correction.
        mobile.setText("13912345672");
        submit.performClick();
        assertTrue(StandIn.idleUntil(() -> "余票不足，剩余0张[8005]".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("13912345672", mobile.getText().toString());
    }

    // Rule: − and + keep the count within 1..5, toasting at the bounds.
    @Test
    public void countStaysWithinOneToFive() {
        TicketNoteInsertActivity insert = openLine(0);
        View less = insert.findViewById(R.id.ivCountReduce);
        View more = insert.findViewById(R.id.ivCountAdd);
        assertEquals("1", text(insert, R.id.tvCount));
        less.performClick();
        // At 1, minus leaves the count unchanged and only toasts.
        assertEquals("1", text(insert, R.id.tvCount));
        assertEquals("数量不能再少了哦~", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) {
            more.performClick();
        }
        assertEquals("5", text(insert, R.id.tvCount));
        // Cleared so the assertion below can only match a toast from this click.
        ShadowToast.reset();
        more.performClick();
        assertEquals("5", text(insert, R.id.tvCount));
        assertEquals("最多只可以录入5张哦~", ShadowToast.getTextOfLatestToast());
        // Minus from 5 works normally, so the upper bound does not lock the control.
        less.performClick();
        assertEquals("4", text(insert, R.id.tvCount));
    }

    // Rule: the calendar shows this month and the next; only days from today on are enabled; the day
    // it was opened on is the one selected, and a tap on a past day does nothing.
    @Test
    public void calendarEnablesOnlyDaysFromToday() {
        LineListActivity lines = openRoute(login("13800138000", "123456"), 0);
        PullToRefreshListView list = (PullToRefreshListView) lines.findViewById(R.id.listView);
        waitRows(list);
        // Moving to tomorrow first makes the day the calendar opens on differ from today, so the
        // two can be told apart.
        lines.findViewById(R.id.tvTomorrow).performClick();
        waitRows(list);
        lines.findViewById(R.id.tvToday).performClick();
        DaySelectActivity calendar = start(DaySelectActivity.class,
                shadowOf(lines).getNextStartedActivityForResult().intent);

        ListView months = (ListView) calendar.findViewById(R.id.calendar_view);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // Exactly two months: this one and the next.
        assertEquals(2, months.getAdapter().getCount());
        assertEquals(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(day(0)),
                ((TextView) months.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(next.getTime()),
                ((TextView) months.getChildAt(1).findViewById(R.id.title)).getText().toString());

        List<View> cells = dayCells(calendar);
        String today = date(0);
        int enabled = 0;
        View past = null;
        for (View cell : cells) {
            MonthCellDescriptor d = (MonthCellDescriptor) cell.getTag();
            String s = format(d.getDate());
            // yyyy-MM-dd strings sort in date order, so this picks today and later; cells padding
            // the grid from other months are never enabled.
            boolean shouldBe = d.isCurrentMonth() && s.compareTo(today) >= 0;
            assertEquals(s, shouldBe, cell.isEnabled());
            if (shouldBe) {
                enabled++;
            } else if (d.isCurrentMonth() && past == null) {
                past = cell;
            }
        }
        // Today up to the last day of next month.
        LocalDate now = LocalDate.now();
        // From today up to, not including, the 1st of the month after next; on the 10th of a
        // 30-day month followed by a 31-day month that is 21 + 31 = 52 days.
        int expected = (int) ChronoUnit.DAYS.between(now, now.withDayOfMonth(1).plusMonths(2));
        assertEquals(expected, enabled);
        // The day the calendar was opened on, tomorrow, is the only one selected.
        assertEquals(Collections.singletonList(date(1)), selectedDays(cells));

        if (past != null) { // none on the 1st of a month
            // Touch events instead of performClick, because performClick runs the listener even on
            // a disabled view while touches are ignored.
            tap(past);
            assertFalse(calendar.isFinishing());
            assertEquals(Collections.singletonList(date(1)), selectedDays(cells));
        }
    }

    // Rule: an entered ticket shows in the line's passenger list and in the line's sold count.
    @Test
    public void enteredTicketShowsInPassengerListAndSoldCount() {
        MainActivity main = login("13800138000", "123456");
        LineListActivity lines = openRoute(main, 0);
        PullToRefreshListView list = (PullToRefreshListView) lines.findViewById(R.id.listView);
        waitRows(list);
        TicketNoteInsertActivity insert = openLine(lines, list, 0); // 1001
        // Count 1 becomes 2.
        insert.findViewById(R.id.ivCountAdd).performClick();
        EditText mobile = (EditText) insert.findViewById(R.id.etMobileNumber);
        mobile.setText("13700001111");
        insert.findViewById(R.id.btSubmit).performClick();
        assertTrue(StandIn.idleUntil(() -> mobile.getText().length() == 0));

        // Pull-to-refresh from the top reloads the list; 4 sold plus the 2 just entered gives 6.
        pull(lines, list, true);
        assertTrue(StandIn.idleUntil(() -> rows(list).get(0).equals("1001 已售:6")));

        // The passenger list is opened directly with the line id and today's date as extras,
        // instead of through the list's UI.
        Intent passengers = new Intent(main, PassengerListActivity.class)
                .putExtra("lineId", "1001").putExtra("startDate", date(0));
        PassengerListActivity passengerList = start(PassengerListActivity.class, passengers);
        ExpandableListView groups = ((PullToRefreshExpandableListView) passengerList.findViewById(R.id.expandListView))
                .getRefreshableView();
        List<String> found = new ArrayList<String>();
        // The rows are rebuilt on every poll, because the adapter may be replaced when the reply
        // arrives.
        assertTrue(StandIn.idleUntil(() -> {
            found.clear();
            ExpandableListAdapter a = groups.getExpandableListAdapter();
            for (int g = 0; a != null && g < a.getGroupCount(); g++) {
                for (int c = 0; c < a.getChildrenCount(g); c++) {
                    // Each child row is built fresh with no view to reuse, and marked as last when
                    // it ends its group.
                    View row = a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, groups);
                    found.add(((TextView) row.findViewById(R.id.tvPassengerInfo)).getText().toString());
                }
            }
            // A row shows the mobile, two tabs and the ticket count.
            return found.contains("13700001111\t\t2张");
        }));
    }

    // --- helpers ---

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private MainActivity login(String mobileNumber, String password) {
        // A no-op runnable: nothing needs to happen between the login and MainActivity.
        return login(mobileNumber, password, () -> { });
    }

    /** Logs in on LoginActivity; beforeMain runs between the login and the start of MainActivity. */
    private MainActivity login(String mobileNumber, String password, Runnable beforeMain) {
        // Started with no intent, the same way in every test that logs in.
        LoginActivity login = start(LoginActivity.class, null);
        // StandIn performs the login on this activity and returns the intent it started for
        // MainActivity.
        Intent next = StandIn.logIn(login, mobileNumber, password);
        beforeMain.run();
        return start(MainActivity.class, next);
    }

    /** Opens the ticket-note tab and taps route i. */
    private LineListActivity openRoute(MainActivity main, int i) {
        main.findViewById(R.id.flTicketNote).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the fragment transaction
        ListView routes = (ListView) main.findViewById(R.id.lvTicketNote);
        // Waits until row i exists, so the tap below hits a real route.
        assertTrue(StandIn.idleUntil(() -> routes.getVisibility() == View.VISIBLE && routes.getAdapter().getCount() > i));
        routes.performItemClick(null, i, i);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LineListActivity.class.getName(), intent.getComponent().getClassName());
        return start(LineListActivity.class, intent);
    }

    /** Logs in and taps today's line i of route 0. */
    private TicketNoteInsertActivity openLine(int i) {
        LineListActivity lines = openRoute(login("13800138000", "123456"), 0);
        PullToRefreshListView list = (PullToRefreshListView) lines.findViewById(R.id.listView);
        waitRows(list);
        return openLine(lines, list, i);
    }

    private TicketNoteInsertActivity openLine(LineListActivity lines, PullToRefreshListView list, int i) {
        // Row 0 is the header, so line i is at position i + 1.
        list.getRefreshableView().performItemClick(null, i + 1, i + 1); // row 0 is the list's header
        Intent intent = shadowOf(lines).getNextStartedActivity();
        assertEquals(TicketNoteInsertActivity.class.getName(), intent.getComponent().getClassName());
        return start(TicketNoteInsertActivity.class, intent);
    }

    /** Waits for the line list to show rows and returns them as "id 已售:n". */
    private static List<String> waitRows(PullToRefreshListView list) {
        // Returns only when the list is visible and has at least one line row after the header.
        assertTrue(StandIn.idleUntil(() -> list.getVisibility() == View.VISIBLE && rows(list).size() > 0));
        return rows(list);
    }

    private static List<String> rows(PullToRefreshListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getRefreshableView());
            // The ID: prefix is stripped, so a row reads like "1001 已售:4".
            rows.add(((TextView) row.findViewById(R.id.tvLineID)).getText().toString().replace("ID:", "")
                    + " " + ((TextView) row.findViewById(R.id.tvHasSell)).getText());
        }
        return rows;
    }

    private static List<String> rowTexts(ListAdapter adapter, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated against a throwaway LinearLayout parent, not attached to any
            // list.
            texts.add(((TextView) adapter.getView(i, null, new LinearLayout(RuntimeEnvironment.getApplication()))
                    .findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void layout(Activity a, int height) {
        View root = a.getWindow().getDecorView();
        // Measures and lays out the whole window at 480 px by height, so views get real sizes and
        // positions for touches and child lookups.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, height);
    }

    /** A drag of 200 px on the widget: down at its top (fromTop) or up at its end. */
    private static void pull(Activity a, PullToRefreshListView list, boolean fromTop) {
        layout(a, 800);
        ListView inner = list.getRefreshableView();
        // Scrolls to the top or the bottom row; the second layout applies that scroll before the
        // drag.
        inner.setSelection(fromTop ? 0 : inner.getCount() - 1);
        layout(a, 800);
        float x = list.getWidth() / 2f;
        // The drag starts 50 px in from the chosen edge and moves 200 px toward the centre.
        float y1 = fromTop ? 50 : list.getHeight() - 50;
        float y2 = fromTop ? y1 + 200 : y1 - 200;
        touch(list, MotionEvent.ACTION_DOWN, x, y1);
        touch(list, MotionEvent.ACTION_MOVE, x, y2);
        touch(list, MotionEvent.ACTION_UP, x, y2);
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta keys pressed.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Returns the event to the shared pool once dispatch is done.
        e.recycle();
    }

    /** The day cells of every month the calendar shows, laid out. */
    private static List<View> dayCells(DaySelectActivity calendar) {
        // 4000 px tall, so the ListView creates a row view for each month instead of only those
        // that fit a phone-sized window.
        layout(calendar, 4000);
        ListView months = (ListView) calendar.findViewById(R.id.calendar_view);
        List<View> cells = new ArrayList<View>();
        for (int m = 0; m < months.getChildCount(); m++) {
            ViewGroup grid = (ViewGroup) months.getChildAt(m).findViewById(R.id.calendar_grid);
            for (int w = 0; w < grid.getChildCount(); w++) {
                ViewGroup week = (ViewGroup) grid.getChildAt(w);
                // Week rows the month does not need are hidden and hold no real days.
                if (week.getVisibility() != View.VISIBLE) {
                    continue;
                }
                for (int d = 0; d < week.getChildCount(); d++) {
                    // Only cells tagged with a MonthCellDescriptor are day cells.
                    if (week.getChildAt(d).getTag() instanceof MonthCellDescriptor) {
                        cells.add(week.getChildAt(d));
                    }
                }
            }
        }
        return cells;
    }

    private static View cell(List<View> cells, String date) {
        for (View cell : cells) {
            MonthCellDescriptor d = (MonthCellDescriptor) cell.getTag();
            // Padding cells from a neighbouring month may show the same date; isCurrentMonth picks
            // the month's own cell.
            if (d.isCurrentMonth() && format(d.getDate()).equals(date)) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + date);
    }

    private static List<String> selectedDays(List<View> cells) {
        List<String> days = new ArrayList<String>();
        for (View cell : cells) {
            if (cell.isSelected()) {
                days.add(format(((MonthCellDescriptor) cell.getTag()).getDate()));
            }
        }
        return days;
    }

    private static Date day(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries across month and year ends, so an offset of 25 can land in the next
        // month.
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c.getTime();
    }

    private static String date(int offset) {
        return format(day(offset));
    }

    private static String format(Date d) {
        // yyyy-MM-dd matches the dateStr extra the calendar returns and sorts in date order as
        // text.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d);
    }
}
