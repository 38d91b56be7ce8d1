package com.galnero.tickets.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.galnero.tickets.R;
import com.galnero.tickets.StandIn;
import com.galnero.tickets.entity.ArrangementLineInfo;
import com.galnero.tickets.entity.LineTripInfo;
import com.galnero.tickets.entity.OnAndOffSiteInfo;
import com.galnero.tickets.entity.SingleArrangementLineInfo;
import com.galnero.tickets.ui.activity.ArrangementActivity;
import com.galnero.tickets.ui.activity.LineDetailActivity;
import com.galnero.tickets.ui.activity.LoginActivity;
import com.galnero.tickets.ui.activity.MainActivity;
import com.galnero.tickets.ui.dialog.SiteImageDialog;
import com.galnero.tickets.ui.fragment.OnAndOffSiteFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: a line's route (site list and map) from the schedule's 详情, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1400dp-mdpi")
public class LineRouteTest {

    // Line 1001 of the stand-in: sites 101 (on), 103 (on), 201 (off), 202 (off).
    private static final String[] SITES = {"科技园地铁站A出口", "车公庙地铁站", "天河体育中心", "珠江新城"};
    /**
     * Latitude and longitude of each entry of SITES, in the same order; assertCameraOn compares
     * against the longitude.
     */
    private static final double[][] AT = {{22.540503, 113.953711}, {22.535011, 114.02404}, {23.13901, 113.326002}, {23.119033, 113.322018}};

    /**
     * Per test instance; tearDown closes these newest first, so a screen goes down before the one
     * that started it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() {
        StandIn.start();
        // Logging in talks to the server, so StandIn must already be running.
        main = login();
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            close(opened.get(i));
        }
        StandIn.stop();
    }

    @Test
    public void routeFromTheSchedulesDetail() {
        ArrangementLineInfo line = new ArrangementLineInfo();
        line.together_line_id = 1001;
        // startThisActivity only records an intent on the main screen's shadow; start() then
        // builds the schedule screen from it.
        ArrangementActivity.startThisActivity(main, line);
        ArrangementActivity schedule = start(ArrangementActivity.class, shadowOf(main).getNextStartedActivity());
        TextView detail = schedule.findViewById(R.id.tvArrangement);
        // Waits for both the label and its click listener, since the text alone does not show the
        // button is usable.
        assertTrue(StandIn.idleUntil(() -> "详情".contentEquals(detail.getText()) && detail.hasOnClickListeners()));
        detail.performClick();
        LineDetailActivity d = start(LineDetailActivity.class, shadowOf(schedule).getNextStartedActivity());

        assertEquals("07:30", text(d, R.id.tvTime));
        assertEquals(SITES[0], text(d, R.id.tvStart));
        assertEquals(SITES[3], text(d, R.id.tvStop));
        assertEquals("收起线路", text(d, R.id.ivHandleIcon));
        // Each tap toggles the handle's label between hiding and showing the route.
        d.findViewById(R.id.ivHandleIcon).performClick();
        assertEquals("查看线路", text(d, R.id.ivHandleIcon));
        d.findViewById(R.id.ivHandleIcon).performClick();
        assertEquals("收起线路", text(d, R.id.ivHandleIcon));

        AMap map = map(d);
        // Polled with run because the site markers appear only after the route has loaded.
        assertTrue(run(() -> siteMarkers(map).size() == 4));
        ListView list = d.findViewById(R.id.siteListView);
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(SITES[i], rowText(list, i, R.id.tvSiteName));
            // Markers are compared through LatLng.toString in site order, so marker i must belong
            // to site i.
            assertEquals(new LatLng(AT[i][0], AT[i][1]).toString(), siteMarkers(map).get(i).getPosition().toString());
        }
        // The first site shows its plain time, and later ones show an estimate prefixed with "预计".
        assertEquals("07:30", rowText(list, 0, R.id.tvTime));
        assertEquals("预计 07:50", rowText(list, 1, R.id.tvTime));
        // The booked boarding (first) and alighting (last) sites are marked; the others are not.
        assertEquals(R.drawable.icon_client_on_site, rowIcon(list, 0));
        assertEquals(R.drawable.icon_on_site, rowIcon(list, 1));
        assertEquals(R.drawable.icon_off_site, rowIcon(list, 2));
        assertEquals(R.drawable.icon_client_off_site, rowIcon(list, 3));
        // The path is drawn from the start through the stand-in's path points to the end.
        List<LatLng> drawn = new ArrayList<>();
        // Points from all polylines are pooled, so the check does not depend on how the route is
        // split into lines.
        for (Polyline line1 : map.getPolylines()) drawn.addAll(line1.getPoints());
        // The two middle points come from the server's path list, which shows the route is drawn
        // through them and not straight from the start to the end.
        assertTrue(drawn.contains(new LatLng(22.5378, 113.9901)));
        assertTrue(drawn.contains(new LatLng(23.0, 113.5)));
        assertTrue(drawn.contains(new LatLng(AT[0][0], AT[0][1])));
        assertTrue(drawn.contains(new LatLng(AT[3][0], AT[3][1])));
    }

    @Test
    public void tappingASiteMarksItAndShowsItOnTheMap() {
        LineDetailActivity d = open();
        ListView list = d.findViewById(R.id.siteListView);
        // Waits until all four rows exist as child views, so the click below has a real row view.
        assertTrue(run(() -> list.getChildCount() == 4));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        StandIn.idleUntil(() -> true);

        // The tapped site takes the boarding icon, and the former first site falls back to the
        // plain first-site icon.
        assertEquals(R.drawable.icon_client_on_site, rowIcon(list, 1));
        assertEquals(R.drawable.icon_first_site, rowIcon(list, 0));
        assertCameraOn(d, 1);
        assertEquals(SITES[1], infoWindowText(d, R.id.titleTextView));
    }

    @Test
    public void theMapsButtonsMoveToTheSitesAndFitTheRoute() {
        LineDetailActivity d = open();
        // The off-site button centres the camera on the last site at zoom 17 and opens its info
        // window.
        d.findViewById(R.id.ivGotoOffSite).performClick();
        assertCameraOn(d, 3);
        assertEquals(SITES[3], infoWindowText(d, R.id.titleTextView));
        assertTrue(d.findViewById(R.id.ivGotoOffSite).isSelected());

        d.findViewById(R.id.ivGotoOnSite).performClick();
        assertCameraOn(d, 0);
        assertEquals(SITES[0], infoWindowText(d, R.id.titleTextView));
        assertTrue(d.findViewById(R.id.ivGotoOnSite).isSelected());
        // Selecting one map button clears the other's selected state.
        assertFalse(d.findViewById(R.id.ivGotoOffSite).isSelected());

        d.findViewById(R.id.ivFullRoute).performClick();
        assertTrue(d.findViewById(R.id.ivFullRoute).isSelected());
    }

    @Test
    public void tappingAMarkerShowsTheSiteWithNavigationAndPicture() {
        LineDetailActivity d = open();
        MapView mapView = d.findViewById(R.id.map);
        Marker first = siteMarkers(mapView.getMap()).get(0);
        // Converts the first site's position to a screen point so the tap lands on its marker; the
        // press and release 50 ms apart count as a tap.
        Point p = mapView.getMap().getProjection().toScreenLocation(first.getPosition());
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        StandIn.idleUntil(() -> true);

        assertTrue(first.isInfoWindowShown());
        assertEquals(SITES[0], infoWindowText(d, R.id.titleTextView));
        assertEquals("07:30", infoWindowText(d, R.id.descTextView));

        mapView.findViewById(R.id.tvNavi).performClick();
        Intent navi = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        // Navigation uses a geo: URI that begins with the first site's coordinates.
        assertTrue(navi.getDataString(), navi.getDataString().startsWith("geo:22.540503,113.953711"));

        mapView.findViewById(R.id.tvPanoramic).performClick();
        // The panorama link opens a SiteImageDialog holding the site's description and name.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SiteImageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("A出口公交站台旁", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSiteDetail)).getText().toString());
        assertEquals(SITES[0], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSiteName)).getText().toString());
        // The stand-in serves site 101's picture, a 12 x 9 PNG.
        ImageView picture = ShadowDialog.getLatestDialog().findViewById(R.id.imageView);
        // The picture loads asynchronously, so the check polls until a bitmap of the served width
        // has been set.
        assertTrue(run(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 12));
        assertEquals(9, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void theUsersPositionIsMarkedOnTheMap() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted and GPS is enabled before the screen opens, so it can
        // ask for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LineDetailActivity d = open();
        AMap map = map(d);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.55);
        here.setLongitude(113.96);
        here.setTime(System.currentTimeMillis());
        // The simulated fix is delivered to the location listeners, and the user's marker must
        // appear at exactly that point.
        shadowOf(lm).simulateLocation(here);
        assertTrue(run(() -> userMarker(map) != null));
        assertEquals(new LatLng(22.55, 113.96).toString(), userMarker(map).getPosition().toString());
    }

    /** The bus marker goes to each new report: also straight east, and from a report without its time. */
    @Test
    public void theBusMarkerGoesToEachReport() {
        LineDetailActivity d = open();
        OnAndOffSiteFragment f = (OnAndOffSiteFragment) d.getSupportFragmentManager().findFragmentById(R.id.onAndOffSiteFragment);
        // Two timed reports in a row; the marker must end at the second one, straight east of the
        // first.
        f.updateBusMarker(trip(22.54, 113.95, new Date(1000)));
        f.updateBusMarker(trip(22.54, 113.96, new Date(2000)));
        assertTrue(run(() -> new LatLng(22.54, 113.96).toString().equals(busMarker(map(d)).getPosition().toString())));
        LineTripInfo untimed = trip(22.55, 113.96, null);
        f.updateBusMarker(untimed);
        // A report without a time is still taken: the bus marker carries that very object.
        assertSame(untimed, busMarker(map(d)).getObject());
    }

    private static LineTripInfo trip(double lat, double lng, Date time) {
        LineTripInfo info = new LineTripInfo();
        info.lat = lat;
        info.lng = lng;
        info.lastUpdateTime = time;
        return info;
    }

    private static Marker busMarker(AMap map) {
        // The bus marker is the one whose attached object is a LineTripInfo; null when there is
        // none.
        for (Marker m : map.getMapScreenMarkers()) if (m.getObject() instanceof LineTripInfo) return m;
        return null;
    }

    /** Cache rule: a route cached on disk shows even without an answer; the stand-in's replaces it and is cached. */
    @Test
    public void aCachedRouteShowsFirstAndIsReplacedWhenDifferent() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "StringCache/pref.line.on.and.off.site.json1001");
        cache.getParentFile().mkdirs();
        // A cached answer holding two sites and a two-point path.
        String old = "{\"code\":0,\"msg\":\"成功\",\"data\":{\"site_list\":["
                + "{\"id\":101,\"type\":0,\"name\":\"旧站甲\",\"lat\":22.540503,\"lng\":113.953711,\"time\":\"07:30\",\"site_time\":\"07:30\"},"
                + "{\"id\":202,\"type\":1,\"name\":\"旧站乙\",\"lat\":23.119033,\"lng\":113.322018,\"time\":\"09:35\",\"site_time\":\"09:35\"}],"
                + "\"path_list\":[{\"id\":101,\"lat\":22.540503,\"lng\":113.953711},{\"id\":202,\"lat\":23.119033,\"lng\":113.322018}]}}";
        Files.write(cache.toPath(), old.getBytes(StandardCharsets.UTF_8));

        // No answer: the route from the file shows (it outlasts the process), and stays.
        String port = System.getProperty("http.proxyPort");
        // Port 0 gets a free port, which is released straight away; pointing the proxy property at
        // it leaves the app's requests without an answer.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        }
        LineDetailActivity first = open();
        ListView list = first.findViewById(R.id.siteListView);
        // With no answer, only the two cached sites can fill the list.
        assertTrue(run(() -> list.getAdapter().getCount() == 2));
        assertEquals("旧站甲", rowText(list, 0, R.id.tvSiteName));
        assertEquals(2, siteMarkers(map(first)).size());
        StandIn.settle();
        // After waiting, the cached route is still shown.
        assertEquals(2, list.getAdapter().getCount());
        // Removed from opened as well as closed, so tearDown does not close it a second time.
        close(opened.remove(opened.size() - 1));

        // With the stand-in answering, the cached route shows at once, then the new one replaces it.
        System.setProperty("http.proxyPort", port);
        LineDetailActivity second = open();
        ListView list2 = second.findViewById(R.id.siteListView);
        // With the server answering, the four-site route replaces the cached one in both the list
        // and the map.
        assertTrue(run(() -> list2.getAdapter().getCount() == 4 && siteMarkers(map(second)).size() == 4));
        assertEquals(SITES[1], rowText(list2, 1, R.id.tvSiteName));
        // The new answer is written back to the cache file, which then contains the third site's
        // name.
        assertTrue(run(() -> new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains(SITES[2])));
    }

    // --- helpers ---

    private MainActivity login() {
        LoginActivity login = start(LoginActivity.class, null);
        return start(MainActivity.class, StandIn.logIn(login, "13800138000", "123456"));
    }

    /** LineDetailActivity of line 1001 with the extras that ArrangementActivity's 详情 gives it; the route drawn. */
    private LineDetailActivity open() {
        SingleArrangementLineInfo info = new SingleArrangementLineInfo();
        // The same extras the schedule's 详情 passes: line id, boarding and alighting site ids,
        // start time and site names.
        info.together_line_id = 1001;
        info.start_site_id = 101;
        info.end_site_id = 202;
        info.start_time = "07:30";
        info.start_site_name = SITES[0];
        info.end_site_name = SITES[3];
        LineDetailActivity.startThisActivity(main, info);
        LineDetailActivity d = start(LineDetailActivity.class, shadowOf(main).getNextStartedActivity());
        AMap map = map(d);
        // Drawn and set (800 ms after drawing): the camera then fits the route (around lng 113.67).
        assertTrue(run(() -> Math.abs(map.getCameraPosition().target.longitude - 113.67) < 0.5));
        return d;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() brings the activity to resumed and visible; the controller is kept so tearDown
        // can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static void close(ActivityController<?> c) {
        try {
            // Screens that already finished can throw on these lifecycle steps, which is ignored.
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            // already finished
        }
    }

    /** Runs the main looper, its clock going on, until the condition holds (10 s at most). */
    private static boolean run(Callable<Boolean> condition) {
        // A 10-second wall-clock deadline; each pass advances the looper's clock by 100 ms, checks
        // the condition, then sleeps 20 ms of real time so background threads can deliver their
        // answers.
        long end = System.currentTimeMillis() + 10000;
        try {
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) return true;
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
        } catch (Exception e) {
            // A failing condition becomes an unchecked exception, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
        return false;
    }

    private static AMap map(Activity d) {
        return ((MapView) d.findViewById(R.id.map)).getMap();
    }

    private static List<Marker> siteMarkers(AMap map) {
        List<Marker> sites = new ArrayList<>();
        // Site markers are those carrying an OnAndOffSiteInfo, kept in the map's marker order.
        for (Marker m : map.getMapScreenMarkers()) if (m.getObject() instanceof OnAndOffSiteInfo) sites.add(m);
        return sites;
    }

    private static Marker userMarker(AMap map) {
        // The user's marker is the first with no attached object, since site and bus markers carry
        // one.
        for (Marker m : map.getMapScreenMarkers()) if (m.getObject() == null) return m;
        return null;
    }

    private static void assertCameraOn(Activity d, int site) {
        AMap map = map(d);
        // A move to a site sets zoom 17; only the longitude of the target is checked, within 1e-6.
        assertEquals(17f, map.getCameraPosition().zoom, 0.01);
        assertEquals(AT[site][1], map.getCameraPosition().target.longitude, 1e-6);
    }

    private static String infoWindowText(Activity d, int id) {
        // Info-window views are searched for inside the map view; the assertion fails when no
        // window is shown.
        TextView tv = d.findViewById(R.id.map).findViewById(id);
        assertNotNull("no info window", tv);
        return tv.getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so any position can be read
        // without scrolling.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static int rowIcon(ListView list, int position) {
        ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.imageView);
        // The shadow reports which drawable resource the icon was created from, so icons are
        // compared by resource id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
