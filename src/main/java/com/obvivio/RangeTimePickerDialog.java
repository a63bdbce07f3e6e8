/*
 * The minimum is compared as minutes since midnight. The last time the picker reported is kept, so
 * that the positive button is checked against what the user last set. Without setMin the minimum
 * is 00:00, and no time counts as before it.
 */
package com.obvivio;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * A TimePickerDialog with a lower bound: a time before the minimum snaps back to it, and is not
 * passed on if confirmed.
 */
public class RangeTimePickerDialog extends TimePickerDialog {
	private int minHour = 0;
	private int minMinute = 0;
	private int currentHour;
	private int currentMinute;

	public RangeTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
		currentHour = hourOfDay;
		currentMinute = minute;
	}

	public void setMin(int hour, int minute) {
		minHour = hour;
		minMinute = minute;
	}

	private boolean isBeforeMin(int hour, int minute) {
		// With a minimum of 9:30, 570 is the limit; 9:15 gives 555, which is below it, so that
		// time is before the minimum.
		return hour * 60 + minute < minHour * 60 + minMinute;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		currentHour = hourOfDay;
		currentMinute = minute;
		if (isBeforeMin(hourOfDay, minute)) {
			updateTime(minHour, minMinute);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button is checked; the negative and neutral buttons always reach
		// super.
		if (which == BUTTON_POSITIVE && isBeforeMin(currentHour, currentMinute)) {
			return;
		}
		super.onClick(dialog, which);
	}
}
