package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that takes the width it is given and sets its height to width / aspect ratio. With
 * a ratio of 3, a 360 px wide cell is 120 px high.
 */
public class FitWidthImageView extends AppCompatImageView {

	private float mAspectRatio = 1f;

	public FitWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param aspectRatio width divided by height
	 */
	public void setAspectRatio(float aspectRatio) {
		mAspectRatio = aspectRatio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, (int) (width / mAspectRatio));
	}
}
