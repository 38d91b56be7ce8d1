/*
 * Robolectric tests that drive the scheduling tab and a line's schedule screen against the StandIn
 * server, which is started before each test and stopped after it. Each test logs in through
 * openTab, which starts LoginActivity and MainActivity through start, taps the tab and waits until
 * loading ends; openLine then opens one line's schedule from MainActivity's next started intent.
 * Screens are read back as "|"-joined texts of visible TextViews (texts, text, rows), and gestures
 * are simulated with tap, choose and pull. Some tests edit the server's data by reflection
 * (storeList, storeLine, set), which must happen before the load it is meant to change. tearDown
 * destroys every recorded screen before stopping the server.
 */
package com.galnero.tickets.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.StandIn;
import com.galnero.tickets.ui.activity.ArrangementActivity;
import com.galnero.tickets.ui.activity.BatchEditActivity;
import com.galnero.tickets.ui.activity.DefaultDriverActivity;
import com.galnero.tickets.ui.activity.LoginActivity;
import com.galnero.tickets.ui.activity.MainActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs 1-3 and 9: the scheduling tab, its filters, a line's schedule, the default driver. */
@RunWith(RobolectricTestRunner.class)
public class ArrangementTest {

    /**
     * Month and day without zero padding, matching the day column of the schedule rows: for
     * example 5 March formats as "3月5日".
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("M月d日");
    /**
     * Static because the static helpers start and openTab record into it; destroyAll empties it
     * after every test, so no controller carries over to the next test.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    /**
     * Set by openTab and read by openLine for MainActivity's next started intent, so a test must
     * call openTab before openLine.
     */
    private static MainActivity main;
    /**
     * Taken when the test instance is built; every date the schedule tests expect is computed from
     * it.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() {
        StandIn.start();
    }

    @After
    public void tearDown() {
        // Screens are destroyed first and the server is stopped after them.
        destroyAll();
        StandIn.stop();
    }

    // Job 1: company, totals, rows of 10; pull down reloads page 1, pull up appends page 2.
    @Test
    public void linesArePagedAndPulled() throws Exception {
        // The live list inside the server's store, so lines added here are what the tab will
        // fetch; it is edited before openTab for that reason.
        List<Object> lines = storeList("lines");
        for (int i = 0; i < 6; i++) {
            // A Gson round trip yields a separate object of the same class, so giving it a new
            // together_line_id (9001 to 9006) leaves the original line unchanged.
            Object copy = new Gson().fromJson(new Gson().toJson(lines.get(i)), lines.get(i).getClass());
            set(copy, "together_line_id", 9001 + i);
            lines.add(copy);
        }
        View tab = openTab("13800138000", "123456");
        // With the six copies the title must report 12 lines, and only the first page of 10 rows
        // is shown.
        assertEquals("鹏城快线客运有限公司|共有12条线路,当前上架线路10条", texts(tab, R.id.tvTitle, R.id.tvNotice));
        PullToRefreshListView ptr = ptr(tab, R.id.lvArrangement);
        List<String> rows = rows(ptr);
        assertEquals(10, rows.size());
        assertEquals("线路ID：1001|粤B12345|上架|07:30|排班|科技园地铁站A出口|珠江新城", rows.get(0));
        assertTrue(rows.get(5), rows.get(5).startsWith("线路ID：2003|粤S56789|下架|09:00"));

        // A pull up at the list's end loads page 2, which appends the two remaining rows; the last
        // one is the sixth copy, id 9006.
        pull(ptr, false);
        assertTrue(StandIn.idleUntil(() -> rows(ptr).size() == 12));
        assertTrue(rows(ptr).get(11).startsWith("线路ID：9006|"));
        // A pull down reloads page 1 and replaces the list, so the count drops back from 12 to 10.
        pull(ptr, true);
        assertTrue(StandIn.idleUntil(() -> rows(ptr).size() == 10));
        pull(ptr, false);
        assertTrue(StandIn.idleUntil(() -> rows(ptr).size() == 12));
        // A third page holds nothing: the screen only toasts, and the 12 rows stay as they were.
        pull(ptr, false);
        assertTrue(StandIn.idleUntil(() -> "没有更多数据...".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(12, rows(ptr).size());
    }

    // Job 1: an operator without the scheduling right.
    @Test
    public void operatorWithoutRightSeesNoRetry() {
        // This login lacks the scheduling right: the error layout replaces the list, its retry
        // button is hidden, and the toast carries the error code.
        View tab = openTab("13800138001", "654321");
        assertEquals(View.VISIBLE, view(tab, R.id.errorLayout).getVisibility());
        assertEquals("您没有排班权限|请向管理员申请排班权限", texts(tab, R.id.errorTextView, R.id.errorTextView2));
        assertEquals(View.GONE, view(tab, R.id.retryBtn).getVisibility());
        assertEquals("您没有排班权限[10800005]", ShadowToast.getTextOfLatestToast());
    }

    // Job 2: the filter icon, one options list at a time, a choice reloads the list.
    @Test
    public void filterByLineName() {
        View tab = openTab("13800138000", "123456");
        View bar = tab.findViewById(R.id.llArrangementFilter);
        // The filter bar stays hidden until the filter icon is tapped; text(bar) then reads its
        // three visible labels in layout order.
        assertEquals(View.GONE, bar.getVisibility());
        tab.findViewById(R.id.ivArrangeFilter).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("线路名称|发车时间|线路状态", text(bar));

        tab.findViewById(R.id.rlStartTime).performClick();
        assertEquals(View.VISIBLE, view(tab, R.id.pwLineStartTime).getVisibility());
        // Opening the line-name list hides the start-time list, so only one options popup is
        // visible at a time.
        tab.findViewById(R.id.rlLineName).performClick();
        assertEquals(View.GONE, view(tab, R.id.pwLineStartTime).getVisibility());
        assertEquals(View.VISIBLE, view(tab, R.id.pwLineName).getVisibility());
        ListView options = (ListView) tab.findViewById(R.id.pwLineName).findViewById(R.id.listView);
        // The options load asynchronously; waiting for more than six entries makes index 6
        // readable.
        assertTrue(StandIn.idleUntil(() -> options.getAdapter().getCount() > 6));
        assertEquals("东莞周边游", text(options.getAdapter().getView(6, null, options)));

        // Choosing option 6 reloads the list with that name as a filter: one line remains, the
        // popup closes and the line-name marker appears.
        choose(tab, R.id.pwLineName, 6);
        PullToRefreshListView ptr = ptr(tab, R.id.lvArrangement);
        assertTrue(StandIn.idleUntil(() -> rows(ptr).size() == 1));
        assertTrue(rows(ptr).get(0).startsWith("线路ID：2003|"));
        assertEquals("共有1条线路,当前上架线路0条", texts(tab, R.id.tvNotice));
        assertEquals(View.GONE, view(tab, R.id.pwLineName).getVisibility());
        assertEquals(View.VISIBLE, view(tab, R.id.ivLineName).getVisibility());
    }

    // The filter values sent: they add up, each list sends its own value, the first option is "all".
    @Test
    public void filterValuesAreSentTogether() {
        View tab = openTab("13800138000", "123456");
        tab.findViewById(R.id.ivArrangeFilter).performClick();
        PullToRefreshListView ptr = ptr(tab, R.id.lvArrangement);
        // Start-time option 1 alone leaves 3 lines, all on sale.
        choose(tab, R.id.pwLineStartTime, 1);
        assertTrue(StandIn.idleUntil(() -> "共有3条线路,当前上架线路3条".equals(texts(tab, R.id.tvNotice))));
        assertTrue(rows(ptr).get(0).startsWith("线路ID：1001|"));
        assertTrue(rows(ptr).get(2).startsWith("线路ID：2001|"));
        // State option 2 is added to the start-time value, not swapped for it, so the result drops
        // to 0 lines and the empty view shows.
        choose(tab, R.id.pwLineState, 2);
        assertTrue(StandIn.idleUntil(() -> "共有0条线路,当前上架线路0条".equals(texts(tab, R.id.tvNotice))));
        assertEquals(View.VISIBLE, view(tab, R.id.rlEmptyView).getVisibility());
        // Option 0 of start time clears only that filter: the state filter alone leaves 1 line,
        // and the start-time marker hides.
        choose(tab, R.id.pwLineStartTime, 0);
        assertTrue(StandIn.idleUntil(() -> "共有1条线路,当前上架线路0条".equals(texts(tab, R.id.tvNotice))));
        assertEquals(View.GONE, view(tab, R.id.ivLineStartTime).getVisibility());
        // Switching the state to option 1 with no start-time filter gives 5 lines, all on sale.
        choose(tab, R.id.pwLineState, 1);
        assertTrue(StandIn.idleUntil(() -> "共有5条线路,当前上架线路5条".equals(texts(tab, R.id.tvNotice))));
    }

    // Job 3: the header and the days with driver, car, sold and released seats; pull up adds months.
    @Test
    public void lineScheduleShowsDaysAndPullsMonths() {
        ArrangementActivity a = openLine(openTab("13800138000", "123456"), 0);
        assertEquals("线路ID:1001|上下班|上架|07:30|科技园地铁站A出口|珠江新城|张伟", texts(a, R.id.tvLineID,
                R.id.tvStyle, R.id.tvStatus, R.id.tvTime, R.id.tvStart, R.id.tvStop, R.id.tvDriverName));
        LocalDate from = today.minusDays(30);
        LocalDate to = today.plusDays(60);
        // The year is shown only when the range crosses a year: if today were 15 December, the
        // range 15 November to 13 February spans two years, so both ends use "yyyy年M月d日".
        String f = from.getYear() == to.getYear() ? "M月d日" : "yyyy年M月d日";
        assertEquals(from.format(DateTimeFormatter.ofPattern(f)) + "-" + to.format(DateTimeFormatter.ofPattern(f)),
                texts(a, R.id.tvDate));
        assertEquals(View.VISIBLE, view(a, R.id.tvBatchModify).getVisibility());

        PullToRefreshListView ptr = ptr(a, R.id.lvArrangement);
        List<String> rows = rows(ptr);
        // The first load runs from today to the month's end and keeps adding whole months while
        // that gives fewer than three days: on 30 January, 31 January is one day away (less than
        // 2), so the end moves to the last day of February, and the rows number the days between
        // plus one.
        LocalDate last = today.withDayOfMonth(today.lengthOfMonth());
        while (ChronoUnit.DAYS.between(today, last) < 2) {
            last = last.plusMonths(1).withDayOfMonth(last.plusMonths(1).lengthOfMonth());
        }
        assertEquals(ChronoUnit.DAYS.between(today, last) + 1, rows.size());

        // Every day from today through today+60 is expected once the months are pulled in; each
        // pull up must add rows, and the loop stops after four pulls.
        long expected = ChronoUnit.DAYS.between(today, to) + 1;
        for (int months = 0; rows(ptr).size() < expected && months < 4; months++) {
            int before = rows(ptr).size();
            pull(ptr, false);
            assertTrue(StandIn.idleUntil(() -> rows(ptr).size() > before));
        }
        rows = rows(ptr);
        assertEquals(expected, rows.size());
        // A day with a driver shows driver, car and contact and offers 修改; a day with none, such
        // as today+4, shows only seats and offers 添加排班.
        assertEquals(today.format(DAY) + "|张伟|粤B12345|13710000001|已售：4|放票：30|修改", rows.get(0));
        assertEquals(today.plusDays(4).format(DAY) + "|已售：0|放票：30|添加排班", rows.get(4));
        assertTrue(rows.get(rows.size() - 1).startsWith(to.format(DAY) + "|"));
        // Past the last sale day, a pull up adds no rows even after all pending work settles.
        pull(ptr, false);
        StandIn.settle();
        assertEquals(expected, rows(ptr).size());
    }

    // Month chaining: a month giving fewer than three days fetches the next one at once, and only
    // until there are three.
    @Test
    public void shortMonthChainsTheNext() throws Exception {
        // The sale window is moved to start on this month's last day, so the current month yields
        // only one day: for example, on 10 January toMonthEnd is 21, so ticket_start is 21 and
        // ticket_end is 91.
        Object line = storeLine(1003);
        int toMonthEnd = (int) ChronoUnit.DAYS.between(today, today.withDayOfMonth(today.lengthOfMonth()));
        set(line, "ticket_start", toMonthEnd);
        set(line, "ticket_end", toMonthEnd + 70);
        PullToRefreshListView ptr = ptr(openLine(openTab("13800138000", "123456"), 2), R.id.lvArrangement);
        LocalDate next = today.plusMonths(1);
        // One day is fewer than three, so the next month is fetched at once; after that month
        // there are enough days, and settle then confirms that no third month follows.
        assertTrue(StandIn.idleUntil(() -> rows(ptr).size() == 1 + next.lengthOfMonth()));
        StandIn.settle();
        List<String> rows = rows(ptr);
        assertEquals(1 + next.lengthOfMonth(), rows.size());
        assertTrue(rows.get(0).startsWith(today.withDayOfMonth(today.lengthOfMonth()).format(DAY) + "|"));
        assertTrue(rows.get(1).startsWith(next.withDayOfMonth(1).format(DAY) + "|"));
    }

    // Slip: 批量修改 hidden for a line without ticket dates comes back when a reload brings dates.
    @Test
    public void batchModifyReturnsWhenDatesArrive() throws Exception {
        ArrangementActivity a = openLine(openTab("13800138000", "123456"), 5);
        assertEquals("无日常排班", texts(a, R.id.tvDate));
        assertEquals(View.GONE, view(a, R.id.tvBatchModify).getVisibility());
        assertEquals(View.VISIBLE, view(a, R.id.llNoData).getVisibility());

        // The server line gains a sale window from day 0 to day 5; the open screen only sees it
        // after the pull-down reload below.
        Object line = storeLine(2003);
        set(line, "ticket_start", 0);
        set(line, "ticket_end", 5);
        PullToRefreshListView ptr = ptr(a, R.id.lvArrangement);
        pull(ptr, true);
        // The reload has finished once rows exist and the header no longer reports the missing
        // schedule.
        assertTrue(StandIn.idleUntil(() -> !rows(ptr).isEmpty() && !"无日常排班".equals(texts(a, R.id.tvDate))));
        assertEquals(View.VISIBLE, view(a, R.id.tvBatchModify).getVisibility());
        // 批量修改 opens BatchEditActivity for a result.
        a.findViewById(R.id.tvBatchModify).performClick();
        assertEquals(BatchEditActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // Job 9: the default driver, or "无".
    @Test
    public void defaultDriver() {
        View tab = openTab("13800138000", "123456");
        ArrangementActivity a = openLine(tab, 1);
        a.findViewById(R.id.llDriver).performClick();
        // The tap only records an intent, so the driver screen is built here from that intent.
        Activity d = start(DefaultDriverActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("李强|13710000002|粤B23456", texts(d, R.id.tvDriverName, R.id.tvDriverTel, R.id.tvBusNumber));
        a = openLine(tab, 5);
        a.findViewById(R.id.llDriver).performClick();
        d = start(DefaultDriverActivity.class, shadowOf(a).getNextStartedActivity());
        // A line without a default driver shows the placeholder in all three fields.
        assertEquals("无|无|无", texts(d, R.id.tvDriverName, R.id.tvDriverTel, R.id.tvBusNumber));
    }

    // ---- helpers

    /** Destroys the screens a test started, so none stays registered for the next test's events. */
    static void destroyAll() {
        // In reverse order, so screens started later are destroyed before the ones they were
        // started from; remove(i) leaves the list empty.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.remove(i).destroy();
        }
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() carries the activity through create, start and resume, and the controller is
        // recorded for destroyAll.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Logs in through LoginActivity, opens the 排班 tab and returns its view once loaded. */
    static View openTab(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        // StandIn.logIn returns the intent that opens MainActivity after the login.
        main = start(MainActivity.class, StandIn.logIn(login, mobile, password));
        main.findViewById(R.id.flArrangement).performClick();
        // The tab fragment is added asynchronously, so the test waits for its tag before reading
        // its view.
        assertTrue(StandIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tab_arrangement") != null));
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab_arrangement").getView();
        // Loaded means the loading layout is gone and a line name has appeared.
        assertTrue(StandIn.idleUntil(() -> view(tab, R.id.loadingLayout).getVisibility() != View.VISIBLE
                && texts(tab, R.id.tvLineName).length() > 0));
        return tab;
    }

    /** Taps the tab's row at index and returns the line's schedule once loaded. */
    static ArrangementActivity openLine(View tab, int index) {
        // tap allows for header rows; the row's click starts ArrangementActivity from
        // MainActivity, whose intent is used here.
        tap(ptr(tab, R.id.lvArrangement).getRefreshableView(), index);
        ArrangementActivity a = start(ArrangementActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(StandIn.idleUntil(() -> texts(a, R.id.tvLineID).length() > 0 && texts(a, R.id.tvDate).length() > 0));
        // settle lets work still queued after the header appears finish before the caller asserts.
        StandIn.settle();
        return a;
    }

    private static void choose(View tab, int popup, int option) {
        ListView options = (ListView) tab.findViewById(popup).findViewById(R.id.listView);
        // The options list fills asynchronously, so the tap waits until the wanted index exists.
        assertTrue(StandIn.idleUntil(() -> options.getAdapter().getCount() > option));
        tap(options, option);
    }

    /** Taps the list's row at index (after its header rows). */
    static void tap(ListView list, int index) {
        // Header views take the first adapter positions, so index 0 is the first data row; the
        // row's position is also passed as its id.
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The view of that id on the screen (an Activity or a View). */
    static View view(Object screen, int id) {
        // An Activity is searched from its window's decor view.
        return (screen instanceof View ? (View) screen : ((Activity) screen).getWindow().getDecorView()).findViewById(id);
    }

    static PullToRefreshListView ptr(Object screen, int id) {
        return (PullToRefreshListView) view(screen, id);
    }

    /** The visible texts of each row the list's adapter gives, joined by "|". */
    static List<String> rows(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        List<String> rows = new ArrayList<String>();
        // Header and footer positions are skipped, and getView with a null convert view builds
        // each row fresh, so rows scrolled out of sight are read as well.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** A drag of 200px down at the list's top or up at its end (the list is scrolled there first). */
    static void pull(PullToRefreshListView ptr, boolean down) {
        // The list is first scrolled fully to its top (down) or its end (up), since a pull only
        // starts from there.
        for (int i = 0; i < 100; i++) {
            ptr.getRefreshableView().scrollListBy(down ? -200 : 200);
        }
        long t = SystemClock.uptimeMillis();
        int y = down ? 10 : 210;
        int step = down ? 50 : -50;
        // Six events: DOWN at y, four MOVEs of 50px each, then UP where the last MOVE ended
        // (min(5,4) is 4); down goes from 10 to 210 and up from 210 to 10.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 20, y + step * Math.min(i, 4), 0));
        }
    }

    /** The texts of the views with these ids on the screen, joined by "|". */
    static String texts(Object screen, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Each id must name a TextView, or the cast throws ClassCastException.
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view(screen, id)).getText());
        }
        return out.toString();
    }

    /** The non-empty texts of the visible TextViews under view, joined by "|". */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view skips its whole subtree; texts are appended depth-first, and empty ones
        // are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    // The stand-in's data, changed where a test needs a case its file does not hold.

    static Object store() throws Exception {
        // The server's data is read by reflection from a field named store on StandIn.server.
        return get(StandIn.server, "store");
    }

    @SuppressWarnings("unchecked")
    static List<Object> storeList(String name) throws Exception {
        return (List<Object>) get(store(), name);
    }

    static Object storeLine(int id) throws Exception {
        for (Object line : storeList("lines")) {
            // The unboxed Integer is compared by value; a missing id ends the test with
            // AssertionError.
            if ((Integer) get(line, "together_line_id") == id) {
                return line;
            }
        }
        throw new AssertionError("no line " + id);
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones; any other name throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        // As in get: a field declared on the object's own class only, made accessible before it is
        // written.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
