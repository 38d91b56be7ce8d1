/*
 * Shows a price offer for one order before it is sent, with its car and fee lists, totals and
 * order id all read from the intent. Each car becomes an inflated row in llCarContainer. The fee
 * list gets a total-car-fee row at the front and a grand-total row at the end, and feeds the
 * ListView. Submitting strips the two summary rows and serializes both lists with Gson, skipping
 * display-only fields. It then posts them with the order id and the total amount. On success it
 * broadcasts OfferSuccessEvent and shows a dialog with the server's offer tip; otherwise it shows
 * a toast.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.CarPriceInfo;
import com.galnero.tickets.entity.OfferItemPriceInfo;
import com.galnero.tickets.event.OfferSuccessEvent;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.PostOfferParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.adapter.ConfirmPriceAdapter;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.dialog.PostOfferSuccessDialog;
import com.galnero.tickets.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOfferActivity extends SecondaryActivity implements View.OnClickListener {

    /**
     * Token that routes the post-offer response to onSuccess and onFailure.
     */
    private static final int REQUEST_CODE_POST_OFFER_TOKEN = 1;
    private ViewGroup llCarContainer;
    private TextView tvCancel;
    private TextView tvCommitOffer;
    private ListView lvAllFeePreview;
    private ArrayList<OfferItemPriceInfo> offerItemPriceList;
    private ArrayList<CarPriceInfo> carPriceList;
    private ConfirmPriceAdapter confirmPriceAdapter;
    private OfferItemPriceInfo totalCarPriceInfo;
    private OfferItemPriceInfo totalPriceInfo;
    private int totalPrice;
    private int totalCarPrice;
    private String orderId;
    private PostOfferSuccessDialog postOfferSuccessDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_offer);
        setTitleView("确认报价", null);
        initView();
        initData();
    }

    private void initView() {
        llCarContainer = (ViewGroup) findViewById(R.id.llCarContainer);
        lvAllFeePreview = (ListView) findViewById(R.id.lvAllFeePreview);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvCommitOffer = (TextView) findViewById(R.id.tvCommitOffer);

        tvCancel.setOnClickListener(this);
        tvCommitOffer.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        carPriceList = intent.getParcelableArrayListExtra("carPriceList");
        offerItemPriceList = intent.getParcelableArrayListExtra("offerItemPriceList");
        orderId = intent.getStringExtra("orderId");
        // Both totals default to 0 when the extra is missing.
        totalPrice = intent.getIntExtra("totalPrice", 0);
        totalCarPrice = intent.getIntExtra("totalCarPrice", 0);
        addCarItem(carPriceList);
        addTotalCarFeeAndTotalFee();
        if (offerItemPriceList != null) {
            confirmPriceAdapter = new ConfirmPriceAdapter(this, offerItemPriceList);
            lvAllFeePreview.setAdapter(confirmPriceAdapter);

        }


    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_CODE_POST_OFFER_TOKEN:
                dismissDialog();
                if (resultData.isSuccess()) {
                    // The event is posted before the dialog, so subscribers learn of the offer
                    // whether or not the dialog is noticed.
                    EventBus.getDefault().post(new OfferSuccessEvent());
                    PostOfferParser postOfferParser = (PostOfferParser) resultData.inflater();
                    showPostOfferSuccessDialog(postOfferParser.offerTip);
                } else {
                    ToastUtil.showShort("报价失败");
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case REQUEST_CODE_POST_OFFER_TOKEN:
                dismissDialog();
                ToastUtil.showShort("报价失败");
                break;
        }
    }

    @Override
    protected void onRetryClick() {

    }

    /**
     * Wraps the item list with two summary rows: the car total at index 0 and the grand total at
     * the end. requestPostOffer removes these same two objects before serializing.
     */
    private void addTotalCarFeeAndTotalFee() {
        totalCarPriceInfo = new OfferItemPriceInfo();
        totalCarPriceInfo.label = "总车费";
        totalCarPriceInfo.price = totalCarPrice;
        offerItemPriceList.add(0,totalCarPriceInfo);
        totalPriceInfo = new OfferItemPriceInfo();
        totalPriceInfo.label = "费用总计";
        totalPriceInfo.price = totalPrice;
        offerItemPriceList.add(totalPriceInfo);
    }

    /**
     * Builds each car label from optional parts. For example, brand "B", seat 7 and car_no "N"
     * give "B/7座/N". With no brand and seat 0 the label is just "N". An empty or null list adds no
     * rows.
     */
    private void addCarItem(List<CarPriceInfo> carPriceInfos) {
        if (carPriceInfos == null || carPriceInfos.isEmpty()) return;
        for (CarPriceInfo carPriceInfo:carPriceInfos){
            View view = View.inflate(this,R.layout.item_car_price_info,null);
            TextView tvCarInfo = (TextView)view.findViewById(R.id.tvCarInfo);
            TextView tvCarPrice = (TextView)view.findViewById(R.id.tvCarPrice);
            String str = "";
            if (!TextUtils.isEmpty(carPriceInfo.brand)){
                str = carPriceInfo.brand+"/";
            }
            if (carPriceInfo.seat > 0){
                str = str+carPriceInfo.seat+"座/";
            }
            str = str + carPriceInfo.car_no;
            tvCarInfo.setText(str);
            // Integer division drops the remainder: a price of 12345 shows as "123元".
            tvCarPrice.setText(carPriceInfo.price/100+"元");
            llCarContainer.addView(view);
        }
    }

    private void requestPostOffer() {
        // Fields are skipped by name alone, in any class: seat, label and brand are left out of
        // both JSON payloads.
        ExclusionStrategy excludeDisplayFields = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                if (f.getName().equals("seat") || f.getName().equals("label") || f.getName().equals("brand")) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };
        Gson carGson = new GsonBuilder().setExclusionStrategies(excludeDisplayFields).create();
        String carPrice = carGson.toJson(carPriceList);
        Gson offerGson = new GsonBuilder().setExclusionStrategies(excludeDisplayFields).create();
        // Removes the summary rows so that itemPrice holds only the items passed in through the
        // intent.
        offerItemPriceList.remove(totalCarPriceInfo);
        offerItemPriceList.remove(totalPriceInfo);
        String itemPrice = offerGson.toJson(offerItemPriceList);
        // The amount is the totalPrice extra as a plain integer string, with no division by 100.
        String amount = totalPrice+"";
        UrlHttpManager.getInstance().postOffer(this, orderId, amount,carPrice,itemPrice, REQUEST_CODE_POST_OFFER_TOKEN);
    }

    /**
     * The extra keys must match those read in initData.
     */
    public static void startActivity(Activity activity, String orderId, int totalPrice, int totalCarPrice, ArrayList<CarPriceInfo> carPrice, ArrayList<OfferItemPriceInfo> itemPrice) {
        Intent intent = new Intent(activity, ConfirmOfferActivity.class);
        intent.putParcelableArrayListExtra("carPriceList", carPrice);
        intent.putParcelableArrayListExtra("offerItemPriceList", itemPrice);
        intent.putExtra("orderId", orderId);
        intent.putExtra("totalPrice", totalPrice);
        intent.putExtra("totalCarPrice", totalCarPrice);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                finish();
                break;
            case R.id.tvCommitOffer:
                // The progress dialog shown here is dismissed in both onSuccess and onFailure.
                showProgressDialog("正在提交报价...");
                requestPostOffer();
                break;
        }
    }

    private void showPostOfferSuccessDialog(String offerTip) {
        // The dialog is created once and reused; each success only updates its tip before showing
        // it.
        if (postOfferSuccessDialog == null) {
            postOfferSuccessDialog = new PostOfferSuccessDialog(this);
        }
        postOfferSuccessDialog.setOfferTip(offerTip);
        postOfferSuccessDialog.show();
    }
}
