package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.OfferItemPriceInfo;

import java.util.ArrayList;

/**
 * The fee rows of the offer preview: label and amount (prices are in fen, shown in yuan).
 * It shows its own copy of the list it is given, because ConfirmOfferActivity takes the two
 * total rows out of that list before posting, without telling the adapter.
 */
public class ConfirmPriceAdapter extends MyBaseAdapter<OfferItemPriceInfo> {

    public ConfirmPriceAdapter(Context mContext, ArrayList<OfferItemPriceInfo> list) {
        super(mContext, new ArrayList<OfferItemPriceInfo>(list));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_confirm_price, null);
        }
        OfferItemPriceInfo info = dataList.get(position);
        ((TextView) convertView.findViewById(R.id.tvPriceName)).setText(info.label);
        ((TextView) convertView.findViewById(R.id.tvOfferPrice)).setText(info.price / 100 + "元");
        return convertView;
    }
}
