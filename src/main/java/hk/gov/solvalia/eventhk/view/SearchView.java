/*
 * A search box built from an inflated layout that swaps its hint, clear button and voice button as
 * the field turns empty or non-empty, and hands submitted queries and voice-button taps to
 * registered listeners. The mTyping flag is the shared state: the text watcher, setQueryText and
 * the clear button set it and then call updateViewVisibility, which derives the children's
 * visibility from it. Voice support is checked once, at construction, by asking the package
 * manager whether an activity handles a speech-recognition intent. Without one, the voice
 * container is hidden for good and its button gets no listener.
 */
package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.util.Debug;

public class SearchView extends FrameLayout {

	private static final String TAG = "SearchView";

	private EditText mEditText;

	private View mSearchHint;
	private View mCloseBtn;
	
	private View mVoiceBtnContainer;
	private View mVoiceBtn;
	
	private OnQueryTextListener mOnQueryChangeListener;
	private OnVoiceSearchListener mOnVoiceSearchListener;

	/**
	 * True while the field holds at least one character, including whitespace.
	 */
	private boolean mTyping = false;
	/**
	 * Set once in prepareViews. When false, updateViewVisibility never touches the voice
	 * container, so it stays GONE.
	 */
	private boolean mVoiceEnabled = false;

	private Intent mVoiceAppSearchIntent;

	/**
	 * Posted by postUpdateFocusedState, so the focused-state refresh runs on a later pass of the
	 * view's message queue, after the focus change has been dispatched.
	 */
	private Runnable mUpdateDrawableStateRunnable = new Runnable() {

		@Override
		public void run() {
			updateFocusedState();
		}
	};

	private final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Nothing happens without a query listener. A query must be non-blank after trimming:
			// "   " is ignored, while " park " is passed on untrimmed as " park ", after the
			// keyboard is hidden and focus is dropped.
			if (mOnQueryChangeListener != null) {
				String query = mEditText.getText().toString().trim();
				if (query.length() > 0) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					mEditText.clearFocus();
					mOnQueryChangeListener.onQueryTextSubmit(mEditText.getText().toString());
				}
			}
			// The action is reported as handled in every case, so the editor's default handling
			// never runs, even when nothing is submitted.
			return true;
		}
	};
	
	public SearchView(Context context) {
		super(context, null);
		prepareViews(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepareViews(context);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prepareViews(context);
	}

	public EditText getEditText() {
		return mEditText;
	}
	
	public void forceFocus() {
		Debug.log(TAG, "forceFocus");
		mEditText.requestFocus();
	}

	public void setOnQueryTextListener(OnQueryTextListener listener) {
		mOnQueryChangeListener = listener;
	}

	public void setOnVoiceSearchListener(OnVoiceSearchListener listener) {
		mOnVoiceSearchListener = listener;
	}

	public void setQueryText(String text) {
		// Null or empty text is ignored, so this method cannot clear the field.
		if (text != null && !"".equals(text)) {
			mEditText.setText(text);
			// Setting the text already runs the text watcher, which may have set mTyping; the
			// check keeps visibility from being refreshed twice.
			if (!mTyping) {
				mTyping = true;
				updateViewVisibility();
			}
		}
	}

	public String getQueryText() {
		return mEditText.getText().toString();
	}
	
	private void prepareViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.search_view, this, true);

		// Built before isVoiceEnabled runs, because that method resolves this field.
		mVoiceAppSearchIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		mVoiceAppSearchIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		mVoiceEnabled = isVoiceEnabled(context);
		
		mEditText = (EditText) findViewById(R.id.search_src_text);
		mEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editTextFocused();
			}
		});
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editTextFocused();
					postUpdateFocusedState();
				}
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only empty versus non-empty transitions trigger a refresh, not every keystroke.
				// For example, typing "ab" into an empty field refreshes on "a" only.
				if (s.length() == 0) {
					if (mTyping) {
						mTyping = false;
						updateViewVisibility();
					}
				} else if (!mTyping){
					mTyping = true;
					updateViewVisibility();
				}
			}
		});
		mEditText.setOnEditorActionListener(mOnEditorActionListener);

		mSearchHint = findViewById(R.id.search_hint_container);
		mCloseBtn = findViewById(R.id.search_close_btn);
		mCloseBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher; the explicit reset and refresh below
				// leave the views in the empty state whatever the watcher did.
				mEditText.setText("");
				mTyping = false;
				updateViewVisibility();
			}
		});

		mVoiceBtn = findViewById(R.id.search_voice_btn);
		mVoiceBtnContainer = findViewById(R.id.search_voice_btn_container);
		if (mVoiceEnabled) {
			mVoiceBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnVoiceSearchListener != null) {
						mOnVoiceSearchListener.onVoiceSearch();
					}
				}
			});
		} else {
			mVoiceBtnContainer.setVisibility(View.GONE);
		}
		
		// Applies the starting layout: mTyping starts false, so the hint and any voice button show
		// and the close button is hidden.
		updateViewVisibility();
	}

	private void postUpdateFocusedState() {
		post(mUpdateDrawableStateRunnable);
	}

	private void updateViewVisibility() {
		// The hint and the close button are always opposite: one visible, the other GONE.
		mSearchHint.setVisibility(mTyping ? View.GONE : View.VISIBLE);
		mCloseBtn.setVisibility(mTyping ? View.VISIBLE : View.GONE);
		if (mVoiceEnabled) {
			mVoiceBtnContainer.setVisibility(mTyping ? View.GONE : View.VISIBLE);
		}
        invalidate();
	}
	
	private boolean isVoiceEnabled(Context context) {
		// MATCH_DEFAULT_ONLY restricts the lookup to activities whose filters accept the default
		// category.
		return context.getPackageManager().resolveActivity(mVoiceAppSearchIntent, PackageManager.MATCH_DEFAULT_ONLY) != null;
	}

	private void editTextFocused() {
	}

	private void updateFocusedState() {
	}
	
	/**
	 * Called with the field's raw text on submission; this view does not read the returned
	 * boolean.
	 */
	public interface OnQueryTextListener {
		public boolean onQueryTextSubmit(String query);
	}

	/**
	 * Called when the voice button is tapped; this view does not start recognition itself.
	 */
	public interface OnVoiceSearchListener {
		public void onVoiceSearch();
	}
}
