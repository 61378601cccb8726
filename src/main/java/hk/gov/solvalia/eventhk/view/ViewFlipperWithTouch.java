/*
 * A view flipper that turns horizontal flings into page changes. Each touch seen by
 * onInterceptTouchEvent goes to a gesture detector. A fling that stays close to horizontal and is
 * long and fast enough moves one page forward or back with a flip animation, after the page-change
 * listener is told the target index. Pages never wrap: the first and last child block further
 * flings in their direction.
 */
package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import hk.gov.solvalia.eventhk.animation.FlipAnimationFactory;
import hk.gov.solvalia.eventhk.util.Debug;

public class ViewFlipperWithTouch extends ViewFlipper {

	private static final String TAG = "ViewFlipperWithTouch";
	
	/**
	 * Distances are in pixels of touch position, and the velocity is in pixels per second, as the
	 * gesture detector reports them.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	private GestureDetector mGestureDetector;
	
	private OnPageChangeListener mOnPageChangeListener = null;
	
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    	
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	Debug.log(TAG, "onFling");
            // A fling drifting more than 250 pixels vertically is refused before either direction
            // is tested.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
            
        	ViewFlipperWithTouch viewFlipper = ViewFlipperWithTouch.this;
            // Example: on child 0 of 3, a fling from x 400 to x 200 with velocityX -800 passes
            // every test (200 > 120, 800 > 200), so the listener receives 1 and the flip runs
            // right to left.
            if(viewFlipper.getDisplayedChild() < viewFlipper.getChildCount() - 1
            		&& e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE 
            		&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // The listener is told before the transition starts, with an index computed from
                // the child still on display.
                if (mOnPageChangeListener != null) {
                	mOnPageChangeListener.onPageChanged(viewFlipper.getDisplayedChild() + 1);
                }
                FlipAnimationFactory.flipTransition(viewFlipper, FlipAnimationFactory.FlipDirection.RIGHT_LEFT);
                return true;
            } else if (viewFlipper.getDisplayedChild() > 0
            		&& e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE 
            		&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (mOnPageChangeListener != null) {
                	mOnPageChangeListener.onPageChanged(viewFlipper.getDisplayedChild() - 1);
                }
                FlipAnimationFactory.flipTransition(viewFlipper, FlipAnimationFactory.FlipDirection.LEFT_RIGHT);
                return true;
            }
            return false;
        }
 
    }
    
    public ViewFlipperWithTouch(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	mGestureDetector = new GestureDetector(context, new MyGestureListener());
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	// Returns the detector's result, which here is true only for an accepted fling, so
    	// children keep receiving touches until one occurs.
    	return mGestureDetector.onTouchEvent(event);
    }

    
    public void setOnPageChangeListener(OnPageChangeListener listener) {
    	this.mOnPageChangeListener = listener;
    }
    
    public interface OnPageChangeListener {
    	public void onPageChanged(int pageIndex);
    }
}
