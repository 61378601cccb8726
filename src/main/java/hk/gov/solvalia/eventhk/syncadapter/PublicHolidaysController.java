/*
 * Imports public holidays into the device calendar through the Android calendar provider, and
 * removes them again. Callers pass holidays as a SparseArray keyed by yyyyMMdd integers, with
 * titles as values. getHolidaysImportRange turns these into a time window. syncHolidays creates
 * the holiday calendar when no id is given, deletes marked events in that window, then
 * bulk-inserts one all-day event per holiday. Every inserted event carries the same description
 * marker, and the created calendar carries a fixed owner account; the existence check and both
 * delete paths find their rows by these two values. All methods share one static GMT date format
 * and one static GMT calendar.
 */
package hk.gov.solvalia.eventhk.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.constants.SupportCalendarContract;
import hk.gov.solvalia.eventhk.util.AppDataManager;
import hk.gov.solvalia.eventhk.util.Debug;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PublicHolidaysController {
    
    private static final String TAG = "PublicHolidaysSyncAdapter";
    
    // Define the Account Type and Content Authority for Public Holidays
    private static final String ACCOUNT_TYPE_EVENTHK = "hk.gov.solvalia.eventhk.account";
    /**
     * Owner account written by createLocalCalendar. isLocalByEventHK and deleteSyncedHolidays use
     * it to recognise calendars this class created.
     */
    private static final String CALENDAR_OWNER = "hk.gov.solvalia.eventhk.public_holidays";
    /**
     * Calendar provider authority; only addAccount uses it, to set the sync flags of the new
     * account.
     */
    private static final String CONTENT_AUTHORITY = "com.android.calendar";
    private static final boolean BEFORE_JELLYBEAN = false;
    private static final String LOCAL_ACCOUNT_NAME = "Public Holidays";
    private static final String LOCAL_ACCOUNT_TYPE = SupportCalendarContract.ACCOUNT_TYPE_LOCAL;
    /**
     * Account built from the local name and type, which createLocalCalendar also writes into the
     * calendar row; addAccount registers it with AccountManager.
     */
    private static final Account LOCAL_ACCOUNT;
    static {
        LOCAL_ACCOUNT = new Account(LOCAL_ACCOUNT_NAME, LOCAL_ACCOUNT_TYPE);
    }
    
    /**
     * Description stored on every inserted holiday event. Existence checks and deletes match on
     * this exact string, so changing it orphans events already written under the old value.
     */
    private static final String PUBLIC_HOLIDAYS_DESCRIPTION = "1823.gov.hk (EventHK)";
    
    /**
     * Parses yyyyMMdd keys to midnight GMT. All-day events in the calendar provider must start and
     * end on UTC midnights, which is why GMT is used rather than the device zone.
     */
    private static final DateFormat sGmtDateFormat = new SimpleDateFormat("yyyyMMdd");
    private static final Calendar sGmtCal;
    static {
        sGmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        sGmtCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    }
    
    /**
     * Returns true as soon as any event with the holiday description exists, in any calendar. Only
     * the first row is read, and only for logging. Exceptions are logged and rethrown; the cursor
     * is closed on every path.
     */
    public static boolean isHolidaysExist(
            ContentResolver contentResolver) {
        Cursor c = null;
        try {
            c = contentResolver.query(
                SupportCalendarContract.Events.CONTENT_URI, new String[] {
                    SupportCalendarContract.Events._ID,
                    SupportCalendarContract.Events.TITLE,
                    SupportCalendarContract.Events.DTSTART,
                    SupportCalendarContract.Events.CALENDAR_ID }, SupportCalendarContract.Events.DESCRIPTION + " = ? ",
                new String[] { PUBLIC_HOLIDAYS_DESCRIPTION }, null);
            if (c != null && c.moveToFirst()) {
                // DTSTART is read as a string and converted to a long only to log the first
                // holiday's date in GMT.
                Debug.log(TAG, "isHolidaysExist: " + c.getString(1) + "/" + sGmtDateFormat.format((new Date(Long.valueOf(c.getString(2))))) + "/" + c.getLong(3));
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to check whether holidays exist", e);
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }
    
    /**
     * Lists calendars that can receive the holidays, ordered by account type and then by display
     * name. A calendar matches if its access level is one of the five listed, or if its account
     * type is one of three local spellings. This lets local calendars appear even when their
     * access level is not listed. Exceptions are logged and rethrown after the cursor is closed.
     */
    public static ArrayList<UserCalendar> getUserCalendars(Context context) {
        
        ArrayList<UserCalendar> writableCalendars = new ArrayList<UserCalendar>();
        Cursor cursor = null;
        
        try {
            ContentResolver resolver = context.getContentResolver();
            Debug.log(TAG, "getUserCalendars query");
            cursor = resolver.query(SupportCalendarContract.Calendars.CONTENT_URI,
                new String[] {
                    SupportCalendarContract.Calendars._ID,
                    SupportCalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    SupportCalendarContract.Calendars.ACCOUNT_TYPE,
                    SupportCalendarContract.Calendars.OWNER_ACCOUNT,
                    SupportCalendarContract.Calendars.ACCOUNT_NAME,
                    SupportCalendarContract.Calendars.CALENDAR_ACCESS_LEVEL
                },
                SupportCalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " in (?,?,?,?,?) or "
                        + SupportCalendarContract.Calendars.ACCOUNT_TYPE + " in (?,?,?)",
                new String[] {
                    String.valueOf(SupportCalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR),
                    String.valueOf(SupportCalendarContract.Calendars.CAL_ACCESS_EDITOR),
                    String.valueOf(SupportCalendarContract.Calendars.CAL_ACCESS_OWNER),
                    String.valueOf(SupportCalendarContract.Calendars.CAL_ACCESS_ROOT),
                    String.valueOf(SupportCalendarContract.Calendars.CAL_ACCESS_LOCAL_SONY),
                    SupportCalendarContract.ACCOUNT_TYPE_LOCAL,
                    "LOCAL",
                    "local"
                },
                SupportCalendarContract.Calendars.ACCOUNT_TYPE + " ASC" + ", "
                    + SupportCalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " ASC"
            );
            
            if (cursor.moveToFirst()) {
                long id;
                String displayName;
                String accountType;
                String ownerAccount;
                String accountName;
                do {
                    // Columns are looked up by name, so the projection order does not matter here.
                    // The access level column is read only for the log line.
                    id = cursor.getLong(cursor.getColumnIndexOrThrow(SupportCalendarContract.Calendars._ID));
                    displayName = cursor.getString(cursor.getColumnIndexOrThrow(SupportCalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                    accountType = cursor.getString(cursor.getColumnIndexOrThrow(SupportCalendarContract.Calendars.ACCOUNT_TYPE));
                    ownerAccount = cursor.getString(cursor.getColumnIndexOrThrow(SupportCalendarContract.Calendars.OWNER_ACCOUNT));
                    accountName = cursor.getString(cursor.getColumnIndexOrThrow(SupportCalendarContract.Calendars.ACCOUNT_NAME));
                    Debug.log(TAG, "getUserCalendars query: " + id + "/" + displayName + "/" + accountType + "/" + ownerAccount + "/" + accountName + "/"
                            + cursor.getString(cursor.getColumnIndexOrThrow(SupportCalendarContract.Calendars.CALENDAR_ACCESS_LEVEL)));
                    writableCalendars.add(new UserCalendar(context, id, accountType, accountName, ownerAccount, displayName));
                } while (cursor.moveToNext());
            }
            
            return writableCalendars;
        } catch (Exception e) {
            Log.e(TAG, "Failed to get user calendar list", e);
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Serializable snapshot of one calendar row. accountTypeName is a display label resolved when
     * the object is built. The no-argument constructor leaves every field at its default.
     */
    public static class UserCalendar implements Serializable {
        private static final long serialVersionUID = -7359612804110664355L;
        public long id;
        public String accountType;
        public String accountTypeName;
        public String accountName;
        public String ownerAccount;
        public String displayName;
        
        public UserCalendar() {
            super();
        }
        
        public UserCalendar(Context context, long id, String accountType, String accountName, String ownerAccount, String displayName) {
            super();
            this.id = id;
            this.accountType = accountType;
            this.accountName = accountName;
            this.ownerAccount = ownerAccount;
            this.displayName = displayName;
            // Label choice: local types use the local-calendar string, the "com.google" type uses
            // its own string, and any other type shows the raw account type.
            if (isLocal()) {
                accountTypeName = context.getString(R.string.local_calendar);
            } else if ("com.google".equals(accountType)) {
                accountTypeName = context.getString(R.string.google_calendar);
            } else {
                accountTypeName = accountType;
            }
        }
        
        /**
         * True only for a calendar that matches all three values createLocalCalendar writes: a
         * local type, LOCAL_ACCOUNT_NAME as the account name, and CALENDAR_OWNER as the owner.
         */
        public boolean isLocalByEventHK() {
            return isLocal() && LOCAL_ACCOUNT_NAME.equals(accountName) && CALENDAR_OWNER.equals(ownerAccount);
        }
        
        /**
         * Counts both the app's own account type and the provider's local type as local.
         */
        public boolean isLocal() {
            return ACCOUNT_TYPE_EVENTHK.equals(accountType) || SupportCalendarContract.ACCOUNT_TYPE_LOCAL.equals(accountType);
        }
    }
    
    /**
     * @return Start of January 1st of last year (GMT) and the latest holiday date found.
     */
    public static Date[] getHolidaysImportRange(SparseArray<String> events) throws ParseException {
        // range[0] is midnight GMT on January 1 of the previous year; range[1] is midnight GMT of
        // the largest key. It reads keyAt(0) unconditionally, so events must hold at least one
        // entry. It also moves the shared sGmtCal.
        Date[] range = new Date[2];
        Calendar cal = sGmtCal;
        cal.setTime(new Date());
        cal.add(Calendar.YEAR, -1);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        setAsStartOfDay(cal);
        range[0] = cal.getTime();
        
        int compareDate;
        // Keys are yyyyMMdd integers, so a larger integer is always a later date, and a plain
        // numeric maximum finds the latest holiday.
        int greatestDateFound = events.keyAt(0);
        int size = events.size();
        for (int i = 0; i < size; i++) {
            compareDate = events.keyAt(i);
            if (greatestDateFound < compareDate) {
                greatestDateFound = compareDate;
            }
        }
        range[1] = getGmtDate(greatestDateFound);
        return range;
    }
    
    /**
     * @return Number of holidays added. Return -1 if failed.
     */
    public static int syncHolidays(Context context, long calId, SparseArray<String> events, Date[] range) {
        
        // Result contract: 0 if there are no events, -1 if the calendar cannot be created or the
        // delete or insert throws, otherwise the bulkInsert row count. range must come from
        // getHolidaysImportRange.
        Debug.log(TAG, "syncHolidays: " + calId);
        
        // The empty check comes before any calendar is created, so an empty import leaves the
        // provider untouched.
        if (events == null || events.size() <= 0) {
            return 0;
        }
        
        // Add account & create calendar if not existing
        if (calId == -1) {
            if (BEFORE_JELLYBEAN) {
                if (!addAccount(context)) {
                    return -1;
                }
            }
            
            try {
                calId = createLocalCalendar(context);
            } catch (Exception e) {
                // The exception is swallowed here; calId then stays -1 and the branch below
                // returns -1.
                Log.e(TAG, "Failed to create local calendar", e);
            }
            if (calId != -1) {
                AppDataManager.setHolidaysCalendarId(calId);
            } else {
                // return immediately if calId is still equal -1
                return -1;
            }
        }
        
        int holidaysAddedCount = 0;
        try {
            long importFrom = range[0].getTime();
            // Adds one day in milliseconds so the window covers the whole last holiday. For
            // example, if the last key parses to midnight T, importTo is T + 86400000, which
            // equals that event's DTEND and passes the <= test in the delete.
            long importTo = range[1].getTime() + 86400000;
            ContentResolver contentResolver = context.getContentResolver();
            
            // Deleting before inserting keeps repeated syncs from duplicating holidays in the
            // range. If the insert then fails, the deleted holidays stay gone and -1 is returned.
            deleteExistingHolidays(contentResolver, importFrom, importTo);
            holidaysAddedCount = addHolidays(contentResolver, calId, events, importFrom);
        } catch (Exception e) {
            Log.e(TAG, "Failed to add holidays", e);
            holidaysAddedCount = -1;
        }
        
        return holidaysAddedCount;
    }
    
    /**
     * Removes every event with the holiday description from all calendars. It then deletes each
     * calendar owned by CALENDAR_OWNER that has no events left, so a calendar that still holds
     * other events is kept. Calendar ids are collected and that cursor is closed before the
     * per-calendar event queries start.
     */
    public static void deleteSyncedHolidays(ContentResolver contentResolver) {
        
        Cursor cursor = null;
        try {
            // delete all synced holidays
            Uri eventUri = SupportCalendarContract.Events.CONTENT_URI;
            Debug.log(TAG, "deleteSyncedHolidays deleted: "
                + contentResolver.delete(
                        eventUri,
                        SupportCalendarContract.Events.DESCRIPTION + " = ? ",
                        new String[] { PUBLIC_HOLIDAYS_DESCRIPTION }
                    )
            );
            
            // delete Hong Kong Public Holidays calendars that have no events left
            Uri calendarUri = SupportCalendarContract.Calendars.CONTENT_URI;
            cursor = contentResolver.query(calendarUri
                    , new String[] {
                        SupportCalendarContract.Calendars._ID,
                        SupportCalendarContract.Calendars.OWNER_ACCOUNT,
                    }, SupportCalendarContract.Calendars.OWNER_ACCOUNT + " = ?", new String[] { CALENDAR_OWNER }
                    , null
                );
            String calendarId;
            ArrayList<String> calendarIds = new ArrayList<String>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    calendarId = cursor.getString(0);
                    calendarIds.add(calendarId);
                    Debug.log(TAG, "deleteSyncedHolidays calendar ID: " + calendarId);
                } while (cursor.moveToNext());
            }
            // The first cursor is closed here because the variable is reused in the loop; the
            // finally block closes whichever cursor is current if an exception interrupts the
            // loop.
            cursor.close();
            
            if (calendarIds.size() > 0) {
                int size = calendarIds.size();
                for (int i = 0; i < size; i++) {
                    calendarId = calendarIds.get(i);
                    cursor = contentResolver.query(eventUri
                            , new String[] {
                                SupportCalendarContract.Events._ID,
                            }, SupportCalendarContract.Events.CALENDAR_ID + " = ?", new String[] { calendarId }
                            , null
                        );
                    boolean hasEvents = false;
                    if (cursor != null && cursor.moveToFirst()) {
                        hasEvents = true;
                    }
                    cursor.close();
                    
                    Debug.log(TAG, "deleteExistingCalendar has events: " + calendarId + ":" + hasEvents);
                    if (!hasEvents) {
                        // The stored id is a string from getString(0), so it is parsed back to a
                        // long to build the per-row calendar URI.
                        Uri deleteCalendarUri = ContentUris.withAppendedId(SupportCalendarContract.Calendars.CONTENT_URI, Long.parseLong(calendarId));
                        int rows = contentResolver.delete(deleteCalendarUri, null, null);
                        Debug.log(TAG, "deleteExistingCalendar finished: " + deleteCalendarUri + ": " + rows);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to delete existing holidays", e);
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Registers LOCAL_ACCOUNT with no password or user data. Only when the account is newly added
     * does it turn off automatic sync, mark the account syncable for the calendar authority and
     * pause two seconds. The method returns true whenever no exception is thrown, including when
     * the account already existed. It returns false only on an exception.
     */
    private static boolean addAccount(Context context) {
        Debug.log(TAG, "addAccount");
        try {
            AccountManager accountManager = AccountManager.get(context);
            boolean result = accountManager.addAccountExplicitly(LOCAL_ACCOUNT, null, null);
            Debug.log(TAG, "addAccount result: " + result);
            if (result) {
                ContentResolver.setSyncAutomatically(LOCAL_ACCOUNT, CONTENT_AUTHORITY, false);
                ContentResolver.setIsSyncable(LOCAL_ACCOUNT, CONTENT_AUTHORITY, 1);
                
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to add account", e);
            return false;
        }
    }
    
    /**
     * Inserts the holiday calendar with owner access and the values isLocalByEventHK checks, then
     * returns the new row id.
     */
    private static long createLocalCalendar(Context context) {
        
        ContentValues values = new ContentValues();
        values.put(SupportCalendarContract.Calendars.ACCOUNT_NAME, LOCAL_ACCOUNT_NAME);
        values.put(SupportCalendarContract.Calendars.ACCOUNT_TYPE, LOCAL_ACCOUNT_TYPE);
        values.put(SupportCalendarContract.Calendars.NAME, context.getString(R.string.hong_kong_public_holidays));
        values.put(SupportCalendarContract.Calendars.CALENDAR_DISPLAY_NAME, context.getString(R.string.hong_kong_public_holidays));
        values.put(SupportCalendarContract.Calendars.CALENDAR_COLOR, 0xffce1c18);
        values.put(SupportCalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                SupportCalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(SupportCalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_OWNER);
        // The calendar's own zone is Hong Kong, while its events are stored as UTC all-day
        // entries.
        values.put(SupportCalendarContract.Calendars.CALENDAR_TIME_ZONE, "Asia/Hong_Kong");
        values.put(SupportCalendarContract.Calendars.VISIBLE, "1");
        values.put(SupportCalendarContract.Calendars.SYNC_EVENTS, "1");
        
        Uri.Builder builder = SupportCalendarContract.Calendars.CONTENT_URI.buildUpon();
        builder.appendQueryParameter(SupportCalendarContract.Calendars.ACCOUNT_NAME, LOCAL_ACCOUNT_NAME);
        builder.appendQueryParameter(SupportCalendarContract.Calendars.ACCOUNT_TYPE, LOCAL_ACCOUNT_TYPE);
        // The account query parameters and the sync-adapter flag make the provider accept the
        // insert as coming from that account's sync adapter, which the calendar provider requires
        // for creating calendar rows.
        builder.appendQueryParameter(SupportCalendarContract.CALLER_IS_SYNCADAPTER, "true");

        Uri uri = context.getContentResolver().insert(builder.build(), values);
        // The id is the last path segment of the returned URI. A null URI throws here, and
        // syncHolidays catches it and returns -1.
        long createdId = Long.parseLong(uri.getLastPathSegment());
        return createdId;
    }

    /**
     * @param importTo End timestamp including that range.
     */
    private static void deleteExistingHolidays(ContentResolver contentResolver, long importFrom, long importTo) {
        Debug.log(TAG, "deleteExistingHolidays: " + importFrom + "-" + importTo);
        // Matches only marked holiday events lying wholly inside [importFrom, importTo]. Events in
        // other calendars with the same description are deleted too, since no calendar id is in
        // the clause.
        String whereClause = SupportCalendarContract.Events.DESCRIPTION + " = ? AND " + SupportCalendarContract.Events.DTSTART + " >= ? AND " + SupportCalendarContract.Events.DTEND + " <= ? ";
        String[] selectionArgs = new String[] {
                PUBLIC_HOLIDAYS_DESCRIPTION,
                String.valueOf(importFrom),
                String.valueOf(importTo),
            };
        int deletedCount = contentResolver.delete(SupportCalendarContract.Events.CONTENT_URI, whereClause, selectionArgs);
        Debug.log(TAG, "deleteExistingHolidays deleted: " + deletedCount);
    }
    
    /**
     * Add holidays by batch processing
     * @param importFrom Start timestamp including that date.
     */
    private static int addHolidays(ContentResolver contentResolver, long calId, SparseArray<String> events, long importFrom) throws ParseException {
        // Builds one ContentValues per holiday on or after importFrom and writes them all in a
        // single bulkInsert. The result is the row count the provider reports.
        List<ContentValues> eventList = new ArrayList<ContentValues>();
        ContentValues event;
        
        int compareDate;
        int size = events.size();
        for (int i = 0; i < size; i++) {
            compareDate = events.keyAt(i);
            Date gmtDate = getGmtDate(compareDate);
            // Holidays before January 1 of last year are skipped, which matches the lower bound of
            // the delete window, so no holiday is deleted and left out.
            if (gmtDate.getTime() >= importFrom) {
                event = new ContentValues();
                event.put(SupportCalendarContract.Events.DESCRIPTION, PUBLIC_HOLIDAYS_DESCRIPTION);
                event.put(SupportCalendarContract.Events.EVENT_TIMEZONE, "UTC");
                // All-day with a UTC zone: DTSTART is midnight GMT and DTEND is exactly one day
                // later, as the provider expects for a one-day all-day event.
                event.put(SupportCalendarContract.Events.ALL_DAY, "1");
                event.put(SupportCalendarContract.Events.CALENDAR_ID, calId);
                event.put(SupportCalendarContract.Events.AVAILABILITY, SupportCalendarContract.Events.AVAILABILITY_FREE);
                
                long syncStartDate = gmtDate.getTime();
                event.put(SupportCalendarContract.Events.DTSTART, syncStartDate);
                event.put(SupportCalendarContract.Events.DTEND, syncStartDate + 86400000);
                // The title is looked up again by key; keys are unique in a SparseArray, so each
                // date yields one event.
                event.put(SupportCalendarContract.Events.TITLE, events.get(compareDate));
                
                eventList.add(event);
            }
        }
        
        int rows = contentResolver.bulkInsert(SupportCalendarContract.Events.CONTENT_URI, eventList.toArray(new ContentValues[] {}));
        Debug.log(TAG, "addHolidays: " + rows);
        
        return rows;
    }
    
    /**
     * @param date yyyyMMdd format.
     * @throws ParseException 
     */
    private static Date getGmtDate(int date) throws ParseException {
        // The int is formatted back to text and parsed with the shared GMT formatter, giving
        // midnight GMT of that day; text that does not parse raises ParseException.
        return sGmtDateFormat.parse(String.valueOf(date));
    }
    
    /**
     * Zeroes the time fields in the calendar's own zone, which is GMT for sGmtCal, so the
     * resulting time is midnight GMT.
     */
    private static void setAsStartOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
}
