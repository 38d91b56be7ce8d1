/*
 * Drives the grab-order screens under Robolectric to check the bid form and the screen that
 * changes a scheduled car or driver. Each test starts from the grab tab, opens an order's detail,
 * and moves on through the next started activity using the shared GrabTest helpers, while setUp
 * starts StandIn and tearDown ends with GrabTest.stopAll. The static helpers build on one another:
 * bidForm waits until the fee rows are loaded, feeRow and fee find a fee row by its label, card
 * fills a car card through the pickers, commitExpecting checks a refused commit, and preview reads
 * the confirmation's fee rows.
 */
package com.galnero.tickets.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.StandIn;
import com.galnero.tickets.entity.OfferItemPriceInfo;
import com.galnero.tickets.ui.activity.GrabOrderDetailActivity;
import com.galnero.tickets.ui.activity.MainActivity;
import com.galnero.tickets.ui.activity.OfferGrabActivity;
import com.galnero.tickets.ui.dialog.PostOfferSuccessDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.galnero.tickets.ui.GrabTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, jobs 4 and 5: a bid (报价抢单) with its checks and totals, and changing a scheduled car or driver. */
@RunWith(RobolectricTestRunner.class)
public class GrabOfferTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    @After
    public void tearDown() {
        // Undoes what setUp started, through the helper shared with GrabTest, before the next test
        // starts again.
        GrabTest.stopAll();
    }

    /** The detail of open order row i, then its 报价抢单: the bid form with its fee rows loaded. */
    static Activity bidForm(MainActivity main, int row, int fees) {
        GrabOrderDetailActivity detail = tapOrder(main, false, row);
        detail.findViewById(R.id.btnOffer).performClick();
        Activity bid = openNext(detail);
        ListView list = bid.findViewById(R.id.lvOtherFee);
        // The count includes header views, so they are subtracted; the wait ends once exactly fees
        // rows are present, for example 2 for the first open order, and the test fails if that
        // never happens.
        assertTrue(StandIn.idleUntil(() -> list.getCount() - list.getHeaderViewsCount() == fees));
        return bid;
    }

    /** The fee row of that label (scrolled into view). */
    static View feeRow(Activity bid, String label) {
        ListView l = bid.findViewById(R.id.lvOtherFee);
        // Starts past the headers and selects each position in turn, because a ListView only has
        // children for rows on screen; the layout after setSelection makes that row a child so it
        // can be searched.
        for (int p = l.getHeaderViewsCount(); p < l.getCount(); p++) {
            l.setSelection(p);
            layout(l.getRootView());
            for (int c = 0; c < l.getChildCount(); c++) {
                TextView name = l.getChildAt(c).findViewById(R.id.tvOtherFee);
                // The label must match exactly, and children with no tvOtherFee view are skipped.
                if (name != null && label.equals(name.getText().toString())) return l.getChildAt(c);
            }
        }
        // Reached only when no laid-out row matched the label at any position.
        throw new AssertionError("no fee " + label);
    }

    static EditText fee(Activity bid, String label) {
        return feeRow(bid, label).findViewById(R.id.etOtherPrice);
    }

    /** Fills car card i: a bus and a driver from the pickers, and its price in yuan. */
    static void card(Activity bid, ViewGroup cars, int i, String plate, String driver, String yuan) {
        View card = cars.getChildAt(i);
        // A null argument leaves that part of the card as it is, so a later call can change just
        // the driver, as the checks test does.
        if (plate != null) {
            card.findViewById(R.id.tvChooseCar).performClick();
            pick(bid, plate);
        }
        if (driver != null) {
            card.findViewById(R.id.tvChooseDriver).performClick();
            pick(bid, driver);
        }
        if (yuan != null) ((EditText) card.findViewById(R.id.etCarPrice)).setText(yuan);
    }

    static void commitExpecting(Activity bid, String toast) {
        // Reset first so the toast read afterwards can only come from this commit.
        ShadowToast.reset();
        bid.findViewById(R.id.tvCommitOffer).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A refused commit must not open the confirmation screen.
        assertNull(shadowOf(bid).peekNextStartedActivity());
    }

    /** The fee preview of the confirmation: label and fen of each row. */
    static List<String> preview(Activity confirm) {
        ListAdapter a = ((ListView) confirm.findViewById(R.id.lvAllFeePreview)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            OfferItemPriceInfo item = (OfferItemPriceInfo) a.getItem(i);
            // Prices here are in fen, so a 3500 yuan car reads as 350000.
            out.add(item.label + " " + item.price);
        }
        return out;
    }

    // ---- job 4: a bid ----

    @Test
    public void bidPostsOfferAndBothListsReload() {
        MainActivity main = grabTab();
        Activity bid = bidForm(main, 0, 2);   // BC20001: 40 passengers, 过路费 (required) and 停车费
        ViewGroup cars = bid.findViewById(R.id.llAddCarContainer);
        card(bid, cars, 0, "粤B12345", "张伟", "3500");
        assertEquals("45座/粤B12345", ((TextView) cars.findViewById(R.id.tvChooseCar)).getText().toString());
        assertEquals("张伟", ((TextView) cars.findViewById(R.id.tvChooseDriver)).getText().toString());
        assertEquals("3500元", text(bid, R.id.tvTotalFee));
        fee(bid, "过路费").setText("200");
        fee(bid, "停车费").setText("50");
        // 3500 for the car plus 200 and 50 in fees gives 3750.
        assertEquals("3750元", text(bid, R.id.tvTotalFee));

        bid.findViewById(R.id.tvCommitOffer).performClick();   // 45 seats for 40 passengers: no question
        Activity confirm = openNext(bid);
        List<String> car = texts(confirm.findViewById(R.id.llCarContainer));
        assertTrue(car.toString(), car.containsAll(List.of("宇通/45座/粤B12345", "3500元")));
        // The fen values are the yuan amounts times 100, and the total 375000 matches the 3750
        // shown on the form.
        assertEquals(List.of("总车费 350000", "过路费 20000", "停车费 5000", "费用总计 375000"), preview(confirm));

        confirm.findViewById(R.id.tvCommitOffer).performClick();
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PostOfferSuccessDialog));
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("报价成功！您的报价为3750.00元，乘客确认后将通知您",
                ((TextView) done.findViewById(R.id.tvPostSuccessTip)).getText().toString());
        // the preview list still holds what it showed (the totals left only the posted copy)
        layout(confirm.getWindow().getDecorView());
        assertEquals(4, preview(confirm).size());

        // both lists reloaded: the order left the open ones and shows its bid among the finished
        PullToRefreshListView open = list(main, false), finished = list(main, true);
        // Both reloads are awaited together: four finished rows and ten open ones once the order
        // has left the open list.
        assertTrue(StandIn.idleUntil(() -> rows(finished) == 4 && rows(open) == 10));
        assertFalse(row(open, 0).contains("广州市天河区体育中心"));
        assertTrue(row(finished, 0).containsAll(List.of("已报价", "等待乘客确认", "3750", "广州市天河区体育中心")));

        done.findViewById(R.id.tvConfirm).performClick();
        Intent back = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP is tested as a bit, since other flags may be set alongside it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void bidChecksAndTotals() {
        MainActivity main = grabTab();
        Activity bid = bidForm(main, 1, 3);   // BC20002: 60 passengers; 过路费 required, 司机食宿 paid by the passengers
        ViewGroup cars = bid.findViewById(R.id.llAddCarContainer);
        View board = feeRow(bid, "司机食宿");
        assertTrue(texts(board).contains("乘客承担"));
        assertEquals(View.GONE, board.findViewById(R.id.llWritePrice).getVisibility());

        // No car or driver is chosen yet, so the first card is incomplete.
        commitExpecting(bid, "接单车辆信息不完整");
        card(bid, cars, 0, "粤B12345", "张伟", "3000");
        assertEquals("3000元", text(bid, R.id.tvTotalFee));
        bid.findViewById(R.id.tvAddCar).performClick();
        assertEquals(2, cars.getChildCount());
        // Only an added card can be deleted; the first card's delete icon stays hidden.
        assertEquals(View.GONE, cars.getChildAt(0).findViewById(R.id.ivDeleteCar).getVisibility());
        assertEquals(View.VISIBLE, cars.getChildAt(1).findViewById(R.id.ivDeleteCar).getVisibility());
        // The new second card is still empty, so the same toast comes back.
        commitExpecting(bid, "接单车辆信息不完整");
        card(bid, cars, 1, "粤B23456", "张伟", "2000");
        assertEquals("5000元", text(bid, R.id.tvTotalFee));
        // Both cards now share one driver, and this is refused before the required fee is looked
        // at.
        commitExpecting(bid, "司机或车辆不可多次排班");
        card(bid, cars, 1, null, "李强", null);
        // With distinct drivers, what remains is the empty required 过路费.
        commitExpecting(bid, "请填写过路费");

        fee(bid, "过路费").setText("100");
        // 3000 + 2000 for the cars plus the 100 fee gives 5100.
        assertEquals("5100元", text(bid, R.id.tvTotalFee));
        // a typed fee stays with its row when the row is shown again, and no other fee takes it
        ListView fees = bid.findViewById(R.id.lvOtherFee);
        // Scrolling back to the top makes the list lay out its rows again, so the checks below
        // read values after rows were rebound.
        fees.setSelection(0);
        layout(fees.getRootView());
        assertEquals("0", fee(bid, "停车费").getText().toString());
        assertEquals("100", fee(bid, "过路费").getText().toString());
        assertEquals("5100元", text(bid, R.id.tvTotalFee));

        cars.getChildAt(1).findViewById(R.id.ivDeleteCar).performClick();
        assertEquals(1, cars.getChildCount());
        // Removing the 2000 card leaves 3000 + 100 = 3100.
        assertEquals("3100元", text(bid, R.id.tvTotalFee));
        // 45 seats for 60 passengers: asked first
        bid.findViewById(R.id.tvCommitOffer).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.message)).getText().toString().startsWith("所选车辆座位数之和 少于乘车人数"));
        ask.findViewById(R.id.negativeButton).performClick();   // 返回修改
        assertFalse(ask.isShowing());
        // Choosing 返回修改 only closes the question; no confirmation screen is started.
        assertNull(shadowOf(bid).peekNextStartedActivity());
        bid.findViewById(R.id.tvCommitOffer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();   // 确认提交
        Activity confirm = openNext(bid);
        // 300000 + 10000 + 0 + 0 = 310000; 司机食宿 counts as 0 because the passengers pay it.
        assertEquals(List.of("总车费 300000", "过路费 10000", "停车费 0", "司机食宿 0", "费用总计 310000"), preview(confirm));

        // A driver picked before the form was recreated comes back with no card waiting: nothing changes.
        OfferGrabActivity recreated = open(OfferGrabActivity.class, bid.getIntent());
        // Request code 2 with an empty intent is delivered to a fresh form; the card count staying
        // at 1 shows it was ignored rather than adding or filling a card.
        shadowOf(recreated).callOnActivityResult(2, Activity.RESULT_OK, new Intent());
        assertEquals(1, ((ViewGroup) recreated.findViewById(R.id.llAddCarContainer)).getChildCount());
    }

    // ---- job 5: changing a scheduled car and driver ----

    @Test
    public void changeScheduledCarAndDriver() {
        MainActivity main = grabTab();
        // The true flag below opens the order from the finished list, reached through the second
        // tab.
        main.findViewById(R.id.tvTab2).performClick();
        GrabOrderDetailActivity detail = tapOrder(main, true, 0);   // BC20003: 粤B12345 with 张伟
        ViewGroup scheduled = detail.findViewById(R.id.llDriverContainer);
        scheduled.getChildAt(0).findViewById(R.id.tvUpdateCarDriver).performClick();
        // Peeked rather than taken, so openNext can still start the change screen, and the same
        // request is used later to hand back its result.
        Intent request = shadowOf(detail).peekNextStartedActivity();
        Activity change = openNext(detail);
        assertEquals("宇通/45座/粤B12345", text(change, R.id.tvChooseCar));
        assertEquals("张伟", text(change, R.id.tvChooseDriver));
        // Save is off while the screen shows the scheduled pair, and on once both picks have
        // changed.
        assertFalse(change.findViewById(R.id.btnSave).isEnabled());
        change.findViewById(R.id.tvChooseDriver).performClick();
        pick(change, "李强");
        change.findViewById(R.id.tvChooseCar).performClick();
        pick(change, "粤B23456");
        assertEquals("李强", text(change, R.id.tvChooseDriver));
        assertEquals("金龙/35座/粤B23456", text(change, R.id.tvChooseCar));
        assertTrue(change.findViewById(R.id.btnSave).isEnabled());

        change.findViewById(R.id.btnSave).performClick();
        assertTrue(StandIn.idleUntil(change::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The change screen's result is passed back to the detail by hand, matched to the original
        // request.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        // The wait ends once the row shows the new driver, phone, plate and model together.
        assertTrue(StandIn.idleUntil(() -> texts(scheduled).containsAll(List.of("李强", "13710000002", "粤B23456", "金龙/35座"))));
        assertFalse(texts(scheduled).contains("张伟"));
    }
}
