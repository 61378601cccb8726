package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that tells a listener when the user puts a finger on it and when the finger is
 * lifted or the gesture is cancelled, so that automatic paging can stay still meanwhile.
 */
public class MotionLockedViewPager extends ViewPager {

	private OnUserActionListener mOnUserActionListener;

	public MotionLockedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnUserActionListener(OnUserActionListener l) {
		mOnUserActionListener = l;
	}

	/**
	 * The events are seen here rather than in onTouchEvent, because the clickable pages would
	 * otherwise consume the ACTION_DOWN before the pager sees it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		OnUserActionListener listener = mOnUserActionListener;
		if (listener != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				listener.onUserActionStart();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				listener.onUserActionEnd();
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OnUserActionListener {
		/** The user has touched the pager. */
		public void onUserActionStart();

		/** The user's touch has ended (lifted or cancelled). */
		public void onUserActionEnd();
	}
}
