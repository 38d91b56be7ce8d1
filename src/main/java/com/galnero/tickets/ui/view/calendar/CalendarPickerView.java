package com.galnero.tickets.ui.view.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.galnero.tickets.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A list of months, one row each. init(min, max) fills the public fields with every month from
 * min's to max's: months, and for each month its grid in cells (weeks of seven days, Sunday
 * first, at most six weeks). The rows themselves are drawn by the adapter that the screen sets
 * (DaySelectAdapter), which reads these fields. The lists are filled in place, so an adapter
 * given them keeps seeing the current months.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        SINGLE
    }

    public final List<MonthDescriptor> months = new ArrayList<MonthDescriptor>();
    public final List<List<List<MonthCellDescriptor>>> cells = new ArrayList<List<List<MonthCellDescriptor>>>();
    public final List<CalendarCellDecorator> decorators = new ArrayList<CalendarCellDecorator>();
    public final DateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
    public final Calendar today = Calendar.getInstance();

    private SelectionMode selectionMode = SelectionMode.SINGLE;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarPickerView);
        if (a.hasValue(R.styleable.CalendarPickerView_dividerColor)) {
            setDivider(new ColorDrawable(a.getColor(R.styleable.CalendarPickerView_dividerColor, 0)));
            setDividerHeight(1);
        }
        a.recycle();
    }

    /**
     * Builds the months from minDate's month through maxDate's month.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        months.clear();
        cells.clear();
        Calendar month = Calendar.getInstance();
        month.setTime(minDate);
        setMidnight(month);
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = Calendar.getInstance();
        last.setTime(maxDate);
        while (month.get(Calendar.YEAR) < last.get(Calendar.YEAR)
                || (month.get(Calendar.YEAR) == last.get(Calendar.YEAR)
                && month.get(Calendar.MONTH) <= last.get(Calendar.MONTH))) {
            months.add(new MonthDescriptor(month.getTime()));
            cells.add(getMonthCells(month));
            month.add(Calendar.MONTH, 1);
        }
        return new FluentInitializer();
    }

    /**
     * The weeks of the month that starts at firstDay: from the Sunday on or before the 1st to the
     * Saturday on or after the last day.
     */
    private List<List<MonthCellDescriptor>> getMonthCells(Calendar firstDay) {
        int monthIndex = firstDay.get(Calendar.MONTH);
        Calendar day = (Calendar) firstDay.clone();
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        List<List<MonthCellDescriptor>> weeks = new ArrayList<List<MonthCellDescriptor>>();
        Calendar nextMonth = (Calendar) firstDay.clone();
        nextMonth.add(Calendar.MONTH, 1);
        while (day.before(nextMonth)) {
            List<MonthCellDescriptor> week = new ArrayList<MonthCellDescriptor>();
            for (int i = 0; i < 7; i++) {
                week.add(new MonthCellDescriptor(day.getTime(), day.get(Calendar.DAY_OF_MONTH),
                        day.get(Calendar.MONTH) == monthIndex));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            weeks.add(week);
        }
        return weeks;
    }

    private static void setMidnight(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Returned by init, to set the selection mode and the selected date.
     */
    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            return this;
        }

        /**
         * Marks the day of this date as the selected cell (in SINGLE mode, the only one).
         */
        public FluentInitializer withSelectedDate(Date selectedDate) {
            Calendar selected = Calendar.getInstance();
            selected.setTime(selectedDate);
            setMidnight(selected);
            Date day = selected.getTime();
            for (List<List<MonthCellDescriptor>> month : cells) {
                for (List<MonthCellDescriptor> week : month) {
                    for (MonthCellDescriptor cell : week) {
                        cell.setSelected(cell.isCurrentMonth() && cell.getDate().equals(day));
                    }
                }
            }
            return this;
        }
    }
}
