/*
 * Supplies one DaySelectView per month. getView binds each view to its MonthDescriptor and to the
 * cell grid at the same position, together with the listener and one selection list shared by all
 * rows; clearSelectedList empties that list and then redraws.
 */
package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnero.tickets.ui.view.DaySelectView;
import com.galnero.tickets.ui.view.calendar.CalendarCellDecorator;
import com.galnero.tickets.ui.view.calendar.MonthCellDescriptor;
import com.galnero.tickets.ui.view.calendar.MonthDescriptor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DaySelectAdapter extends BaseAdapter {

    private Context context;
    List<MonthDescriptor> months;
    DateFormat weekdayNameFormat;
    Calendar today;
    /**
     * One cell grid per month, indexed like months; getView reads cells.get(position), so it needs
     * at least as many entries as months.
     */
    List<List<List<MonthCellDescriptor>>> cells;
    /**
     * The same list instance is handed to every month view and returned by getSelectedList, so all
     * rows share one selection.
     */
    private ArrayList<String> selectedList=new ArrayList<String>();
    private Listener listener;

    public DaySelectAdapter(Context context, List<MonthDescriptor> months, DateFormat weekdayNameFormat,
                            Calendar today, List<CalendarCellDecorator> decorators,List<List<List<MonthCellDescriptor>>> cells) {
        this.context=context;
        this.months=months;
        this.weekdayNameFormat=weekdayNameFormat;
        this.today=today;
        this.cells = cells;
        this.selectedList.clear();
    }

    @Override
    public boolean isEnabled(int position) {

        // Returns false for every position, so the list view treats no month row as clickable.
        return false;
    }


    @Override
    public int getCount() {

        return months.size();
    }

    @Override
    public Object getItem(int position) {
        return months.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DaySelectView daySelectView = (DaySelectView) convertView;
        if (daySelectView == null) {
            daySelectView = DaySelectView.create(parent, LayoutInflater.from(context), weekdayNameFormat,today);
        }
        daySelectView.setSelectedList(selectedList);
        daySelectView.init(months.get(position), cells.get(position),listener);
        return daySelectView;
    }

    /**
     * Swaps the grids without notifyDataSetChanged, so rows redraw only when the caller notifies.
     */
    public void setCells(List<List<List<MonthCellDescriptor>>> cells) {
        this.cells = cells;
    }

    public void clearSelectedList() {
        selectedList.clear();
        notifyDataSetChanged();
    }

    /**
     * Only rows bound after this call receive the new listener, since getView passes it on through
     * init.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public ArrayList<String> getSelectedList() {
        return selectedList;
    }

    public interface Listener{
        void doSuccess();
    }

}
