/*
 * Parcelable day schedule of a line. writeToParcel and the Parcel constructor, reached through
 * CREATOR, move the eight fields in one fixed order.
 */
package com.galnero.tickets.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A line's schedule on one day ("yyyy-MM-dd"): driver, car, released seats and sold tickets.
 */
public class SchedulingInfo implements Parcelable {

    public String startDate;
    public int driverId;
    public String driver_name;
    public String driver_mobile;
    public int car_id;
    public String carNo;
    /**
     * seatNumber and buyNumber are separate ints with no check between them; for example, 30
     * released and 12 sold leaves 30 - 12 = 18 open.
     */
    public int seatNumber;
    public int buyNumber;

    public SchedulingInfo() {
    }

    /**
     * Reads string, int, string, string, int, string, int, int, matching writeToParcel. A read of
     * the wrong kind would misalign every field after it.
     */
    protected SchedulingInfo(Parcel in) {
        startDate = in.readString();
        driverId = in.readInt();
        driver_name = in.readString();
        driver_mobile = in.readString();
        car_id = in.readInt();
        carNo = in.readString();
        seatNumber = in.readInt();
        buyNumber = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startDate);
        dest.writeInt(driverId);
        dest.writeString(driver_name);
        dest.writeString(driver_mobile);
        dest.writeInt(car_id);
        dest.writeString(carNo);
        dest.writeInt(seatNumber);
        dest.writeInt(buyNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SchedulingInfo> CREATOR = new Creator<SchedulingInfo>() {
        @Override
        public SchedulingInfo createFromParcel(Parcel in) {
            return new SchedulingInfo(in);
        }

        @Override
        public SchedulingInfo[] newArray(int size) {
            return new SchedulingInfo[size];
        }
    };
}
