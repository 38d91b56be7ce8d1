/*
 * Builds a price offer for one order. The offer is made of car cards stacked in a header above a
 * list of extra fee items, and the fee items are loaded from the server's offer config. Each card
 * opens a car or driver search screen, and the result is written back to the card that asked for
 * it. Any input change on a card or fee item recomputes the totals, held in cents and shown in
 * yuan. On commit the cards and required fees are validated and seats are compared with the
 * passenger count before ConfirmOfferActivity is opened with the totals and price lists.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.BusInfo;
import com.galnero.tickets.entity.CarPriceInfo;
import com.galnero.tickets.entity.DriverInfo;
import com.galnero.tickets.entity.OfferConfigInfo;
import com.galnero.tickets.entity.OfferItemPriceInfo;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.OfferConfigParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.adapter.ExtraConfigAdapter;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.dialog.CustomDialog;
import com.galnero.tickets.ui.view.OfferCarView;
import com.galnero.tickets.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单的报价与抢单界面
 */

public class OfferGrabActivity extends SecondaryActivity implements View.OnClickListener {
    /**
     * Token passed with the config request so onSuccess can tell its response apart.
     */
    private final static int REQUEST_TOKEN_OFFER_CONFIG = 1;
    /**
     * Request codes for the two search screens; onActivityResult uses them to decide whether to
     * read a driver or a car from the result.
     */
    private static final int REQUEST_CODE_SEARCH_DRIVER = 2;
    private static final int REQUEST_CODE_SEARCH_CAR = 3;
    private View addCarHeaderView;
    private View otherFeeTipHeaderView;
    private LinearLayout llAddCarContainer;
    private TextView tvAddCar;
    private ListView lvOtherFee;
    private TextView tvTotalFee;
    private TextView tvCommitOffer;
    private String orderId;
    private String passengerCount;
    /**
     * Sum of the card prices from the last calculateCarFee run; it is sent to the confirm screen
     * alongside totalPrice.
     */
    private int totalCarPrice;
    /**
     * Starts as the empty list given to the adapter and is replaced by the server list on success.
     * Validation and pricing read label, name, price and flag from the objects in this list.
     */
    private List<OfferConfigInfo.ExtraConfigInfo> extraConfigList;
    private ExtraConfigAdapter extraAdapter;
    private int totalPrice;
    /**
     * The card that last opened a search screen, so that the returned driver or car is applied to
     * that card.
     */
    private OfferCarView curChooseView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData sets the adapter on the ListView
        // found in initView. The car header is added before that adapter is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_grab);
        setTitleView("报价抢单", null);
        initView();
        initData();
    }

    private void initView() {
        addCarHeaderView = View.inflate(this, R.layout.include_offer_grab_header, null);
        otherFeeTipHeaderView = View.inflate(this, R.layout.include_offer_grab_header_other_fee_tip, null);
        llAddCarContainer = addCarHeaderView.findViewById(R.id.llAddCarContainer);
        tvAddCar = addCarHeaderView.findViewById(R.id.tvAddCar);
        lvOtherFee = findViewById(R.id.lvOtherFee);
        tvTotalFee = findViewById(R.id.tvTotalFee);
        tvCommitOffer = findViewById(R.id.tvCommitOffer);

        lvOtherFee.addHeaderView(addCarHeaderView);

        tvAddCar.setOnClickListener(this);
        tvCommitOffer.setOnClickListener(this);
        // The first card is marked as the captain car and cannot be deleted.
        addCarItem(true);
    }

    private void initData() {
        orderId = getIntent().getStringExtra("order_id");
        passengerCount = getIntent().getStringExtra("passenger_count");
        extraConfigList = new ArrayList<>();
        extraAdapter = new ExtraConfigAdapter(this, extraConfigList);
        // Editing an extra fee recomputes the totals, the same way a card edit does.
        extraAdapter.setInputStatusChangeListener(new OfferCarView.InputStatusChangeListener() {
            @Override
            public void onChange() {
                calculateCarFee();
            }
        });
        lvOtherFee.setAdapter(extraAdapter);
        // The config is requested only after the adapter exists, so the response always has an
        // adapter to refresh.
        requestOfferConfig();
    }

    @Override
    public void onSuccess(ResultData result, int taskId, int token) {
        // Only the config token is handled; any other token is ignored. A failed request leaves
        // the initial empty list in place.
        switch (token) {
            case REQUEST_TOKEN_OFFER_CONFIG:
                if (result.isSuccess()) {
                    OfferConfigParser configParser = (OfferConfigParser) result.inflater();
                    if (configParser != null && configParser.offerConfigInfo != null) {
                        // The field is reassigned so that commit checks and price lists use the
                        // server's items, not the initial empty list.
                        extraConfigList = configParser.offerConfigInfo.extraConfigList;
                        processExtraConfig(extraConfigList);
                    }
                }
                break;
        }//end switch
    }

    @Override
    public void onFailure(int responseCode, String error, int taskId, int token) {

    }

    /**
     * A null list adds nothing. A non-null list, even an empty one, adds the fee tip header and
     * refreshes the adapter.
     */
    private void processExtraConfig(List<OfferConfigInfo.ExtraConfigInfo> extraConfigList) {
        if (extraConfigList != null) {
            lvOtherFee.addHeaderView(otherFeeTipHeaderView);
            extraAdapter.refreshData(extraConfigList);
        }

    }

    private void addCarItem(final boolean isFirst) {
        // Each card gets its own listeners; there is no limit on how many cards can be added.
        OfferCarView carView = new OfferCarView(this, llAddCarContainer);
        if (isFirst) {
            carView.setCaptainCar(true);
            carView.setDelEnable(false);
        }
        carView.setChooseInfoListener(new OfferCarView.ChooseInfoListener() {
            @Override
            public void onChoose(OfferCarView carView, int type) {
                // Stored before launching the search so the result can find its card after control
                // returns.
                curChooseView = carView;
                switch (type) {
                    case OfferCarView.CHOOSE_TYPE_CAR:
                        // The car type opens the car search and the driver type the driver search;
                        // other types do nothing.
                        SearchBusActivity.startThisActivityForResult(OfferGrabActivity.this, "3", false, REQUEST_CODE_SEARCH_CAR);
                        break;
                    case OfferCarView.CHOOSE_TYPE_DRIVER:
                        SearchDriverActivity.startThisActivityForResult(OfferGrabActivity.this, "3", false, REQUEST_CODE_SEARCH_DRIVER);
                        break;
                    default:
                        break;
                }
            }
        });
        carView.setInputStatusChangeListener(new OfferCarView.InputStatusChangeListener() {
            @Override
            public void onChange() {
                calculateCarFee();
            }
        });
        llAddCarContainer.addView(carView);
    }

    @Override
    protected void onRetryClick() {

    }

    private void requestOfferConfig() {
        UrlHttpManager.getInstance().getOfferConfig(this, orderId, REQUEST_TOKEN_OFFER_CONFIG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCommitOffer:
                checkCommitCondition();
                break;
            case R.id.tvAddCar:
                // If the container has become empty, the next card added becomes the captain card
                // again.
                if (llAddCarContainer.getChildCount() > 0) {
                    addCarItem(false);
                } else {
                    addCarItem(true);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent, or no card waiting for it (the screen was recreated meanwhile), leaves
        // the cards unchanged; resultCode is not checked.
        if (data != null && curChooseView != null) {
            // Results are read from parcelable extras keyed by type. An unmatched request code is
            // ignored.
            switch (requestCode) {
                case REQUEST_CODE_SEARCH_DRIVER:
                    DriverInfo driverInfo = data.getParcelableExtra("key_driver_info");
                    curChooseView.setDriverInfo(driverInfo);
                    break;
                case REQUEST_CODE_SEARCH_CAR:
                    BusInfo busInfo = data.getParcelableExtra("key_bus_info");
                    curChooseView.setBusInfo(busInfo);
                    break;
            }
        }
    }

    private void checkCommitCondition() {
        // Cards are checked in display order, and the first card reporting missing input stops the
        // commit with that card's message. A card whose price info is null is skipped but does not
        // block the commit.
        int carNum = llAddCarContainer.getChildCount();
        ArrayList<CarPriceInfo> carPriceList = new ArrayList<>();
        int offerSeatCount = 0;
        for (int i = 0; i < carNum; i++) {
            OfferCarView carView = (OfferCarView) llAddCarContainer.getChildAt(i);
            String result = carView.checkItemIsInput();
            if (result != null) {
                ToastUtil.showShort(result);
                return;
            } else {
                CarPriceInfo carPriceInfo = carView.getCarPriceInfo();
                if (carPriceInfo != null) {
                    // contains relies on CarPriceInfo.equals. A match means the same driver or car
                    // was scheduled on two cards, and the commit is refused.
                    if (carPriceList.contains(carPriceInfo)) {
                        ToastUtil.showShort("司机或车辆不可多次排班");
                        return;
                    } else {
                        carPriceList.add(carPriceInfo);
                    }
                    try {
                        offerSeatCount += carPriceInfo.seat;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (extraConfigList != null && !extraConfigList.isEmpty()) {
            for (OfferConfigInfo.ExtraConfigInfo extraConfigInfo : extraConfigList) {
                // Items with flag 2 must have a non-empty price; the first one missing a price
                // stops the commit and names that item's label.
                if (extraConfigInfo.flag == 2 && TextUtils.isEmpty(extraConfigInfo.price)) {
                    ToastUtil.showShort("请填写" + extraConfigInfo.label);
                    return;
                }
            }
        }
        try {
            // For example, seats 4 + 7 = 11 with 12 passengers shows the confirmation dialog,
            // while 12 or more seats goes straight to the confirm screen. A null or non-numeric
            // passenger count throws here and skips the seat check entirely.
            int passCount = Integer.valueOf(passengerCount);
            if (offerSeatCount < passCount) {
                CustomDialog.showDialog(OfferGrabActivity.this, null,
                        "所选车辆座位数之和 少于乘车人数，\n确认提交报价？", "确认提交",
                        "返回修改", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // totalPrice and totalCarPrice are the values from the last
                                // recalculation, not recomputed at commit time.
                                ConfirmOfferActivity.startActivity(OfferGrabActivity.this, orderId, totalPrice, totalCarPrice, carPriceList, getOfferItemPriceList());
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                ConfirmOfferActivity.startActivity(OfferGrabActivity.this, orderId, totalPrice, totalCarPrice, carPriceList, getOfferItemPriceList());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ConfirmOfferActivity.startActivity(OfferGrabActivity.this, orderId, totalPrice, totalCarPrice, carPriceList, getOfferItemPriceList());
        }

    }

    /**
     * Collects the non-null price info of every card, without the input and duplicate checks done
     * at commit; used for the running total.
     */
    public ArrayList<CarPriceInfo> getCarPriceList() {
        int carNum = llAddCarContainer.getChildCount();
        ArrayList<CarPriceInfo> carPriceList = new ArrayList<>();
        for (int i = 0; i < carNum; i++) {
            OfferCarView carView = (OfferCarView) llAddCarContainer.getChildAt(i);
            CarPriceInfo carPriceInfo = carView.getCarPriceInfo();
            if (carPriceInfo != null) {
                carPriceList.add(carPriceInfo);
            }
        }
        return carPriceList;
    }

    public ArrayList<OfferItemPriceInfo> getOfferItemPriceList() {
        // Every config item gets an entry, including items with no price entered.
        ArrayList<OfferItemPriceInfo> priceList = new ArrayList<>();
        if (extraConfigList != null && !extraConfigList.isEmpty()) {
            for (OfferConfigInfo.ExtraConfigInfo extraConfigInfo : extraConfigList) {
                OfferItemPriceInfo itemPriceInfo = new OfferItemPriceInfo();
                itemPriceInfo.label = extraConfigInfo.label;
                itemPriceInfo.name = extraConfigInfo.name;
                // For example, "150" becomes 15000. An empty or non-integer text such as "12.5"
                // throws, and the entry keeps its price unset.
                try {
                    //元转成分
                    itemPriceInfo.price = Integer.valueOf(extraConfigInfo.price) * 100;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                priceList.add(itemPriceInfo);
            }
        }
        return priceList;
    }

    private void calculateCarFee() {
        // Card prices are added directly to the extras already converted to cents, so both are
        // summed in the same unit.
        ArrayList<CarPriceInfo> carPriceInfos = getCarPriceList();
        int carSum = 0;
        for (CarPriceInfo carPrice : carPriceInfos) {
            if (carPrice.price != 0) {
                carSum += (carPrice.price);
            }
        }
        totalCarPrice = carSum;
        ArrayList<OfferItemPriceInfo> offerItemPriceList = getOfferItemPriceList();
        int itemPriceSum = 0;
        for (OfferItemPriceInfo itemPrice : offerItemPriceList) {
            itemPriceSum += itemPrice.price;
        }
        totalPrice = carSum + itemPriceSum;
        // Integer division drops the cents; for example, cards 30000 + 25000 plus an extra of
        // "100" gives 65000, shown as "650元", while 65050 would also show "650元".
        tvTotalFee.setText(totalPrice / 100 + "元");
    }

    /**
     * The request code comes from GrabOrderDetailActivity so that caller can recognise this
     * screen's result. The passenger count is passed as a string and parsed only at commit.
     */
    public static void startActivityForResult(Activity activity, String orderId, String passengerCount) {
        Intent intent = new Intent(activity, OfferGrabActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("passenger_count", passengerCount);
        activity.startActivityForResult(intent, GrabOrderDetailActivity.REQUEST_CODE_OFFER_GRAB);
    }
}
