/*
 * Parcelable pair of a car and its driver. writeToParcel and the Parcel constructor move the eight
 * fields in one fixed order: int id first, int seats last, and six strings between.
 */
package com.galnero.tickets.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car and its driver scheduled for a charter order.
 */
public class OfferCarAndDriverInfo implements Parcelable {

    public int id;
    /**
     * driverId is a string here, unlike the int driver ids of DriverInfo and CarPriceInfo, so
     * matching them needs a conversion.
     */
    public String driverId;
    public String driverName;
    public String driverMobile;
    public String carNo;
    public String carLabel;
    public String brand;
    public int seats;

    public OfferCarAndDriverInfo() {
    }

    /**
     * Any change to the read order must be mirrored in writeToParcel, or later fields receive the
     * wrong values.
     */
    protected OfferCarAndDriverInfo(Parcel in) {
        id = in.readInt();
        driverId = in.readString();
        driverName = in.readString();
        driverMobile = in.readString();
        carNo = in.readString();
        carLabel = in.readString();
        brand = in.readString();
        seats = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(driverId);
        dest.writeString(driverName);
        dest.writeString(driverMobile);
        dest.writeString(carNo);
        dest.writeString(carLabel);
        dest.writeString(brand);
        dest.writeInt(seats);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfferCarAndDriverInfo> CREATOR = new Creator<OfferCarAndDriverInfo>() {
        @Override
        public OfferCarAndDriverInfo createFromParcel(Parcel in) {
            return new OfferCarAndDriverInfo(in);
        }

        @Override
        public OfferCarAndDriverInfo[] newArray(int size) {
            return new OfferCarAndDriverInfo[size];
        }
    };
}
