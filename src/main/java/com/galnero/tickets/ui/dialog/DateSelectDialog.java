/*
 * Wraps a Dialog holding a DatePicker for choosing one day. The caller sets the title, the allowed
 * range through setTicketDate and a listener, then shows getDialog(). The confirm button reads the
 * picker, builds a midnight Date and its yyyy-MM-dd text for the listener, then dismisses the
 * dialog.
 */
package com.galnero.tickets.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galnero.tickets.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Picks one day within the ticket dates, on R.layout.dialog_data_and_time_select. 确定 hands the day to
 * the listener and closes; 取消 only closes.
 */
public class DateSelectDialog {

    public interface OnTimeSelectListener {
        void selectTime(Date selectDate, String selectDateStr);
    }

    private Dialog dialog;
    private TextView tvTitle;
    private DatePicker datePicker;
    private OnTimeSelectListener onTimeSelectListener;

    public DateSelectDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.customDialog);
        dialog.setContentView(R.layout.dialog_data_and_time_select);
        tvTitle = (TextView) dialog.findViewById(R.id.title);
        datePicker = (DatePicker) dialog.findViewById(R.id.dateWheelView);
        dialog.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() zeroes the time fields, so the Date is local midnight of the picked day.
                // getMonth() is already 0-based as Calendar expects, so there is no -1 here,
                // unlike in setTicketDate.
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                Date date = calendar.getTime();
                if (onTimeSelectListener != null) {
                    // A picker month index of 2 with day 5 formats as "...-03-05". With no
                    // listener set, the dialog just closes.
                    onTimeSelectListener.selectTime(date, new SimpleDateFormat("yyyy-MM-dd").format(date));
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * The first and last day that can be picked; months count from 1, as in "yyyy-MM-dd".
     */
    public void setTicketDate(String startYear, String startMonth, String startDay,
                              String endYear, String endMonth, String endDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Months arrive 1-based as strings, hence the -1: "03" becomes Calendar month index 2.
        // Integer.parseInt throws NumberFormatException on a null or non-numeric part.
        calendar.set(Integer.parseInt(startYear), Integer.parseInt(startMonth) - 1, Integer.parseInt(startDay));
        datePicker.setMinDate(calendar.getTimeInMillis());
        // The same cleared calendar is reused: set overwrites year, month and day while the time
        // fields stay zero. The maximum is therefore midnight of the end day, which still lets
        // that day be picked.
        calendar.set(Integer.parseInt(endYear), Integer.parseInt(endMonth) - 1, Integer.parseInt(endDay));
        datePicker.setMaxDate(calendar.getTimeInMillis());
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    public Dialog getDialog() {
        return dialog;
    }
}
