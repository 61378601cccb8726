/*
 * A frame that inflates the coverflow layout into itself and always measures itself exactly 500
 * pixels tall, while passing the parent's width constraint through unchanged.
 */
package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import hk.gov.solvalia.eventhk.R;

public class TestView extends FrameLayout {

	private static final String TAG = "TestView";

	public TestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prepareViews(context);
	}

	public TestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepareViews(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 500;
		// Whatever height spec arrives, for example AT_MOST 1200, is replaced with EXACTLY 500
		// before the normal measurement runs.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	}
	
	private void prepareViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.coverflow, this, true);
	}
}
