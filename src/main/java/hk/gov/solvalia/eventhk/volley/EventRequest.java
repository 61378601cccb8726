/*
 * Fetches a single event as iCalendar text and maps its first VEVENT onto an Event model.
 * parseNetworkResponse first checks for an empty body: with allowZeroByte it delivers a null
 * event, and otherwise it reports a ParseError. A non-empty body is decoded as UTF-8 and passed to
 * the shared static converter. The converter parses the calendar and copies standard properties
 * directly, and it reads the others (date description, price, remark, enrolment dates, contacts,
 * categories, attachments, source) through VEventHelper. Unlike the JSON requests, its cache hooks
 * store Event.toString() and rebuild the event with Event.fromString rather than keeping the
 * downloaded text.
 */
package hk.gov.solvalia.eventhk.volley;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import hk.gov.solvalia.eventhk.ical.property.Source;
import hk.gov.solvalia.eventhk.ical.util.ICSParser;
import hk.gov.solvalia.eventhk.ical.util.VEventHelper;
import hk.gov.solvalia.eventhk.model.Event;
import hk.gov.solvalia.eventhk.util.HttpDataUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Content;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.Attach;
import net.fortuna.ical4j.model.property.Categories;
import net.fortuna.ical4j.model.property.Contact;
import net.fortuna.ical4j.model.property.DateProperty;

public class EventRequest extends BaseRequest<Event> {

    private static final String TAG = "EventRequest";

    private static HttpDataUtil.HttpDataConverter<Event> ICS_CONVERTER = new HttpDataUtil.HttpDataConverter<Event>() {

        @Override
        public Event convert(final String ics) throws Exception {
            // Any exception inside this block is logged and rethrown with the ics text attached.
            // That includes null pointers from a VEVENT without DTSTART, or from a date-only event
            // without DTEND.
            try {
                Calendar calendar = ICSParser.parse(ics);
                if (calendar == null) {
                    Log.e(TAG, "Failed to parse ics: " + ics);
                    throw new Exception("Failed to parse ics: " + ics);
                }
                VEvent vEvent = (VEvent) calendar
                        .getComponent("VEVENT");
                if (vEvent == null) {
                    Log.e(TAG, "Failed to parse ics: " + ics);
                    throw new Exception("Failed to parse ics: " + ics);
                }
                Event event = new Event();
                
                event.desc = getPropertyValue(vEvent.getDescription());

                // Only an explicit VALUE=DATE parameter on DTSTART marks the event as date-only.
                // DTEND's parameter is not checked, and this one flag governs how both dates are
                // handled.
                if (Value.DATE.equals(vEvent.getStartDate().getParameter("VALUE"))) {
                    event.startEndIsDateType = true;
                } else {
                	event.startEndIsDateType = false;
                }

                if (event.startEndIsDateType) {
                    // date-only values: fix the time at 09:00 and make the end date inclusive
                    event.startDate = adjustTimeForLocalTimezone(getPropertyDate(vEvent.getStartDate()));
                    // A date-only DTEND is exclusive in iCalendar, so one day is subtracted. For
                    // example, a DATE range from day 10 to day 12 is stored as start day 10 at
                    // 09:00 and end day 11 at 09:00.
                    event.endDate = getPrevDate(adjustTimeForLocalTimezone(getPropertyDate(vEvent.getEndDate())));
                } else {
                    // Date-time values are kept as parsed, with no hour change and no end-date
                    // shift; a missing DTEND leaves endDate null here.
                    event.startDate = getPropertyDate(vEvent.getStartDate());
                    event.endDate = getPropertyDate(vEvent.getEndDate());
                }
                // lat and lng keep their defaults when the event has no GEO property.
                if (vEvent.getGeographicPos() != null) {
                    event.lat = vEvent.getGeographicPos().getLatitude();
                    event.lng = vEvent.getGeographicPos().getLongitude();
                }
                event.location = getPropertyValue(vEvent.getLocation());
                event.title = getPropertyValue(vEvent.getSummary());
                event.dtDesc = getPropertyValue(VEventHelper
                        .getDateTimeDesc(vEvent));
                event.price = getPropertyValue(VEventHelper
                        .getPriceDesc(vEvent));
                // url stays null when URL is absent or has no URI.
                if (vEvent.getUrl() != null && vEvent.getUrl().getUri() != null) {
                    event.url = vEvent.getUrl().getUri().toString();
                }
                // Only the organizer's CN parameter is kept, not the organizer value itself.
                event.org = getParameterValue(vEvent.getOrganizer(), "CN");
                event.remark = getPropertyValue(VEventHelper.getRemark(vEvent));
                event.enrolStartDate = getPropertyDate(VEventHelper
                        .getEnrolStartDate(vEvent));
                event.enrolEndDate = getPropertyDate(VEventHelper
                        .getEnrolEndDate(vEvent));
                event.version = getPropertyValue(vEvent.getSequence());

                // get contacts
                ArrayList<Contact> contacts = VEventHelper.getContacts(vEvent);
                // Contacts are routed by their X-TYPE parameter. Types other than email, tel and
                // fax, and contacts without X-TYPE, are dropped. When several contacts share a
                // type, the last one wins.
                if (contacts != null) {
                    for (Contact contact : contacts) {
                        Content type = contact.getParameter("X-TYPE");
                        if (type != null && type.getValue() != null) {
                            if ("email".equals(type.getValue())) {
                                event.contactEmail = contact.getValue();
                            } else if ("tel".equals(type.getValue())) {
                                event.contactTel = contact.getValue();
                            } else if ("fax".equals(type.getValue())) {
                                event.contactFax = contact.getValue();
                            }
                        }
                    }
                }

                // get category, only accept first category
                PropertyList categoryList = VEventHelper.getCategories(vEvent);
                // category stays null when there are no CATEGORIES properties or the first one
                // holds no names. The cast assumes the first entry is a Categories property.
                if (categoryList != null && categoryList.size() > 0) {
                    Categories category = (Categories) categoryList.get(0);
                    Iterator<?> catNames = category.getCategories().iterator();
                    if (catNames.hasNext()) {
                        event.category = (String) catNames.next();
                    }
                }

                // get images
                ArrayList<Attach> attaches = VEventHelper.getAttachments(vEvent);
                // Only attachments whose FMTTYPE starts with "image" are collected, in document
                // order. imageUrls is created on the first match, so it is null rather than empty
                // when there are none.
                if (attaches != null) {
                    for (Attach attach : attaches) {
                        Content type = attach.getParameter("FMTTYPE");
                        if (type != null && type.getValue() != null
                                && type.getValue().startsWith("image")) {
                            if (event.imageUrls == null) {
                                event.imageUrls = new ArrayList<String>();
                            }
                            event.imageUrls.add(attach.getValue());
                        }
                    }
                }
                
                Source source = VEventHelper.getSource(vEvent);
                if (source != null) {
                	// The X-ID parameter of the source property becomes sourceId, and the property
                	// value becomes sourceName; both stay null without a source.
                	event.sourceId = getParameterValue(source, "X-ID");
                	event.sourceName = source.getValue();
                }
                
                event.status = getPropertyValue(vEvent.getStatus());

                return event;
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse ics: " + ics, e);
                throw new Exception("Failed to parse ics: " + ics, e);
            }
        }

        // Steps back one calendar day in the default time zone, keeping the same hour of day even
        // across a daylight-saving change.
        private Date getPrevDate(Date date) {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(date);
            cal.add(java.util.Calendar.DATE, -1);
            return cal.getTime();
        }

        // Sets the hour of day to 9 in the default time zone and keeps the date, minutes, seconds
        // and milliseconds as they were.
        private java.util.Date adjustTimeForLocalTimezone(java.util.Date date) {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(date);
            cal.set(java.util.Calendar.HOUR_OF_DAY, 9);
            return cal.getTime();
        }

        // A missing property yields null instead of throwing, so optional VEVENT fields simply
        // stay null on the Event.
        private String getPropertyValue(Property prop) {
            String result = null;
            if (prop != null) {
                result = prop.getValue();
            }
            return result;
        }

        // A missing date property yields null. Callers that pass the result to a Calendar, such as
        // the date-only branch, fail inside the try block.
        private Date getPropertyDate(DateProperty prop) {
            Date date = null;
            if (prop != null) {
                date = prop.getDate();
            }
            return date;
        }

        // Returns null when either the property or the named parameter is missing.
        private String getParameterValue(Property prop, String paramName) {
            String result = null;
            if (prop != null && prop.getParameter(paramName) != null) {
                result = prop.getParameter(paramName).getValue();
            }
            return result;
        }

        // The cache holds the model's own string form rather than the ICS text, so the entry is
        // rebuilt without parsing iCalendar again.
        @Override
        public Event fromCache(String json) {
            return Event.fromString(json);
        }

        @Override
        public String toCache(Event event, String json) {
            // The downloaded text passed in as json is ignored, and the Event's toString form is
            // stored instead.
            return event.toString();
        }
    };

    /**
     * When true, an empty body is a valid answer delivered as a null Event; when false, it is
     * reported as a parse error.
     */
    private boolean mAllowZeroByte;

    /**
     * Creates a new EventRequest.
     * 
     * @param url
     *            URL of the request to make
     * @param listener
     *            Listener to receive the event response
     * @param errorListener
     *            Error listener, or null to ignore errors
     */
    public EventRequest(String url, long maxAge, boolean allowZeroByte,
            Response.Listener<Event> listener, Response.ErrorListener errorListener) {
        super(url, maxAge, listener, errorListener);
        mAllowZeroByte = allowZeroByte;
    }

    @Override
    protected Response<Event> parseNetworkResponse(NetworkResponse response) {
        try {
            if (response.data.length == 0) {
                if (!mAllowZeroByte) {
                    throw new Exception("Event is of zero byte");
                } else {
                    // The empty response is still returned as a success with a header-derived
                    // cache entry, so listeners must handle a null event.
                    return Response.success(null, this.getCacheEntry(response));
                }
            } else {
                return Response.success(
                        ICS_CONVERTER.convert(this.getDataString(response)),
                        this.getCacheEntry(response));        
            }            
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }

    }
}
