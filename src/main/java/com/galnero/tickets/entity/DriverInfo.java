/*
 * Parcelable driver record. writeToParcel writes the id, then name, mobile and pinyin, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.galnero.tickets.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A driver of the company, with the pinyin of his name for the search.
 */
public class DriverInfo implements Parcelable {

    public int driverId;
    public String driverName;
    public String driverMobile;
    public String driverPinyin;

    public DriverInfo() {
    }

    /**
     * Changing the order or count of reads here without the same change in writeToParcel would put
     * each string into the wrong field.
     */
    protected DriverInfo(Parcel in) {
        driverId = in.readInt();
        driverName = in.readString();
        driverMobile = in.readString();
        driverPinyin = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(driverId);
        dest.writeString(driverName);
        dest.writeString(driverMobile);
        dest.writeString(driverPinyin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DriverInfo> CREATOR = new Creator<DriverInfo>() {
        @Override
        public DriverInfo createFromParcel(Parcel in) {
            return new DriverInfo(in);
        }

        @Override
        public DriverInfo[] newArray(int size) {
            return new DriverInfo[size];
        }
    };
}
