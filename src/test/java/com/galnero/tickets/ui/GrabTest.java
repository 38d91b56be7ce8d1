/*
 * Drives the app's grab tab under Robolectric against the StandIn server, which each test starts
 * in setUp and tearDown stops after destroying every screen the test opened. The tests cover the
 * open-orders page with its countdown and paging, the finished page with its statistics and status
 * filter, the countdown reaching zero, rebuilding the tab's view, and an order's detail screen.
 * Screens are built through open, which records each controller in the shared started list so
 * stopAll can tear them down. grabTab logs in and waits for both lists before returning, so every
 * test begins from loaded pages. The static helpers read rows by header offset, scroll and lay out
 * the views, and simulate drags and clock ticks.
 */
package com.galnero.tickets.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.StandIn;
import com.galnero.tickets.entity.BusInfo;
import com.galnero.tickets.entity.DriverInfo;
import com.galnero.tickets.ui.activity.GrabOrderDetailActivity;
import com.galnero.tickets.ui.activity.LoginActivity;
import com.galnero.tickets.ui.activity.MainActivity;
import com.galnero.tickets.ui.adapter.GrabAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, jobs 1-3 and the countdown: the 抢单 tab, its two lists and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class GrabTest {

    /**
     * Static because the helpers that fill it are static and shared with other test classes;
     * stopAll empties it after every test, so controllers never carry over from one test to the
     * next.
     */
    static final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Wall-clock time taken just before StandIn starts; openOrdersCountDownAndPage uses it to
     * bound how many seconds the countdown may already have lost.
     */
    long serverStart;

    @Before
    public void setUp() {
        // Read before StandIn.start, so the time measured from it is never shorter than the
        // server's own uptime, which keeps the lower bound of the countdown check loose rather
        // than too strict.
        serverStart = System.currentTimeMillis();
        StandIn.start();
    }

    @After
    public void tearDown() {
        stopAll();
    }

    /** Closes the screens a test opened (their lists leave the event bus) and stops the stand-in. */
    static void stopAll() {
        for (ActivityController<?> c : started) {
            try {
                // Walks each screen through the rest of its lifecycle; a screen that finished
                // itself, like a picker after a choice, can throw here, and that is ignored.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        started.clear();
        StandIn.stop();
    }

    // ---- steps shared with GrabOfferTest ----

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume and makes it visible; the
        // controller is recorded so stopAll destroys it later. The intent may be null, as for the
        // login screen.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    @SuppressWarnings("unchecked")
    static Activity openNext(Activity from) {
        // Takes the intent off the shadow's queue, so each started screen is opened only once; the
        // assertion fails when the activity started nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        try {
            // Builds whichever activity class the intent names; the cast is unchecked because
            // Class.forName yields Class<?>, and a missing class becomes an AssertionError so
            // callers need no throws clause.
            return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in as 13800138000 and opens the 抢单 tab; both lists have loaded. */
    static MainActivity grabTab() {
        LoginActivity login = open(LoginActivity.class, null);
        // StandIn.logIn returns the intent that the login screen starts, and MainActivity is built
        // from it.
        MainActivity main = open(MainActivity.class, StandIn.logIn(login, "13800138000", "123456"));
        main.findViewById(R.id.flGrabTicket).performClick();
        // Both the open and the finished list must show at least one order row before the tab
        // counts as ready.
        assertTrue(StandIn.idleUntil(() -> rows(list(main, false)) > 0 && rows(list(main, true)) > 0));
        StandIn.settle();
        return main;
    }

    /** The open (false) or finished (true) page of the grab tab. */
    static View page(MainActivity main, boolean finished) {
        ViewGroup pager = main.findViewById(R.id.vpContent);
        // The pager's child order is not relied on; the finished page is recognised as the only
        // one holding the status-filter root llOrderStatusRoot.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ((page.findViewById(R.id.llOrderStatusRoot) != null) == finished) return page;
        }
        throw new AssertionError("no page");
    }

    static PullToRefreshListView list(MainActivity main, boolean finished) {
        return page(main, finished).findViewById(R.id.lvOrder);
    }

    static int rows(PullToRefreshListView list) {
        ListView l = list.getRefreshableView();
        ListAdapter a = l.getAdapter();
        // The adapter count includes the header and footer views that the pull-to-refresh list
        // adds, so they are subtracted: a count of 12 with one header and one footer gives 10
        // orders. A list that has no adapter yet counts as 0.
        return a == null ? 0 : a.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The visible texts of order row i (scrolled into view). */
    static List<String> row(PullToRefreshListView list, int i) {
        ListView l = list.getRefreshableView();
        // Order index i sits after the header views in adapter positions.
        int position = i + l.getHeaderViewsCount();
        // ListView only keeps children for visible rows, so the row is scrolled into view and laid
        // out first; its child index is its position minus the first visible position, for example
        // position 11 with 9 first visible gives child 2.
        l.setSelection(position);
        layout(list.getRootView());
        return texts(l.getChildAt(position - l.getFirstVisiblePosition()));
    }

    /** Taps order row i: the detail opens. */
    static GrabOrderDetailActivity tapOrder(MainActivity main, boolean finished, int i) {
        ListView l = list(main, finished).getRefreshableView();
        int position = i + l.getHeaderViewsCount();
        // Clicks by adapter position with the header offset; the id passed is just the position
        // and no row view is needed.
        l.performItemClick(null, position, position);
        GrabOrderDetailActivity detail = (GrabOrderDetailActivity) openNext(main);
        // The detail is ready once its start-site text is filled in from the server's answer.
        assertTrue(StandIn.idleUntil(() -> text(detail, R.id.tvStart).length() > 0));
        return detail;
    }

    static void layout(View root) {
        // A root that has not yet been sized reports 0, so 320 x 470 is used instead, letting the
        // exact measure give the rows room to appear.
        int w = root.getWidth() > 0 ? root.getWidth() : 320, h = root.getHeight() > 0 ? root.getHeight() : 470;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        // Runs the work that measuring and layout posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view and everything under it add nothing, so only what a user could see
        // is collected.
        if (v == null || v.getVisibility() != View.VISIBLE) return out;
        // Texts come out depth first in view order, which is why a row's countdown can be read by
        // index.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks the bus (plate) or driver (name) in the picker the caller has just started, and hands it back. */
    static void pick(Activity caller, String value) {
        // The request is only peeked here, because openNext consumes it next and receiveResult
        // needs the same intent to deliver the answer.
        Intent request = shadowOf(caller).peekNextStartedActivity();
        Activity picker = openNext(caller);
        ListView l = ((PullToRefreshListView) picker.findViewById(R.id.mListView)).getRefreshableView();
        // A one-element array, because the lambda below cannot assign a local variable.
        int[] at = {-1};
        assertTrue("no " + value, StandIn.idleUntil(() -> {
            ListAdapter a = l.getAdapter();
            // Polls until the picker's adapter exists and holds a bus whose plate or a driver
            // whose name equals value; at[0] is a raw adapter position, so no header offset is
            // added.
            for (int i = 0; a != null && i < a.getCount(); i++) {
                Object item = a.getItem(i);
                if (item instanceof BusInfo && value.equals(((BusInfo) item).plate)
                        || item instanceof DriverInfo && value.equals(((DriverInfo) item).driverName)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }));
        l.performItemClick(null, at[0], at[0]);
        ShadowActivity s = shadowOf(picker);
        // Choosing an item must finish the picker; its result code and intent are then handed to
        // the caller as its activity result.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request, s.getResultCode(), s.getResultIntent());
    }

    /** A drag of 100dp: down from the top (pull-down) or up at the end (pull-up). */
    static void pull(PullToRefreshListView list, boolean down) {
        ListView l = list.getRefreshableView();
        // Starts from the first row for a pull-down or the last row for a pull-up.
        l.setSelection(down ? 0 : l.getCount() - 1);
        layout(list.getRootView());
        l.scrollListBy(down ? -10000 : 10000);   // as a finger does, past the list's own header
        layout(list.getRootView());
        // The finger lands 10 px inside the top edge for a pull-down or the bottom edge for a
        // pull-up.
        float x = list.getWidth() / 2f, y = down ? 10 : list.getHeight() - 10;
        // 100 dp in pixels: at density 1.5 that is 150 px, downward for a pull-down and upward for
        // a pull-up.
        float dy = (down ? 100 : -100) * list.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two moves, half-way and then the full distance, so the list sees a drag rather than a
        // jump.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        // held still before the release, so the list does not fling
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        // Release after holding still for a second, which lets the list start its refresh or next
        // page.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static int secondsLeft(String countdown) {
        // The prefix "抢单剩余时间 " is seven characters including its space, so substring(7) leaves
        // "mm:ss"; for "抢单剩余时间 29:58" the result is 29 * 60 + 58 = 1798.
        assertTrue(countdown, countdown.startsWith("抢单剩余时间 "));
        String[] mmss = countdown.substring(7).split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    static String day(int plusDays, String clock) {
        // The expected date text for today plus plusDays at the given clock time in the rows'
        // "MM月dd日 HH:mm" form, so expectations move with the day the test runs.
        return LocalDate.now().plusDays(plusDays).atTime(LocalTime.parse(clock)).format(DateTimeFormatter.ofPattern("MM月dd日 HH:mm"));
    }

    static void tick(int seconds) {
        // Advances the main looper's clock by that many seconds and runs the tasks that fall due,
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // ---- job 1: open orders ----

    @Test
    public void openOrdersCountDownAndPage() {
        MainActivity main = grabTab();
        PullToRefreshListView open = list(main, false), finished = list(main, true);
        assertEquals(10, rows(open));
        List<String> first = row(open, 0);
        assertTrue(first.toString(), first.containsAll(List.of("待报价", "抢单", "深圳市南山区科技园", "广州市天河区体育中心",
                "单程", "出发：" + day(2, "08:00"), "人数：40")));
        // 30 minutes from the stand-in's start, counted on the stand-in's clock
        int left = secondsLeft(first.get(1));
        // Elapsed time rounded up to whole seconds: 1500 ms gives (1500 + 999) / 1000 = 2.
        int elapsed = (int) ((System.currentTimeMillis() - serverStart + 999) / 1000);
        // The countdown may not exceed 1800 s, and may have lost at most the elapsed seconds plus
        // one more for the display's rounding.
        assertTrue(left + " left after " + elapsed + " s", left <= 1800 && left >= 1800 - elapsed - 1);
        tick(1);
        // One tick of the looper's clock must take exactly one second off the shown countdown.
        assertEquals(left - 1, secondsLeft(row(open, 0).get(1)));
        List<String> second = row(open, 1);
        assertTrue(second.toString(), second.containsAll(List.of("往返", "出发：" + day(3, "09:00"), "返程：" + day(3, "18:00"))));

        // the finished list loads last; pull-up then pages on from this list's own last order
        pull(finished, true);
        assertTrue(StandIn.idleUntil(() -> rows(finished) == 3));
        // Pulling up the open list loads its next page, which adds one order.
        pull(open, false);
        assertTrue(StandIn.idleUntil(() -> rows(open) == 11));
        assertTrue(row(open, 10).containsAll(List.of("佛山市禅城区祖庙", "深圳市坪山区坪山高铁站", "人数：60")));
        // Cleared first, so an earlier toast cannot satisfy the wait below.
        ShadowToast.reset();
        pull(open, false);
        assertTrue(StandIn.idleUntil(() -> "没有更多数据...".equals(ShadowToast.getTextOfLatestToast())));
        // The empty page leaves the list at 11 rows.
        assertEquals(11, rows(open));
        pull(open, true);
        // A pull-down reloads from the first page, so the list drops back to 10 rows.
        assertTrue(StandIn.idleUntil(() -> rows(open) == 10));
    }

    /** The tab's view rebuilt while the tab lives: both pages come back with their orders. */
    @Test
    public void theTabsViewRebuiltShowsBothPagesAgain() {
        MainActivity main = grabTab();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment tab = fm.findFragmentByTag("tab_grab_ticket");
        // Detaching destroys the fragment's view while keeping the fragment, and attaching builds
        // the view again; commitNow applies each step at once.
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        assertTrue(StandIn.idleUntil(() -> rows(list(main, false)) == 10 && rows(list(main, true)) == 3));
    }

    @Test
    public void countdownAtZeroReloadsBothLists() {
        MainActivity main = grabTab();
        PullToRefreshListView open = list(main, false), finished = list(main, true);
        int left = secondsLeft(row(open, 0).get(1));
        // The list's adapter is wrapped in a HeaderViewListAdapter because of the pull-to-refresh
        // headers, so it is unwrapped to reach the app's own adapter.
        GrabAdapter finishedAdapter = (GrabAdapter) ((android.widget.HeaderViewListAdapter)
                finished.getRefreshableView().getAdapter()).getWrappedAdapter();
        // A reload is detected by identity: a reload replaces this list object.
        Object finishedRows = finishedAdapter.getList();
        // the list's clock ticks by one second a tick (ticks may drift late: the app resyncs on reload)
        tick(left - 60);
        for (int guard = 0; !"抢单剩余时间 00:01".equals(row(open, 0).get(1)); guard++) {
            assertTrue(guard < 120);
            tick(1);
        }
        // At 00:01 nothing has reloaded yet.
        assertSame(finishedRows, finishedAdapter.getList());
        // The finished list must be replaced within three more ticks once the countdown runs out.
        for (int guard = 0; finishedAdapter.getList() == finishedRows; guard++) {
            assertTrue("no reload at zero", guard < 3);
            tick(1);
        }
        // both lists asked again: the open order counts down afresh from the stand-in's time
        assertTrue(StandIn.idleUntil(() -> rows(open) == 10 && rows(finished) == 3));
        // Above 1700 s shows the countdown restarted near 30 minutes from the server's time rather
        // than staying at zero.
        assertTrue(secondsLeft(row(open, 0).get(1)) > 1700);
    }

    // ---- job 2: finished orders, statistics, the status filter ----

    @Test
    public void finishedOrdersByStatus() {
        MainActivity main = grabTab();
        // The second tab header moves the pager to page 1 and marks itself selected.
        main.findViewById(R.id.tvTab2).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vpContent)).getCurrentItem());
        assertTrue(main.findViewById(R.id.tvTab2).isSelected());
        assertFalse(main.findViewById(R.id.tvTab1).isSelected());
        View page = page(main, true);
        // yesterday: one bid (BC20003, dealt) and one order missed (BC20004); today none
        assertTrue(StandIn.idleUntil(() -> "1".equals(((TextView) page.findViewById(R.id.tvCountYdOffer)).getText().toString())));
        // Each count view is checked against the expected value at the same index.
        int[] counts = {R.id.tvCountYdDeal, R.id.tvCountYdMiss, R.id.tvCountTdOffer, R.id.tvCountTdDeal, R.id.tvCountTdMiss};
        String[] expected = {"1", "1", "0", "0", "0"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(expected[i], ((TextView) page.findViewById(counts[i])).getText().toString());
        }
        // The hour comes from the local clock and is zero-padded, so at 9 o'clock the text is
        // "(截止至09:00)".
        assertEquals("(截止至" + String.format("%02d", LocalTime.now().getHour()) + ":00)",
                ((TextView) page.findViewById(R.id.tvEndTime)).getText().toString());
        PullToRefreshListView finished = list(main, true);
        assertEquals(3, rows(finished));
        assertTrue(row(finished, 0).containsAll(List.of("已成交", "3800", "吴经理：13600000003", "当班司机：张伟")));

        TextView status = page.findViewById(R.id.tvOrderStatus);
        assertEquals("全部", status.getText().toString());
        status.performClick();
        View dropdown = page.findViewById(R.id.llOrderStatusLayout);
        assertEquals(View.VISIBLE, dropdown.getVisibility());
        ListView statuses = page.findViewById(R.id.lvOrderStatus);
        // Eight statuses, with "全部" at position 0.
        assertEquals(8, statuses.getAdapter().getCount());
        statuses.performItemClick(null, 6, 6);   // 已错过 (7)
        assertEquals("已错过", status.getText().toString());
        assertEquals(View.GONE, dropdown.getVisibility());
        // The filter asks the server again, and only the one missed order matches.
        assertTrue(StandIn.idleUntil(() -> rows(finished) == 1));
        assertTrue(row(finished, 0).containsAll(List.of("已错过", "报价时间已过", "深圳宝安国际机场")));
        status.performClick();
        // On reopening, the dropdown draws the chosen status (position 6) as selected and "全部" as
        // not.
        assertTrue(statuses.getAdapter().getView(6, null, statuses).findViewById(R.id.tvOrderStatus).isSelected());
        assertFalse(statuses.getAdapter().getView(0, null, statuses).findViewById(R.id.tvOrderStatus).isSelected());
        statuses.performItemClick(null, 7, 7);   // 已取消 (8)
        assertTrue(StandIn.idleUntil(() -> rows(finished) == 1 && row(finished, 0).contains("已取消")));
        status.performClick();
        statuses.performItemClick(null, 0, 0);   // 全部
        assertTrue(StandIn.idleUntil(() -> rows(finished) == 3));
    }

    // ---- job 3: an order's detail ----

    @Test
    public void orderDetail() {
        MainActivity main = grabTab();
        GrabOrderDetailActivity open = tapOrder(main, false, 1);   // BC20002, still open
        // The detail is handed the order's id under the extra "order_id".
        assertEquals("BC20002", open.getIntent().getStringExtra("order_id"));
        assertEquals("深圳市福田区会展中心", text(open, R.id.tvStart));
        assertEquals("东莞市南城区汽车总站", text(open, R.id.tvStop));
        assertEquals("人数：60", text(open, R.id.tvNumber));
        assertEquals("【乘客备注】 无", text(open, R.id.tvPassengerRemark));
        assertEquals("往返", text(open, R.id.tvDateStatus));
        assertEquals("出发：" + day(3, "09:00"), text(open, R.id.tvOnTime));
        assertEquals("返程：" + day(3, "18:00"), text(open, R.id.tvOffTime));
        assertEquals("待报价", text(open, R.id.tvOrderStatus));
        assertEquals(View.VISIBLE, open.findViewById(R.id.llBtnLayout).getVisibility());
        assertEquals("报价抢单", text(open, R.id.btnOffer));
        assertEquals(View.GONE, open.findViewById(R.id.tvOfferStatus).getVisibility());
        int left = secondsLeft(text(open, R.id.tvSurplusTime));
        // The open order still has between 170 and 180 minutes left.
        assertTrue(left > 170 * 60 && left <= 180 * 60);
        tick(2);
        // Two ticks later the shown time must be lower.
        assertTrue(secondsLeft(text(open, R.id.tvSurplusTime)) < left);
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) open.findViewById(R.id.mapView)).getMap();
        // The detail's map must show at least two markers and a drawn route.
        assertTrue(StandIn.idleUntil(() -> map.getMapScreenMarkers().size() >= 2 && !map.getPolylines().isEmpty()));

        // Switches to the finished page before tapping its first order.
        main.findViewById(R.id.tvTab2).performClick();
        GrabOrderDetailActivity done = tapOrder(main, true, 0);   // BC20003, dealt
        assertEquals("【乘客备注】 公司团建", text(done, R.id.tvPassengerRemark));
        assertEquals("包天", text(done, R.id.tvDateStatus));
        assertEquals("请按时安排车辆", text(done, R.id.tvSurplusTime));
        assertEquals("已报价 3800.00元", text(done, R.id.tvOfferStatus));
        assertEquals(View.GONE, done.findViewById(R.id.llBtnLayout).getVisibility());
        List<String> cars = texts(done.findViewById(R.id.llDriverContainer));
        assertTrue(cars.toString(), cars.containsAll(List.of("粤B12345", "宇通/45座", "张伟", "13710000001")));
        assertEquals("吴经理：", text(done, R.id.tvContactName));
        // Tapping the contact's number opens the dialer with a tel: URI; ACTION_DIAL only shows
        // the number and does not place a call.
        done.findViewById(R.id.tvContactMobile).performClick();
        Intent dial = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13600000003", dial.getDataString());
    }

}
