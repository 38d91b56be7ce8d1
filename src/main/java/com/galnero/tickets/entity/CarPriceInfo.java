package com.galnero.tickets.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One car of an offer: plate, brand, seats, driver and price in fen. Gson writes the fields by
 * name into the post_offer request (seat and brand are left out there).
 */
public class CarPriceInfo implements Parcelable {

    public String car_no;
    public String brand;
    public int seat;
    public int price;
    public int driver_id;

    public CarPriceInfo() {
    }

    protected CarPriceInfo(Parcel in) {
        car_no = in.readString();
        brand = in.readString();
        seat = in.readInt();
        price = in.readInt();
        driver_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(car_no);
        dest.writeString(brand);
        dest.writeInt(seat);
        dest.writeInt(price);
        dest.writeInt(driver_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two cards are equal when they have the same driver or the same car, so one offer can't
     * schedule a driver or a car twice.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CarPriceInfo)) return false;
        CarPriceInfo other = (CarPriceInfo) o;
        return driver_id == other.driver_id || (car_no != null && car_no.equals(other.car_no));
    }

    public static final Creator<CarPriceInfo> CREATOR = new Creator<CarPriceInfo>() {
        @Override
        public CarPriceInfo createFromParcel(Parcel in) {
            return new CarPriceInfo(in);
        }

        @Override
        public CarPriceInfo[] newArray(int size) {
            return new CarPriceInfo[size];
        }
    };
}
