/*
 * Downloads the public holiday calendar for a language and expands each VEVENT into one Holiday
 * per day it covers. The language code replaces the [LANG] placeholder in the configured URL.
 * parseNetworkResponse decodes the UTF-8 body and runs the shared converter. It returns the list
 * with a cache entry built from the response headers, or a ParseError on any failure. The cache
 * hooks serialize the expanded Holiday list to JSON with Gson instead of storing the ICS text, so
 * a cache read skips both ICS parsing and day expansion.
 */
package hk.gov.solvalia.eventhk.volley;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.ical.util.ICSParser;
import hk.gov.solvalia.eventhk.model.Holiday;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.HttpDataUtil;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.DateProperty;

public class HolidayListRequest extends BaseRequest<List<Holiday>> {
    private static final String TAG = "HolidayListRequest";
    private static final String HOLIDAYS_URL = Constants.PUBLIC_HOLIDAYS_ICS_URL;

    private static HttpDataUtil.HttpDataConverter<List<Holiday>> HOLIDAYS_ICS_CONVERTER = new HttpDataUtil.HttpDataConverter<List<Holiday>>() {

        @Override
        public List<Holiday> convert(String ics) throws Exception {
            Debug.log(TAG, "convert ics: " + ics);
            // One list collects entries across all events, in the order the events appear in the
            // feed.
            List<Holiday> holidays = new ArrayList<Holiday>();
            try {
                Calendar calendar = ICSParser.parse(ics);
                if (calendar == null) {
                    Log.e(TAG, "Failed to parse ics: " + ics);
                    throw new Exception("Failed to parse ics: " + ics);
                }
                // A feed with no VEVENTs gives an empty collection rather than null, so it yields
                // an empty holiday list.
                AbstractCollection components = calendar.getComponents("VEVENT");
                if (components == null) {
                	Log.e(TAG, "Failed to parse ics: " + ics);
                	throw new Exception("Failed to parse ics: " + ics);
                }
                Iterator<?> i = components.iterator();
                VEvent vEvent = null;
                // Both Calendar objects are reused for every event, and they are reset from that
                // event's dates before each day loop.
                java.util.Calendar calStart = java.util.Calendar.getInstance();
                java.util.Calendar calEnd = java.util.Calendar.getInstance();

                while (i.hasNext()) {
                    Object element = i.next();
                    if (element instanceof VEvent) {
                        vEvent = (VEvent) element;
                    } else {
                        Log.e(TAG, "Failed to cast component to vevent: " + ics);
                    }
                    if (vEvent != null) {
                        // add one holiday entry per day, from start date up to (not including) the end date
                        calStart.setTime(getPropertyDate(vEvent.getStartDate()));
                        calEnd.setTime(getPropertyDate(vEvent.getEndDate()));
                        String holidayTitle = getPropertyValue(vEvent.getSummary());
                        // The loop adds the current day before checking, so every event yields at
                        // least one entry. For example, start day 1 and end day 3 add day 1 and
                        // day 2; after day 2 the start reaches day 3, which is the end's date, and
                        // the loop stops. An end on or before the start still yields one entry.
                        while (true) {
                            Debug.log(TAG, "Holiday: " + holidayTitle + ", " + calStart.getTime());
                            holidays.add(new Holiday(calStart.getTime(),
                                    holidayTitle));
                            calStart.add(java.util.Calendar.DATE, 1);
                            // isSameDate also stops the loop when the advanced start lands on the
                            // end's calendar day but at an earlier time of day. before() alone
                            // would let that through as one extra day.
                            if (!calStart.before(calEnd) || isSameDate(calStart, calEnd)) {
                                break;
                            }
                        }
                    }
                }
                return holidays;
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse ics: " + ics, e);
                throw new Exception("Failed to parse ics: " + ics, e);
            }
        }
        
        private String getPropertyValue(Property prop) {
            String result = null;
            if (prop != null) {
                result = prop.getValue();
            }
            return result;
        }

        private Date getPropertyDate(DateProperty prop) {
            Date date = null;
            if (prop != null) {
                date = prop.getDate();
            }
            return date;
        }
        
        // Compares year, month and day of month in each Calendar's time zone, ignoring the time of
        // day.
        private boolean isSameDate(java.util.Calendar cal1, java.util.Calendar cal2) {
        	int year1 = cal1.get(java.util.Calendar.YEAR);
        	int month1 = cal1.get(java.util.Calendar.MONTH);
        	int day1 = cal1.get(java.util.Calendar.DATE);
        	
        	int year2 = cal2.get(java.util.Calendar.YEAR);
        	int month2 = cal2.get(java.util.Calendar.MONTH);
        	int day2 = cal2.get(java.util.Calendar.DATE);
        	
        	return year1 == year2 && month1 == month2 && day1 == day2;
        }

        @Override
        public List<Holiday> fromCache(String json) {
            // for holiday, we always use json string as local cache
            return Constants.GSON.fromJson(json,
                    new TypeToken<List<Holiday>>() {
                    }.getType());
        }

        @Override
        public String toCache(List<Holiday> holidays, String json) {
            // The raw ICS text is ignored, and the expanded list is stored as JSON to match the
            // Gson read in fromCache.
            return Constants.GSON.toJson(holidays);
        }
    };

    public HolidayListRequest(final String lang, Response.Listener<List<Holiday>> listener,
            Response.ErrorListener errorListener) {
        // String.replace substitutes every [LANG] occurrence, and the cache lifetime comes from
        // constants rather than from the caller.
        super(HOLIDAYS_URL.replace("[LANG]", lang), Constants.PUBLIC_HOLIDAYS_CACHE_LIVE_MS, listener, errorListener);
    }

    @Override
    protected Response<List<Holiday>> parseNetworkResponse(
            NetworkResponse response) {
        try {
            return Response.success(
                    HOLIDAYS_ICS_CONVERTER.convert(this.getDataString(response)),
                    this.getCacheEntry(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
