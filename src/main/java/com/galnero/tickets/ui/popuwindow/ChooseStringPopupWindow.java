/*
 * A filter option list built as a view. setData supplies the options and the marked index, and the
 * inner adapter draws a row as chosen when its position equals selectedIndex. A tap updates that
 * index and redraws before notifying the OnChooseListener. selectedIndex is shared by the click
 * handler, setData and the adapter, which reads it on every getView.
 */
package com.galnero.tickets.ui.popuwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.SearchConditionInfo;
import com.galnero.tickets.ui.adapter.MyBaseAdapter;

import java.util.List;

/**
 * One filter's options in the scheduling tab. Not a PopupWindow: a view inside fragment_arrangement
 * that the fragment shows and hides. It holds the option list (R.layout.view_arrangement_filter_popup,
 * rows R.layout.item_popup_window_str, the chosen one marked) over a dimmed area; a tap on an option
 * marks it and calls choose(), a tap on the dimmed area calls close().
 */
public class ChooseStringPopupWindow extends FrameLayout {

    /**
     * choose gets the tapped option and its position; close is called when the dimmed area is
     * tapped, without choosing anything.
     */
    public interface OnChooseListener {
        void choose(SearchConditionInfo.ConditionInfo conditionInfo, int position);

        void close();
    }

    /**
     * Index into the current option list. It starts at 0; a value outside the list, such as -1,
     * leaves every row unmarked.
     */
    private int selectedIndex;
    private OnChooseListener onChooseListener;
    private final OptionAdapter adapter;

    public ChooseStringPopupWindow(Context context) {
        this(context, null);
    }

    public ChooseStringPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view (attachToRoot true), so the ListView and moveView
        // are children found by findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_arrangement_filter_popup, this, true);
        adapter = new OptionAdapter(context);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // The rows are redrawn so the old mark clears and the new one shows before the
                // listener runs.
                adapter.notifyDataSetChanged();
                if (onChooseListener != null) {
                    // getList() returns the list given to setData, so the tap position maps
                    // straight to an option.
                    onChooseListener.choose(adapter.getList().get(position), position);
                }
            }
        });
        findViewById(R.id.moveView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChooseListener != null) {
                    onChooseListener.close();
                }
            }
        });
    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    /**
     * The options (may be null: none) and the one marked as chosen.
     */
    public void setData(List<SearchConditionInfo.ConditionInfo> dataList, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // refreshList also calls notifyDataSetChanged. Setting the index first ensures that redraw
        // marks the right row.
        adapter.refreshList(dataList);
    }

    private class OptionAdapter extends MyBaseAdapter<SearchConditionInfo.ConditionInfo> {

        OptionAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // getContext() resolves to the enclosing view's method, since BaseAdapter has
                // none. The row is inflated against parent without attaching, so the list's layout
                // params apply.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_popup_window_str, parent, false);
            }
            TextView tvItemStr = (TextView) convertView.findViewById(R.id.tvItemStr);
            tvItemStr.setText(dataList.get(position).label);
            // The chosen row gets the first color and a visible ivChoose; other rows get the
            // second color. Their mark is INVISIBLE rather than GONE, so it keeps its space and
            // the labels line up.
            tvItemStr.setTextColor(position == selectedIndex ? 0xffff9600 : 0xff333333);
            convertView.findViewById(R.id.ivChoose).setVisibility(position == selectedIndex ? VISIBLE : INVISIBLE);
            return convertView;
        }
    }
}
