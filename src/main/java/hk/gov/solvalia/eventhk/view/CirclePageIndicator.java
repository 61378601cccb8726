package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.util.Debug;

/**
 * Draw a series of circles, highlighted one indicating the current position.
 * 
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Implements the pager listener so it can be registered directly on a ViewPager, and forwards
     * every event to mListener.
     */
    private static final String TAG = "CirclePageIndicator";
	private float mRadius;
    private final Paint mPaintCurrentFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount = 0;
    private int mCurrentPage;
    private float mGap;
    private ViewPager.OnPageChangeListener mListener;

    /**
     * Constructor
     * 
     * @param context context
     * @param attrs fetch the customized attributes
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        int defaultColor = resources.getColor(R.color.default_circle_indicator_current_color);
        int defaultOtherColor = resources.getColor(R.color.default_circle_indicator_other_color);
        float defaultRadius = resources.getDimension(R.dimen.default_circle_indicator_radius);
        float defaultGap = resources.getDimension(R.dimen.default_circle_indicator_gap);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);                
        mPaintCurrentFill.setStyle(Paint.Style.FILL);
        mPaintCurrentFill.setColor(a.getColor(R.styleable.CirclePageIndicator_currentColor, defaultColor));
                
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_otherColor, defaultOtherColor));
        
        mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
        mGap = a.getDimension(R.styleable.CirclePageIndicator_gap, defaultGap);
        a.recycle();
    }
    
    public void setCount(int count) {
    	mCount = count;
    	invalidate();
    }
    
    public void setCurrentPage(int currentPage) {
    	// This does not invalidate, so the new page shows only on the next redraw.
    	mCurrentPage = currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
  
        int count = mCount;
        // Nothing is drawn until a nonzero count is set.
        if (count == 0) {
            return;
        }
                
        final float radius = mRadius;
        final float diameter = 2 * radius;
        final float gap = mGap;

        int width = getWidth();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();                
        int paddingTop = getPaddingTop();

        // the y-position of the center point of all the circles
	    float centerY = paddingTop + radius;
	    float firstCX = paddingLeft + radius;
	    // x-position of the center of the first circle, with the row of circles centered horizontally
        float firstLeft = firstCX + ((width - paddingLeft - paddingRight) / 2.0f - (count * diameter + (count - 1) * gap) / 2);        

        int currentPage = mCurrentPage;
        
        // draw the circles and mark the current page
        for (int i = 0; i < count; i++) {            
        	float cx = firstLeft + (i * (gap + diameter));
        	
            // If currentPage is outside 0 to count-1, every circle uses the other colour.
            if (i != currentPage) {
                canvas.drawCircle(cx, centerY, radius, mPaintFill);
            } else {
                canvas.drawCircle(cx, centerY, radius, mPaintCurrentFill);
            }
        }                
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
    }
    
    /**
     * Set a listener for page change event
     * 
     * @param listener listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Determines the width of this view
     * 
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureLong(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // we're going to have a certain number of views, so we need the entire formula!
            int count = mCount;
            final float radius = mRadius;            
            final float gap = mGap;
            final float circlesWidth = count * (2 * radius);
            final float gapsWidth = (count - 1) * gap;
            // The +1 covers the fraction dropped by the int cast. Example: count 3, radius 4, gap
            // 6, no padding gives 24 + 12 + 1 = 37.
            result = (int) (getPaddingLeft() + getPaddingRight() + circlesWidth + gapsWidth + 1);

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        
        return result;
    }

    /**
     * Determines the height of this view
     * 
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureShort(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // we were told how big to be
            result = specSize;
        } else {
            // measure the height
            result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                // take the min height
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {   
    	Debug.log(TAG, "onPageSelected: " + position);
    	
    	// The pager position may exceed the number of circles, so wrap it by the count of the pages
    	mCurrentPage = mCount > 0 ? position % mCount : 0;
        invalidate();        

        if (mListener != null) {
            // The forwarded listener receives the unwrapped pager position, not the circle index.
            mListener.onPageSelected(position);
        }
    }
}
