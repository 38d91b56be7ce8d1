/*
 * Tests the editing screens of the schedule: adding a driver and bus for a day, changing a day,
 * batch edits over a date range, the seat warning, and the driver and bus pickers, including
 * adding a new driver or bus. Login, opening a line, reading list rows as pipe-joined text and
 * building activities all come from ArrangementTest's helpers; tearDown uses
 * ArrangementTest.destroyAll to close them. A screen opened for result is captured with
 * getNextStartedActivityForResult, built from that intent, and its result is passed back to the
 * opener by deliver, which is how a pick reaches the edit screen and a save reaches the schedule.
 * Server answers come from other threads, so the checks wait through StandIn.idleUntil and settle.
 */
package com.galnero.tickets.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.galnero.common.data.PrefManager;
import com.galnero.tickets.R;
import com.galnero.tickets.StandIn;
import com.galnero.tickets.ui.activity.AddBusActivity;
import com.galnero.tickets.ui.activity.AddDriverActivity;
import com.galnero.tickets.ui.activity.AddSchedulingActivity;
import com.galnero.tickets.ui.activity.ArrangementActivity;
import com.galnero.tickets.ui.activity.BatchEditActivity;
import com.galnero.tickets.ui.activity.ModifySchedulingActivity;
import com.galnero.tickets.ui.activity.SearchBusActivity;
import com.galnero.tickets.ui.activity.SearchDriverActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import static com.galnero.tickets.ui.ArrangementTest.DAY;
import static com.galnero.tickets.ui.ArrangementTest.openLine;
import static com.galnero.tickets.ui.ArrangementTest.openTab;
import static com.galnero.tickets.ui.ArrangementTest.ptr;
import static com.galnero.tickets.ui.ArrangementTest.pull;
import static com.galnero.tickets.ui.ArrangementTest.rows;
import static com.galnero.tickets.ui.ArrangementTest.start;
import static com.galnero.tickets.ui.ArrangementTest.tap;
import static com.galnero.tickets.ui.ArrangementTest.text;
import static com.galnero.tickets.ui.ArrangementTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs 4-8: add, modify and batch-edit a schedule; the driver and bus pickers. */
@RunWith(RobolectricTestRunner.class)
public class ArrangementEditTest {

    /**
     * Read once per test; every date in the test is relative to it, so the checks do not depend on
     * a fixed calendar day.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() {
        StandIn.start();
    }

    @After
    public void tearDown() {
        // Screens first, then the server, so no screen outlives it.
        ArrangementTest.destroyAll();
        StandIn.stop();
    }

    // Job 4: a day without a driver gets one; a bus with fewer seats than released warns but saves.
    @Test
    public void addDaySchedule() {
        ArrangementActivity a = schedule();
        // Four days ahead is past the last day that schedule() has a driver for, so that row
        // offers llAddDriver.
        LocalDate day = today.plusDays(4);
        dayRow(a, day).findViewById(R.id.llAddDriver).performClick();
        IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
        AddSchedulingActivity add = start(AddSchedulingActivity.class, opened.intent);
        // 保存 stays disabled until a driver and a bus have been picked.
        assertFalse(add.findViewById(R.id.btSave).isEnabled());
        pickDriver(add, "王芳");
        pickBus(add, "粤B45678");
        // The picked bus has 19 seats, fewer than the 30 released for the day, so the warning
        // shows; saving is still allowed.
        assertEquals(View.VISIBLE, add.findViewById(R.id.tvError).getVisibility());
        assertEquals("王芳|13710000003|粤B45678|19",
                texts(add, R.id.tvDriverName, R.id.tvDriverTel, R.id.tvBusNumber, R.id.tvBusSeat));
        // save checks the toast and RESULT_OK, delivers the result and waits for the schedule to
        // reload.
        save(add, a, opened);
        assertTrue(text(dayRow(a, day)).startsWith(day.format(DAY) + "|王芳|粤B45678|"));
    }

    // Job 5: 修改 on a day with a driver: prefilled, a new pick enables 保存, the car stays.
    @Test
    public void modifyDaySchedule() {
        ArrangementActivity a = schedule();
        // This day already has a driver, so its row offers 修改 rather than adding one.
        dayRow(a, today).findViewById(R.id.tvModify).performClick();
        IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
        ModifySchedulingActivity modify = start(ModifySchedulingActivity.class, opened.intent);
        assertEquals("张伟|13710000001|粤B12345", texts(modify, R.id.tvDriverName, R.id.tvDriverTel, R.id.tvBusNumber));
        // Prefilled values alone do not enable 保存; only a new pick does.
        assertFalse(modify.findViewById(R.id.btSave).isEnabled());
        pickDriver(modify, "陈明");
        save(modify, a, opened);
        assertTrue(text(dayRow(a, today)).startsWith(today.format(DAY) + "|陈明|粤B12345|"));
        // Only the edited day changes; the next day keeps the earlier driver.
        assertTrue(text(dayRow(a, today.plusDays(1))).startsWith(today.plusDays(1).format(DAY) + "|张伟|"));
    }

    // Job 6: 批量修改 sets every day from the start date to the end date.
    @Test
    public void batchEditSetsTheRange() {
        ArrangementActivity a = schedule();
        IntentForResult opened = openBatch(a);
        BatchEditActivity batch = start(BatchEditActivity.class, opened.intent);
        // The range runs from today+1 to today+2, so today lies outside it and must keep its
        // driver and bus.
        pickDate(batch, R.id.rlStartDate, today.plusDays(1));
        pickDate(batch, R.id.rlStopDate, today.plusDays(2));
        assertEquals(today.plusDays(1) + "|" + today.plusDays(2), texts(batch, R.id.tvStartDate, R.id.tvStopDate));
        pickDriver(batch, "李强");
        pickBus(batch, "粤B23456");
        save(batch, a, opened);
        assertTrue(text(dayRow(a, today.plusDays(1))).contains("|李强|粤B23456|"));
        assertTrue(text(dayRow(a, today.plusDays(2))).contains("|李强|粤B23456|"));
        assertTrue(text(dayRow(a, today)).contains("|张伟|粤B12345|"));
    }

    // The date order checks, and the dialog's bounds: the line's ticket dates.
    @Test
    public void batchDatesKeepTheirOrder() {
        BatchEditActivity batch = start(BatchEditActivity.class, openBatch(schedule()).intent);
        batch.findViewById(R.id.rlStartDate).performClick();
        DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dateWheelView);
        // The picker's bounds are today-30 and today+60 at local midnight, the same way millis
        // computes them.
        assertEquals(millis(today.minusDays(30)), picker.getMinDate());
        assertEquals(millis(today.plusDays(60)), picker.getMaxDate());
        ShadowDialog.getLatestDialog().dismiss();

        // Stop date today+1 first, then start date today+2: the start is later than the stop, so
        // it is refused with a toast and its field stays empty.
        pickDate(batch, R.id.rlStopDate, today.plusDays(1));
        pickDate(batch, R.id.rlStartDate, today.plusDays(2));
        assertEquals("所选择开始日期比截止日期晚，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals("", texts(batch, R.id.tvStartDate));
        // Start today+1 is accepted; stop today is then earlier than the start and refused, so
        // stop keeps its earlier today+1 and both fields read today+1.
        pickDate(batch, R.id.rlStartDate, today.plusDays(1));
        pickDate(batch, R.id.rlStopDate, today);
        assertEquals("所选择截止日期比开始日期早，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals(today.plusDays(1) + "|" + today.plusDays(1), texts(batch, R.id.tvStartDate, R.id.tvStopDate));

        // The plain start passes no arrangement: there is nothing to edit and the screen closes.
        BatchEditActivity.startThisActivity(batch);
        assertTrue(start(BatchEditActivity.class, shadowOf(batch).getNextStartedActivity()).isFinishing());
    }

    // The seat warning compares the bus's seats with the day's released seats (30): also on 修改 and 批量修改.
    @Test
    public void seatWarning() {
        ArrangementActivity a = schedule();
        dayRow(a, today).findViewById(R.id.tvModify).performClick();
        ModifySchedulingActivity modify = start(ModifySchedulingActivity.class, shadowOf(a).getNextStartedActivity());
        // The smaller bus falls below the 30 seats released for the day, so 修改 shows the warning
        // too.
        pickBus(modify, "粤B45678");
        assertEquals(View.VISIBLE, modify.findViewById(R.id.tvError).getVisibility());

        BatchEditActivity batch = start(BatchEditActivity.class, openBatch(a).intent);
        pickBus(batch, "粤B45678");
        assertEquals(View.VISIBLE, batch.findViewById(R.id.tvError).getVisibility());
        // A second bus pick replaces the first, and the warning hides again for a bus with enough
        // seats.
        pickBus(batch, "粤B23456");
        assertEquals(View.GONE, batch.findViewById(R.id.tvError).getVisibility());
    }

    // Job 7: the picker syncs the drivers (sorted by pinyin); 添加 adds one on top; a new version syncs.
    @Test
    public void driverPickerSyncsAndAdds() {
        AddSchedulingActivity add = openAdd();
        SearchDriverActivity picker = openDriverPicker(add);
        // The rows are sorted by pinyin: chen, li, wang, zhang.
        assertEquals(Arrays.asList("陈明|13710000004", "李强|13710000002", "王芳|13710000003", "张伟|13710000001"),
                rows(ptr(picker, R.id.mListView)));
        // The first sync stores the server's driver list version v1 in preferences.
        assertEquals("v1", PrefManager.getPrefString("pref_key_driver_version", ""));

        picker.findViewById(R.id.ivAddDriver).performClick();
        IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
        AddDriverActivity addDriver = start(AddDriverActivity.class, opened.intent);
        // A name in Latin letters is refused with a toast and the screen stays open.
        type(addDriver, R.id.etDriverName, "Tom");
        type(addDriver, R.id.etDriverId, "440301199505050065");
        type(addDriver, R.id.etDriverMobile, "13710000005");
        addDriver.findViewById(R.id.btnDriverConfirm).performClick();
        assertEquals("请输入司机的真实姓名", ShadowToast.getTextOfLatestToast());
        type(addDriver, R.id.etDriverName, "赵六");
        addDriver.findViewById(R.id.btnDriverConfirm).performClick();
        // Adding goes through the server; the screen only finishes once that answer has run.
        assertTrue(StandIn.idleUntil(addDriver::isFinishing));
        assertEquals("司机添加成功!", ShadowToast.getTextOfLatestToast());
        deliver(picker, opened, addDriver);
        // The driver returned by AddDriverActivity is put on top of the list, ahead of the sorted
        // rows.
        assertEquals("赵六|13710000005", rows(ptr(picker, R.id.mListView)).get(0));

        // Opening the picker again syncs version v2 from the server; sorted by pinyin, zhao comes
        // after zhang, so the new driver is the fifth and last row.
        List<String> synced = rows(ptr(openDriverPicker(add), R.id.mListView));
        assertEquals("v2", PrefManager.getPrefString("pref_key_driver_version", ""));
        assertEquals(5, synced.size());
        assertEquals("赵六|13710000005", synced.get(4));
        // A third open, with v2 already stored, gives exactly the same rows and so adds no
        // duplicates.
        assertEquals(synced, rows(ptr(openDriverPicker(add), R.id.mListView)));
    }

    // The driver search: by name, pinyin or mobile in the local table; none shows the empty view.
    @Test
    public void driverSearch() {
        SearchDriverActivity picker = openDriverPicker(openAdd());
        // Each case is the typed text followed by the rows expected: a name character, a pinyin
        // prefix, part of a mobile number, and text that matches nothing.
        String[][] cases = {{"张", "张伟|13710000001"}, {"li", "李强|13710000002"}, {"0003", "王芳|13710000003"}, {"xyz"}};
        for (String[] c : cases) {
            type(picker, R.id.editText, c[0]);
            // Advances the main looper's clock by 600 ms, so work that typing posted with a delay
            // gets to run.
            idleFor(600);
            // The typed text is the failure message; the rows expected are the rest of the case,
            // an empty list for xyz.
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), rows(ptr(picker, R.id.mListView)));
        }
        // Reached after the last case, xyz, which matches nothing.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rlDriverEmpty).getVisibility());
        type(picker, R.id.editText, "");
        idleFor(600);
        // Clearing the field brings back all four drivers.
        assertEquals(4, rows(ptr(picker, R.id.mListView)).size());
    }

    // Slip: code 0 without drivers empties the table and shows the empty view (no crash).
    @Test
    public void noDriversAtAll() throws Exception {
        AddSchedulingActivity add = openAdd();
        // The first open syncs and stores the four drivers locally.
        assertEquals(4, rows(ptr(openDriverPicker(add), R.id.mListView)).size());
        ArrangementTest.storeList("drivers").clear();
        // Empties the server's driver list and raises its version to 7, so the next open must sync
        // again and gets code 0 with no drivers.
        ArrangementTest.set(ArrangementTest.store(), "driver_version", 7);
        SearchDriverActivity picker = openDriverPicker(add);
        assertEquals(0, rows(ptr(picker, R.id.mListView)).size());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rlDriverEmpty).getVisibility());
    }

    // Job 8: the bus picker lists, narrows by plate (also typed right after clearing), refuses a frozen bus, adds one on top.
    @Test
    public void busPicker() {
        AddSchedulingActivity add = openAdd();
        add.findViewById(R.id.tvChooseBus).performClick();
        IntentForResult opened = shadowOf(add).getNextStartedActivityForResult();
        SearchBusActivity picker = start(SearchBusActivity.class, opened.intent);
        PullToRefreshListView list = ptr(picker, R.id.mListView);
        // The bus list comes from the server; five rows are waited for.
        assertTrue(StandIn.idleUntil(() -> rows(list).size() == 5));
        assertEquals("粤B12345|45座|正常", rows(list).get(0));
        // Lowercase b3 must match the uppercase B of the plate, leaving only the frozen bus.
        type(picker, R.id.editText, "b3");
        idleFor(600);
        assertTrue(StandIn.idleUntil(() -> rows(list).size() == 1));
        assertEquals("粤B34567|45座|已冻结", rows(list).get(0));
        // A frozen bus cannot be picked: the picker shows a toast and stays open.
        tap(list.getRefreshableView(), 0);
        assertEquals("该车辆已被冻结，暂不可使用，请重新选择！", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // Clearing and typing at once must still end with the result for b2, not for the empty
        // text.
        type(picker, R.id.editText, "");
        type(picker, R.id.editText, "b2");
        idleFor(600);
        assertTrue(StandIn.idleUntil(() -> rows(list).size() == 1 && rows(list).get(0).startsWith("粤B23456")));
        // After more time and any late answers, the list must still hold only the b2 match.
        idleFor(500);
        StandIn.settle();
        assertEquals(1, rows(list).size());

        picker.findViewById(R.id.ivAddBus).performClick();
        IntentForResult addOpened = shadowOf(picker).getNextStartedActivityForResult();
        AddBusActivity addBus = start(AddBusActivity.class, addOpened.intent);
        type(addBus, R.id.etBusId, "粤B99999");
        // 33 seats; the new bus is later shown as 33座 with status 正常.
        type(addBus, R.id.etBusSeatNum, "33");
        addBus.findViewById(R.id.btnBusConfirm).performClick();
        assertTrue(StandIn.idleUntil(addBus::isFinishing));
        assertEquals("车辆添加成功!", ShadowToast.getTextOfLatestToast());
        deliver(picker, addOpened, addBus);
        // The bus returned by AddBusActivity is put on top of the list.
        assertEquals("粤B99999|33座|正常", rows(list).get(0));
        // Tapping the new bus finishes the picker, and its result fills the add screen's plate and
        // seat fields.
        tap(list.getRefreshableView(), 0);
        deliver(add, opened, picker);
        assertEquals("粤B99999|33", texts(add, R.id.tvBusNumber, R.id.tvBusSeat));
    }

    // ---- helpers

    /** Logs in, opens the tab and line 1001 (driver 张伟 on 粤B12345 up to today+3, 30 seats released). */
    private static ArrangementActivity schedule() {
        // Line index 0 of the tab is the line that dayRow and the edit tests work on.
        return openLine(openTab("13800138000", "123456"), 0);
    }

    private AddSchedulingActivity openAdd() {
        ArrangementActivity a = schedule();
        // Today+4 has no driver, so its row opens the add screen.
        dayRow(a, today.plusDays(4)).findViewById(R.id.llAddDriver).performClick();
        return start(AddSchedulingActivity.class, shadowOf(a).getNextStartedActivity());
    }

    /** The schedule's row of that day, pulling up months until it shows. */
    private static View dayRow(ArrangementActivity a, LocalDate day) {
        PullToRefreshListView ptr = ptr(a, R.id.lvArrangement);
        // Up to three pulls; each loads more days at the end of the list, so a day about three
        // months ahead is the furthest this can reach.
        for (int pulls = 0; pulls < 3; pulls++) {
            List<String> rows = rows(ptr);
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).startsWith(day.format(DAY) + "|")) {
                    ListView list = ptr.getRefreshableView();
                    // The adapter counts the list's header views first, so the row index is
                    // shifted by their number; a new view is built for the row, and clicks on its
                    // buttons reach the activity.
                    return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
                }
            }
            // Pulling up asks the server for more days; the wait ends when the list has more rows
            // than before or after ten seconds.
            pull(ptr, false);
            StandIn.idleUntil(() -> rows(ptr).size() > rows.size());
        }
        // After three pulls without the day, the test fails instead of pulling forever.
        throw new AssertionError("no row for " + day);
    }

    private static IntentForResult openBatch(ArrangementActivity a) {
        a.findViewById(R.id.tvBatchModify).performClick();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static void pickDate(BatchEditActivity batch, int row, LocalDate day) {
        batch.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dateWheelView)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    private static SearchDriverActivity openDriverPicker(Activity host) {
        host.findViewById(R.id.tvChooseDriver).performClick();
        SearchDriverActivity picker = start(SearchDriverActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
        // Waits for the driver sync that the picker starts on opening.
        StandIn.settle();
        return picker;
    }

    private static void pickDriver(Activity host, String name) {
        host.findViewById(R.id.tvChooseDriver).performClick();
        pick(host, SearchDriverActivity.class, name);
    }

    private static void pickBus(Activity host, String plate) {
        host.findViewById(R.id.tvChooseBus).performClick();
        pick(host, SearchBusActivity.class, plate);
    }

    /** Taps the picker's row that starts with first and hands the picker's result to host. */
    private static void pick(Activity host, Class<? extends Activity> pickerClass, String first) {
        IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        Activity picker = start(pickerClass, opened.intent);
        PullToRefreshListView list = ptr(picker, R.id.mListView);
        // Rows load from the server or the local table, so the test waits for a row whose first
        // field is the wanted value.
        assertTrue(StandIn.idleUntil(() -> rows(list).stream().anyMatch(r -> r.startsWith(first + "|"))));
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(first + "|")) {
                // Taps each row whose first field matches; the first tap is expected to pick it
                // and close the picker.
                tap(list.getRefreshableView(), i);
            }
        }
        // The picker must have finished, or there is no result to deliver.
        assertTrue(picker.isFinishing());
        deliver(host, opened, picker);
    }

    /** 保存 on an edit screen: "保存成功", RESULT_OK back to the schedule, which reloads. */
    private static void save(Activity edit, ArrangementActivity a, IntentForResult opened) {
        assertTrue(edit.findViewById(R.id.btSave).isEnabled());
        // Saving goes through the server, so the screen finishes only when its answer has run.
        edit.findViewById(R.id.btSave).performClick();
        assertTrue(StandIn.idleUntil(edit::isFinishing));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        deliver(a, opened, edit);
        PullToRefreshListView ptr = ptr(a, R.id.lvArrangement);
        // Right after the result is delivered, the schedule has cleared its list to reload it.
        assertTrue(rows(ptr).isEmpty());
        // Waits for the reload, then settles any further pages still loading.
        assertTrue(StandIn.idleUntil(() -> !rows(ptr).isEmpty()));
        StandIn.settle();
    }

    private static void deliver(Activity to, IntentForResult opened, Activity from) {
        // Hands the result code and data that from set to the screen that opened it, under the
        // request that opened it.
        shadowOf(to).receiveResult(opened.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward and runs what fell due, without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static long millis(LocalDate day) {
        // Local midnight of the day in epoch milliseconds, the form in which the date picker's
        // bounds are compared.
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
