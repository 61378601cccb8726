/*
 * Animates a view's layout height between zero and a target height, growing when expanding and
 * shrinking when collapsing, by rewriting the height on each frame and requesting a new layout.
 */
package hk.gov.solvalia.eventhk.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DropDownAnimation extends Animation {
	private View mView;
	private boolean mExpand;
	private int mTargetHeight;

	public DropDownAnimation(View v, int targetHeight, boolean expand) {
		mView = v;
		mTargetHeight = targetHeight;
		mExpand = expand;
	}

	public void setTargetHeight(int targetHeight) {
		mTargetHeight = targetHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		int newHeight;
		if (mExpand) {
			newHeight = (int) (mTargetHeight * interpolatedTime);
		}
		else {
			// Collapsing runs from the target height down to zero; with target 200 at
			// interpolatedTime 0.25 the height is 200 * 0.75 = 150.
			newHeight = (int) (mTargetHeight * (1 - interpolatedTime));
		}
		mView.getLayoutParams().height = newHeight;
		mView.requestLayout();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

}
