package com.jalvavan.store.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.jalvavan.store.activity.R;

/**
 * A dialog with a start and an end date picker, both opened on the given day. The confirm button
 * hands both dates to the listener.
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
				DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth);
	}

	private final DatePicker datePickerStart;
	private final DatePicker datePickerEnd;
	private final OnDateSetListener callBack;

	/**
	 * monthOfYear counts from 0, as in DatePicker. isDayVisible is kept for the callers; the day
	 * field is always shown.
	 */
	public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth, boolean isDayVisible) {
		super(context, theme);
		this.callBack = callBack;
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
		View view = LayoutInflater.from(context).inflate(R.layout.date_picker_dialog, null);
		setView(view);
		datePickerStart = (DatePicker) view.findViewById(R.id.datePickerStart);
		datePickerEnd = (DatePicker) view.findViewById(R.id.datePickerEnd);
		datePickerStart.init(year, monthOfYear, dayOfMonth, null);
		datePickerEnd.init(year, monthOfYear, dayOfMonth, null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && callBack != null) {
			datePickerStart.clearFocus();
			datePickerEnd.clearFocus();
			callBack.onDateSet(datePickerStart, datePickerStart.getYear(), datePickerStart.getMonth(),
					datePickerStart.getDayOfMonth(), datePickerEnd, datePickerEnd.getYear(),
					datePickerEnd.getMonth(), datePickerEnd.getDayOfMonth());
		}
	}
}
