/*
 * A list preference whose summary is a format string filled with the label of the selected entry,
 * and which shows an optional icon the same way IconPreferenceScreen does. Setting a value calls
 * notifyChanged, so the row is rebound and getSummary is read again with the new entry.
 */
package hk.gov.solvalia.eventhk.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.util.Debug;

/**
 * List preference whose summary is formatted with the selected entry.
 */
public class ListPreferenceWithSummary extends ListPreference {
	
	private static final String TAG = "ListPreferenceWithSummary";

    private Drawable mIcon;

    /**
     * This delegates to super, so it sets no custom layout or icon. Inflation from XML goes
     * through the three-argument constructor, which sets both.
     */
    public ListPreferenceWithSummary(Context context) {
        super(context, null);
    }

    public ListPreferenceWithSummary(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListPreferenceWithSummary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        Debug.log(TAG, "ListPreferenceWithSummary with defStyle");
        
        setLayoutResource(R.layout.preference_icon);

        // Uses the IconPreferenceScreen styleable, so the same icon attribute sets the icon for
        // both preference types.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconPreferenceScreen, defStyle, 0);
        this.mIcon = a.getDrawable(R.styleable.IconPreferenceScreen_icon);
        a.recycle();
        
        System.gc();
    }

	@Override
	public CharSequence getSummary() {
	    // getEntry is the label that matches the current value, so with no value selected the
	    // summary is null. For example, a summary of "Language: %s" with entry "English" gives
	    // "Language: English".
	    CharSequence entry = getEntry();

	    CharSequence summary = super.getSummary();
	    if (null == summary || null == entry) return null;
	    else return String.format(summary.toString(), entry);
	}

	@Override
	public void setValue(String value) {
	    super.setValue(value);
	    notifyChanged();
	}

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder ) {
        super.onBindViewHolder(holder);

        ImageView imageView = (ImageView) holder.findViewById(R.id.icon);
        if (imageView != null && mIcon != null) {
            imageView.setImageDrawable(mIcon);
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        // As in IconPreferenceScreen, only an actual change of drawable stores it and rebinds the
        // row.
        if ((icon == null  && mIcon != null) || 
        		(icon != null && !icon.equals(mIcon))) {
            this.mIcon = icon;
            notifyChanged();
        }
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
