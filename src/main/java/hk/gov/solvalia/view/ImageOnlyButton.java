/*
 * An image view acting as a button, given a selector background by both constructors through init.
 * After setOnPressedColorOnTop(true), the background is dropped and touches tint the image
 * instead, from down until up or cancel.
 */
package hk.gov.solvalia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import hk.gov.solvalia.view.calview.R;

public class ImageOnlyButton extends ImageView 
{
	/**
	 * Alpha 120 of 255 lets the image show through; static and not final, so shared by every
	 * instance.
	 */
	public static int ON_PRESSED_COLOR = Color.argb(120, 255, 143, 0);
	
	private boolean mIsOnPressedColorOnTop = false;
	
	public ImageOnlyButton(Context context) {
		super(context);
		init();
	}

	public ImageOnlyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		setBackgroundResource(R.drawable.image_btn_bg_selector);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(mIsOnPressedColorOnTop)
		{
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// SRC_ATOP tints only the image's opaque pixels.
				this.setColorFilter(ON_PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.clearColorFilter();
				break;
			}
		}
		
		// Always delegates, so click handling still runs.
		return super.onTouchEvent(event);
	}
	
	public void setOnPressedColorOnTop(boolean value)
	{
		mIsOnPressedColorOnTop = value;
		if(mIsOnPressedColorOnTop)
		{
			// Passing false later does not restore the selector background.
			setBackgroundDrawable(null);
		}
	}
	
	@Override
	public void setPressed(boolean pressed) {
		
		// Do not show the pressed state when the press comes from the parent view
		if ( pressed && getParent() instanceof View && ((View)getParent()).isPressed()) {
			return;
    	}
		
	    super.setPressed(pressed);
	}
}
