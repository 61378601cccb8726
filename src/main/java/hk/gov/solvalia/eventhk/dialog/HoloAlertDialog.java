/*
 * Supplies an AlertDialog whose whole body is one custom layout, filled in through a Builder
 * modeled on AlertDialog.Builder. The Builder inflates the layout once in its constructor, and
 * each setter changes views in it directly: title, message, item list, a custom content view and
 * up to three buttons. create() wraps that view in a new HoloAlertDialog with the custom_dialog
 * style and hands it the title view, so later setTitle calls on the dialog edit the same TextView.
 * It also wires up item clicks. Button handlers act on the dialog from the latest create() call
 * and ignore clicks made before it.
 */
package hk.gov.solvalia.eventhk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.util.Debug;

public class HoloAlertDialog extends AlertDialog {
	/**
	 * When set, onCreate stretches the window to the full screen width.
	 */
	private boolean mForceMatchParent;
	/**
	 * Assigned by Builder.create(); both setTitle overrides write only into this view.
	 */
	private TextView mTitleView;

	public HoloAlertDialog(Context context) {
		super(context);
		mForceMatchParent = false;
	}

	public HoloAlertDialog(Context context, int theme) {
		super(context, theme);
		mForceMatchParent = false;
	}

	/**
	 * The width is changed here, once the window exists, by copying its attributes, setting the
	 * width to MATCH_PARENT and writing them back.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mForceMatchParent) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			getWindow().setAttributes(params);
		}
	}

	/**
	 * Replaces the platform title handling so the text lands in the custom layout's title view;
	 * DatePickerDialogFragment uses this to follow the picked day.
	 */
	@Override
	public void setTitle(int titleId) {
		mTitleView.setText(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setForceMatchParent() {
		mForceMatchParent = true;
	}

	private void setTitleView(TextView title) {
		mTitleView = title;
	}

	public static class Builder {
		private static final String TAG = "HoloAlertDialogBuilder";
		private Context mContext;
		private View mDialogView;
		private View mContentPanel;
		private View mDivider;
		private TextView mTitle;
		private ListView mList;
		private TextView mMessage;
		private Button mPositiveButton;
		private Button mNegativeButton;
		private Button mMiddleButton;
		private boolean mForceMatchParent;
		/**
		 * Listener for list rows, called with the row position as which.
		 */
		private OnClickListener mOnItemClickListener;
		/**
		 * Latest dialog built by create(); button handlers read it at click time.
		 */
		private HoloAlertDialog mDialog;

		public Builder(Context context) {
			mForceMatchParent = false;
			// Inflated once per builder; every setter edits this one view tree.
			mDialogView = View.inflate(context, R.layout.custom_dialog, null);

			mContext = context;
			mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
			mContentPanel = mDialogView.findViewById(R.id.contentPanel);
			mMessage = (TextView) mDialogView.findViewById(R.id.message);
			mList = (ListView) mDialogView.findViewById(R.id.selection_items);
			mDivider = mDialogView.findViewById(R.id.titleDivider);
			mPositiveButton = (Button) mDialogView
					.findViewById(R.id.button1);
			mNegativeButton = (Button) mDialogView
					.findViewById(R.id.button2);
			mMiddleButton = (Button) mDialogView
					.findViewById(R.id.button3);
		}

		/**
		 * Colour strings go through Color.parseColor, for example "#33B5E5"; a malformed string
		 * throws IllegalArgumentException.
		 */
		public Builder setDividerColor(String color) {
			mDivider.setBackgroundColor(Color.parseColor(color));
			return this;
		}

		public Builder setTitle(CharSequence title) {
			mTitle.setText(title);
			// Shows the top panel; a dialog with no setTitle call keeps whatever visibility the
			// layout gives it.
			mDialogView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
			return this;
		}

		public Builder setTitle(int title) {
			mTitle.setText(title);
			mDialogView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
			return this;
		}

		public Builder setTitleColor(String color) {
			mTitle.setTextColor(Color.parseColor(color));
			return this;
		}

		public Builder setMessage(int msg) {
			// setMessage and setView exclude each other: this hides the custom panel, while
			// setView hides the content panel.
			mDialogView.findViewById(R.id.customPanel).setVisibility(View.GONE);
			mMessage.setText(msg);
			return this;
		}

		public Builder setMessage(CharSequence msg) {
			mDialogView.findViewById(R.id.customPanel).setVisibility(View.GONE);
			mMessage.setText(msg);
			return this;
		}

		/**
		 * Items use the platform simple_list_item_1 row; the listener gets the row position, and
		 * the dialog always dismisses after an item click, as wired in create().
		 */
		public Builder setItems(CharSequence[] items,
				DialogInterface.OnClickListener onClickListener) {
			mDialogView.findViewById(R.id.customPanel).setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			mList.setAdapter(new ArrayAdapter<CharSequence>(mContext,
					android.R.layout.simple_list_item_1, items));
			mOnItemClickListener = onClickListener;
			return this;
		}

		public Builder setView(View view) {
			return this.setCustomView(view);
		}

		public Builder setPositiveButton(int textId,
				DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(int textId,
				DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(textId), listener);
		}

		public Builder setNeutralButton(int textId,
				DialogInterface.OnClickListener listener) {
			return setNeutralButton(mContext.getText(textId), listener);
		}

		public Builder setPositiveButton(int textId,
				DialogInterface.OnClickListener listener, boolean dismiss) {
			return setPositiveButton(mContext.getText(textId), listener,
					dismiss);
		}

		public Builder setNegativeButton(int textId,
				DialogInterface.OnClickListener listener, boolean dismiss) {
			return setNegativeButton(mContext.getText(textId), listener,
					dismiss);
		}

		public Builder setNeutralButton(int textId,
				DialogInterface.OnClickListener listener, boolean dismiss) {
			return setNeutralButton(mContext.getText(textId), listener, dismiss);
		}

		/**
		 * The two-argument forms dismiss after the listener runs, while the three-argument forms
		 * can pass false to keep the dialog open.
		 */
		public Builder setPositiveButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			return setPositiveButton(text, listener, true);
		}

		public Builder setNegativeButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			return setNegativeButton(text, listener, true);
		}

		public Builder setNeutralButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			return setNeutralButton(text, listener, true);
		}

		public Builder setPositiveButton(CharSequence text,
				DialogInterface.OnClickListener listener, boolean dismiss) {
			this.setButton(text, listener, DialogInterface.BUTTON_POSITIVE,
					dismiss);
			return this;
		}

		public Builder setNegativeButton(CharSequence text,
				DialogInterface.OnClickListener listener, boolean dismiss) {
			this.setButton(text, listener, DialogInterface.BUTTON_NEGATIVE,
					dismiss);
			return this;
		}

		public Builder setNeutralButton(CharSequence text,
				DialogInterface.OnClickListener listener, boolean dismiss) {
			this.setButton(text, listener, DialogInterface.BUTTON_NEUTRAL,
					dismiss);
			return this;
		}

		public Builder setForceMatchParent() {
			mForceMatchParent = true;
			return this;
		}

		/**
		 * Maps the DialogInterface constant to one of the three layout buttons, and any other
		 * value falls back to the positive button. The listener is called with the dialog and the
		 * constant, for example BUTTON_NEGATIVE for button2; dismissal follows only when it was
		 * requested.
		 */
		private void setButton(final CharSequence text,
				final OnClickListener listener, final int which,
				final boolean dismiss) {
			Button button = mPositiveButton;

			switch (which) {

			case DialogInterface.BUTTON_POSITIVE:
				button = mPositiveButton;
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				button = mNegativeButton;
				break;

			case DialogInterface.BUTTON_NEUTRAL:
				button = mMiddleButton;
				break;
			}

			button.setText(text);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Debug.log(TAG, "onClick: " + which);
					// Clicks before create() are ignored because there is no dialog to pass yet.
					if (mDialog != null) {
						listener.onClick(mDialog, which);
						if (dismiss) {
							mDialog.dismiss();
						}
					}
				}
			});
		}

		/**
		 * The content panel is hidden so only the added view shows; each call adds another child
		 * to the same FrameLayout.
		 */
		private Builder setCustomView(View view) {
			((FrameLayout) mDialogView.findViewById(R.id.customPanel))
					.addView(view);
			mContentPanel.setVisibility(View.GONE);
			return this;
		}

		public HoloAlertDialog create() {
			// The themed context and the explicit theme both use custom_dialog, and the zero
			// spacing given to setView lets the custom layout fill the dialog without extra
			// padding.
			mDialog = new HoloAlertDialog(new ContextThemeWrapper(mContext,
					R.style.custom_dialog), R.style.custom_dialog);
			mDialog.setView(mDialogView, 0, 0, 0, 0);
			// Links the dialog to this builder's title view so that dialog.setTitle updates the
			// same text later.
			mDialog.setTitleView(mTitle);
			if (mForceMatchParent) {
				mDialog.setForceMatchParent();
			}

			// The item listener is attached here rather than in setItems because it needs the
			// dialog, which exists only from this point.
			if (mOnItemClickListener != null) {
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mOnItemClickListener.onClick(mDialog, position);
						mDialog.dismiss();
					}

				});
			}

			return mDialog;
		}
	}
}
