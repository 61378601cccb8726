/*
 * Gives static, typed read access to the properties of a parsed VEvent: standard properties
 * through ical4j's Property name constants, and the project's X- properties through the same names
 * ICSParser registers. No state is kept; each method looks the property up on the event it is
 * given.
 */
package hk.gov.solvalia.eventhk.ical.util;

import hk.gov.solvalia.eventhk.ical.property.DurationDescription;
import hk.gov.solvalia.eventhk.ical.property.Source;

import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.DateProperty;
import net.fortuna.ical4j.model.property.RRule;

public class VEventHelper {
	
	public static final String CONTACT_TYPE_TEL = "tel";
	public static final String CONTACT_TYPE_FAX = "fax";
	public static final String CONTACT_TYPE_EMAIL = "email";
	
	
	public static RRule getRRule(VEvent e) {
		return (RRule) e.getProperty(Property.RRULE);
	}

	/**
	 * A null list comes back as null and any other list as it is, so callers see exactly what the
	 * event returned.
	 */
	public static PropertyList getRDate(VEvent e) {
		PropertyList pl = e.getProperties(Property.RDATE);
		
		if (pl == null) return null;
		
		return pl;
	}
	
	public static PropertyList getExDate(VEvent e) {
		PropertyList pl = e.getProperties(Property.EXDATE);
		
		if (pl == null) return null;
		
		return pl;
	}
	
	public static PropertyList getAttachments(VEvent e) {
		PropertyList pl = e.getProperties(Property.ATTACH);
		
		if (pl == null) return null;
		
		return pl;
	}
	
	public static PropertyList getContacts(VEvent e) {
		PropertyList pl = e.getProperties(Property.CONTACT);
		
		if (pl == null) return null;
		
		return pl;
	}
	
	
	public static PropertyList getCategories(VEvent e) {
		PropertyList pl = e.getProperties(Property.CATEGORIES);
		
		if (pl == null) return null;
		
		return pl;
	}

	
	/*
	 * Non-RFC properties
	 */
	
	public static Property getDateTimeDesc(VEvent e) {
		return e.getProperty("X-DT-DESC");
	}
	
	/**
	 * Because of the cast, a property under this name of another class fails here with
	 * ClassCastException, even though the declared return type is just Property; a missing
	 * property passes through as null.
	 */
	public static Property getDurationDesc(VEvent e) {
		return (DurationDescription) e.getProperty("X-DUR-DESC");
	}
	
	/**
	 * Casting to DateProperty lets callers read the enrolment date directly; when the property is
	 * absent, null passes through the cast.
	 */
	public static DateProperty getEnrolStartDate(VEvent e) {
		return (DateProperty) e.getProperty("X-ENROL-START");
	}
	
	public static DateProperty getEnrolEndDate(VEvent e) {
		return (DateProperty) e.getProperty("X-ENROL-END");
	}
	
	public static Property getEnrolUrl(VEvent e) {
		return e.getProperty("X-ENROL-URL");
	}
	
	public static Property getPriceDesc(VEvent e) {
		return e.getProperty("X-PRICE-DESC");
	}
	
	public static Property getRemark(VEvent e) {
		return e.getProperty("X-REMARK");
	}
	
	public static Source getSource(VEvent e) {
		return (Source) e.getProperty("X-SOURCE");
	}
	
}
