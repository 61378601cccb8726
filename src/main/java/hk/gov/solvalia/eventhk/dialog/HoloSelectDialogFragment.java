/*
 * Shows a list of strings in a dialog and reports the tapped index, its string and an action code
 * to the OnItemSelectedListener returned by getCaller. The title and message are optional and are
 * skipped when null. A Cancel button that notifies no one is always added. The strings and the
 * action travel through the arguments Bundle and are written to saved state, so a recreated dialog
 * rebuilds the same list.
 */
package hk.gov.solvalia.eventhk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.fragment.FixedDialogFragment;
import hk.gov.solvalia.eventhk.util.Debug;

public class HoloSelectDialogFragment extends FixedDialogFragment {
	private static final String TAG = "HoloSelectDialogFragment";

	private String mTitle;
	private String mMessage;
	private String[] mItems;
	/**
	 * Caller-chosen code returned with every selection, letting a single listener tell which
	 * dialog produced it.
	 */
	private int mAction;

	public static HoloSelectDialogFragment newInstance(String[] items, int action) {
		return newInstance(null, null, items, action);
	}

	public static HoloSelectDialogFragment newInstance(String title, String[] items, int action) {
		return newInstance(title, null, items, action);
	}

	/**
	 * Select dialog must have items. Message is optional. After an item is
	 * selected, this dialog will dismiss
	 */
	public static HoloSelectDialogFragment newInstance(String title, String message, String[] items, int action) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putStringArray("items", items);
		args.putInt("action", action);

		HoloSelectDialogFragment f = new HoloSelectDialogFragment();
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Debug.log(TAG, "onCreateDialog");
		// When saved state exists it replaces the arguments as the source of all four fields.
		if (savedInstanceState != null) {
			mTitle = savedInstanceState.getString("title");
			mMessage = savedInstanceState.getString("message");
			mItems = savedInstanceState.getStringArray("items");
			mAction = savedInstanceState.getInt("action");
		} else {
			mTitle = getArguments().getString("title");
			mMessage = getArguments().getString("message");
			mItems = getArguments().getStringArray("items");
			mAction = getArguments().getInt("action");
		}

		HoloAlertDialog.Builder b = new HoloAlertDialog.Builder(getActivity());

		if (mTitle != null) {
			b.setTitle(mTitle);
		}

		// The Cancel handler is empty, so closing the dialog this way sends nothing to the
		// listener.
		b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		if (mMessage != null) {
			b.setMessage(mMessage);
		}

		// which is the position in mItems. For items {"A","B"}, tapping the second row reports 1
		// and "B" along with mAction.
		b.setItems(mItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				OnItemSelectedListener caller = getCaller(OnItemSelectedListener.class);
				if (caller != null) {
					caller.onItemSelected(which, mItems[which], mAction);
				}
			}
		});

		return b.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Debug.log(TAG, "onSaveInstanceState");
		// These keys mirror those read in onCreateDialog; a mismatch would lose the list on
		// recreation.
		outState.putString("title", mTitle);
		outState.putString("message", mMessage);
		outState.putStringArray("items", mItems);
		outState.putInt("action", mAction);
	}

	public static interface OnItemSelectedListener {
		/**
		 * It tells which item is selected
		 * 
		 * @param which
		 *            Index of item which is selected, that is, the index in the
		 *            items array given to {@link #newInstance}
		 * @param item
		 *            the title of the item which is selected
		 */
		public void onItemSelected(int which, String item, int action);
	}
}
