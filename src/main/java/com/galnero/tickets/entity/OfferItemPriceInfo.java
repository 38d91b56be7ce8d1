package com.galnero.tickets.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One fee of an offer, price in fen. Gson writes the fields by name into the post_offer request
 * (label is left out there).
 */
public class OfferItemPriceInfo implements Parcelable {

    public String label;
    public String name;
    public int price;

    public OfferItemPriceInfo() {
    }

    protected OfferItemPriceInfo(Parcel in) {
        label = in.readString();
        name = in.readString();
        price = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(name);
        dest.writeInt(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfferItemPriceInfo> CREATOR = new Creator<OfferItemPriceInfo>() {
        @Override
        public OfferItemPriceInfo createFromParcel(Parcel in) {
            return new OfferItemPriceInfo(in);
        }

        @Override
        public OfferItemPriceInfo[] newArray(int size) {
            return new OfferItemPriceInfo[size];
        }
    };
}
