/*
 * Central constants for the app: server hosts, URL templates, cache lifetimes, image sizes and
 * shared helper objects. Each host is chosen once, when the class initializes, from
 * ConfigConstants.isTesting(). dataHost then turns a host into a base URL unless the
 * eventhk.server system property overrides it. Every URL field is built by plain string
 * concatenation from those bases, so it stays fixed for the life of the process. Static fields
 * initialize from top to bottom, so anything dataHost reads must stay declared above its first
 * use.
 */
package hk.gov.solvalia.eventhk.constants;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Constants {
    // To allow this config to be switchable to testing or production by ConfigConstant
    public static final String URI_HOST = ConfigConstants.isTesting() ? "ogcef0.one.gov.hk" : "ogcef.one.gov.hk";
    /**
     * With the testing profile all three data hosts resolve to the same host. Otherwise each gets
     * its own host, and the three event-psi prefixes below build on them.
     */
    public static final String EVENT_DATA_HOST = ConfigConstants.isTesting() ? "ogcef0.one.gov.hk" : "ogcef.one.gov.hk";
    public static final String EVENT_DATA_HOST_1 = ConfigConstants.isTesting() ? "ogcef0.one.gov.hk" : "ogcef1.one.gov.hk";
    public static final String EVENT_DATA_HOST_2 = ConfigConstants.isTesting() ? "ogcef0.one.gov.hk" : "ogcef2.one.gov.hk";

    public static final String URI_SCHEME = "https";
    /**
     * JVM system property eventhk.server (for example http://127.0.0.1:8090): when set, every URL of
     * the events data hosts and the public-holidays host below is built on it instead.
     */
    public static final String LOCAL_SERVER = System.getProperty("eventhk.server");

    /**
     * When eventhk.server is set, this returns the override base unchanged and ignores the host
     * argument. Otherwise it returns the scheme, "://" and the host. With the override set, the
     * three event-psi prefixes come out identical.
     */
    private static String dataHost(String host) {
        return LOCAL_SERVER != null ? LOCAL_SERVER : URI_SCHEME + "://" + host;
    }

    public static final String DETAILS_URI_PATH = "event";
    public static final String DETAILS_URI_SITE = "site";
    /**
     * 8 * 1024 * 1024 = 8,388,608 bytes.
     */
    public static final int DISK_LRU_CACHE_BYTES = 1024 * 1024 * 8;
    public static final long BITMAP_CACHE_LIVE_MS = 24 * 60 * 60 * 1000L; // seconds * minutes * hours * ms = 1 day
    public static final long CAT_LIST_CACHE_LIVE_MS = 24 * 60 * 60 * 1000L; // seconds * minutes * hours * ms = 1 day
    public static final long LOCATION_LIST_CACHE_LIVE_MS = 24 * 60 * 60 * 1000L; // seconds * minutes * hours * ms = 1 day
    public static final long EVENT_LIST_CACHE_LIVE_MS = 60 * 60 * 1000L; // seconds * minutes * ms = 1 hour
    public static final long HIGHLIGHT_LIST_CACHE_LIVE_MS = 60 * 60 * 1000L; // seconds * minutes * ms = 1 hour

    /**
     * The 1000L literal keeps the product in long arithmetic: 86,400,000 ms a day times 7 is
     * 604,800,000 ms.
     */
    public static final long PUBLIC_HOLIDAYS_CACHE_LIVE_MS = 24 * 60 * 60 * 1000L /* days until next refresh */ * 7; // 7 days
    /**
     * Only the host part follows eventhk.server; the path stays the same. The [LANG] token is left
     * as literal text, as in the other templates here.
     */
    public static final String PUBLIC_HOLIDAYS_ICS_URL = (LOCAL_SERVER != null ? LOCAL_SERVER : "http://www.1823.gov.hk") + "/common/ical/[LANG].ics";

    public static final long EVENT_ICS_CACHE_LIVE_MS = 60 * 60 * 1000L; // seconds * minutes * ms = 1 hour
    public static final String EVENT_ICS_SITE_ANY = "B";
    public static final String EVENT_ICS_SITE_1 = "1";
    public static final String EVENT_ICS_SITE_2 = "2";
    /**
     * A relative path with no host, unlike the absolute templates below.
     */
    public static final String EVENT_ICS_URL = "ics/[ID]_[LANG].ics";

    public static final int ONE_MINUTE_MS = 60 * 1000;
    public static final int ONE_HOUR_MS = 60 * 60 * 1000;

    public static final String USER_AGENT_APP_NAME = "EventHK";
    public static final String APP_VER_APP_ID = "EventHK";
    public static final String APP_VER_JSON_URL = "/version/android.json";

    public static final String EXTRA_STATE_BUNDLE = "hk.gov.solvalia.eventhk.extra.state_bundle";

    /**
     * A fixed GMT+8 offset with no daylight-saving rules.
     */
    public static final TimeZone TIMEZONE_HONGKONG = TimeZone.getTimeZone("GMT+8");

    public static final float CATEGORY_IMG_ASPECT = 3.0f; // Width-to-Height
    public static final float CATEGORY_TALL_IMG_ASPECT = 1.8f;
    public static final int LOCATION_IMG_WIDTH = 320; // px
    /**
     * 320 * 2 is 640 in int arithmetic. Dividing by 3.0f gives 213.33, and the cast truncates it
     * to 213.
     */
    public static final int LOCATION_IMG_HEIGHT = (int) (LOCATION_IMG_WIDTH * 2 / 3.0f); // Width-to-Height = 3:2

    public static final String APP_VER_PREFIX = dataHost(EVENT_DATA_HOST);
    public static final String EVENT_DATA_PREFIX = dataHost(EVENT_DATA_HOST) + "/event-psi/";
    public static final String EVENT_DATA_PREFIX_1 = dataHost(EVENT_DATA_HOST_1) + "/event-psi/";
    public static final String EVENT_DATA_PREFIX_2 = dataHost(EVENT_DATA_HOST_2) + "/event-psi/";
    public static final String EVENT_API_PREFIX = dataHost(EVENT_DATA_HOST) + "/event-api/";
    public static final String EVENT_IMAGES_PREFIX = dataHost(EVENT_DATA_HOST) + "/images/";

    /**
     * One shared SimpleDateFormat with no time zone set, so it formats in the JVM default zone.
     * SimpleDateFormat keeps internal state, so concurrent callers must not use it at the same
     * time.
     */
    public static final DateFormat DATE_EVENT_ID_LIST_URL_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    public static final String EVENT_HIGHLIGHTS_URL = EVENT_DATA_PREFIX + "json/highlight.json";
    public static final String EVENT_CATEGORIES_URL = EVENT_DATA_PREFIX + "json/category.json";
    public static final String EVENT_TODAY_SPECIAL_URL = EVENT_DATA_PREFIX + "json/todayspecial.json"; // https://ogcef.one.gov.hk/event-psi/json/todayspecial.json
    public static final String CATEGORY_EVENT_ID_LIST_URL = EVENT_DATA_PREFIX + "json/category/[ID].json";
    /**
     * The static calendar file and the API query below take the same yyyyMMdd date in [ID], so one
     * formatted date string fits both.
     */
    public static final String STATIC_DATE_EVENT_ID_LIST_URL = EVENT_DATA_PREFIX + "json/calendar/[ID].json"; // [ID] format: yyyyMMdd
    public static final String API_DATE_EVENT_ID_LIST_URL = EVENT_API_PREFIX + "dateJson?date=[ID]"; // [ID] format: yyyyMMdd (date format references DATE_EVENT_ID_LIST_URL_DATE_FORMAT)
    public static final String SEARCH_EVENT_ID_LIST_URL = EVENT_API_PREFIX + "search";
    public static final String EVENT_LOCATIONS_URL = EVENT_DATA_PREFIX + "json/venue.json";
    public static final String LOCATION_EVENT_ID_LIST_URL = EVENT_DATA_PREFIX + "json/venue/[ID].json";
    public static final String EVENT_CATEGORY_IMAGE_URL = EVENT_IMAGES_PREFIX + "category/[ID].jpg";
    public static final String EVENT_CATEGORY_TALL_IMAGE_URL = EVENT_IMAGES_PREFIX + "category/[ID]_tall.jpg";
    public static final String EVENT_LOCATION_IMAGE_URL = EVENT_IMAGES_PREFIX + "venue/[ID].jpg";
    public static final String EVENT_SOURCE_IMAGE_URL = EVENT_IMAGES_PREFIX + "source/[ID].png";

    public static final String SETTINGS_URL = dataHost(EVENT_DATA_HOST) + "/docs/android/";
    public static final String SETTINGS_ABOUT_URL = SETTINGS_URL + "about_[LANG].html";
    public static final String SETTINGS_DISCLAIMER_URL = SETTINGS_URL + "disclaimer_[LANG].html";
    public static final String SETTINGS_PRIVACY_URL = SETTINGS_URL + "policy_[LANG].html";
    public static final String SETTINGS_COPYRIGHT_URL = SETTINGS_URL + "copyright_[LANG].html";
    public static final String SETTINGS_NOTES_URL = SETTINGS_URL + "notes_[LANG].html";

    /**
     * A single Gson instance shared across the app; Gson objects are thread-safe and can be
     * reused.
     */
    public static final Gson GSON = new Gson();
}
