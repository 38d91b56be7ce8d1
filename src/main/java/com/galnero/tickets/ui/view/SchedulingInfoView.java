/*
 * Inflates one car-and-driver row into itself and keeps the last OfferCarAndDriverInfo it was
 * given, so the update button can report which car it belongs to. The caller fills the row with
 * setOfferCarAndDriverInfo and sets the captain mark on its own. The info field starts as null, so
 * a tap before setOfferCarAndDriverInfo hands null to the listener.
 */
package com.galnero.tickets.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.OfferCarAndDriverInfo;

/**
 * One scheduled car of an order's detail: car label, plate, brand and seats, the driver's name and
 * mobile, the captain mark, and the "更换" button that hands the car to UpdateClickListener.
 */
public class SchedulingInfoView extends FrameLayout {

    private TextView tvCaptainIcon;
    private TextView tvCarLabel;
    private TextView tvCarNo;
    private TextView tvCarSeat;
    private TextView tvDriverName;
    private TextView tvDriverMobile;
    /**
     * The entry last passed to setOfferCarAndDriverInfo; the update button passes this to the
     * listener.
     */
    private OfferCarAndDriverInfo info;
    private UpdateClickListener updateClickListener;

    public interface UpdateClickListener {
        void onUpdateClick(OfferCarAndDriverInfo info);
    }

    public SchedulingInfoView(Context context) {
        super(context);
        // attachToRoot true places the layout's views under this FrameLayout, which is why the
        // findViewById calls below find them on the view itself.
        LayoutInflater.from(context).inflate(R.layout.item_offer_car_driver, this, true);
        tvCaptainIcon = (TextView) findViewById(R.id.tvCaptainIcon);
        tvCarLabel = (TextView) findViewById(R.id.tvCarLabel);
        tvCarNo = (TextView) findViewById(R.id.tvCarNo);
        tvCarSeat = (TextView) findViewById(R.id.tvCarSeat);
        tvDriverName = (TextView) findViewById(R.id.tvDriverName);
        tvDriverMobile = (TextView) findViewById(R.id.tvDriverMobile);
        findViewById(R.id.tvUpdateCarDriver).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the button does nothing.
                if (updateClickListener != null) {
                    updateClickListener.onUpdateClick(info);
                }
            }
        });
    }

    public void setCaptainIcon(boolean isCaptain) {
        // GONE rather than INVISIBLE, so a row without the mark keeps no empty space for it.
        tvCaptainIcon.setVisibility(isCaptain ? View.VISIBLE : View.GONE);
    }

    public void setOfferCarAndDriverInfo(OfferCarAndDriverInfo info) {
        this.info = info;
        tvCarLabel.setText(info.carLabel);
        tvCarNo.setText(info.carNo);
        // "brand/N座", leaving out an empty brand or a seat count of 0.
        String seat = "";
        if (!TextUtils.isEmpty(info.brand)) {
            seat = info.brand;
        }
        // For example, brand "金龙" with 33 seats gives "金龙/33座", no brand with 33 seats gives
        // "33座", and "金龙" with 0 seats gives "金龙".
        if (info.seats > 0) {
            seat = seat.length() > 0 ? seat + "/" + info.seats + "座" : info.seats + "座";
        }
        tvCarSeat.setText(seat);
        tvDriverName.setText(info.driverName);
        tvDriverMobile.setText(info.driverMobile);
    }

    /**
     * Replaces any earlier listener; passing null turns the button off.
     */
    public void setUpdateClickListener(UpdateClickListener updateClickListener) {
        this.updateClickListener = updateClickListener;
    }
}
