/*
 * Mirrors the column names and values of the platform calendar provider as string and int
 * literals. They are grouped the same way as CalendarContract's own Calendars and Events classes.
 * Only the two CONTENT_URI fields read CalendarContract at run time. The other fields are
 * compile-time constants that callers inline, so using them does not initialize the nested
 * classes. The lint suppression covers those platform references.
 */
package hk.gov.solvalia.eventhk.constants;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.CalendarContract;

@SuppressLint({ "NewApi", "InlinedApi" })
public class SupportCalendarContract {
    public final static String ACCOUNT_TYPE_LOCAL = "LOCAL";
    public final static String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter"; // CalendarContract.CALLER_IS_SYNCADAPTER

    public static class Calendars {
        public final static Uri CONTENT_URI = CalendarContract.Calendars.CONTENT_URI;

        public final static String _ID = "_id";
        public final static String CALENDAR_DISPLAY_NAME = "calendar_displayName";
        public final static String CALENDAR_ACCESS_LEVEL = "calendar_access_level";

        /**
         * The four standard access levels are ordered integers, with contributor the lowest and
         * root the highest.
         */
        public final static int CAL_ACCESS_CONTRIBUTOR = 500;
        public final static int CAL_ACCESS_EDITOR = 600;
        public final static int CAL_ACCESS_OWNER = 700;
        public final static int CAL_ACCESS_ROOT = 800;
        public final static int CAL_ACCESS_LOCAL_SONY = 5000; // Unofficial Sony calendar access level

        public final static String ACCOUNT_TYPE = "account_type";
        public final static String ACCOUNT_NAME = "account_name";
        public final static String OWNER_ACCOUNT = "ownerAccount";
        public final static String NAME = "name";
        public final static String CALENDAR_COLOR = "calendar_color";
        public final static String CALENDAR_TIME_ZONE = "calendar_timezone";
        public final static String VISIBLE = "visible";
        public final static String SYNC_EVENTS = "sync_events";
    }

    public static class Events {
        /**
         * Read from CalendarContract when Events is initialized, in the same way as
         * Calendars.CONTENT_URI.
         */
        public static final Uri CONTENT_URI = CalendarContract.Events.CONTENT_URI;

        public static final String _ID = "_id";
        public static final String EVENT_TIMEZONE = "eventTimezone";
        public static final String ALL_DAY = "allDay";
        public static final String CALENDAR_ID = "calendar_id";
        public static final String DTSTART = "dtstart";
        public static final String DTEND = "dtend";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";

        public static final String AVAILABILITY = "availability";
        public static final int AVAILABILITY_FREE = 1;
    }
}
