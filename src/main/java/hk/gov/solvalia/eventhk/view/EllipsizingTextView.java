package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that cuts text longer than its maximum number of lines and ends the last line with
 * an ellipsis. The fitting is measured on working layouts built like the view's own layout, and
 * the shortened text is set when the view is first drawn at its laid-out width.
 */
public class EllipsizingTextView extends AppCompatTextView {

	private static final String ELLIPSIS = "\u2026";

	// These fields have no initialisers on purpose: the TextView constructor already calls
	// setText, and an initialiser would then overwrite what that call stored.
	private CharSequence mFullText;
	private boolean mDirty;
	private boolean mProgrammaticChange;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		if (!mProgrammaticChange) {
			mFullText = text;
			mDirty = true;
		}
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		mDirty = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDirty) {
			resetText();
		}
		super.onDraw(canvas);
	}

	/**
	 * Builds a layout of the text with this view's paint, line spacing and font padding, at the
	 * given width. It does not depend on the view's own size, so it can be used before layout.
	 */
	protected Layout createWorkingLayout(String workingText, int width) {
		return new StaticLayout(workingText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
	}

	/**
	 * Sets the full text again, or, when it needs more than getMaxLines() lines, the text of the
	 * first lines shortened one character at a time until it fits with the ellipsis.
	 */
	private void resetText() {
		mDirty = false;
		int maxLines = getMaxLines();
		String fullText = mFullText == null ? "" : mFullText.toString();
		String workingText = fullText;
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

		// getMaxLines returns -1 when the height is limited in pixels instead of lines.
		if (maxLines > 0 && width > 0) {
			Layout layout = createWorkingLayout(fullText, width);
			if (layout.getLineCount() > maxLines) {
				workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
				while (workingText.length() > 0
						&& createWorkingLayout(workingText + ELLIPSIS, width).getLineCount() > maxLines) {
					workingText = workingText.substring(0, workingText.length() - 1).trim();
				}
				workingText = workingText + ELLIPSIS;
			}
		}

		if (!workingText.contentEquals(getText())) {
			mProgrammaticChange = true;
			setText(workingText);
			mProgrammaticChange = false;
		}
	}
}
