/*
 * Lets the user edit the start and end dates of an EventSearchCriteria and hands the result back
 * to whoever opened the dialog. The criteria come from the fragment arguments, or from saved state
 * after the dialog is recreated. They live in mCriteria, which onSaveInstanceState writes back
 * out. Each date has a text button and a calendar button, and each opens a
 * DatePickerDialogFragment with code 1 for start or 2 for end, which are the targets onDateSet
 * acts on. The positive button delivers the criteria to an OnFilterSetListener unless only an end
 * date is set.
 */
package hk.gov.solvalia.eventhk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.fragment.FixedDialogFragment;
import hk.gov.solvalia.eventhk.model.EventSearchCriteria;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.view.ImageOnlyButton;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  A @DialogFragment to let user choose a date range.
 *  An end date without a start date is rejected.
 */
public class SearchFilterDialogFragment extends FixedDialogFragment implements DatePickerDialogFragment.OnDateSetListener {
    private final static String TAG = "DateRangePickerDialogFragment";
    private final static String STATE_CRITERIA = "criteria";

    /**
     * Built in onCreateDialog from a localized pattern in the Hong Kong time zone. onDateSet uses
     * it and the two date buttons, so onDateSet must only run after the dialog has been created.
     */
    private SimpleDateFormat FILTER_DATE_FORMAT;

    private Button mStartDateBtn, mEndDateBtn;

    /**
     * Working criteria, edited in place by onDateSet. The positive button passes this same object
     * to the listener.
     */
    private EventSearchCriteria mCriteria;

    /**
     * Implemented by the caller that getCaller resolves; it is called only when the range passes
     * the start-date check.
     */
    public interface OnFilterSetListener {
        public void onFilterSet(EventSearchCriteria criteria);
    }

    public static SearchFilterDialogFragment newInstance(EventSearchCriteria criteria) {
        Debug.log(TAG, "newInstance");
        Bundle args = new Bundle();

        // Stored under the same key that onSaveInstanceState uses, so onCreateDialog reads both
        // sources the same way.
        args.putSerializable(SearchFilterDialogFragment.STATE_CRITERIA, criteria);

        SearchFilterDialogFragment fragment = new SearchFilterDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

    @SuppressLint({ "NewApi", "SimpleDateFormat" })
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        Debug.log(TAG, "onCreateDialog");
        FILTER_DATE_FORMAT = new SimpleDateFormat(getResources().getString(R.string.date_with_week));
        FILTER_DATE_FORMAT.setTimeZone(Constants.TIMEZONE_HONGKONG);

        // Saved state wins over the arguments, so dates picked before a rotation are not replaced
        // by the original criteria.
        if (savedInstanceState != null) {
        	mCriteria = (EventSearchCriteria) savedInstanceState.getSerializable(STATE_CRITERIA);
        } else {
        	mCriteria = (EventSearchCriteria) getArguments().getSerializable(STATE_CRITERIA);
        }
        
        // Null criteria from both sources become an empty criteria, so the field reads below never
        // hit null.
        if (mCriteria == null) {
        	mCriteria = new EventSearchCriteria();
        }
        
        View view = getActivity()
                .getLayoutInflater()
            	.inflate(R.layout.event_search_filter, null);

        mStartDateBtn = (Button) view.findViewById(R.id.filter_start_date);
        // A null date means no bound and shows the any-date label; the end button follows the same
        // rule.
        if (mCriteria.startDate == null) {
            mStartDateBtn.setText(R.string.any_date);
        } else {
        	mStartDateBtn.setText(FILTER_DATE_FORMAT.format(mCriteria.startDate));
        }
        mStartDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Target 1 is the code onDateSet reads as the start date. All four buttons open
				// their picker under the same dialog tag.
				DatePickerDialogFragment dialog = DatePickerDialogFragment
			            .newInstance(false, mCriteria.startDate, 1);
			        showDialog(dialog, "filterDateDialog");
			}
        });
        
        ImageOnlyButton startDateCalendarBtn = (ImageOnlyButton) view.findViewById(R.id.filter_start_date_calendar);
        startDateCalendarBtn.setOnPressedColorOnTop(true);
        startDateCalendarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialogFragment dialog = DatePickerDialogFragment
			            .newInstance(true, mCriteria.startDate, 1);
			        showDialog(dialog, "filterDateDialog");
			}
        });

        mEndDateBtn = (Button) view.findViewById(R.id.filter_end_date);
        if (mCriteria.endDate == null) {
            mEndDateBtn.setText(R.string.any_date);
        } else {
        	mEndDateBtn.setText(FILTER_DATE_FORMAT.format(mCriteria.endDate));
        }
        mEndDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Target 2 routes the picked date to the end date in onDateSet.
				DatePickerDialogFragment dialog = DatePickerDialogFragment
			            .newInstance(false, mCriteria.endDate, 2);
			        showDialog(dialog, "filterDateDialog");
			}
        });
        
        ImageOnlyButton endDateCalendarBtn = (ImageOnlyButton) view.findViewById(R.id.filter_end_date_calendar);
        endDateCalendarBtn.setOnPressedColorOnTop(true);
        endDateCalendarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialogFragment dialog = DatePickerDialogFragment
			            .newInstance(true, mCriteria.endDate, 2);
			        showDialog(dialog, "filterDateDialog");
			}
        });
        
        // The positive label reads search when the criteria carry a non-empty keyword, otherwise
        // set. An empty string counts as no keyword.
        return new HoloAlertDialog.Builder(getActivity())
                .setTitle(R.string.filter)
                .setView(view)
                .setPositiveButton(mCriteria.keyword != null && !"".equals(mCriteria.keyword) ? R.string.search : R.string.set,
                		new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An end date with no start date is refused. An alert is shown,
                                // and neither the listener nor dismiss is called, so the user can
                                // correct the range.
                                if (mCriteria.endDate != null && mCriteria.startDate == null) {
                                    // start date is not set but end date is set
                                    HoloAlertDialogFragment dialogFragment = 
                                            HoloAlertDialogFragment
                                                .newInstance(R.string.start_date_missing);
                                        showDialog(dialogFragment, "startDateMissingDialog");
                                } else {
                                    // With no listener found, the dialog still closes but the
                                    // criteria go nowhere.
                                    OnFilterSetListener listener = 
                                    		getCaller(OnFilterSetListener.class);
                                    if (listener != null) {
                                        listener.onFilterSet(
                                        		mCriteria);
                                    }
                                    dialog.dismiss();
                                }
                            }
                        }, false)
                .create();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Debug.log(TAG, "onSaveInstanceState");
        // Saves the edited criteria rather than the arguments, so onCreateDialog restores the
        // user's latest choices.
        outState.putSerializable(STATE_CRITERIA, mCriteria);
    }
    
    /**
     * Stores the picked date and clamps the other bound so start never falls after end. Example:
     * with start on the 10th, picking the 5th as end moves start to the 5th as well. Picking the
     * 20th as start when end is the 15th moves end to the 20th. A null date clears only its own
     * bound, and any target other than 1 or 2 is ignored.
     */
    @Override
    public void onDateSet(int target, Date date) {
        if (target == 2) {
        	mCriteria.endDate = date;
            if(date == null) {
            	mEndDateBtn.setText(R.string.any_date);
            } else {
            	mEndDateBtn.setText(FILTER_DATE_FORMAT.format(date));
            	if (mCriteria.startDate != null && mCriteria.startDate.after(mCriteria.endDate)) {
            		mCriteria.startDate = mCriteria.endDate;
            		mStartDateBtn.setText(FILTER_DATE_FORMAT.format(mCriteria.startDate));
            	}
            }
        } else if (target == 1) {
        	mCriteria.startDate = date;
            if(date == null) {
            	mStartDateBtn.setText(R.string.any_date);
            } else {
            	mStartDateBtn.setText(FILTER_DATE_FORMAT.format(date));
                if (mCriteria.endDate != null && mCriteria.endDate.before(mCriteria.startDate)) {
                	mCriteria.endDate = mCriteria.startDate;
                	mEndDateBtn.setText(FILTER_DATE_FORMAT.format(mCriteria.endDate));
                }
            }
        }
    }
}
