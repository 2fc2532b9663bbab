/*
 * Date picker dialog that reports a date only when the positive button is pressed. The listener is
 * handed to the superclass as null and kept here instead, so the only callback is the one made in
 * onClick.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

public class DateSetDialog extends DatePickerDialog {
	private OnDateSetListener dateSetListener;

	public DateSetDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, null, year, monthOfYear, dayOfMonth);
		this.dateSetListener = callBack;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE && dateSetListener != null) {
			DatePicker datePicker = getDatePicker();
			// Clearing focus commits any value still being edited in the picker's fields before
			// year, month and day are read; the month is zero-based, as DatePicker reports it.
			datePicker.clearFocus();
			dateSetListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		}
	}

	@Override
	protected void onStop() {
		if (dateSetListener != null) {
			DatePicker datePicker = getDatePicker();
			datePicker.clearFocus();
		}
		super.onStop();
	}

}
