/*
 * Shows an alert dialog built from resource ids, where -1 in any id slot leaves that part out.
 * Each shorter newInstance overload fills the missing slots with -1 and passes on to the
 * six-argument factory, which stores every id plus an action code in the arguments Bundle.
 * onCreateDialog reads these back, or the saved state after recreation, and builds a
 * HoloAlertDialog. Each configured button passes its click and the action code to the
 * OnClickListener returned by getCaller, if there is one. onSaveInstanceState writes the same
 * keys, so a recreated dialog keeps its content and cancelable flag.
 */
package hk.gov.solvalia.eventhk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.fragment.FixedDialogFragment;
import hk.gov.solvalia.eventhk.util.Debug;

public class HoloAlertDialogFragment extends FixedDialogFragment {
	private static final String TAG = "HoloAlertDialogFragment";

	/**
	 * Resource ids for each part of the dialog; -1 means that part is not added.
	 */
	private int mTitle = -1;
	private int mMessage = -1;
	private int mPositiveBtnText = -1;
	private int mNegativeBtnText = -1;
	private int mNeutralBtnText = -1;
	private boolean mCancelable = true;
	/**
	 * Caller-chosen code handed back unchanged with every button click; -1 when none was given.
	 */
	private int mAction = -1;
	/**
	 * Set only through setView; it is not part of the arguments or the saved state.
	 */
	private View mCustomView = null;

	/**
	 * Passes -1 for both message and action, and the title also ends up -1, so the dialog shows
	 * only the fallback OK button.
	 */
	public static HoloAlertDialogFragment newInstance() {
		return newInstance(-1, -1);
	}

	public static HoloAlertDialogFragment newInstance(int message) {
		return newInstance(-1, message, -1);
	}

	public static HoloAlertDialogFragment newInstance(int message, int action) {
		return newInstance(-1, message, action);
	}

	/**
	 * No button texts are given here, so onCreateDialog adds a single OK button that does not
	 * notify any listener.
	 */
	public static HoloAlertDialogFragment newInstance(int title, int message, int action) {
		return newInstance(title, message, -1, -1, action);
	}

	public static HoloAlertDialogFragment newInstance(int title, int message, int posBtnText, int negBtnText, int action) {
		return newInstance(title, message, posBtnText, negBtnText, -1, action);
	}

	/**
	 * Used as a regular alert with customizable buttons. Listener will get
	 * messages back telling you what button was pressed
	 */
	public static HoloAlertDialogFragment newInstance(int title, int message, int posBtnText, int negBtnText, int neutralBtnText, int action) {
		// Values are kept in the arguments Bundle because the framework retains it when it
		// recreates the fragment.
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		args.putInt("posBtnText", posBtnText);
		args.putInt("negBtnText", negBtnText);
		args.putInt("neutralBtnText", neutralBtnText);
		args.putInt("action", action);

		HoloAlertDialogFragment f = new HoloAlertDialogFragment();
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
		// After recreation the saved state is used instead of the arguments. Only the saved state
		// carries the cancelable flag, so on first creation the field keeps its default of true
		// unless setCancelable was called.
		if (savedInstanceState != null) {
			mTitle = savedInstanceState.getInt("title");
			mMessage = savedInstanceState.getInt("message");
			mPositiveBtnText = savedInstanceState.getInt("posBtnText");
			mNegativeBtnText = savedInstanceState.getInt("negBtnText");
			mNeutralBtnText = savedInstanceState.getInt("neutralBtnText");
			mAction = savedInstanceState.getInt("action");
			mCancelable = savedInstanceState.getBoolean("cancelable");
			
		} else {
			mTitle = getArguments().getInt("title");
			mMessage = getArguments().getInt("message");
			mPositiveBtnText = getArguments().getInt("posBtnText");
			mNegativeBtnText = getArguments().getInt("negBtnText");
			mNeutralBtnText = getArguments().getInt("neutralBtnText");
			mAction = getArguments().getInt("action");
		}

		HoloAlertDialog.Builder b = new HoloAlertDialog.Builder(getActivity());

		if (mTitle != -1) {
			b.setTitle(mTitle);
		}

		if (mPositiveBtnText != -1) {
			b.setPositiveButton(mPositiveBtnText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The listener is looked up when the click happens, not stored; if none is
					// found, the click is ignored.
					OnClickListener caller = getCaller(OnClickListener.class);
					if (caller != null) {
						caller.onClick(dialog, which, mAction);
					}
				}
			});
		}
		if (mNegativeBtnText != -1) {
			b.setNegativeButton(mNegativeBtnText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					OnClickListener caller = getCaller(OnClickListener.class);
					if (caller != null) {
						caller.onClick(dialog, which, mAction);
					}
				}
			});
		}
		if (mNeutralBtnText != -1) {
			b.setNeutralButton(mNeutralBtnText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					OnClickListener caller = getCaller(OnClickListener.class);
					if (caller != null) {
						caller.onClick(dialog, which, mAction);
					}
				}
			});
		}
		// Always add OK button unless one is already added
		if (mPositiveBtnText == -1 && mNegativeBtnText == -1 && mNeutralBtnText == -1) {
			// Its handler is empty, so no listener learns of this click.
			b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}

		if (mMessage != -1) {
			b.setMessage(mMessage);
		}

		if (mCustomView != null) {
			b.setView(mCustomView);
		}

		// Pushes the restored flag to the framework through the override below, which also records
		// it in mCancelable.
		setCancelable(mCancelable);

		return b.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Debug.log(TAG, "onSaveInstanceState");
		// These keys must match the ones read in onCreateDialog, or restoration reads defaults.
		outState.putInt("title", mTitle);
		outState.putInt("message", mMessage);
		outState.putInt("posBtnText", mPositiveBtnText);
		outState.putInt("negBtnText", mNegativeBtnText);
		outState.putInt("neutralBtnText", mNeutralBtnText);
		outState.putBoolean("cancelable", mCancelable);
		outState.putInt("action", mAction);
	}

	/**
	 * which is the framework button constant that was pressed; action is the code given to
	 * newInstance.
	 */
	public static interface OnClickListener {
		/**
		 * It tells which button is clicked
		 * 
		 * @param which
		 *            Button which is clicked, for example,
		 *            {@link DialogInterface#BUTTON_POSITIVE} or
		 *            {@link DialogInterface#BUTTON_NEGATIVE}
		 */
		public void onClick(DialogInterface dialog, int which, int action);
	}
	
	/**
	 * Returns this for chaining. It has an effect only when called before onCreateDialog, which
	 * reads the field once while building.
	 */
	public HoloAlertDialogFragment setView(View view) {
		mCustomView = view;
		return this;
	}

	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		mCancelable = cancelable;
	}
}
