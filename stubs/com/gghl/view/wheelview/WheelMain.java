// Replacement for the gghl wheelview demo code (not served by any registry): a date picker of year, month and day wheels (NumberPickers from R.layout.timepicker); getTime() gives yyyy年MM月dd日.
package com.gghl.view.wheelview;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import android.view.View;
import android.widget.NumberPicker;

import com.veltezo.aiyi_android.R;

public class WheelMain {

	private static final int START_YEAR = 1990, END_YEAR = 2100;

	/** Screen height in pixels; the wheels' text size follows it. */
	public int screenheight;
	private final NumberPicker wv_year, wv_month, wv_day;

	public WheelMain(View view) {
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);
	}

	/** month is 0-based, as Calendar gives it. */
	public void initDateTimePicker(int year, int month, int day) {
		int textSize = (screenheight / 100) * 4;
		NumberPicker.OnValueChangeListener updateDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		for (NumberPicker picker : new NumberPicker[] { wv_year, wv_month, wv_day }) {
			picker.setTextSize(textSize);
			picker.setOnValueChangedListener(updateDays);
		}
		wv_year.setMinValue(START_YEAR);
		wv_year.setMaxValue(END_YEAR);
		wv_year.setValue(year);
		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		wv_month.setValue(month + 1);
		wv_day.setMinValue(1);
		updateDays();
		wv_day.setValue(day);
	}

	/** The last day follows the month's length and leap years. */
	private void updateDays() {
		wv_day.setMaxValue(new GregorianCalendar(wv_year.getValue(), wv_month.getValue() - 1, 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public String getTime() {
		return String.format(Locale.CHINA, "%04d年%02d月%02d日", wv_year.getValue(), wv_month.getValue(),
				wv_day.getValue());
	}
}
