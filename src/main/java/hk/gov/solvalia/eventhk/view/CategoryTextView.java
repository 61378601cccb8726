/*
 * Draws a filled triangle in the top-left corner, in the colour set by setColor, and pushes the
 * text right by the triangle's size. The size is recomputed on every measure and draw from the
 * height of one text line plus the vertical padding.
 */
package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.util.AttributeSet;

public class CategoryTextView extends EllipsizingTextView{

	private Paint mPaint;
	private Path mPath;		
	private int mColor = 0xFFFF0000;
	/**
	 * This is the left padding captured at construction; onMeasure adds the triangle size to it.
	 */
	private int mPaddingLeft;

	public CategoryTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}	
	
	public CategoryTextView(Context context) {
		super(context);
		setup();
	}

	public void setColor(int color) {
		mColor = color;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxTriangleSize = getTriangleSize();
		// This starts from the saved padding, not getPaddingLeft(), because this call overwrites
		// the left padding and would otherwise grow on every pass.
		super.setPadding(mPaddingLeft + maxTriangleSize, getPaddingTop(), getPaddingRight(), getPaddingBottom());		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int maxTriangleSize = getTriangleSize();
		
		Paint paint = mPaint;
		paint.setColor(mColor);
		Path path = mPath;
		path.reset();		
		paint.setStyle(Paint.Style.FILL);
		
		// The corners (0,0), (0,size) and (size,0) make the right angle at the top-left, with both
		// legs along the view's edges.
		path.moveTo(0, 0);
		path.lineTo(0, maxTriangleSize);
		path.lineTo(maxTriangleSize, 0);		
		path.lineTo(0, 0);
		path.close();
		
		canvas.drawPath(path, paint);
		// The triangle is drawn before the text, so the text paints over it.
		super.onDraw(canvas);
	}
			
	private void setup() {
		mPaddingLeft = getPaddingLeft();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPath = new Path();
	}
	
	/**
	 * This method will use a single lined layout to calculate the size of text
	 */
	private int getTriangleSize() {				
		// For example, a line bottom of 40 with top and bottom padding of 8 each gives a triangle
		// of 56.
		Layout layout = createWorkingLayout("", 1000);		
		int lineBottom = layout.getLineBottom(0);	
		return getPaddingTop() + getPaddingBottom() + lineBottom;
	}
}
