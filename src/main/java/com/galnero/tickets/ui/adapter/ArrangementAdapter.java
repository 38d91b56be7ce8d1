/*
 * Turns each ArrangementLineInfo into a list row drawn by an ArrangementHolder: a new row takes
 * the holder's holderView, a recycled row gets its holder back from the view tag, and refreshUI
 * then fills the row with the item at that position.
 */
package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galnero.tickets.entity.ArrangementLineInfo;
import com.galnero.tickets.ui.holder.ArrangementHolder;

import java.util.List;

public class ArrangementAdapter extends MyBaseAdapter<ArrangementLineInfo> {

    public ArrangementAdapter(Context mContext, List<ArrangementLineInfo> dataList) {
        super(mContext, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArrangementHolder arrangementHolder;
        if (null == convertView) {
            arrangementHolder = new ArrangementHolder(mContext);
            convertView = arrangementHolder.holderView;
        } else {
            // The tag of a recycled row must be its ArrangementHolder, or this cast fails.
            arrangementHolder = (ArrangementHolder) convertView.getTag();
        }
        ArrangementLineInfo arrangementLineInfo = dataList.get(position);
        arrangementHolder.refreshUI(arrangementLineInfo);
        return convertView;
    }
}
