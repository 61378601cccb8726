/*
 * Lets the user pick which calendar receives Hong Kong public holidays, in a dialog with a
 * description text and a spinner of calendars. The calendars arrive as a serializable list in the
 * arguments. When none of them is marked local by the app, a create-new entry with id -1 is
 * inserted at the top. The preselected row is the calendar matching the stored holidays calendar
 * id, or row 0 if none matches. Spinner changes update mSelectedCalId, which OK hands to the
 * OnCalendarSelectedListener from getCaller. The list, description and current pick are saved so a
 * recreated dialog keeps the user's choice.
 */
package hk.gov.solvalia.eventhk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.fragment.FixedDialogFragment;
import hk.gov.solvalia.eventhk.syncadapter.PublicHolidaysController.UserCalendar;
import hk.gov.solvalia.eventhk.util.AppDataManager;
import hk.gov.solvalia.eventhk.util.Debug;

import java.util.ArrayList;
import java.util.List;

public class ImportHolidaysDialogFragment extends FixedDialogFragment {
	private final static String TAG = "DateRangePickerDialogFragment";
		
	private final static String STATE_DESC				= "desc";
	private final static String STATE_USER_CALS			= "userCals";
	private static final String STATE_SELECTED_CAL_ID 	= "selectedCalId";
	
	private String mDesc;
	private ArrayList<UserCalendar> mUserCalendars;
	/**
	 * Id of the chosen calendar; UserCalendarDisplay.ID_CREATE_NEW (-1) means the entry asking for
	 * a new local calendar.
	 */
	private long mSelectedCalId;
	
	static public ImportHolidaysDialogFragment newInstance(String desc, ArrayList<UserCalendar> userCalendars) {
		Debug.log(TAG, "newInstance");
		
		Bundle args = new Bundle();
		args.putString(STATE_DESC, desc);
		args.putSerializable(STATE_USER_CALS, userCalendars);

		ImportHolidaysDialogFragment f = new ImportHolidaysDialogFragment();
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	@SuppressWarnings("unchecked")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Debug.log(TAG, "onCreateDialog");
		// On recreation the saved selection replaces the stored holidays calendar id, so a pick
		// made before recreation survives.
		if (savedInstanceState != null) {
			mDesc = savedInstanceState.getString(STATE_DESC);
			mUserCalendars = (ArrayList<UserCalendar>) savedInstanceState.getSerializable(STATE_USER_CALS);
			mSelectedCalId = savedInstanceState.getLong(STATE_SELECTED_CAL_ID);
		} else {
			mDesc = getArguments().getString(STATE_DESC);
			mUserCalendars = (ArrayList<UserCalendar>) getArguments().getSerializable(STATE_USER_CALS);
			mSelectedCalId = AppDataManager.getHolidaysCalendarId();
		}
		
		// foundIndex is the row of the selected id, or -1 if no calendar has it. defaultIndex is
		// both where the create entry goes and the fallback selection.
		int foundIndex = -1;
		int defaultIndex = 0;
		int calSize = mUserCalendars.size();
		boolean containsLocalCal = false;
		List<UserCalendarDisplay> cals = new ArrayList<UserCalendarDisplay>();
		for (int i = 0; i < calSize; i++) {
			UserCalendar uc = mUserCalendars.get(i);
			if (uc.isLocalByEventHK()) {
				containsLocalCal = true;
			}
			
			// Because the loop keeps overwriting foundIndex, the last calendar with a matching id
			// wins if ids repeat.
			if (mSelectedCalId == uc.id) {
				foundIndex = i;
			}
			
			UserCalendarDisplay calDisplay = new UserCalendarDisplay(uc);
			cals.add(calDisplay);
		}
		// Offer creating a local holidays calendar when none exists yet
		if (!containsLocalCal) {
			UserCalendarDisplay create = new UserCalendarDisplay(getActivity());
			// Inserting at the front pushes every calendar row down by one, so a found index must
			// move with it; a match at 2 becomes 3.
			cals.add(defaultIndex, create);
			if (foundIndex != -1) {
				foundIndex++;
			}
		}
		
		// With no match row 0 is chosen, which is the create entry when one was added, else the
		// first calendar.
		int index = (foundIndex != -1) ? foundIndex : defaultIndex;
		
		View card = View.inflate(getActivity(), R.layout.import_holidays_select_calendar, null);
		TextView tv = (TextView) card.findViewById(R.id.import_holidays_desc);
		tv.setText(mDesc);
		Spinner sp = (Spinner) card.findViewById(R.id.calendars_spinner);
		final CalendarNameAdapter spinnerAdapter = new CalendarNameAdapter(getActivity(), android.R.layout.simple_spinner_item, cals);
		sp.setAdapter(spinnerAdapter);
		sp.setSelection(index);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Keeps mSelectedCalId in step with the spinner so both OK and saved state see the
				// latest pick; the create entry sets it to -1.
				UserCalendarDisplay selectedCal = spinnerAdapter.getItem(position);
				mSelectedCalId = selectedCal.id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		HoloAlertDialog.Builder b = new HoloAlertDialog.Builder(getActivity());
		b.setView(card);
		b.setTitle(R.string.hong_kong_public_holidays);
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				OnCalendarSelectedListener caller = getCaller(OnCalendarSelectedListener.class);
				if (caller != null) {
					// The listener receives -1 when the create entry was chosen, otherwise a real
					// calendar id.
					caller.onCalendarSelected(mSelectedCalId);
				}
			}
		});
		b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return b.create();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Debug.log(TAG, "onSaveInstanceState");
		// Keys mirror those read in onCreateDialog.
		outState.putSerializable(STATE_USER_CALS, mUserCalendars);
		outState.putString(STATE_DESC, mDesc);
		outState.putLong(STATE_SELECTED_CAL_ID, mSelectedCalId);
	}
		
	public static interface OnCalendarSelectedListener {
		public void onCalendarSelected(long selectedCalId);
	}
	
	/**
	 * Spinner row model that wraps either a UserCalendar or the create entry, holding only what a
	 * row shows plus its id.
	 */
	public class UserCalendarDisplay {
		private long id;
		private String name;
		private String acTypeName;
		
		/**
		 * Id of the create entry, compared with real calendar ids through mSelectedCalId.
		 */
		public static final int ID_CREATE_NEW = -1;
		
		public UserCalendarDisplay(UserCalendar userCal) {
			this.id = userCal.id;
			this.name = userCal.displayName;
			this.acTypeName = userCal.accountTypeName;
		}
		
		/**
		 * Builds the create entry, labelled with the holidays title and the local-calendar type
		 * text.
		 */
		public UserCalendarDisplay(Context context) {
			this.id = ID_CREATE_NEW;
			this.name = context.getString(R.string.hong_kong_public_holidays);
			this.acTypeName = context.getString(R.string.local_calendar);
		}
	}
	
	/**
	 * Holder cached in each row view's tag so a recycled row skips findViewById.
	 */
	private class UserCalendarViewTag {
		TextView nameView;
		TextView acTypeView;
	}
	
	private class CalendarNameAdapter extends ArrayAdapter<UserCalendarDisplay> {
		
		public CalendarNameAdapter(Context context, int resource,
				List<UserCalendarDisplay> objects) {
			super(context, resource, objects);
		}

		/**
		 * Inflates a two-line row only when no recycled view is given, then fills the name and
		 * account-type lines from the item at position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.user_calendar_option, null);
				UserCalendarViewTag tag = new UserCalendarViewTag();
				tag.nameView = (TextView) convertView.findViewById(R.id.user_calendar_name);
				tag.acTypeView = (TextView) convertView.findViewById(R.id.user_calendar_ac_type);
				convertView.setTag(tag);
			}
			
			UserCalendarViewTag tag = (UserCalendarViewTag) convertView.getTag();
			UserCalendarDisplay item = getItem(position);
			tag.nameView.setText(item.name);
			tag.acTypeView.setText(item.acTypeName);
			
			return convertView; 
		}
		
		@Override 
		public View getDropDownView(int position, View convertView, ViewGroup parent) { 
			return getView(position, convertView, parent);
		}
		
	}

}
