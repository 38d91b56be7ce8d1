/*
 * Lets the user pick a single day from today through one month ahead. A date string passed in the
 * intent becomes the initial selection in DaySelectAdapter. When the adapter reports success and
 * holds a selection, the first selected string goes back as "dateStr" with RESULT_OK and the
 * screen closes.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnero.tickets.R;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.adapter.DaySelectAdapter;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.view.calendar.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class DaySelectActivity extends SecondaryActivity {

	private CalendarPickerView calendar ;
	private DaySelectAdapter daySelectAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_day_select);
		Intent intent = getIntent();
		String date = intent.getStringExtra("date");
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		Calendar nextMonth = Calendar.getInstance();
		nextMonth.add(Calendar.MONTH, 1);
		Date now = new Date();
		// The selected date is now plus 11 ms, which in practice is today.
		setDate(now, nextMonth.getTime(),new Date(now.getTime()+11));

		// The adapter is built from the calendar's months, cells and decorators, so init in
		// setDate has to run before this line.
		daySelectAdapter = new DaySelectAdapter(this, calendar.months, calendar.weekdayNameFormat,
				calendar.today, calendar.decorators, calendar.cells);
		calendar.setAdapter(daySelectAdapter);

		// A non-empty incoming date replaces the whole selection list. Its format is not checked
		// here.
		if (!TextUtils.isEmpty(date)) {
			daySelectAdapter.getSelectedList().clear();
			daySelectAdapter.getSelectedList().add(date);
		}

		daySelectAdapter.setListener(new DaySelectAdapter.Listener() {
			@Override
			public void doSuccess() {
				daySelectAdapter.notifyDataSetChanged();
				// Only the first selected entry is returned. With an empty selection the screen
				// stays open and returns nothing.
				if (daySelectAdapter.getSelectedList().size() > 0) {

					String dateStr = daySelectAdapter.getSelectedList().get(0);
					Intent intent = new Intent();
					intent.putExtra("dateStr", dateStr);
					setResult(RESULT_OK, intent);
					finish();
				}



			}

		});
	}
	private void setDate(Date minDate, Date maxDate, Date selectedDate) {
		calendar.init(minDate, maxDate)
				.inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(selectedDate);
	}
	@Override
	protected void onRetryClick() {

	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

	}
	/**
	 * The request code comes back to the caller's onActivityResult along with the "dateStr" extra.
	 */
	public static void startThisActivity(Activity activity, String date, int request) {
		Intent intent = new Intent(activity, DaySelectActivity.class);
		intent.putExtra("date", date);
		activity.startActivityForResult(intent, request);
	}
}
