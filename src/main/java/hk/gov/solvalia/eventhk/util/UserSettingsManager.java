package hk.gov.solvalia.eventhk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.context.App;

import java.util.Locale;

public class UserSettingsManager {

	private static final String TAG = "UserSettingsManager";
	
	/**
	 *  these are the settings value array in strings.xml
	 */
	public final static String SETTING_LOCALE = "locale";
	public final static String SETTING_FONT_SIZE = "font_size";

	// these are the values of the locale array in strings.xml
	public final static String SETTING_LOCALE_TC = "tc";
	public final static String SETTING_LOCALE_SC = "sc";
	public final static String SETTING_LOCALE_EN = "en";
	public final static String SETTING_FONTSCALE_SYSTEM = "0";
	
	/**
	 * The locale is stored before the framework defaults are applied, because setDefaultValues
	 * only fills keys that are still unset and so will not replace the locale taken from the
	 * system.
	 */
	public static void setDefaultValues(Context context) {
		if (!getHasSetDefaultValues(context)) {
			// set the system locale if it has not set to SharedPreferences
			setLocale(getDefaultLocale());
		}
		PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
	}
	
	public static Locale getLocale() {
		return getLocale(getLocaleString());
	}
	
	public static String getLocaleString() {
		SharedPreferences sharedPreferences = getSharedPreference();
		// Null means no locale was ever stored; the system-derived value is returned but not saved
		// here.
		String locale = sharedPreferences.getString(SETTING_LOCALE, null);
		if (locale == null) {
			Debug.log(TAG, "getLocaleString: locale is null");
			locale = getDefaultLocale();
		}
		Debug.log(TAG, "getLocaleString: " + locale);
		return locale;
	}
	
	/**
	 * Starts from the device's font scale setting (not Resources.getSystem(), into which
	 * AndroidUtils.changeFontScale writes the app's scale). A stored font_size other than "0" that
	 * parses as a number replaces it, and an unparseable value is ignored. The result is then
	 * multiplied by default_font_scale, e.g. stored "1.2" with a base of "0.9" gives 1.08.
	 */
	public static float getFontScale() {
		float fontScale = Settings.System.getFloat(App.getAppContext().getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
		SharedPreferences sharedPreferences = getSharedPreference();
		String customValue = sharedPreferences.getString(SETTING_FONT_SIZE, null);
		if (customValue != null) {
			// if UI fontScale(value will be font_size in preference) is not System, try to parse it 
			if (!SETTING_FONTSCALE_SYSTEM.equals(customValue)) {
				try {
					fontScale = Float.parseFloat(customValue);
				} catch (Exception e) {}
			}
		}
		
				
		// multiply the base scale in resource
		String fontScaleBase = App.getAppContext().getResources().getString(R.string.default_font_scale);
		fontScale = fontScale * Float.parseFloat(fontScaleBase);
		
		return fontScale;
	}
	
	private static void setLocale(String locale) {
		Debug.log(TAG, "setLocale: " + locale);
		SharedPreferences sharedPreferences = getSharedPreference();
		// commit() writes synchronously, so the value is in place before setDefaultValues
		// continues.
		sharedPreferences.edit().putString(SETTING_LOCALE, locale).commit();		
	}
	
	/**
	 * get the default locale represent by the settings values of the string
	 */
	private static String getDefaultLocale() {
		// Chinese with country CN maps to simplified; any other Chinese country, such as TW or HK,
		// maps to traditional; every other language maps to English.
		Locale defaultLocale = Locale.getDefault();
		String lang = defaultLocale.getLanguage();
		String locale;
		if (Locale.CHINESE.getLanguage().equals(lang)) {
			if (Locale.CHINA.getCountry().equals(defaultLocale.getCountry())) {
				locale = SETTING_LOCALE_SC;
			} else {
				locale = SETTING_LOCALE_TC;
			}				
		} else { 
			locale = SETTING_LOCALE_EN;
		}
		return locale;		
	}
	
	private static SharedPreferences getSharedPreference() {
		return PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
	}
	
	/**
	 * get the locale instance of the string
	 * @param locale the value/name of the locale
	 */
	private static Locale getLocale(String locale) {		
		if (SETTING_LOCALE_TC.equals(locale)) {
			return Locale.TRADITIONAL_CHINESE;
		} else if (SETTING_LOCALE_SC.equals(locale)) {
			return Locale.SIMPLIFIED_CHINESE;
		} else { // any other value falls back to English
			return Locale.ENGLISH;
		}
	}
	
	/**
	 * check the _has_set_default_value property
	 * this will only called by setDefaultValue(Context)
	 * so this will check Android framework has set the default value of the preferences.xml
	 */
	private static boolean getHasSetDefaultValues(Context context) {
		SharedPreferences defaultValueSp = 
				context.getSharedPreferences("_has_set_default_values", Context.MODE_PRIVATE);
		return defaultValueSp.getBoolean("_has_set_default_values", false);		
	}
}
