/*
 * Shows a date chooser inside a HoloAlertDialog and reports the picked day, or null for any date,
 * to the caller's OnDateSetListener together with the action code the dialog was opened with.
 * newInstance packs the options into arguments, and onCreate reads them, or the saved state when
 * there is one. onCreateDialog then builds the picker, the any-date checkbox and the OK button.
 * The title follows the picker through updateDialogTitle, which writes into the same Hong Kong
 * calendar that the OK handler and onSaveInstanceState fill from the picker. In calendar mode the
 * any-date option is hidden.
 */
package hk.gov.solvalia.eventhk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.fragment.FixedDialogFragment;
import hk.gov.solvalia.eventhk.util.Debug;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends FixedDialogFragment {
	private static final String TAG = "DatePickerDialogFragment";
	/**
	 * Built in onCreateDialog from a localized pattern resource, because resources can only be
	 * reached once the fragment is attached; updateDialogTitle relies on it being set there.
	 */
	private SimpleDateFormat DATE_PICKER_TITLE_FORMAT;

	// State
	private Date mDate;
	/**
	 * True shows the calendar view instead of spinners and turns the any-date option off.
	 */
	private boolean mCalendarMode;
	private CheckBox mAnyDateCb;
	/**
	 * True when no specific date is chosen; the picker is then disabled and the title shows the
	 * any-date text.
	 */
	private boolean mAnyDate;
	/**
	 * Opaque code passed back unchanged in onDateSet, so one listener can tell several pickers
	 * apart.
	 */
	private int mAction;

	private DatePicker mDatePicker;
	/**
	 * Hong Kong calendar shared by title updates, the OK handler and state saving; each sets only
	 * year, month and day from the picker, so the time of day comes from the setTime call in
	 * onCreateDialog.
	 */
	private Calendar mCalendar;
	/**
	 * Kept so updateDialogTitle can retitle the dialog after it has been built.
	 */
	private HoloAlertDialog mDialog;

	/**
	 * A null date opens the dialog with the any-date option checked.
	 */
	public static DatePickerDialogFragment newInstance(boolean showCalendar,
			Date date, int action) {
		Debug.log(TAG, "newInstance");
		Bundle args = new Bundle();
		args.putBoolean("showCalendar", showCalendar);
		args.putInt("action", action);
		args.putSerializable("initialDate", date);
		DatePickerDialogFragment dlg = new DatePickerDialogFragment();
		dlg.setArguments(args);
		return dlg;
	}

	public DatePickerDialogFragment() {
		mCalendarMode = false;
		mAnyDate = true;
		mCalendar = Calendar.getInstance(Constants.TIMEZONE_HONGKONG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.log(TAG, "onCreate: " + savedInstanceState);
		// Saved state takes precedence over the arguments so that a recreated dialog keeps the
		// user's current choice; the saved date key differs from the argument key.
		if (savedInstanceState != null) {
			mCalendarMode = savedInstanceState.getBoolean("showCalendar");
			mAction = savedInstanceState.getInt("action");
			mDate = (Date) savedInstanceState.getSerializable("date");
			mAnyDate = savedInstanceState.getBoolean("anyDate");
		} else {
			mCalendarMode = getArguments().getBoolean("showCalendar");
			mAction = getArguments().getInt("action");
			mDate = (Date) getArguments().getSerializable("initialDate");
			// A null initial date means any date, so the checkbox starts checked.
			mAnyDate = (mDate == null);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle instance) {
		Debug.log(TAG, "onCreateDialog: " + instance);
		
		DATE_PICKER_TITLE_FORMAT = new SimpleDateFormat(getResources().getString(R.string.date_with_week));
		DATE_PICKER_TITLE_FORMAT.setTimeZone(Constants.TIMEZONE_HONGKONG);
		
		View view = View.inflate(getActivity(), R.layout.date_picker, null);

		mAnyDateCb = (CheckBox) view.findViewById(R.id.checkbox_anydate);
		// Spinner mode: the checkbox switches between any date and the picked date, enabling or
		// disabling the picker and refreshing the title.
		if (!mCalendarMode) {
			// use spinner UI
			mAnyDateCb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAnyDateCb.isChecked()) {
						mDatePicker.setEnabled(false);
						mAnyDate = true;
					} else {
						mDatePicker.setEnabled(true);
						mAnyDate = false;
					}
					updateDialogTitle();
				}
			});

			// restore state
			mAnyDateCb.setChecked(mAnyDate);
		} else {
			// doesn't support no date
			mAnyDateCb.setVisibility(View.GONE);
			mAnyDate = false;
		}

		mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
		// With no date the picker starts on the current day; the time of day of this value stays
		// in mCalendar and is carried into the reported Date.
		Date today = (mDate == null) ? new Date() : mDate;
		mCalendar.setTime(today);

		// DatePicker months are zero based, like Calendar.MONTH, so they pass straight through;
		// for example, March is 2.
		mDatePicker.init(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker picker, int year,
							int monthOfYear, int dayOfMonth) {
						updateDialogTitle();
					}
				});

		if (mCalendarMode) {
			mDatePicker.setCalendarViewShown(true);
			mDatePicker.setSpinnersShown(false);
		} else {
			mDatePicker.setCalendarViewShown(false);
			mDatePicker.setSpinnersShown(true);
		}

		// The picker's enabled state must match mAnyDate, which may come from saved state or may
		// have been forced to false in calendar mode.
		if (mAnyDate) {
			mDatePicker.setEnabled(false);
		} else {
			mDatePicker.setEnabled(true);
		}

		HoloAlertDialog.Builder builder = new HoloAlertDialog.Builder(
				getActivity());
		builder.setView(view).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If getCaller finds no listener, OK only closes the dialog, because the
						// builder's default positive button dismisses after the callback.
						OnDateSetListener listener = getCaller(OnDateSetListener.class);
						Debug.log(TAG, "onClick");
						if (listener != null) {

							// Reads the checkbox rather than mAnyDate; a checked box reports null,
							// as OnDateSetListener describes.
							if (mAnyDateCb.isChecked()) {
								listener.onDateSet(mAction, null);
							} else {
								// Clearing focus first lets a value still being typed into a
								// spinner be applied before it is read.
								mDatePicker.clearFocus();
								mCalendar.set(Calendar.YEAR,
										mDatePicker.getYear());
								mCalendar.set(Calendar.MONTH,
										mDatePicker.getMonth());
								mCalendar.set(Calendar.DAY_OF_MONTH,
										mDatePicker.getDayOfMonth());
								
								listener.onDateSet(mAction, mCalendar.getTime());
							}
						}
					}
				});

		// Sets the first title the same way updateDialogTitle does later, because the dialog
		// object does not exist yet.
		if (mAnyDate) {
			builder.setTitle(R.string.any_date);
		} else {
			mCalendar.set(Calendar.YEAR, mDatePicker.getYear());
			mCalendar.set(Calendar.MONTH, mDatePicker.getMonth());
			mCalendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
			builder.setTitle(DATE_PICKER_TITLE_FORMAT
					.format(mCalendar.getTime()));
		}

		mDialog = builder.create();

		return mDialog;
	}

	/**
	 * Runs on every date change and checkbox click; it copies the picker's day into mCalendar and
	 * formats it with the Hong Kong title pattern.
	 */
	private void updateDialogTitle() {
		if (mAnyDate) {
			mDialog.setTitle(R.string.any_date);
		} else {
			mCalendar.set(Calendar.YEAR, mDatePicker.getYear());
			mCalendar.set(Calendar.MONTH, mDatePicker.getMonth());
			mCalendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
			mDialog.setTitle(DATE_PICKER_TITLE_FORMAT
					.format(mCalendar.getTime()));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Debug.log(TAG, "onSaveInstanceState");
		// The picker's day is stored even when any date is selected; the saved anyDate flag is
		// what restores the checkbox.
		mDate = getDatePickerDate();

		savedInstanceState.putBoolean("showCalendar", mCalendarMode);
		savedInstanceState.putBoolean("anyDate", mAnyDate);
		savedInstanceState.putSerializable("date", mDate);
		savedInstanceState.putInt("action", mAction);
	}

	/**
	 * Uses the same year, month and day copy as the other methods; requires onCreateDialog to have
	 * created mDatePicker.
	 */
	private Date getDatePickerDate() {
		mCalendar.set(Calendar.YEAR, mDatePicker.getYear());
		mCalendar.set(Calendar.MONTH, mDatePicker.getMonth());
		mCalendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());

		return mCalendar.getTime();
	}

	public interface OnDateSetListener {
		/**
		 * @param action
		 *            the caller action code
		 * @param date
		 *            the selected date, or null for any date
		 */
		void onDateSet(int action, Date date);
	}
}
