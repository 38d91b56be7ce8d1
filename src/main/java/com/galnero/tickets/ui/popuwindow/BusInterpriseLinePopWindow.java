/*
 * A drop-down window listing routes by name. The caller supplies the list, sets an item listener
 * and shows the window wherever it likes. The window is focusable and closes on outside touches,
 * with a transparent background so only the layout's own look shows.
 */
package com.galnero.tickets.ui.popuwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.BusEnterpiseLineInfo;

import java.util.List;

/**
 * The route picker of the check-ticket tab: a drop-down list of the operator's routes
 * (R.layout.popw_bus_enterprise_line, rows R.layout.adapter_bus_enterprise_line). A tap goes to the
 * item listener, which dismisses the window; a tap outside dismisses it too.
 */
public class BusInterpriseLinePopWindow extends PopupWindow {

    private ListView listView;

    public BusInterpriseLinePopWindow(Context context, List<BusEnterpiseLineInfo> list) {
        super(LayoutInflater.from(context).inflate(R.layout.popw_bus_enterprise_line, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // A non-null background is what lets a PopupWindow close on outside touches on older
        // Android versions. Transparent keeps the inflated layout's appearance.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listView = (ListView) getContentView().findViewById(R.id.listView);
        // ArrayAdapter fills tvName with each item's toString(). getView overrides that with
        // getName(), so the entity does not need its own toString.
        listView.setAdapter(new ArrayAdapter<BusEnterpiseLineInfo>(context, R.layout.adapter_bus_enterprise_line, R.id.tvName, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.tvName)).setText(getItem(position).getName());
                return view;
            }
        });
    }

    /**
     * The position handed to the listener indexes the list given to the constructor, since the
     * adapter wraps that list.
     */
    public void setItemListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
