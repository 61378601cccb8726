package hk.gov.solvalia.eventhk.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.widget.ViewAnimator;

import hk.gov.solvalia.eventhk.util.Debug;

/**
 * A factory for creating FlipAnimation objects.
 */
public class FlipAnimationFactory {
	
	/** The tag. */
	private static final String TAG = "FlipAnimationFactory";

	/**
	 * The Enum FlipDirection.
	 */
	public static enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT;
		/**
		 * Gets the end degree for first view.
		 *
		 * @return the end degree for first view
		 */
		public float getEndDegreeForFirstView() {
			// The first view turns from 0 to plus or minus 90 degrees and ends edge-on, so it
			// disappears.
			switch(this) {
			case LEFT_RIGHT:
				return 90;
			case RIGHT_LEFT:
				return -90;
			}
			return 0;
		}
		
		/**
		 * Gets the end degree for second view.
		 *
		 * @return the end degree for second view
		 */
		public float getEndDegreeForSecondView() {
			return 0;
		}
		
		/**
		 * Gets the start degree for first view.
		 *
		 * @return the start degree for first view
		 */
		public float getStartDegreeForFirstView() {
			return 0;
		}
		
		/**
		 * Gets the start degree for second view.
		 *
		 * @return the start degree for second view
		 */
		public float getStartDegreeForSecondView() {
			// The second view starts edge-on on the opposite side and turns back to 0. For
			// LEFT_RIGHT the first view goes 0 to 90 and the second goes -90 to 0.
			switch(this) {
			case LEFT_RIGHT:
				return -90;
			case RIGHT_LEFT:
				return 90;
			}
			return 0;
		}
		
		/**
		 * Gets the other direction.
		 *
		 * @return the other direction
		 */
		public FlipDirection theOtherDirection(){
			switch (this){
			case LEFT_RIGHT: return RIGHT_LEFT;
			case RIGHT_LEFT: return LEFT_RIGHT;
			}
			return null;
		}
	}

	/**
	 * Flip animation.
	 *
	 * @param view the view
	 * @param direction the direction
	 * @param duration the duration
	 * @param interpolator the interpolator
	 * @return the animation[]
	 */
	public static Animation[] flipAnimation(View view, FlipDirection direction, long duration, Interpolator interpolator) {
		// The pivot is the current view's centre at call time. A view not yet laid out has width
		// 0, so its pivot is 0.
		final float centerX = view.getWidth() / 2.0F;
		final float centerY = view.getHeight() / 2.0F;

		final Animation flipOutAnimation = new FlipAnimation(direction.getStartDegreeForFirstView(), direction.getEndDegreeForFirstView(),
				centerX, centerY, 0.5f, FlipAnimation.ScaleUpDownEnum.SCALE_DOWN);
		flipOutAnimation.setDuration(duration);
		// Keeps the end rotation, so the flipped-out view stays edge-on instead of snapping back.
		flipOutAnimation.setFillAfter(true);
		flipOutAnimation.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);

		AnimationSet outAnimationSet = new AnimationSet(true);
		outAnimationSet.addAnimation(flipOutAnimation);

		final Animation flipInAnimation = new FlipAnimation(direction.getStartDegreeForSecondView(), direction.getEndDegreeForSecondView(),
				centerX, centerY, 0.5f, FlipAnimation.ScaleUpDownEnum.SCALE_UP);
		flipInAnimation.setDuration(duration);
		flipInAnimation.setFillAfter(true);
		flipInAnimation.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		// The in half waits the full out duration, so the halves run back to back, 2 × duration in
		// total.
		flipInAnimation.setStartOffset(duration);

		AnimationSet inAnimationSet = new AnimationSet(true);
		inAnimationSet.addAnimation(flipInAnimation);

		return new Animation[] { outAnimationSet, inAnimationSet };
	}

	/**
	 * Flip transition.
	 *
	 * @param animator the animator
	 * @param direction the direction
	 */
	public static void flipTransition(ViewAnimator animator, FlipDirection direction) {
		Debug.log(TAG, "flipTransition: " + animator.getDisplayedChild());
		View view = animator.getCurrentView();
		int cur = animator.getDisplayedChild();
		// Each half lasts 300 ms. Passing null selects an AccelerateInterpolator.
		final Animation[] animations = FlipAnimationFactory.flipAnimation(view, direction, 300L, null);
		
		animator.setOutAnimation(animations[0]);
		animator.setInAnimation(animations[1]);

		// From child 0 it moves forward, from any other child it moves back. With two children
		// this toggles between them.
		if (cur == 0)
			animator.showNext();
		else
			animator.showPrevious();
	}
}
