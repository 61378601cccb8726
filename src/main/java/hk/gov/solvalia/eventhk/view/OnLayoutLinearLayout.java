package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports its own bounds to a listener after every layout pass.
 */
public class OnLayoutLinearLayout extends LinearLayout {

	private OnLayoutChangeListener mOnLayoutChangeListener;

	public OnLayoutLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param l the listener, or null to remove it
	 */
	public void setOnLayoutChangeListener(OnLayoutChangeListener l) {
		mOnLayoutChangeListener = l;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Read into a local, because the listener may remove itself while it runs.
		OnLayoutChangeListener listener = mOnLayoutChangeListener;
		if (listener != null) {
			listener.onLayoutChange(l, t, r, b);
		}
	}

	public interface OnLayoutChangeListener {
		/**
		 * Called from onLayout with the view's bounds relative to its parent.
		 */
		public void onLayoutChange(int l, int t, int r, int b);
	}
}
