package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontally scrolling strip of event posters. Its only child is the horizontal
 * LinearLayout that the posters are added to.
 */
public class ImageHorizontalScrollView extends HorizontalScrollView {

	public ImageHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
