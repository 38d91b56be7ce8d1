/*
 * Robolectric tests that drive the app from its launcher through login, MainActivity's four tabs
 * and logout, with StandIn answering the HTTP calls. setUp starts StandIn and clears the cached
 * user. Every activity is built through start, so tearDown can destroy them newest first.
 * Background replies are awaited with StandIn.idleUntil or StandIn.settle instead of fixed sleeps.
 * TAGS, TABS and LABELS are parallel arrays indexed by tab (0 arrangement, 1 grab ticket, 2 check
 * ticket, 3 ticket note), and assertShows and the tab loop depend on that order.
 */
package com.galnero.tickets.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galnero.common.data.PrefManager;
import com.galnero.tickets.GApp;
import com.galnero.tickets.R;
import com.galnero.tickets.StandIn;
import com.galnero.tickets.data.db.UserInfoDB;
import com.galnero.tickets.ui.activity.LoginActivity;
import com.galnero.tickets.ui.activity.MainActivity;
import com.galnero.tickets.ui.fragment.main.ArrangementFragment;
import com.galnero.tickets.ui.fragment.main.CheckTicketFragment;
import com.galnero.tickets.ui.fragment.main.GrabTicketFragment;
import com.galnero.tickets.ui.fragment.main.TicketNoteFragment;

import org.json.JSONObject;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the start, log in, the four tabs, log out; through the screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Fragment tags by tab index; their order must match TABS and LABELS, because assertShows
     * reads all three arrays with the same index.
     */
    private static final String[] TAGS = {"tab_arrangement", "tab_grab_ticket", "tab_check_ticket", "tab_ticket_note"};
    private static final int[] TABS = {R.id.flArrangement, R.id.flGrabTicket, R.id.flCheckTicket, R.id.flTicketNote};
    private static final int[] LABELS = {R.id.tvArrangement, R.id.tvGrabTicket, R.id.tvCheckTicket, R.id.tvTicketNote};

    /**
     * Every controller built by start, in creation order; JUnit makes a new test instance per
     * test, so the list never carries activities across tests.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // StandIn must be serving before any activity sends a request; tearDown stops it again.
        StandIn.start();
        // The user is cached statically and in a database that outlive one test.
        GApp.instance().saveUserInfo(null);
        UserInfoDB.clearUserInfo();
    }

    @After
    public void tearDown() {
        // Pending StandIn work is settled before the activities it reports to are torn down.
        StandIn.settle();
        // Newest first, so an activity started from another is destroyed before the one that
        // launched it.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                // Walks each controller down from the resumed state that setup() left it in.
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        StandIn.stop();
    }

    /** Job 1: the launcher shows the login form, with the mobile of the last login filled in; only the last login's user is kept. */
    @Test
    public void startShowsLoginFormWithLastMobile() {
        Activity first = startLauncher();
        assertTrue(first instanceof LoginActivity);
        assertTrue(first.findViewById(R.id.etMobileNumber).isShown());
        assertTrue(first.findViewById(R.id.etPassword).isShown());
        assertTrue(first.findViewById(R.id.btLogin).isShown());
        // The user was cleared in setUp, so nothing is there to prefill the mobile from.
        assertEquals("", text(first, R.id.etMobileNumber));

        // The first login succeeds as 13800138000; login() returns once the MainActivity intent
        // has been started.
        login((LoginActivity) first, "13800138000", "123456");
        // Started intents are kept app-wide: take this login's, so the next login waits for its own.
        shadowOf(first).getNextStartedActivity();
        // A second launch prefills the mobile from the saved user; the password field stays empty.
        Activity again = startLauncher();
        assertEquals("13800138000", text(again, R.id.etMobileNumber));
        assertEquals("", text(again, R.id.etPassword));
        login((LoginActivity) again, "13800138001", "654321");
        // Only the second user, 10002, is read back, which shows that a new login replaces the
        // stored user instead of adding one.
        assertEquals(10002L, UserInfoDB.getUserInfo().userId);
    }

    /** Job 2: empty fields send nothing, a wrong password shows the stand-in's message, the right one opens its tab. */
    @Test
    public void loginChecksFieldsShowsServerErrorAndOpensChosenTab() {
        LoginActivity login = (LoginActivity) startLauncher();
        // With both fields empty, the button only validates and toasts; no request is sent.
        login.findViewById(R.id.btLogin).performClick();
        assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etMobileNumber, "13800138001");
        login.findViewById(R.id.btLogin).performClick();
        assertEquals("请输入登录密码!", ShadowToast.getTextOfLatestToast());
        // After settling, a request that had been sent would have shown its progress dialog or
        // started an activity; neither may exist.
        StandIn.settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // The toast is still the validation message, so no server reply replaced it.
        assertEquals("请输入登录密码!", ShadowToast.getTextOfLatestToast());

        type(login, R.id.etPassword, "123456");
        login.findViewById(R.id.btLogin).performClick();
        // A wrong password for 13800138001 brings back StandIn's error text with its code in
        // brackets; idleUntil returns false if the toast never appears.
        assertTrue(StandIn.idleUntil(() -> "密码错误[10002]".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(GApp.instance().getUserInfo());
        assertFalse(login.isFinishing());

        type(login, R.id.etPassword, "654321");
        login.findViewById(R.id.btLogin).performClick();
        // The right password makes the activity start MainActivity and finish itself, after the
        // reply is processed.
        assertTrue(StandIn.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertTrue(login.isFinishing());
        assertEquals(10002L, GApp.instance().getUserInfo().userId);
        assertEquals(10002L, UserInfoDB.getUserInfo().userId);
        assertEquals("13800138001", UserInfoDB.getUserInfo().mobile);
        // A successful login stores a nonce and the tab that StandIn chose for this user;
        // record_ticket corresponds to tab 3 below.
        assertFalse(PrefManager.getPrefString("pref_key_nonce", "").isEmpty());
        assertEquals("record_ticket", PrefManager.getPrefString("pref_key_selected_tab", ""));

        // The started intent carries no tab of its own; MainActivity reads the saved preference
        // and opens tab 3.
        FragmentActivity main = startMain(shadowOf(login).getNextStartedActivity());
        assertShows(main, 3, TicketNoteFragment.class);
    }

    /** With no tab chosen by a login, MainActivity opens on check ticket. */
    @Test
    public void mainShowsCheckTicketWhenNoTabWasChosen() {
        // Started directly, with no login in this test, so no tab choice has been saved and the
        // default, tab 2, applies.
        FragmentActivity main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertShows(main, 2, CheckTicketFragment.class);
    }

    /** Job 3: each tab shows its fragment and marks only itself; back twice within two seconds closes. */
    @Test
    public void tabsShowTheirFragmentsAndBackTwiceCloses() {
        FragmentActivity main = loginToMain("13800138000", "123456");
        assertShows(main, 2, CheckTicketFragment.class);
        Class<?>[] fragments = {ArrangementFragment.class, GrabTicketFragment.class, CheckTicketFragment.class, TicketNoteFragment.class};
        // Visits tabs 0, 1 and 3, then ends on tab 2, the start tab, so switching back to a
        // fragment that was already created is covered too.
        for (int tab : new int[]{0, 1, 3, 2}) {
            main.findViewById(TABS[tab]).performClick();
            // Lets requests made by the newly shown fragment finish before its state is checked.
            StandIn.settle();
            assertShows(main, tab, fragments[tab]);
        }

        // The first back press only toasts; the second comes at once, well inside the two-second
        // window, and finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Job 4: log out on the ticket-note tab; cancel keeps the user, confirm ends the token and returns to the login. */
    @Test
    public void logoutCancelKeepsUserConfirmEndsTokenAndShowsLogin() throws Exception {
        // User 13800138001 is the one whose login chooses tab 3, ticket note, where the logout
        // control lives.
        FragmentActivity main = loginToMain("13800138001", "654321");
        assertShows(main, 3, TicketNoteFragment.class);
        String token = PrefManager.getPrefString("pref_key_token", "");
        // Code 0 means StandIn accepts this token for uid 10002; after logout the same call
        // returns 10000.
        assertEquals(0, lineSetCode(10002, token));
        // Looked up inside the ticket-note fragment's own view; the same view is clicked twice
        // because the fragment stays attached after the cancel.
        View logout = main.getSupportFragmentManager().findFragmentByTag("tab_ticket_note").getView().findViewById(R.id.tvLogout);

        logout.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("确认退出账号", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        // Cancel only dismisses the dialog: no request, no navigation, and the user and token stay
        // as they were.
        ask.findViewById(R.id.negativeButton).performClick();
        StandIn.settle();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals(10002L, GApp.instance().getUserInfo().userId);
        assertEquals(0, lineSetCode(10002, token));

        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Confirm sends the logout request; the login screen is started only after StandIn's reply
        // comes back.
        assertTrue(StandIn.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("成功退出账号~", ShadowToast.getTextOfLatestToast());
        assertNull(GApp.instance().getUserInfo());
        assertNull(UserInfoDB.getUserInfo());
        // The token that worked before logout is now refused, with code 10000.
        assertEquals(10000, lineSetCode(10002, token));
        // The form started from that intent still prefills the logged-out user's mobile, although
        // both user caches are now null.
        Activity form = start(LoginActivity.class, next);
        assertTrue(form.findViewById(R.id.btLogin).isShown());
        assertEquals("13800138001", text(form, R.id.etMobileNumber));
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, resume and makes the activity visible, so its views are laid
        // out and clickable; the controller is kept for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The activity that the manifest names as the launcher, resolved through MAIN/LAUNCHER. */
    @SuppressWarnings("unchecked")
    private Activity startLauncher() {
        // The launcher is resolved through the manifest instead of being named, so test 1 checks
        // which activity really opens the app.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            return start((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        } catch (ClassNotFoundException e) {
            // A launcher class that cannot be loaded fails the test instead of surfacing as a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private FragmentActivity startMain(Intent intent) {
        FragmentActivity main = start(MainActivity.class, intent);
        // Lets the requests MainActivity sends on start finish before any tab assertions.
        StandIn.settle();
        return main;
    }

    private void login(LoginActivity login, String mobile, String password) {
        type(login, R.id.etMobileNumber, mobile);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btLogin).performClick();
        // Waits for the next activity to be started, which happens only on a successful login; a
        // failed login fails the assertion.
        assertTrue(StandIn.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
    }

    private FragmentActivity loginToMain(String mobile, String password) {
        LoginActivity login = (LoginActivity) startLauncher();
        login(login, mobile, password);
        // getNextStartedActivity removes the intent from the queue, so a later peek in the same
        // test sees only newer starts.
        return startMain(shadowOf(login).getNextStartedActivity());
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Tab i's fragment is shown and its label marked; the other tabs' fragments are hidden and unmarked. */
    private static void assertShows(FragmentActivity main, int tab, Class<?> fragmentClass) {
        for (int i = 0; i < TAGS.length; i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            // The label is enabled only on the chosen tab and disabled on the other three; the tag
            // in the message names the tab that failed.
            assertEquals(TAGS[i], i == tab, main.findViewById(TABS[i]).findViewById(LABELS[i]).isEnabled());
            if (i == tab) {
                assertNotNull(TAGS[i], f);
                assertTrue(fragmentClass.isInstance(f));
                assertTrue(f.isVisible());
                // The fragment must be attached directly to flContentLayout, not merely exist and
                // report itself visible.
                assertTrue(f.getView().getParent() == main.findViewById(R.id.flContentLayout));
            } else {
                // A tab that was never opened has no fragment; one that was opened must be hidden.
                assertTrue(TAGS[i], f == null || f.isHidden());
            }
        }
    }

    /** The code with which the stand-in answers /line/get_line_set for this uid and token. */
    private static int lineSetCode(long uid, String token) throws Exception {
        // Calls StandIn directly, outside the app, with the given uid and token; only the reply's
        // code is read, so the fixed start_date does not matter.
        URL url = new URL("http://ticketing.api.example/line/get_line_set?start_date=2026-01-01&uid=" + uid + "&token=" + token);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return new JSONObject(s.useDelimiter("\\A").next()).getInt("code");
        } finally {
            // Runs even when reading or parsing throws, so no connection is left open.
            conn.disconnect();
        }
    }
}
