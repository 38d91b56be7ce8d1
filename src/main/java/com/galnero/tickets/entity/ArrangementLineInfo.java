/*
 * Carries one line's list data as a Parcelable. writeToParcel flattens the fields, and the Parcel
 * constructor, reached through CREATOR, reads them back.
 */
package com.galnero.tickets.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of the scheduling tab's line list.
 */
public class ArrangementLineInfo implements Parcelable {

    public int line_status;
    public int start_site_id;
    public int end_site_id;
    public int together_line_id;
    public String order_code;
    public String start_time;
    public String plate;
    public String end_site_name;
    public String start_site_name;

    public ArrangementLineInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: four ints, then five
     * strings. Adding or moving a field in one method but not the other shifts every value after
     * it.
     */
    protected ArrangementLineInfo(Parcel in) {
        line_status = in.readInt();
        start_site_id = in.readInt();
        end_site_id = in.readInt();
        together_line_id = in.readInt();
        order_code = in.readString();
        start_time = in.readString();
        plate = in.readString();
        end_site_name = in.readString();
        start_site_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(line_status);
        dest.writeInt(start_site_id);
        dest.writeInt(end_site_id);
        dest.writeInt(together_line_id);
        dest.writeString(order_code);
        dest.writeString(start_time);
        dest.writeString(plate);
        dest.writeString(end_site_name);
        dest.writeString(start_site_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances from a Parcel; newArray only allocates an empty array
     * of the given size.
     */
    public static final Creator<ArrangementLineInfo> CREATOR = new Creator<ArrangementLineInfo>() {
        @Override
        public ArrangementLineInfo createFromParcel(Parcel in) {
            return new ArrangementLineInfo(in);
        }

        @Override
        public ArrangementLineInfo[] newArray(int size) {
            return new ArrangementLineInfo[size];
        }
    };
}
