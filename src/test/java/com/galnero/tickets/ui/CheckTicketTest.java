/*
 * Robolectric tests for the check-ticket flow, covering the tab's line list, a line's passenger
 * list, the passenger search and the keypad screen, all against the StandIn server. Every test
 * begins and ends by clearing the three local ticket tables, and tearDown pauses, stops and
 * destroys the recorded activities in reverse order before stopping the server. Lists are read
 * after a forced 480×4000 layout, so their child rows exist and are rendered as space-separated
 * texts. Failing networks are simulated by pointing http.proxyPort at a port that has just been
 * closed and restoring it afterwards. Server data and activity fields are changed by reflection to
 * create cases the server's own data does not hold.
 */
package com.galnero.tickets.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.StandIn;
import com.galnero.tickets.data.db.CheckedTicketDB;
import com.galnero.tickets.data.db.PassengerDB;
import com.galnero.tickets.data.db.TicketInfoDB;
import com.galnero.tickets.entity.TicketWithCodeInfo;
import com.galnero.tickets.ui.activity.CheckTicketActivity;
import com.galnero.tickets.ui.activity.LoginActivity;
import com.galnero.tickets.ui.activity.MainActivity;
import com.galnero.tickets.ui.activity.PassengerListActivity;
import com.galnero.tickets.ui.activity.SearchPassengerActivity;
import com.galnero.tickets.ui.view.CheckTicketView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4, against the server stand-in: the check-ticket tab's lines, a line's passengers, the
 * passenger search and the keypad. Today on the stand-in, line 1001 has 13912340001 (2 tickets, 1
 * checked) and 13912340002 at site 101 and 13912340003 at site 103; 1003 has no buyers; 1002 has
 * one buyer tomorrow.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckTicketTest {

    /**
     * An ISO date such as "2024-05-01", fixed when the class loads and used as the date key of the
     * local tables.
     */
    private static final String TODAY = LocalDate.now().toString();
    /**
     * Per test instance; tearDown and finish use it to destroy the screens this test started.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Cleared before the server starts as well, so a table left filled by an earlier test
        // cannot affect this one.
        clearLocalTables();
        StandIn.start();
    }

    @After
    public void tearDown() {
        for (int i = started.size() - 1; i >= 0; i--) {
            // An activity the app has already finished may throw on pause, stop or destroy; that
            // throw is ignored so the other screens and the server still shut down.
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // finished by the app already
            }
        }
        StandIn.stop();
        clearLocalTables();
    }

    /** The database outlives a test (DbHelper keeps the first context): no checks left for the next stand-in. */
    private static void clearLocalTables() {
        TicketInfoDB.clearTable();
        PassengerDB.clearTable();
        CheckedTicketDB.clearTable();
    }

    /** Job 1: the day's lines of all routes, the route picker, and the day buttons with their bounds. */
    @Test
    public void dayLinesOfAllRoutesThenOneRouteAndTheDays() {
        MainActivity main = loginToCheckTab();
        assertEquals("全部线路", text(main, R.id.tvOn));
        // All routes are shown by default: five lines today, each row read as its visible texts.
        String rows = rows(main, lineList(main));
        assertEquals(5, count(rows, "ID:"));
        assertTrue(rows, rows.contains("07:30 粤B12345 已售:4 放票:30 科技园地铁站A出口 → 珠江新城 ID:1001"));
        assertTrue(text(main, R.id.tvToday).endsWith("今天"));

        main.findViewById(R.id.llLineChose).performClick();
        // The route picker is the latest popup window; its third entry (position 2) chooses a
        // route with its own start and end cities.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView routes = (ListView) picker.getContentView().findViewById(R.id.listView);
        assertEquals(3, routes.getCount());
        routes.performItemClick(null, 2, 2);
        assertEquals("深圳", text(main, R.id.tvOn));
        assertEquals("东莞", text(main, R.id.tvOff));
        rows = waitRows(main, r -> !r.contains("ID:1001"));
        assertEquals(rows, 2, count(rows, "ID:"));
        assertTrue(rows.contains("ID:2001") && rows.contains("ID:2002"));

        View yesterday = main.findViewById(R.id.tvYestoday), tomorrow = main.findViewById(R.id.tvTomorrow);
        // Yesterday is the earliest day, so its button disables itself once chosen.
        yesterday.performClick();
        assertTrue(text(main, R.id.tvToday).endsWith("昨天"));
        assertFalse(yesterday.isEnabled());
        waitRows(main, r -> count(r, "ID:") == 2);
        // Two taps go from yesterday to tomorrow, the latest day, whose button then disables; the
        // third tap changes nothing.
        tomorrow.performClick();
        tomorrow.performClick();
        assertTrue(text(main, R.id.tvToday).endsWith("明天"));
        assertFalse(tomorrow.isEnabled());
        assertTrue(yesterday.isEnabled());
        tomorrow.performClick();
        assertTrue(text(main, R.id.tvToday).endsWith("明天"));
    }

    /** Job 1 and the slip: pull up appends the next page where the list shows it, an empty page adds nothing, pull down reloads. */
    @Test
    public void pullUpAppendsTheNextPageAndPullDownReloads() throws Exception {
        // 21 extra lines plus the five of the day make 26, which is more than one page of 20.
        addLines(21);
        MainActivity main = loginToCheckTab();
        PullToRefreshBase<ListView> list = lineList(main);
        assertEquals(20, count(rows(main, list), "ID:"));
        // The list learns of a new page only through the adapter's observers (the stand-in widget re-measures it anyway).
        int[] told = {0};
        list.getRefreshableView().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0]++;
            }
        });

        pull(main, list, false);
        String rows = waitRows(main, r -> count(r, "ID:") > 20);
        // Page 2 appends the six remaining lines, 1003 among them.
        assertEquals(26, count(rows, "ID:"));
        assertEquals(1, told[0]);
        assertTrue(rows.contains("ID:1003"));

        // The next page is empty, so the count stays at 26.
        pull(main, list, false);
        StandIn.settle();
        assertEquals(26, count(rows(main, list), "ID:"));

        // A pull down reloads only the first page of 20.
        pull(main, list, true);
        waitRows(main, r -> count(r, "ID:") == 20);
    }

    /** The cached first page: shown when the calls fail; with no cache the error view, whose retry loads. */
    @Test
    public void cachedFirstPageWhenTheListCallsFailElseErrorAndRetry() throws Exception {
        MainActivity main = loginToCheckTab();
        // This first load caches the page; the activity is then finished so a new one can be
        // started offline.
        String cached = rows(main, lineList(main));
        finish(main);

        String proxyPort = System.getProperty("http.proxyPort");
        // A free port is opened and closed at once, so requests routed through that proxy port
        // fail to connect; the old value is kept for restoring.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        // Started offline, MainActivity must show exactly the cached rows.
        MainActivity offline = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(StandIn.idleUntil(() -> lineList(offline).getVisibility() == View.VISIBLE));
        assertEquals(cached, rows(offline, lineList(offline)));

        // Yesterday has no cached page, so the failed call shows the error view and hides the
        // list.
        offline.findViewById(R.id.tvYestoday).performClick();
        View error = offline.findViewById(R.id.lError);
        assertTrue(StandIn.idleUntil(() -> error.getVisibility() == View.VISIBLE));
        assertFalse(lineList(offline).getVisibility() == View.VISIBLE);

        // With the proxy port restored, retry loads the chosen day's lines, and the day label
        // still reads yesterday.
        System.setProperty("http.proxyPort", proxyPort);
        error.findViewById(R.id.retryBtn).performClick();
        String rows = waitRows(offline, r -> r.contains("ID:"));
        assertTrue(rows, rows.contains("ID:1001") && text(offline, R.id.tvToday).endsWith("昨天"));
    }

    /** Job 2: a line's passengers grouped by boarding site, groups closing and opening, checked by passenger and uploaded. */
    @Test
    public void passengersGroupedBySiteAndCheckedByPassenger() {
        PassengerListActivity list = openPassengers(loginToCheckTab(), "ID:1001");
        PullToRefreshBase<AbsListView> groups = passengerList(list);
        // Each site header gives its count of unchecked tickets, followed by one row per mobile
        // with its ticket count and state.
        assertEquals("科技园地铁站A出口 余1张未验票 \n13912340001\t\t2张 已验 \n13912340002\t\t1张 验票 \n"
                + "车公庙地铁站 余1张未验票 \n13912340003\t\t1张 验票 \n", rows(list, groups));

        AbsListView view = groups.getRefreshableView();
        // Tapping the first group collapses it, and its header switches to a waiting count; the
        // second tap expands it again.
        view.performItemClick(view.getChildAt(0), 0, 0);
        assertEquals("科技园地铁站A出口 3人候车 \n车公庙地铁站 余1张未验票 \n13912340003\t\t1张 验票 \n", rows(list, groups));
        view.performItemClick(view.getChildAt(0), 0, 0);

        rowWith(list, groups, "13912340002").findViewById(R.id.tvCheckTicket).performClick();
        // The confirm dialog names the mobile and the ticket count; its button checks them and
        // closes the dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("13912340002\n共1张", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.noticeButton).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(rows(list, groups).startsWith("科技园地铁站A出口 余0张未验票 \n13912340001\t\t2张 已验 \n13912340002\t\t1张 已验 \n"));
        // The check is saved locally first, and the wait ends once no unuploaded records remain
        // (the list is null when empty).
        assertTrue(StandIn.idleUntil(() -> CheckedTicketDB.getUnUploadTicketList() == null));

        // Reloaded from the stand-in, whose list replaces the local tickets: the check was uploaded.
        pull(list, groups, true);
        // The first child of the widget hides when the refresh ends; the row then still shows as
        // checked, now from the server's data.
        assertTrue(StandIn.idleUntil(() -> ((ViewGroup) groups).getChildAt(0).getVisibility() == View.GONE));
        assertEquals("13912340002\t\t1张 已验 ", texts(rowWith(list, groups, "13912340002")));
    }

    /** The local check records give back an eleven-digit mobile, and a ticket saved from the trip's list takes its first check time. */
    @Test
    public void checkRecordsKeepTheMobileAndEachCheckTime() {
        CheckedTicketDB.saveTicket(1001, TODAY, "T1", "13912340002", "101");
        // The mobile is saved as a string and read back as a long.
        assertEquals(13912340002L, CheckedTicketDB.getUnUploadTicketList().get(0).userMobile);

        TicketWithCodeInfo listed = new TicketWithCodeInfo();
        listed.lineId = 1001;
        listed.startDate = TODAY;
        listed.ticketCode = "T2";
        listed.onSiteId = 101;
        ArrayList<TicketWithCodeInfo> trip = new ArrayList<>();
        trip.add(listed);
        // The ticket is saved from the trip's list before updateTicketWithMobile records its
        // check, which leaves one check record.
        CheckedTicketDB.saveSameLineTicketList(trip);
        CheckedTicketDB.updateTicketWithMobile(1001, TODAY, "T2");
        assertEquals(1, CheckedTicketDB.getCheckTicketInfo(1001, TODAY, "T2").size());
    }

    /** The tab's view rebuilt while the tab lives (as a back stack does): its lines load again. */
    @Test
    public void theTabsViewRebuiltLoadsItsLinesAgain() {
        MainActivity main = loginToCheckTab();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment tab = fm.findFragmentByTag("tab_check_ticket");
        // Detaching and attaching the fragment destroys and rebuilds its view while the fragment
        // itself is kept.
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        assertTrue(StandIn.idleUntil(() -> lineList(main).getVisibility() == View.VISIBLE));
    }

    /** A line with no buyers says so; before the travel day a check toasts instead, by passenger and by keypad. */
    @Test
    public void noBuyersSaysSoAndNoCheckBeforeTheTravelDay() {
        MainActivity main = loginToCheckTab();
        PassengerListActivity empty = openPassengers(main, "ID:1003");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals("当前站点无人购票", text(empty, R.id.noDataTextView));
        finish(empty);

        main.findViewById(R.id.tvTomorrow).performClick();
        waitRows(main, r -> r.contains("ID:1002"));
        PassengerListActivity list = openPassengers(main, "ID:1002");
        PullToRefreshBase<AbsListView> groups = passengerList(list);
        assertEquals("深圳大学南门 余1张未验票 \n13912340005\t\t1张 验票 \n", rows(list, groups));
        rowWith(list, groups, "13912340005").findViewById(R.id.tvCheckTicket).performClick();
        // Before the travel day a check only toasts, and no confirm dialog is showing.
        assertEquals("未到验票时间", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The toast is reset so the next assertion reflects only the keypad tap.
        ShadowToast.reset();
        viewWithText(list.getWindow().getDecorView(), "验票器").performClick();
        assertEquals("未到验票时间", ShadowToast.getTextOfLatestToast());
        // The keypad button toasts as well, and no activity is started.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    /** Job 3: digits typed narrow the line's passengers by mobile; one is checked there; 取消 returns and the list reloads. */
    @Test
    public void searchNarrowsByMobileAndChecksAPassenger() {
        PassengerListActivity list = openPassengers(loginToCheckTab(), "ID:1001");
        list.findViewById(R.id.tvSearch).performClick();
        // The search screen is started for a result and built here from that intent, which is kept
        // to deliver the result later.
        Intent searchIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        SearchPassengerActivity search = start(SearchPassengerActivity.class, searchIntent);
        @SuppressWarnings("unchecked")
        PullToRefreshBase<AbsListView> found = (PullToRefreshBase<AbsListView>) search.findViewById(R.id.mListView);
        TextView input = (TextView) search.findViewById(R.id.editText);

        input.setText("1391234000");
        // Advancing the main looper by 600 ms runs the work posted after typing; the shared prefix
        // matches all three passengers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(3, count(rows(search, found), "张 "));
        input.setText("0003");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // "0003" matches only one mobile.
        assertEquals("13912340003\t\t1张 验票", rows(search, found).trim());

        rowWith(search, found, "13912340003").findViewById(R.id.tvCheckTicket).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.noticeButton).performClick();
        // Checking from the search screen updates its row at once, and the upload follows.
        assertEquals("13912340003\t\t1张 已验", rows(search, found).trim());
        assertTrue(StandIn.idleUntil(() -> CheckedTicketDB.getUnUploadTicketList() == null));

        search.findViewById(R.id.tvCancel).performClick();
        assertTrue(search.isFinishing());
        // Robolectric does not return the result by itself, so RESULT_CANCELED is handed to the
        // passenger list, which reloads and shows the search's check.
        shadowOf(list).receiveResult(searchIntent, Activity.RESULT_CANCELED, null);
        assertTrue(rows(list, passengerList(list)).endsWith("车公庙地铁站 余0张未验票 \n13912340003\t\t1张 已验 \n"));
    }

    /** Job 4: the keypad checks the ticket whose identifier is typed, plays the sound and uploads; delete removes a digit; 8002 closes. */
    @Test
    public void keypadChecksATicketByItsIdentifier() throws Exception {
        PassengerListActivity list = openPassengers(loginToCheckTab(), "ID:1001");
        CheckTicketActivity keypad = openKeypad(list);
        TicketWithCodeInfo ticket = null;
        // Picks the unchecked ticket (isCheck 2) of the passenger at site 103, whose identifier is
        // typed below.
        for (TicketWithCodeInfo t : TicketInfoDB.getTicketListByLineId(1001, TODAY)) {
            if (t.isCheck == 2 && "13912340003".equals(t.userMobile)) {
                ticket = t;
            }
        }
        String id = ticket.ticketIdentifier;
        // The first two digits plus a wrong 9, then delete: only the two digits remain on the
        // keypad.
        type(keypad, id.substring(0, 2) + "9");
        keypad.findViewById(R.id.ivDel).performClick();
        assertEquals(id.substring(0, 2), ((CheckTicketView) keypad.findViewById(R.id.checkTicketView)).getText());
        type(keypad, id.substring(2));

        // The sound pool's shadow records each play; exactly one sound follows the successful
        // check.
        assertEquals(1, ((List<?>) field(shadowOf((SoundPool) field(keypad, "mSoundPool")), "playedSounds")).size());
        assertNotice("验票成功！", "13912340003");
        assertEquals("", ((CheckTicketView) keypad.findViewById(R.id.checkTicketView)).getText());
        assertTrue(StandIn.idleUntil(() -> CheckedTicketDB.getUnUploadTicketList() == null));

        // The line stops running on the stand-in: an unknown code's fetch gets 8002 and the keypad closes.
        for (Object line : (List<?>) field(field(StandIn.server, "store"), "lines")) {
            if ((int) field(line, "together_line_id") == 1001) {
                Field status = line.getClass().getDeclaredField("line_status");
                status.setAccessible(true);
                status.setInt(line, 0);
            }
        }
        type(keypad, "0000");
        assertTrue(StandIn.idleUntil(keypad::isFinishing));
    }

    /** The keypad's rules: a checked ticket fails; an unknown code fetches the line's tickets, checks again and says so; a ticket sold meanwhile comes with that fetch, also with 刷新 after a network error. */
    @Test
    public void keypadOutcomesCheckedUnknownAndFetched() throws Exception {
        PassengerListActivity list = openPassengers(loginToCheckTab(), "ID:1001");
        CheckTicketActivity keypad = openKeypad(list);
        // Every already checked ticket (isCheck 1) is typed; the last notice must report it as
        // checked.
        for (TicketWithCodeInfo t : TicketInfoDB.getTicketListByLineId(1001, TODAY)) {
            if (t.isCheck == 1) {
                type(keypad, t.ticketIdentifier);
            }
        }
        assertNotice("验票失败！", "该票已验过");

        // Sold on the server after the keypad loaded its tickets, so it is unknown locally until a
        // fetch.
        String sold = sellOnServer(1001, "13912340009");
        type(keypad, "0000");
        // An unknown code shows a progress dialog while the line's tickets are fetched; the
        // failure notice follows once a titled dialog shows.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(StandIn.idleUntil(() -> title(ShadowDialog.getLatestDialog()) != null));
        assertNotice("验票失败！", "没有该验票码");
        // The fetch brought in the newly sold ticket, so its code now checks.
        type(keypad, sold);
        assertNotice("验票成功！", "13912340009");

        // Network cut: the fetch fails and offers 刷新; with the network back, 刷新 checks the typed code.
        Field last = CheckTicketActivity.class.getDeclaredField("lastOnLineUpdateTime");
        last.setAccessible(true);
        last.setLong(keypad, 0L);
        String late = sellOnServer(1001, "13912340010");
        String proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        type(keypad, late);
        // With the proxy port on a closed port, the fetch fails and the dialog titled 网络错误！ offers
        // 刷新.
        assertTrue(StandIn.idleUntil(() -> "网络错误！".equals(title(ShadowDialog.getLatestDialog()))));
        System.setProperty("http.proxyPort", proxyPort);
        // After the proxy port is restored, 刷新 fetches again and checks the code that was typed.
        ShadowDialog.getLatestDialog().findViewById(R.id.noticeButton).performClick();
        assertTrue(StandIn.idleUntil(() -> "验票成功！".equals(title(ShadowDialog.getLatestDialog()))));
        assertNotice("验票成功！", "13912340010");

        // Another error code (the session has ended on the stand-in) keeps its 刷新 dialog.
        last.setLong(keypad, 0L);
        ((Map<?, ?>) field(field(StandIn.server, "store"), "sessions")).clear();
        type(keypad, "0000");
        assertTrue(StandIn.idleUntil(() -> title(ShadowDialog.getLatestDialog()) != null));
        assertEquals("错误码:10000", title(ShadowDialog.getLatestDialog()));
    }

    // ---- helpers ----

    private static String title(Dialog d) {
        // Null when there is no dialog, no title view, or the dialog is not showing.
        View title = d == null ? null : d.findViewById(R.id.title);
        return title instanceof TextView && d.isShowing() ? ((TextView) title).getText().toString() : null;
    }

    /** The keypad's notice dialog shows this title and a message with this text; its button closes it. */
    private static void assertNotice(String title, String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(title, title(d));
        String text = ((TextView) d.findViewById(R.id.message)).getText().toString();
        assertTrue(text, text.contains(message));
        d.findViewById(R.id.noticeButton).performClick();
        // The looper is idled so the dismiss posted by the button runs before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    /** Sells one ticket today on the stand-in (site 101 to 201), as another seller would; returns its identifier. */
    private static String sellOnServer(int line, String mobile) throws Exception {
        Object store = field(StandIn.server, "store");
        // The store is locked while the ticket is added, since the server's request handling may
        // read it at the same time.
        synchronized (store) {
            Method add = store.getClass().getDeclaredMethod("addTickets", int.class, LocalDate.class, String.class,
                    long.class, long.class, int.class, int.class);
            add.setAccessible(true);
            // addTickets is called with the line, today, the mobile, sites 101 and 201, and the
            // values 1 and 0; the first ticket it returns gives the identifier.
            List<?> made = (List<?>) add.invoke(store, line, LocalDate.now(), mobile, 101L, 201L, 1, 0);
            return (String) field(made.get(0), "identifier");
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    private void finish(Activity a) {
        for (ActivityController<?> c : started) {
            // Returns right after removing, so the list is never changed again while being
            // iterated.
            if (c.get() == a) {
                c.pause().stop().destroy();
                started.remove(c);
                return;
            }
        }
    }

    /** Logs in as the operator whose login selects check_ticket and waits for the day's lines. */
    private MainActivity loginToCheckTab() {
        LoginActivity login = start(LoginActivity.class, null);
        MainActivity main = start(MainActivity.class, StandIn.logIn(login, "13800138000", "123456"));
        // The check-ticket tab is the one shown after this login, so waiting for its line list
        // means the day's lines are loaded.
        assertTrue(StandIn.idleUntil(() -> lineList(main).getVisibility() == View.VISIBLE));
        return main;
    }

    /** Taps the row of the line list that shows this text and opens the passenger list it starts. */
    private PassengerListActivity openPassengers(MainActivity main, String rowText) {
        ListView list = lineList(main).getRefreshableView();
        // Called for its layout, so the list's children exist before they are searched.
        rows(main, lineList(main));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching with a trailing space keeps "ID:1001" from matching a longer id; the
            // position adds the first visible position to the child index.
            if (texts(list.getChildAt(i)).contains(rowText + " ")) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        PassengerListActivity passengers = start(PassengerListActivity.class, next);
        // Ready once the list shows more than one item, or the no-data layout shows for a line
        // without buyers.
        assertTrue(StandIn.idleUntil(() -> passengerList(passengers).getVisibility() == View.VISIBLE
                && passengerList(passengers).getRefreshableView().getCount() > 1
                || passengers.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE));
        return passengers;
    }

    private CheckTicketActivity openKeypad(PassengerListActivity list) {
        // The 验票器 button starts the keypad for a result; it is built here from that intent.
        viewWithText(list.getWindow().getDecorView(), "验票器").performClick();
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        return start(CheckTicketActivity.class, next);
    }

    private static void type(CheckTicketActivity keypad, String digits) {
        int[] keys = {R.id.ivNumber0, R.id.ivNumber1, R.id.ivNumber2, R.id.ivNumber3, R.id.ivNumber4,
                R.id.ivNumber5, R.id.ivNumber6, R.id.ivNumber7, R.id.ivNumber8, R.id.ivNumber9};
        for (char c : digits.toCharArray()) {
            // Each character indexes the key array by its digit value, so only 0 to 9 may be
            // typed.
            keypad.findViewById(keys[c - '0']).performClick();
        }
    }

    private static View viewWithText(View v, String text) {
        // Depth-first, returning the first TextView whose text equals the given text exactly, or
        // null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows this text, after a layout. */
    private static View rowWith(Activity a, PullToRefreshBase<? extends AbsListView> widget, String text) {
        layout(a);
        AbsListView list = widget.getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists the rows that are shown, so a failure shows what was there instead.
        throw new AssertionError("no row with " + text + " in\n" + rows(a, widget));
    }

    @SuppressWarnings("unchecked")
    private static PullToRefreshBase<ListView> lineList(Activity a) {
        // Searched inside flContent so the tab's list is found, not another view with the same id.
        return (PullToRefreshBase<ListView>) a.findViewById(R.id.flContent).findViewById(R.id.listView);
    }

    @SuppressWarnings("unchecked")
    private static PullToRefreshBase<AbsListView> passengerList(Activity a) {
        return (PullToRefreshBase<AbsListView>) a.findViewById(R.id.expandListView);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int count(String s, String part) {
        // split with limit -1 keeps trailing empty pieces, so a match at the end still counts: "x
        // ID:1 ID:2" splits into 3 pieces, giving 2; part is used as a regular expression.
        return s.split(part, -1).length - 1;
    }

    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // An exact 480×4000 measure and layout gives the lists room to create their rows as
        // children.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }

    /** The rows the list shows after a layout, one line of their texts each. */
    private static String rows(Activity a, PullToRefreshBase<? extends AbsListView> widget) {
        layout(a);
        AbsListView list = widget.getRefreshableView();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(texts(list.getChildAt(i))).append('\n');
        }
        return sb.toString();
    }

    private interface RowCheck {
        boolean ok(String rows);
    }

    private static String waitRows(MainActivity main, RowCheck check) {
        // The array holds the rows read last, so the lambda can store them and the method can
        // return them or show them on failure.
        String[] rows = {""};
        assertTrue(rows[0], StandIn.idleUntil(() -> lineList(main).getVisibility() == View.VISIBLE
                && check.ok(rows[0] = rows(main, lineList(main)))));
        return rows[0];
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            // Each TextView adds its text plus one space, which is why the expected rows end in a
            // space.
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

    /** A drag of 100dp on a pull-to-refresh widget: down from its top, or up from its end. */
    private static void pull(Activity a, PullToRefreshBase<?> widget, boolean down) {
        layout(a);
        // 100dp is converted to pixels, and the drag starts 10px inside the widget's top or bottom
        // edge.
        float d = 100 * widget.getResources().getDisplayMetrics().density;
        float y0 = down ? 10 : widget.getHeight() - 10, y1 = down ? y0 + d : y0 - d;
        long t = SystemClock.uptimeMillis();
        // Only DOWN and UP are sent, with no MOVE between them, 50 ms apart.
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    /** Adds lines to the stand-in's data, copies of line 2002 under new ids, running today. */
    @SuppressWarnings("unchecked")
    private static void addLines(int n) throws Exception {
        Object store = field(StandIn.server, "store");
        List<Object> lines = (List<Object>) field(store, "lines");
        Gson gson = new Gson();
        // The fifth line in the store is the model; each copy goes through a JSON tree with a new
        // id, 5001 and up, so it is a separate object of the same class.
        Object model = lines.get(4);
        for (int i = 0; i < n; i++) {
            JsonObject o = gson.toJsonTree(model).getAsJsonObject();
            o.addProperty("together_line_id", 5001 + i);
            lines.add(gson.fromJson(o, model.getClass()));
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // Only fields declared on the object's own class are found; the field is made accessible
        // before it is read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
