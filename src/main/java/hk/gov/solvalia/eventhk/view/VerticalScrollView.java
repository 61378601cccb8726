/*
 * A scroll view with its fading edges switched off, which otherwise keeps the stock ScrollView
 * scrolling and touch interception.
 */
package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    /**
     * Reports a scroll as handled only when the vertical step outweighs the horizontal one: dy 12
     * with dx 5 gives true.
     */
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	// A length of zero means no fade is drawn at either edge.
    	this.setFadingEdgeLength(0);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	return super.onInterceptTouchEvent(ev);
    }
 
}
