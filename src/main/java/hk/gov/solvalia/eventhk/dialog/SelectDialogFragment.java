/*
 * Shows a list of strings in an AlertDialog and reports the tapped index and text to the caller's
 * OnItemSelectedListener, along with an action code given at creation. Title, items and action
 * travel in the arguments and are copied to saved state under the same keys, so onCreateDialog
 * restores them from whichever source is present.
 */
package hk.gov.solvalia.eventhk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.fragment.FixedDialogFragment;
import hk.gov.solvalia.eventhk.util.Debug;

/**
 * A @DialogFragment to pick an item from a list.
 */
public class SelectDialogFragment extends FixedDialogFragment {

    private final static String TAG = "SelectDialogFragment"; 
    
    /**
     * mTitle holds a string resource id, or -1 for none. mAction is not interpreted here and is
     * only passed back to the listener.
     */
    private int mTitle, mAction;
    private String[] mItems;

    /**
     * Creates the untitled form; the -1 title means no title and no Cancel button.
     */
    public static SelectDialogFragment newInstance(String[] items, int action) {
        return newInstance(
                -1, items, action);
    }

    public static SelectDialogFragment newInstance(int title, String[] items, int action) {
        Bundle args = new Bundle();

        args.putInt("title", title);
        args.putStringArray("items", items);
        args.putInt("action", action);

        SelectDialogFragment fragment = new SelectDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Debug.log(TAG, "onCreateDialog");
    	if (savedInstanceState != null) {
    		mTitle = savedInstanceState.getInt("title");
    		mItems = savedInstanceState.getStringArray("items");
    		mAction = savedInstanceState.getInt("action");
    	} else {
    		mTitle = getArguments().getInt("title");
    		mItems = getArguments().getStringArray("items");
    		mAction = getArguments().getInt("action");
    	}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	
    	// The Cancel button is only added together with a title. Its listener does nothing, and
    	// the standard AlertDialog button behaviour closes the dialog.
    	if (mTitle != -1) {
    		builder.setTitle(mTitle);
    		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
    	}
    	
        builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the position in mItems, so the index and item text always agree. With
				// no listener found, the tap is dropped.
				OnItemSelectedListener listener = getCaller(OnItemSelectedListener.class);
				if (listener != null) {
					listener.onItemSelected(which, mItems[which], mAction);
				}
			}
		});
    	
    	return builder.create();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	Debug.log(TAG, "onSaveInstanceState");
    	outState.putInt("title", mTitle);
    	outState.putStringArray("items", mItems);
    	outState.putInt("action", mAction);
    }
    
    /**
     * The action value lets one caller tell apart several select dialogs it opened.
     */
    public interface OnItemSelectedListener {
    	public void onItemSelected(int index, String item, int action);
    }
}
