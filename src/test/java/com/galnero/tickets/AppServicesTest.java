/*
 * Robolectric tests that drive app-wide behaviour from the outside: a push message through
 * PushIntentService into a notification and a dialog, MainActivity choosing its tab from intent
 * extras, the notifications-off prompt, the update dialog and DownloadService, the connectivity
 * toast, click analytics and the crash log. setUp starts StandIn's local server, and every HTTP
 * request the app makes goes to it through the JVM proxy properties. Activities are built only
 * through start(), which records each controller in opened so that tearDown can close them before
 * the server stops. Answers arrive on other threads, so tests poll the main looper through
 * StandIn.idleUntil or StandIn.settle rather than assert at once.
 */
package com.galnero.tickets;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galnero.tickets.entity.VersionInfo;
import com.galnero.tickets.services.DownloadService;
import com.galnero.tickets.services.PushIntentService;
import com.galnero.tickets.ui.activity.LoginActivity;
import com.galnero.tickets.ui.activity.MainActivity;
import com.galnero.tickets.ui.activity.UpdateDialogActivity;
import com.galnero.tickets.widget.OnEventClickListener;
import com.igexin.sdk.message.GTTransmitMessage;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: push messages, opening a tab by intent, the notification notice, the update, the network notice, click events, crash logs. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    /**
     * The Robolectric application whose system services (notification, connectivity) are shadowed
     * and read back by the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in creation order; tearDown walks the list backwards, so a screen started later,
     * such as MainActivity after LoginActivity, is closed first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // StandIn.start binds the server to a free port (port 0) and writes that port into
        // http.proxyPort, so each test talks to a fresh server.
        StandIn.start();
    }

    @After
    public void tearDown() {
        // Reverse order mirrors the order the screens were stacked in.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                // A controller whose activity has already ended can throw when it is driven
                // through these states again; catching that keeps the loop going, so the remaining
                // controllers and StandIn.stop still run.
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        // Runs after the activities are closed and clears StandIn.server, so the next setUp begins
        // without a leftover server.
        StandIn.stop();
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensItsDialogAndLink() {
        // MainActivity has to exist already, because the notification tap is later delivered to it
        // with newIntent.
        ActivityController<MainActivity> main = login();
        // A message of msg_type 13 whose custom object carries the notice title and text, two
        // button labels, show_alert and the app_url that the positive button should open.
        String message = "{\"msg_type\":13,\"custom\":{\"title\":\"新订单提醒\",\"msg\":\"有一个新的包车订单\","
                + "\"button1_name\":\"稍后\",\"button2_name\":\"去看看\",\"show_alert\":1,\"app_url\":\"galnero://tickets/grab?tab=1\"}}";
        // The service is only created, not started; its receive callback is called directly with
        // the message bytes in UTF-8.
        PushIntentService service = Robolectric.buildService(PushIntentService.class).create().get();
        service.onReceiveMessageData(service, new GTTransmitMessage(message.getBytes(StandardCharsets.UTF_8)));

        // Exactly one notification must be posted for one message, with the custom title and msg
        // as its title and text.
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新订单提醒", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("有一个新的包车订单", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        try {
            // send() throws a checked exception if the PendingIntent was cancelled; it is wrapped
            // so the test fails with that cause.
            shown.get(0).contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The tap starts MainActivity with type 1 and the untouched JSON under intent_key_data,
        // which is what the dialog is built from.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("type", -1));
        assertEquals(message, tap.getStringExtra("intent_key_data"));

        // Delivering the tap to the running activity, rather than starting a new one, is what
        // makes it show the dialog.
        main.newIntent(tap);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新订单提醒", text(dialog.findViewById(R.id.title)));
        assertEquals("有一个新的包车订单", text(dialog.findViewById(R.id.message)));
        assertEquals("稍后", text(dialog.findViewById(R.id.negativeButton)));
        // The positive button (button2_name) must open app_url as an ACTION_VIEW intent and close
        // the dialog.
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent link = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("galnero://tickets/grab?tab=1", link.getDataString());
        assertFalse(dialog.isShowing());

        // A notice without its custom object has nothing to show or open.
        main.newIntent(new Intent(tap).putExtra("intent_key_data", "{\"msg_type\":13}"));
        // With custom missing, no activity may be started from this second intent.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void anIntentsTabIsShownOnAColdStartAndWhenBroughtBack() {
        // The login stores a default tab, which the explicit tab extras below must override.
        ActivityController<MainActivity> first = login();
        // Cold start with tab 0: the schedule tab, not the one stored by the login (check ticket).
        Intent tab0 = new Intent(app, MainActivity.class).putExtra("tab", 0);
        // setup() runs create, start, resume and makes the window visible, so the fragment for the
        // tab is attached before the checks.
        ActivityController<MainActivity> cold = start(MainActivity.class, tab0);
        // Lets the requests started by the tab finish and their answers run on the main thread.
        StandIn.settle();
        assertShown(cold.get(), "tab_arrangement", R.id.tvArrangement);
        // A tab that was never chosen must not even have a fragment.
        assertNull(cold.get().getSupportFragmentManager().findFragmentByTag("tab_check_ticket"));

        // Brought back with tab 1 / childTab 1 while the grab tab has never been shown: its 已完成 page.
        cold.newIntent(new Intent(app, MainActivity.class).putExtra("tab", 1).putExtra("childTab", 1));
        // The grab tab loads its pages from the server when it is first shown, so its answers must
        // be run before its page is checked.
        StandIn.settle();
        assertShown(cold.get(), "tab_grab_ticket", R.id.tvGrabTicket);
        assertCompletePage(cold.get());

        // Cold start with tab 1 / childTab 1.
        ActivityController<MainActivity> grab = start(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab", 1).putExtra("childTab", 1));
        StandIn.settle();
        assertShown(grab.get(), "tab_grab_ticket", R.id.tvGrabTicket);
        assertCompletePage(grab.get());
    }

    @Test
    public void withNotificationsOffMainOffersToOpenTheAppsSettings() {
        // Turned off before login, so MainActivity finds notifications disabled when it starts.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        ActivityController<MainActivity> main = login();
        // The most recent dialog is the prompt that offers to open the settings.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("去开启", text(dialog.findViewById(R.id.positiveButton)));
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        // The positive button opens the app's own details page in the system settings: the action
        // plus a package: URI with the app's package name.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.galnero.tickets", settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theUpdateDialogDownloadsTheNewVersion() throws Exception {
        // Any started activity serves as a host, since startThisActivity only needs a context to
        // start from.
        Activity screen = start(LoginActivity.class, null).get();
        VersionInfo version = new VersionInfo();
        version.version = "3.3.0";
        version.updateMsg = "修复了若干问题";
        // The host name is not resolved; the proxy setting sends the request to StandIn's server,
        // which answers this path.
        version.url = "http://ticketing.api.example/download/app.apk";

        // Optional: 取消 closes.
        UpdateDialogActivity.startThisActivity(screen, version, false);
        // startThisActivity only records the intent; the test builds UpdateDialogActivity from it
        // to inspect the screen.
        UpdateDialogActivity optional = start(UpdateDialogActivity.class, shadowOf(screen).getNextStartedActivity()).get();
        // The title is built from the version string with a V in front, so 3.3.0 is shown as
        // V3.3.0.
        assertEquals("发现新版本V3.3.0", text(optional.findViewById(R.id.tvUpdateTitle)));
        assertEquals("修复了若干问题", text(optional.findViewById(R.id.tvUpdateContent)));
        optional.findViewById(R.id.btCancel).performClick();
        assertTrue(optional.isFinishing());

        // Forced: no 取消, back and a touch outside do nothing; 更新 downloads the file into DOWNLOAD_APP_PATH.
        UpdateDialogActivity.startThisActivity(screen, version, true);
        UpdateDialogActivity forced = start(UpdateDialogActivity.class, shadowOf(screen).getNextStartedActivity()).get();
        // A forced update hides 取消 entirely, which leaves 更新 as the only way out.
        assertEquals(View.GONE, forced.findViewById(R.id.btCancel).getVisibility());
        forced.onBackPressed();
        // ACTION_OUTSIDE is the event a dialog-styled activity gets for a touch outside its
        // window; a forced dialog must ignore it, just like back.
        forced.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(forced.isFinishing());
        forced.findViewById(R.id.btUpdate).performClick();
        assertTrue(forced.isFinishing());
        // 更新 starts DownloadService with an intent that is read back here and used to build the
        // service.
        Intent download = shadowOf(forced).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1; the download then runs off the main
        // thread.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

        // The file is expected under the URL's file name in GApp.DOWNLOAD_APP_PATH.
        File apk = new File(GApp.DOWNLOAD_APP_PATH, "app.apk");
        byte[] served;
        // The same bytes the server sends for that URL, read from the test resources, so the
        // download can be compared byte for byte.
        try (InputStream in = getClass().getResourceAsStream("/standin/app.apk")) {
            served = in.readAllBytes();
        }
        // The service stops itself when the download ends; idleUntil gives it up to ten seconds.
        assertTrue(StandIn.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf()));
        assertTrue(apk.exists());
        assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void theNetworkNoticeToastsOnlyWhenNeitherWifiNorMobileIsConnected() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Both networks reported as disconnected: the case that should show the toast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A condition that is already true makes idleUntil run the main looper once, which is
        // enough for the broadcast receiver to run.
        StandIn.idleUntil(() -> true);
        assertEquals("请检查手机网络", ShadowToast.getTextOfLatestToast());

        // Clears the recorded toasts, so the count below sees only toasts from the next broadcast.
        ShadowToast.reset();
        // With mobile connected and Wi-Fi not, one connected network is enough to stay silent.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.idleUntil(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());

        // A Wi-Fi-only device has no mobile network at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.idleUntil(() -> true);
        assertEquals("请检查手机网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = AppServicesTest.AnalyticsEvents.class)
    public void aClickEventIsRecordedThenTheClickRuns() {
        // The list is static and outlives each test, so it is emptied first.
        AnalyticsEvents.events.clear();
        Activity screen = start(LoginActivity.class, null).get();
        final List<String> recordedAtClick = new ArrayList<>();
        View button = screen.findViewById(R.id.btLogin);
        // The inner listener copies the events recorded at the moment it runs; finding login_click
        // there proves the event is recorded before the wrapped click runs, not after.
        button.setOnClickListener(new OnEventClickListener("login_click", v -> recordedAtClick.addAll(AnalyticsEvents.events)));
        button.performClick();
        assertEquals(Arrays.asList("login_click"), recordedAtClick);
    }

    /** Sees the events that reach the analytics package (Umeng's MobclickAgent.onEvent). */
    @Implements(MobclickAgent.class)
    public static class AnalyticsEvents {
        /**
         * Static, because the shadowed method is static and has no instance to write to.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String eventId) {
            events.add(eventId);
        }
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheLogFolder() throws Exception {
        // An exception nobody catches ends this thread, so it reaches the default
        // uncaught-exception handler that the app has installed.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash-log-check");
        }, "crashing-worker");
        worker.start();
        // The handler runs on the dying thread before it ends, so after join the log must already
        // be written.
        worker.join();
        // Every file in GApp.LOG_DIR is searched, because the name of the log file is not known to
        // the test.
        File[] logs = new File(GApp.LOG_DIR).listFiles();
        assertNotNull(logs);
        boolean found = false;
        for (File log : logs) {
            String content = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            // One file that holds both the message and the thread name is enough; |= keeps found
            // true once a file matches.
            found |= content.contains("crash-log-check") && content.contains("crashing-worker");
        }
        assertTrue(found);
    }

    // --- helpers ---

    private ActivityController<MainActivity> login() {
        LoginActivity login = start(LoginActivity.class, null).get();
        // Builds MainActivity from the intent that LoginActivity starts after the server accepts
        // the login, as a cold start after login would.
        return start(MainActivity.class, StandIn.logIn(login, "13800138000", "123456"));
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Each controller is recorded so tearDown can close it, even when an assertion fails
        // halfway through a test.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    /**
     * The tagged fragment must exist and be visible, each of the other three tab fragments must be
     * absent or hidden, and the tab's label view must be enabled.
     */
    private static void assertShown(MainActivity main, String tag, int tabText) {
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, shown);
        assertTrue(tag, shown.isVisible());
        for (String other : new String[]{"tab_arrangement", "tab_check_ticket", "tab_ticket_note", "tab_grab_ticket"}) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(other);
            if (!other.equals(tag)) assertTrue(other, f == null || !f.isVisible());
        }
        assertTrue(main.findViewById(tabText).isEnabled());
    }

    private static void assertCompletePage(MainActivity main) {
        // The grab tab's fragment view, which holds the pager and its two tab labels.
        View grab = main.getSupportFragmentManager().findFragmentByTag("tab_grab_ticket").getView();
        // Page index 1 is the second page of the pager, the one behind tvTab2.
        assertEquals(1, ((ViewPager) grab.findViewById(R.id.vpContent)).getCurrentItem());
        assertTrue(grab.findViewById(R.id.tvTab2).isSelected());
        assertFalse(grab.findViewById(R.id.tvTab1).isSelected());
        // The page got its selection: its statistics were asked for and shown.
        assertTrue(text(grab.findViewById(R.id.tvEndTime)).startsWith("(截止至"));
    }

    private static NetworkInfo network(int type, boolean connected) {
        // Arguments: detailed state, network type, subtype 0, available, then the coarse state;
        // both states follow the connected flag.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static String text(View v) {
        // Casts without a check; the helper is only used on views that are TextViews.
        return ((TextView) v).getText().toString();
    }
}
