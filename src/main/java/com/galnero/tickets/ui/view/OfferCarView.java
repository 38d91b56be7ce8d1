/*
 * Edits one car offer in a form: a chosen vehicle, a chosen driver and a whole-yuan price. The
 * owner passes in the container holding every row, and the first row there carries the captain
 * badge. Choosing a car or driver is handed to ChooseInfoListener with this row and a type
 * constant, and the owner answers through setBusInfo or setDriverInfo. Deleting a row or editing
 * its price fires InputStatusChangeListener, so the owner can recheck rows with checkItemIsInput
 * and collect them with getCarPriceInfo.
 */
package com.galnero.tickets.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.BusInfo;
import com.galnero.tickets.entity.CarPriceInfo;
import com.galnero.tickets.entity.DriverInfo;

public class OfferCarView extends LinearLayout implements View.OnClickListener, TextWatcher {
    // 车长车辆标识
    private LinearLayout llDefaultCaptain;
    // 删除添加车辆
    private ImageView ivDeleteCar;
    // 选择车牌号
    private TextView tvChooseCar;
    private DriverInfo driverInfo;
    private BusInfo busInfo;
    // 选择司机
    private TextView tvChooseDriver;
    // 设置车辆价格
    private EditText etCarPrice;

    /**
     * Holds all rows; deletion removes this view from it, and promotion casts its first child to
     * OfferCarView.
     */
    private ViewGroup parentContainer;
    private Context context;

    private ChooseInfoListener chooseListener;
    private InputStatusChangeListener statusListener;

    public static final int CHOOSE_TYPE_CAR = 1;
    public static final int CHOOSE_TYPE_DRIVER = 2;

    public OfferCarView(Context context, ViewGroup parentContainer) {
        super(context);
        this.context = context;
        this.parentContainer = parentContainer;
        initView();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.item_add_car, null);
        addView(view);

        ivDeleteCar = (ImageView) view.findViewById(R.id.ivDeleteCar);
        tvChooseCar = (TextView) view.findViewById(R.id.tvChooseCar);
        tvChooseDriver = (TextView) view.findViewById(R.id.tvChooseDriver);
        etCarPrice = (EditText) view.findViewById(R.id.etCarPrice);
        llDefaultCaptain = (LinearLayout) view.findViewById(R.id.llDefaultCaptain);

        ivDeleteCar.setOnClickListener(this);
        tvChooseCar.setOnClickListener(this);
        tvChooseDriver.setOnClickListener(this);

        etCarPrice.addTextChangedListener(this);
    }

    public void setDelEnable(boolean enable) {
        ivDeleteCar.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space in the layout when the row is not the
     * captain.
     */
    public void  setCaptainCar(boolean isCaptain) {
        llDefaultCaptain.setVisibility(isCaptain ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvChooseCar:
                if (chooseListener != null) {
                    chooseListener.onChoose(this, CHOOSE_TYPE_CAR);
                }
                break;
            case R.id.tvChooseDriver:
                if (chooseListener != null) {
                    chooseListener.onChoose(this, CHOOSE_TYPE_DRIVER);
                }
                break;
            case R.id.ivDeleteCar:
                // Deleting the first row promotes the new first child to captain, so every
                // remaining child must be an OfferCarView for the cast; deleting any other row
                // needs no promotion.
                if (parentContainer.getChildAt(0) == this) {
                    parentContainer.removeView(this);
                    if (parentContainer.getChildCount() > 0) {
                        OfferCarView firstChild = (OfferCarView) parentContainer.getChildAt(0);
                        firstChild.setCaptainCar(true);
                    }
                } else {
                    parentContainer.removeView(this);
                }
                if (statusListener != null) {
                    statusListener.onChange();
                }
                break;
        }

    }

    public void setBusInfo(BusInfo busInfo) {
        this.busInfo = busInfo;
        String seats = "";
        // Seats are prefixed only when positive: 45 seats gives 45座/ followed by the plate, 0
        // gives the plate alone.
        if (busInfo.seats > 0) {
            seats = busInfo.seats + "座/";
        }
        tvChooseCar.setText(seats + this.busInfo.plate);
    }

    public void setDriverInfo(DriverInfo driverInfo) {
        this.driverInfo = driverInfo;
        tvChooseDriver.setText(this.driverInfo.driverName);
    }


    public void setChooseInfoListener (ChooseInfoListener listener) {
        this.chooseListener = listener;
    }

    public void setInputStatusChangeListener(InputStatusChangeListener listener) {
        this.statusListener = listener;
    }

    /**
     * Each field keeps its default when no car, no driver or no price has been set.
     */
    public CarPriceInfo getCarPriceInfo() {
        CarPriceInfo carPriceInfo = new CarPriceInfo();
        // 车牌
        if (busInfo != null) {
            carPriceInfo.car_no = busInfo.plate;
            carPriceInfo.brand = busInfo.brand;
            carPriceInfo.seat = busInfo.seats;
        }

        // 司机id
        if (driverInfo != null) {
            carPriceInfo.driver_id = driverInfo.driverId;
        }
        String priceInput = etCarPrice.getText().toString().trim();
        // 车辆价格(以分为单位)
        if (!TextUtils.isEmpty(priceInput)) {
            // Turns whole yuan into fen, so 12 becomes 1200; text that is not an integer, such as
            // 12.5, makes Integer.valueOf throw NumberFormatException.
            carPriceInfo.price = Integer.valueOf(priceInput) * 100;
        }


        return carPriceInfo;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires on every price edit so the owner can revalidate the form.
        if (statusListener != null) {
            statusListener.onChange();
        }
    }

    /**
     * Checks the displayed texts, not busInfo or driverInfo, and returns null only when car,
     * driver and price are all non-blank; each missing field yields the same message.
     */
    public String checkItemIsInput() {
        String errMsg = null;
        String chooseCar = tvChooseCar.getText().toString().trim();
        if (TextUtils.isEmpty(chooseCar)) {
            errMsg = "接单车辆信息不完整";
            return errMsg;
        }

        String chooseDriver = tvChooseDriver.getText().toString().trim();
        if (TextUtils.isEmpty(chooseDriver)) {
            errMsg = "接单车辆信息不完整";
            return errMsg;
        }

        String price = etCarPrice.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            errMsg = "接单车辆信息不完整";
            return errMsg;
        }
        return errMsg;
    }

    /**
     * onChoose receives this row and CHOOSE_TYPE_CAR or CHOOSE_TYPE_DRIVER.
     */
    public interface ChooseInfoListener {
        void onChoose(OfferCarView item, int chooseType);
    }

    public interface InputStatusChangeListener {
        void onChange();
    }
}
