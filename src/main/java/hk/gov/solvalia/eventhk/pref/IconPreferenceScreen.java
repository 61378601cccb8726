/*
 * A preference whose row uses the preference_icon layout and shows a drawable, taken from the icon
 * XML attribute or from setIcon, in the view with id icon. The drawable is kept in mIcon instead
 * of being handed to the base Preference, and onBindViewHolder copies it into the row each time
 * the row is bound.
 */
package hk.gov.solvalia.eventhk.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import hk.gov.solvalia.eventhk.R;

/**
 * Preference that shows an icon.
 */
public class IconPreferenceScreen extends Preference {

	Context context;
	
    private Drawable mIcon;

    /**
     * This delegates to super, not to the three-argument constructor, so it sets no layout or
     * icon. Inflation from XML goes through the three-argument one, which sets both.
     */
    public IconPreferenceScreen(Context context) {
        super(context, null);
    }

    public IconPreferenceScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        this.context = context;

        setLayoutResource(R.layout.preference_icon);

        // Reads the icon attribute of the IconPreferenceScreen styleable; recycle returns the
        // TypedArray, so it must not be read after that call.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconPreferenceScreen, defStyle, 0);
        mIcon = a.getDrawable(R.styleable.IconPreferenceScreen_icon);
        a.recycle();
        
        System.gc();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder ) {
        super.onBindViewHolder(holder);

        ImageView imageView = (ImageView) holder.findViewById(R.id.icon);
        if (imageView != null && mIcon != null) {
            imageView.setImageDrawable(mIcon);
        }

        Log.d("TEST","???????");
    }

    @Override
    public void setIcon(Drawable icon) {
        // A change from null to a drawable, from a drawable to null, or to an unequal drawable
        // stores the icon and calls notifyChanged to rebind the row; setting the same icon again
        // does nothing.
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
