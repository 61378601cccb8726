/*
 * Shows a date picker, optionally with a 12-hour time picker, inside a HoloAlertDialog and hands
 * the chosen moment to the caller's OnDateTimeSetListener. newInstance stores the title, the
 * initial date and the allowed range as arguments. On first creation onCreate widens the range to
 * whole Hong Kong days, and onCreateDialog seeds both pickers from mDate in the same calendar. The
 * OK handler and onSaveInstanceState both rebuild a Date from the pickers into that shared
 * calendar, keeping the original time when the time picker is hidden. The range bounds and the
 * date are read without null checks, so all three must be supplied.
 */
package hk.gov.solvalia.eventhk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.fragment.FixedDialogFragment;
import hk.gov.solvalia.eventhk.util.Debug;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialogFragment extends FixedDialogFragment {
	private static final String TAG = "DateTimePickerDialogFragment";

	// State
	private Date mDate;
	/**
	 * When false the time picker is hidden and the hour and minute of mDate are kept.
	 */
	private boolean mShowTime;
	/**
	 * String resource id used as the dialog title.
	 */
	private int mTitle;

	private DatePicker mDatePicker;
	/**
	 * Created in the default time zone and switched to Hong Kong in onCreate before any of its
	 * fields are read or set.
	 */
	private Calendar mCalendar;

	private TimePicker mTimePicker;
	/**
	 * Inclusive range for the date picker, stored after being widened to 00:00:00 and 23:59:59 of
	 * their days.
	 */
	private Date mMinDate;
	private Date mMaxDate;

	public static DateTimePickerDialogFragment newInstance(boolean showTime,
			int title, Date date, Date minDate, Date maxDate) {
		Debug.log(TAG, "newInstance");
		Bundle args = new Bundle();
		args.putBoolean("showTime", showTime);
		args.putInt("title", title);
		args.putSerializable("date", date);
		args.putSerializable("minDate", minDate);
		args.putSerializable("maxDate", maxDate);
		DateTimePickerDialogFragment dlg = new DateTimePickerDialogFragment();
		dlg.setArguments(args);
		return dlg;
	}

	public DateTimePickerDialogFragment() {
		mShowTime = false;
		mCalendar = Calendar.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored bounds were already widened to whole days, so they are not widened a second
		// time. Both paths read and write the dates as Hong Kong days.
		mCalendar.setTimeZone(Constants.TIMEZONE_HONGKONG);
		if (savedInstanceState != null) {
			mShowTime = savedInstanceState.getBoolean("showTime");
			mTitle = savedInstanceState.getInt("title");
			mMinDate = (Date) savedInstanceState.getSerializable("minDate");
			mMaxDate = (Date) savedInstanceState.getSerializable("maxDate");
			mDate = (Date) savedInstanceState.getSerializable("date");
		} else {
			mShowTime = getArguments().getBoolean("showTime");
			mTitle = getArguments().getInt("title");

			// move minDate to the start of its day and maxDate to the end of
			// its day
			mMinDate = (Date) getArguments().getSerializable("minDate");
			// For example, a minDate at 14:30 becomes 00:00:00 that day, so the whole first day
			// stays selectable; milliseconds are left as they were.
			mCalendar.setTime(mMinDate);
			mCalendar.set(Calendar.HOUR_OF_DAY, 0);
			mCalendar.set(Calendar.MINUTE, 0);
			mCalendar.set(Calendar.SECOND, 0);
			mMinDate = mCalendar.getTime();
			mMaxDate = (Date) getArguments().getSerializable("maxDate");
			mCalendar.setTime(mMaxDate);
			// Likewise, 09:15 on the last day becomes 23:59:59, so the picker's max date covers
			// that whole day.
			mCalendar.set(Calendar.HOUR_OF_DAY, 23);
			mCalendar.set(Calendar.MINUTE, 59);
			mCalendar.set(Calendar.SECOND, 59);
			mMaxDate = mCalendar.getTime();

			mDate = (Date) getArguments().getSerializable("date");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle instance) {
		Debug.log(TAG, "onCreateDialog");
		// Fields are read in Hong Kong time, so the pickers show the Hong Kong day and hour of
		// mDate.
		mCalendar.setTime(mDate);
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
		int hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);

		View view = getActivity().getLayoutInflater().inflate(
				R.layout.date_time_picker, null);

		mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
		Debug.log(TAG, "datePicker init: " + year + month + dayOfMonth);
		mDatePicker.init(year, month, dayOfMonth, null);
		// The bounds are the whole-day values widened in onCreate.
		mDatePicker.setMinDate(mMinDate.getTime());
		mDatePicker.setMaxDate(mMaxDate.getTime());

		mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
		if (mShowTime) {
			// The view uses 12-hour display, but getCurrentHour still returns 0 to 23, so the
			// value goes straight into HOUR_OF_DAY.
			mTimePicker.setIs24HourView(false);
			mTimePicker.setCurrentHour(hourOfDay);
			mTimePicker.setCurrentMinute(minute);
		} else {
			mTimePicker.setVisibility(View.GONE);
		}

		HoloAlertDialog.Builder builder = new HoloAlertDialog.Builder(
				getActivity());
		builder.setTitle(mTitle)
				.setView(view)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// With no listener found, OK does nothing except the builder's
								// default dismissal.
								OnDateTimeSetListener listener = getCaller(OnDateTimeSetListener.class);
								Debug.log(TAG, "onClick");
								if (listener != null) {
									// Focus is cleared on both pickers so that values still being
									// typed are applied before they are read.
									mDatePicker.clearFocus();
									mTimePicker.clearFocus();

									mCalendar
											.set(Calendar.YEAR,
													mDatePicker.getYear());
									mCalendar
											.set(Calendar.MONTH,
													mDatePicker.getMonth());
									mCalendar.set(Calendar.DAY_OF_MONTH,
											mDatePicker.getDayOfMonth());
									// Without the time picker, hour and minute stay as seeded from
									// mDate in onCreateDialog; seconds are never changed here.
									if (mShowTime) {
										mCalendar.set(
												Calendar.HOUR_OF_DAY,
												mTimePicker
														.getCurrentHour());
										mCalendar
												.set(Calendar.MINUTE,
														mTimePicker
																.getCurrentMinute());
									}
									Debug.log(TAG, "onDateTimeSet");
									listener.onDateTimeSet(mCalendar.getTime());
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancels through the fragment's dialog; the builder then also
								// dismisses it, which is its default for this button.
								DateTimePickerDialogFragment.this.getDialog()
										.cancel();
							}
						});
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Debug.log(TAG, "onSaveInstanceState");
		savedInstanceState.putBoolean("showTime", mShowTime);
		savedInstanceState.putInt("title", mTitle);
		savedInstanceState.putSerializable("minDate", mMinDate);
		savedInstanceState.putSerializable("maxDate", mMaxDate);

		// Saves the on-screen selection so that a recreated dialog reopens on it rather than on
		// the original date; requires mDatePicker and mTimePicker to exist.
		mCalendar.set(Calendar.YEAR, mDatePicker.getYear());
		mCalendar.set(Calendar.MONTH, mDatePicker.getMonth());
		mCalendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
		if (mShowTime) {
			mCalendar.set(Calendar.HOUR_OF_DAY,
					mTimePicker.getCurrentHour());
			mCalendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
		}
		mDate = mCalendar.getTime();

		savedInstanceState.putSerializable("date", mDate);
	}

	/**
	 * Receives the chosen date and time; this dialog never passes null.
	 */
	public interface OnDateTimeSetListener {
		void onDateTimeSet(Date date);
	}

}
