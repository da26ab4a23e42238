/*
 * Builds, in code, a vertical widget with a header text above a row holding a spinner-style
 * DatePicker and an hour NumberPicker from 0 to 23. Both pickers send their change callbacks to
 * NotifyChange, which rebuilds one Calendar from the shown day and hour and passes it to the
 * single DateWatcher. initData sets both pickers while bInit is raised, so only the user's own
 * edits reach the listener.
 */
package DateTimePicker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Selector de fecha y hora (horas enteras): cabecera, DatePicker y NumberPicker 0..23.
 * Se construye por codigo, sin layout ni recursos propios.
 */
public class DateTimePicker_2 extends LinearLayout {

	public interface DateWatcher {
		void onDateChanged(Calendar c);
	}

	private TextView mHead;
	private DatePicker mDatePicker;
	private NumberPicker mHourPicker;
	/**
	 * While this is null, NotifyChange drops every change.
	 */
	private DateWatcher mListener = null;
	private boolean bInit = false; // true mientras se cambia por codigo

	public DateTimePicker_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		mHead = new TextView(context);
		mHead.setGravity(Gravity.CENTER);
		mHead.setTextSize(18);
		mHead.setPadding(8, 8, 8, 8);
		addView(mHead, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER);

		// Desde API 21 el modo spinner solo se puede pedir con el estilo
		if (Build.VERSION.SDK_INT >= 21)
			mDatePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
		else
			mDatePicker = new DatePicker(context);
		mDatePicker.setCalendarViewShown(false);
		mDatePicker.setSpinnersShown(true);
		row.addView(mDatePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mHourPicker = new NumberPicker(context);
		mHourPicker.setMinValue(0);
		mHourPicker.setMaxValue(23);
		mHourPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Only the hour is held, so minutes always show as 00; value 7 is displayed as
				// "07:00".
				return String.format(Locale.getDefault(), "%02d:00", value);
			}
		});
		mHourPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS); // sin teclado
		mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				NotifyChange();
			}
		});
		row.addView(mHourPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Starts on the current day and hour; mListener is still null here, so any callback caused
		// by these initial values is ignored.
		Calendar c = Calendar.getInstance();
		mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						NotifyChange();
					}
				});
		mHourPicker.setValue(c.get(Calendar.HOUR_OF_DAY));
	}

	// Muestra la fecha y hora de c
	public void initData(Calendar c) {
		// updateDate fires the date listener, so without the flag the watcher would get a
		// half-updated value, such as the new day with the old hour; the watcher is not told about
		// initData at all.
		bInit = true;
		mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		mHourPicker.setValue(c.get(Calendar.HOUR_OF_DAY));
		bInit = false;
	}

	public void setHead(String s) {
		mHead.setText(s);
	}

	public void setDateChangedListener(DateWatcher listener) {
		mListener = listener;
	}

	public int getYear() { return mDatePicker.getYear(); }

	public int getMonthNumber() { return mDatePicker.getMonth(); } // 0..11, como Calendar.MONTH

	public int getDay() { return mDatePicker.getDayOfMonth(); }

	public int getHour() { return mHourPicker.getValue(); }

	// Avisa al listener con la fecha y hora actuales (minutos a 0)
	private void NotifyChange() {
		// Nothing is reported during initData or before a listener is set.
		if (bInit || mListener == null) return;
		Calendar c = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so day 5 of month index 2 at hour 14 gives
		// exactly 14:00:00.000 that day, and equal selections give equal Calendars.
		c.clear();
		c.set(getYear(), getMonthNumber(), getDay(), getHour(), 0);
		mListener.onDateChanged(c);
	}
}
