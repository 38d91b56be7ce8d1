/*
 * Renders one month as a grid of up to six week rows and tracks the chosen date as yyyy-MM-dd
 * strings in a list handed in through setSelectedList. onFinishInflate binds the title and grid,
 * so instances are meant to come from the layout through create, and init is called afterwards
 * with the month's cell rows. init writes the title, fills each cell, marks the ones whose date
 * string is in the list as selected, colors them through selectColor, and then disables days
 * before today and days outside the month. Clicking an enabled cell toggles its selection,
 * rewrites the list so it holds at most that one date, and calls the adapter listener's doSuccess.
 */
package com.galnero.tickets.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.ui.adapter.DaySelectAdapter;
import com.galnero.tickets.ui.view.calendar.CalendarCellDecorator;
import com.galnero.tickets.ui.view.calendar.MonthCellDescriptor;
import com.galnero.tickets.ui.view.calendar.MonthDescriptor;
import com.galnero.tickets.utils.TimeUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选择的日历
 */
public class DaySelectView extends LinearLayout {


    /**
     * Its children are week rows, and each row's children are the day cells; init reads six rows
     * and as many cells per row as the week has, so the layout must provide at least that many.
     */
    LinearLayout grid;
    TextView title;
    /**
     * The same list object the caller passed in; the click handler edits it in place, so the
     * caller sees the new selection through its own reference.
     */
    private ArrayList<String> selectedList;

    public static DaySelectView create(ViewGroup parent, LayoutInflater inflater, DateFormat weekdayNameFormat,
                                 final Calendar today) {
        // Same as the five-argument create with a null decorator list.
        return create(parent, inflater, weekdayNameFormat, today, null);
    }

    public static DaySelectView create(ViewGroup parent, LayoutInflater inflater, DateFormat weekdayNameFormat,
                                 final Calendar today, List<CalendarCellDecorator> decorators) {

        // The layout's root must be a DaySelectView or this cast throws ClassCastException.
        final DaySelectView view = (DaySelectView) inflater.inflate(R.layout.view_day_select, parent, false);

        int originalDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
        today.set(Calendar.DAY_OF_WEEK, originalDayOfWeek);

        return view;
    }

    public DaySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedList(ArrayList<String> selectedList) {
        this.selectedList = selectedList;
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // init uses these two views, so it can only run after inflation has finished.
        title = (TextView) findViewById(R.id.title);
        grid = (LinearLayout) findViewById(R.id.calendar_grid);

    }

    /**
     * 设置日历显示
     * @param month
     * @param cells
     * @param listener
     */
    public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells ,final DaySelectAdapter.Listener listener) {
		/*初始化日历*/
        final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and reparsing today's date drops the time of day, leaving today at midnight
        // for the past-day check below; if parsing failed the value would stay null.
        Date currentDate = null;
        try {
            currentDate = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String formatDate = TimeUtil.dateFormatToString(month.getDate(), "yyyy-MM");
        // The yyyy-MM string is split at the dash and rebuilt with the year and month characters,
        // keeping the month's leading zero.
        title.setText(formatDate.split("-")[0] + "年" + formatDate.split("-")[1] + "月");
        int numRows = cells.size();
        // Always visits six rows; rows at or past cells.size() are hidden with GONE so that a
        // shorter month takes less height.
        for (int i = 0; i < 6; i++) {
            LinearLayout weekRow = (LinearLayout) grid.getChildAt(i);
            if (i < numRows) {
                weekRow.setVisibility(View.VISIBLE);
                List<MonthCellDescriptor> week = cells.get(i);
                for(int c = 0; c < week.size(); c++) {
                    final MonthCellDescriptor cell = week.get(c);

                    // Cells are matched to descriptors by position in the row, and the descriptor
                    // is stored as the view's tag.
                    final RelativeLayout calendarCellView = (RelativeLayout) weekRow.getChildAt(c);
                    calendarCellView.setTag(cell);


                    final TextView cellView = (TextView) calendarCellView.findViewById(R.id.tvDate);
                    final TextView tvState = (TextView) calendarCellView.findViewById(R.id.tvState);
                    final TextView tvMoney = (TextView) calendarCellView.findViewById(R.id.tvMoney);
                    final TextView tvLabels = (TextView) calendarCellView.findViewById(R.id.tvLabels);
                    final TextView tvLunar = (TextView) calendarCellView.findViewById(R.id.tvLunar);


                    final Date date = cell.getDate();
                    // This string is the key compared with the entries of selectedList and stored
                    // there on click.
                    final String dateStr = sdf.format(date);

                    String cellDate = Integer.toString(cell.getValue());
                    cellView.setText(cellDate);
                    // Every cell starts disabled; only a current-month day that is not before
                    // today is enabled again below.
                    calendarCellView.setEnabled(false);

                    // A cell is selected exactly when its date string is in the list; the explicit
                    // false cases reset any state left from an earlier init call on the same
                    // views.
                    if (selectedList != null && selectedList.size() > 0) {
                        boolean has = false;
                        for (String selected : selectedList) {
                            if (dateStr.equals(selected)) {
                                has = true;
                                calendarCellView.setSelected(true);
                                break;
                            }
                        }
                        if (!has) {
                            calendarCellView.setSelected(false);
                        }
                    } else {
                        calendarCellView.setSelected(false);
                    }

                    // selectColor sets the base colors first; the branches below then override
                    // them for past days and for days outside the month.
                    selectColor(calendarCellView, cellView, tvState, tvMoney, tvLunar);

                    if (cell.isCurrentMonth()) {
                        // A positive difference means the cell's date is earlier than today's
                        // midnight, so such days are disabled; a cell dated at today's midnight
                        // gives zero and stays enabled.
                        if (currentDate.getTime() - date.getTime()  > 0) {
                            calendarCellView.setEnabled(false);
                            // Selected past days keep the colors selectColor gave them; only
                            // unselected ones are dimmed.
                            if (!calendarCellView.isSelected()) {
                                cellView.setTextColor(Color.parseColor("#322b2b2b"));
                                tvLunar.setTextColor(Color.parseColor("#322b2b2b"));

                                tvLunar.setBackgroundColor(getResources().getColor(R.color.transparent));

                            }

                        } else {
                            calendarCellView.setEnabled(true);
                            if (!calendarCellView.isSelected()) {
                                cellView.setTextColor(Color.parseColor("#2b2b2b"));
                                tvLunar.setTextColor(Color.parseColor("#656565"));

                                // The two holiday labels checked here get a filled background with
                                // white text, matching what selectColor does for unselected cells.
                                if (tvLunar.getText().toString().equals("春节") || tvLunar.getText().toString().equals("除夕")) {
                                    tvLunar.setBackgroundColor(Color.parseColor("#e60012"));
                                    tvLunar.setTextColor(Color.parseColor("#ffffff"));
                                } else {

                                    tvLunar.setBackgroundColor(getResources().getColor(R.color.transparent));
                                }


                            }
                        }
                        if (!calendarCellView.isSelected())
                            tvMoney.setTextColor(Color.parseColor("#656565"));
                    } else {
                        // Days of the neighbouring months are always disabled and, as below, drawn
                        // with transparent or invisible text.
                        calendarCellView.setEnabled(false);
                        // Days from neighbouring months keep their space in the grid but show no
                        // text.
                        cellView.setTextColor(Color.TRANSPARENT);
                        tvMoney.setTextColor(Color.TRANSPARENT);
                        tvState.setTextColor(Color.TRANSPARENT);
                        tvLabels.setVisibility(View.INVISIBLE);
                        tvLunar.setVisibility(View.INVISIBLE);
                    }


                    // Android does not run click listeners on disabled views, so only enabled
                    // current-month days reach this handler.
                    calendarCellView.setOnClickListener(new OnClickListener() {
                        @Override public void onClick(View v) {

                            calendarCellView.setSelected(!calendarCellView.isSelected());
                            selectColor(calendarCellView, cellView, tvState, tvMoney, tvLunar);

                            // A second click on the chosen date removes it; any other click clears
                            // the list first, so it never holds more than one date.
                            if (selectedList.contains(dateStr)) {
                                selectedList.remove(dateStr);
                            } else {
                                selectedList.clear();
                                selectedList.add(dateStr);
                            }

                            if (null != listener) {
                                // Lets the listener react to the new selection after the list has
                                // been updated.
                                listener.doSuccess();
                            }
                        }
                    });
                }
            } else {//隐藏多余的行
                weekRow.setVisibility(View.GONE);
            }
        }



    }


    /**
     * Recolors one cell from its current selected state; both init and the click handler call it
     * after changing that state.
     */
    private void selectColor(RelativeLayout calendarCellView, TextView cellView, TextView tvState, TextView tvMoney, TextView tvLunar) {
        if (calendarCellView.isSelected()) {
            // A selected cell shows all its texts in white and a clear background behind the lunar
            // label.
            tvState.setTextColor(Color.parseColor("#ffffff"));
            tvMoney.setTextColor(Color.parseColor("#ffffff"));
            cellView.setTextColor(Color.parseColor("#ffffff"));

            tvLunar.setBackgroundColor(getResources().getColor(R.color.transparent));
            tvLunar.setTextColor(Color.parseColor("#ffffff"));
        } else {


            String state = tvState.getText().toString();
            // The status color depends on the label text: two specific labels get their own
            // colors, while a label starting with the remaining-count prefix and two other labels
            // share one color; any other text keeps its color.
            if (state.equals("已购")){
                tvState.setTextColor(Color.parseColor("#01a9e8"));
            } else if (state.equals("已满")){
                tvState.setTextColor(Color.parseColor("#fe7562"));
            } else if (state.startsWith("余")){
                tvState.setTextColor(Color.parseColor("#656565"));
            } else if (state.equals("有票")){
                tvState.setTextColor(Color.parseColor("#656565"));
            } else if (state.equals("无票")){
                tvState.setTextColor(Color.parseColor("#656565"));
            }

            tvMoney.setTextColor(Color.parseColor("#656565"));
            cellView.setTextColor(Color.parseColor("#2b2b2b"));

            // These two holiday labels always get a filled background when the cell is not
            // selected.
            if (tvLunar.getText().toString().equals("春节") || tvLunar.getText().toString().equals("除夕")) {
                tvLunar.setBackgroundColor(Color.parseColor("#e60012"));
                tvLunar.setTextColor(Color.parseColor("#ffffff"));
            } else {

                tvLunar.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

        }
    }

}
