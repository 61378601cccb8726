/*
 * Persists app data in the private "data" SharedPreferences file: favourites and categories as
 * Gson JSON lists, the activation code with its matched day, and the holidays calendar id. Each
 * list has its own "_ver" schema number. The list readers return null when the stored version
 * differs, nothing is stored or the JSON cannot be parsed, so callers treat null as no data. Every
 * write is a synchronous commit, and the preferences are fetched from App's application context on
 * each call.
 */
package hk.gov.solvalia.eventhk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.context.App;
import hk.gov.solvalia.eventhk.model.Category;
import hk.gov.solvalia.eventhk.model.FavouriteEvent;

import java.util.List;

public class AppDataManager {

    private static final String DATA_PREFS_NAME = "data";

    private static final String DATA_FAVOURITES = "favourites";
    /**
     * Stored beside the JSON under favourites_ver; changing this number makes previously saved
     * favourites read back as null.
     */
    private static final int DATA_FAVOURITES_VERSION = 0;
    private static final String DATA_CATEGORIES = "categories";
    private static final int DATA_CATEGORIES_VERSION = 0;
    private static final String DATA_OTP = "otp";
    private static final String DATA_OTP_TIME = "otp_time";
    private static final String DATA_HOLIDAYS_CALENDAR_ID = "holidays_cal_id";

    /**
     * Suffix appended to a data key to name its version entry, e.g. categories_ver.
     */
    private static final String DATA_VERSION = "_ver";

    /*
     * Favourites
     */
    public static List<FavouriteEvent> getFavourites() {
        // The -1 default makes a missing version entry count as a mismatch.
        int v = getSharedPreference().getInt(DATA_FAVOURITES + DATA_VERSION, -1);
        if (v != DATA_FAVOURITES_VERSION) {
            return null;
        }
        String jsonStr = getSharedPreference().getString(DATA_FAVOURITES, null);
        if (jsonStr == null) {
            return null;
        }
        List<FavouriteEvent> list = null;
        try {
            list = Constants.GSON.fromJson(jsonStr, new TypeToken<List<FavouriteEvent>>() {
            }.getType());
        } catch (Exception ex) {
        }
        //Check validity
        if (list != null) {
            // One invalid entry discards the whole list rather than being filtered out.
            for (FavouriteEvent e : list) {
                if (!e.validate()) {
                    return null;
                }
            }
        }

        return list;
    }

    public static void setFavourites(List<FavouriteEvent> favs) {
        String json = Constants.GSON.toJson(favs);
        // The JSON is written before its version. A null list is stored as the JSON text null,
        // which parses back to a null list.
        getSharedPreference().edit().putString(DATA_FAVOURITES, json).commit();
        getSharedPreference().edit().putInt(DATA_FAVOURITES + DATA_VERSION, DATA_FAVOURITES_VERSION).commit();
    }

    /**
     * Re-reads and parses the whole stored list on each call. id must not be null, because
     * id.equals is called on it.
     */
    public static boolean isFavourite(Long id) {
        List<FavouriteEvent> favs = getFavourites();
        boolean rst = false;
        if (favs != null) {
            for (FavouriteEvent e : favs) {
                if (id.equals(e.id)) {
                    rst = true;
                }
            }
        }
        return rst;
    }

    /*
     * Categories
     */
    public static List<Category> getCategories() {
        int v = getSharedPreference().getInt(DATA_CATEGORIES + DATA_VERSION, -1);
        if (v != DATA_CATEGORIES_VERSION) {
            return null;
        }
        String jsonStr = getSharedPreference().getString(DATA_CATEGORIES, null);
        if (jsonStr == null) {
            return null;
        }
        List<Category> list = null;
        try {
            list = Constants.GSON.fromJson(jsonStr, new TypeToken<List<Category>>() {
            }.getType());
        } catch (Exception ex) {
        }
        // Unlike favourites, categories are not validated entry by entry.
        return list;
    }

    public static void setCategories(List<Category> cats) {
        String json = Constants.GSON.toJson(cats);
        getSharedPreference().edit().putString(DATA_CATEGORIES, json).commit();
        getSharedPreference().edit().putInt(DATA_CATEGORIES + DATA_VERSION, DATA_CATEGORIES_VERSION).commit();
    }

    /*
     * OTP
     */
    public static String getOTP() {
        return getSharedPreference().getString(DATA_OTP, null);
    }

    public static void setOTP(String otp) {
        // A null value removes the key, so getOTP then returns null.
        getSharedPreference().edit().putString(DATA_OTP, otp).commit();
    }

    public static String getOTPTime() {
        return getSharedPreference().getString(DATA_OTP_TIME, null);
    }

    public static void setOTPTime(String time) {
        // ActivationManager passes null here to clear the matched day; removing the key makes
        // getOTPTime return null.
        getSharedPreference().edit().putString(DATA_OTP_TIME, time).commit();
    }

    /*
     * Holidays calendar id
     */
    public static long getHolidaysCalendarId() {
        // -1 means no calendar id has been stored.
        return getSharedPreference().getLong(DATA_HOLIDAYS_CALENDAR_ID, -1);
    }

    public static void setHolidaysCalendarId(long id) {
        getSharedPreference().edit().putLong(DATA_HOLIDAYS_CALENDAR_ID, id).commit();
    }

    /*
     * Clear language specific data
     */
    public static void clearLangSpecificData() {

    }

    /*
     * Private
     */
    private static SharedPreferences getSharedPreference() {
        // App.getAppContext must already be available before any method here runs.
        return App.getAppContext().getSharedPreferences(DATA_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
