/*
 * Parcelable bus record whose identity rests on id alone. The Parcel constructor reads the fields
 * back in writeToParcel's order, and equals and hashCode look only at id.
 */
package com.galnero.tickets.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bus of the company. Two buses are equal when their ids are.
 */
public class BusInfo implements Parcelable {

    public int id;
    public String plate;
    public int seats;
    public String status;
    public int auditStatus;
    public String brand;

    public BusInfo() {
    }

    /**
     * Order must match writeToParcel: int, string, int, string, int, string.
     */
    protected BusInfo(Parcel in) {
        id = in.readInt();
        plate = in.readString();
        seats = in.readInt();
        status = in.readString();
        auditStatus = in.readInt();
        brand = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(plate);
        dest.writeInt(seats);
        dest.writeString(status);
        dest.writeInt(auditStatus);
        dest.writeString(brand);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Buses with the same id but a different plate or status count as equal, so contains and
     * indexOf find a bus by id. hashCode returns id to keep HashSet and HashMap consistent with
     * that.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BusInfo && ((BusInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static final Creator<BusInfo> CREATOR = new Creator<BusInfo>() {
        @Override
        public BusInfo createFromParcel(Parcel in) {
            return new BusInfo(in);
        }

        @Override
        public BusInfo[] newArray(int size) {
            return new BusInfo[size];
        }
    };
}
